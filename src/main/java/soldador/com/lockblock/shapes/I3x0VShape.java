/*
 * Defines a one-row, three-cell straight piece with every cell 1 and solidity 2; rotate returns
 * this object unchanged and the type code is 50.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class I3x0VShape extends IShape {
	public I3x0VShape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				1, 3
		});
		shapeArray[0][0] = 1;
		shapeArray[0][1] = 1;
		shapeArray[0][2] = 1;
		setCells(shapeArray);
		solidity = 2;
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}

	@Override
	public int getType() {
		return 50;
	}
}
