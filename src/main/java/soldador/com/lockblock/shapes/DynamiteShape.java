/*
 * Defines a locked one-by-one piece whose cell is 0 and whose solidity is 0; it never turns on
 * rotate and its type is 4.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class DynamiteShape extends PieceShape {

	public DynamiteShape () {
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
		return 4;
	}
}
