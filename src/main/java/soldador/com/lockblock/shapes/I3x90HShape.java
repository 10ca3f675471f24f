/*
 * Defines a three-row, single-column straight piece with every cell 1 and solidity 3; rotate keeps
 * the same object and the reported type is 56.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class I3x90HShape extends IShape {

	public I3x90HShape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				3, 1
		});
		shapeArray[0][0] = 1;
		shapeArray[1][0] = 1;
		shapeArray[2][0] = 1;
		setCells(shapeArray);
		solidity = 3;
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}

	@Override
	public int getType() {
		return 56;
	}
}
