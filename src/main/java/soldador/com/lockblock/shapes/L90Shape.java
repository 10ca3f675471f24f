/*
 * Defines a three-row by two-column L piece laid out as rows 10, 10 and 11, a full left column
 * with a bottom-right cell; rotate returns itself and its type is 9.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class L90Shape extends LShape {

	public L90Shape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				3, 2
		});
		shapeArray[0][0] = 1;
		shapeArray[0][1] = 0;
		shapeArray[1][0] = 1;
		shapeArray[1][1] = 0;
		shapeArray[2][0] = 1;
		shapeArray[2][1] = 1;
		setCells(shapeArray);
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}
	
	@Override
	public int getType() {
		return 9;
	}
}
