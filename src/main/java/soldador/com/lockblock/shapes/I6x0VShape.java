/*
 * Defines a one-row, six-cell straight piece with every cell 1 and solidity 2; rotate returns this
 * object without building a new grid, and getType reports type 52.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class I6x0VShape extends IShape {
	
	public I6x0VShape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				1, 6
		});
		shapeArray[0][0] = 1;
		shapeArray[0][1] = 1;
		shapeArray[0][2] = 1;
		shapeArray[0][3] = 1;
		shapeArray[0][4] = 1;
		shapeArray[0][5] = 1;
		setCells(shapeArray);
		solidity = 2;
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}
	
	@Override
	public int getType() {
		return 52; 
	}
}
