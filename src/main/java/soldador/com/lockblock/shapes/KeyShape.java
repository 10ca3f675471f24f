/*
 * Defines a locked one-by-one piece whose only cell is 0, with solidity 0; rotate returns the same
 * object and its type code is 7.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class KeyShape extends PieceShape {

	public KeyShape() {
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				1, 1
		});
		shapeArray[0][0] = 0;
		setCells(shapeArray);
		solidity = 0;
		locked = true;
	}

	@Override
	public int getType() {
		return 7;
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}

}
