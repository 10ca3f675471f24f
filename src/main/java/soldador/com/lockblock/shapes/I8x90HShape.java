/*
 * Defines an eight-row, single-column straight piece with every cell 1 and solidity 3; rotate
 * returns the same object rather than a turned copy, so it stays a column, and the type code is
 * 60.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class I8x90HShape extends IShape {

	public I8x90HShape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				8, 1
		});
		shapeArray[0][0] = 1;
		shapeArray[1][0] = 1;
		shapeArray[2][0] = 1;
		shapeArray[3][0] = 1;
		shapeArray[4][0] = 1;
		shapeArray[5][0] = 1;
		shapeArray[6][0] = 1;
		shapeArray[7][0] = 1;
		setCells(shapeArray);
		solidity = 3;
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}

	@Override
	public int getType() {
		return 60;
	}

}
