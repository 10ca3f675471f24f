/*
 * Defines a one-row, two-cell straight piece with both cells 1 and solidity 2; rotate returns it
 * unchanged and getType reports 47.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class I2x0VShape extends IShape {

	public I2x0VShape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				1, 2
		});
		shapeArray[0][0] = 1;
		shapeArray[0][1] = 1;
		setCells(shapeArray);
		solidity = 2;
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}

	@Override
	public int getType() {
		return 47;
	}
}
