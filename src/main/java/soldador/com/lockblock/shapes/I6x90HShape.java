/*
 * Defines a six-row, single-column straight piece with every cell 1 and solidity 3; rotate returns
 * the same object, so the column never becomes a row, and the type code is 58.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class I6x90HShape extends IShape {

	public I6x90HShape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				6, 1
		});
		shapeArray[0][0] = 1;
		shapeArray[1][0] = 1;
		shapeArray[2][0] = 1;
		shapeArray[3][0] = 1;
		shapeArray[4][0] = 1;
		shapeArray[5][0] = 1;
		setCells(shapeArray);
		solidity = 3;
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}

	@Override
	public int getType() {
		return 58;
	}

}
