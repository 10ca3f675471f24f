/*
 * Defines a one-row, two-cell straight piece with both cells 1, which uses the inherited 'I'
 * symbol, keeps its shape on rotate and reports type 35.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class I2x0Shape extends IShape {
	
	public I2x0Shape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				1, 2
		});
		shapeArray[0][0] = 1;
		shapeArray[0][1] = 1;
		setCells(shapeArray);
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}

	@Override
	public int getType() {
		return 35;
	}
}
