/*
 * Defines a five-row, single-column straight piece with every cell 1 and solidity 3; rotate
 * returns the same object, so the column stays upright, and the type code is 57.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class I5x90HShape extends IShape {

	public I5x90HShape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				5, 1
		});
		shapeArray[0][0] = 1;
		shapeArray[1][0] = 1;
		shapeArray[2][0] = 1;
		shapeArray[3][0] = 1;
		shapeArray[4][0] = 1;
		setCells(shapeArray);
		solidity = 3;
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}

	@Override
	public int getType() {
		return 57;
	}
}
