/*
 * Defines a one-row, four-cell straight piece with every cell 1 and solidity 2; rotate returns the
 * same object, so its layout never changes, and the type is 49.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class I4x0VShape extends IShape {
	
	public I4x0VShape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				1, 4
		});
		shapeArray[0][0] = 1;
		shapeArray[0][1] = 1;
		shapeArray[0][2] = 1;
		shapeArray[0][3] = 1;
		setCells(shapeArray);
		solidity = 2;
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}
	
	@Override
	public int getType() {
		return 49; 
	}
}
