/*
 * Defines a two-row, one-column straight piece with both cells 1 and the inherited 'I' symbol;
 * rotate leaves it as it is and its type is 37.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class I2x90Shape extends IShape {

	public I2x90Shape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				2, 1
		});
		shapeArray[0][0] = 1;
		shapeArray[1][0] = 1;
		setCells(shapeArray);
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}

	@Override
	public int getType() {
		return 37;
	}
}
