/*
 * Defines a two-row, one-column straight piece with both cells 1 and solidity 3; rotate returns
 * the same object and its type code is 48.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class I2x90HShape extends IShape {

	public I2x90HShape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				2, 1
		});
		shapeArray[0][0] = 1;
		shapeArray[1][0] = 1;
		setCells(shapeArray);
		solidity = 3;
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}

	@Override
	public int getType() {
		return 48;
	}
}
