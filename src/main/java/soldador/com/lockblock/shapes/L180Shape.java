/*
 * Defines a two-row by three-column L piece laid out as rows 001 and 111, so the short leg rises
 * from the right end; rotate returns itself and the type is 10.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class L180Shape extends LShape {	

	public L180Shape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				2, 3
		});
		shapeArray[0][0] = 0;
		shapeArray[0][1] = 0;
		shapeArray[0][2] = 1;
		shapeArray[1][0] = 1;
		shapeArray[1][1] = 1;
		shapeArray[1][2] = 1;
		setCells(shapeArray);
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}

	@Override
	public int getType() {
		return 10;
	}
}
