/*
 * Defines a one-row, five-cell straight piece with every cell 1 and solidity 2; rotate returns
 * this same object, leaving its grid as built, and getType reports 51.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class I5x0VShape extends IShape {
	
	public I5x0VShape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				1, 5
		});
		shapeArray[0][0] = 1;
		shapeArray[0][1] = 1;
		shapeArray[0][2] = 1;
		shapeArray[0][3] = 1;
		shapeArray[0][4] = 1;
		setCells(shapeArray);
		solidity = 2;
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}
	
	@Override
	public int getType() {
		return 51; 
	}
}
