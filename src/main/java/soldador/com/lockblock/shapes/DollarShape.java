/*
 * Defines a single-cell piece holding 0, locked, with solidity 0; rotate hands back the same
 * object and getType reports 3.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class DollarShape extends PieceShape {

	public DollarShape () {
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
		return 3; 
	}
}
