/*
 * Defines a fixed one-cell piece whose only cell is 0, with solidity 0 and locked set; rotate
 * returns itself and the type code is 2.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class BombShape extends PieceShape {

	public BombShape () {
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				1, 1
		});	
		shapeArray[0][0] = 0;
		setCells(shapeArray);
		solidity = 0;
		locked = true;
	}
	
	@Override
	public PieceShape rotate() {
		return this; // no-op
	}

	@Override
	public int getType() {
		return 2;
	}
}
