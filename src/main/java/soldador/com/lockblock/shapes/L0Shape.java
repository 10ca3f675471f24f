/*
 * Defines a two-row by three-column L piece laid out as rows 111 and 100, so the short leg hangs
 * from the left end; rotate returns itself and getType reports 8.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class L0Shape extends LShape {

	public L0Shape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				2, 3
		});
		shapeArray[0][0] = 1;
		shapeArray[0][1] = 1;
		shapeArray[0][2] = 1;
		shapeArray[1][0] = 1;
		shapeArray[1][1] = 0;
		shapeArray[1][2] = 0;
		setCells(shapeArray);
	}

	@Override
	public int getType() {
		return 8;
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}

}
