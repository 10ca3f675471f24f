/*
 * Defines an eight-row, single-column straight piece with all eight cells 1, drawn with the
 * inherited 'I' symbol; rotate returns this object without change and getType reports 45.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class I8x90Shape extends IShape {

	public I8x90Shape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				8, 1
		});
		shapeArray[0][0] = 1;
		shapeArray[1][0] = 1;
		shapeArray[2][0] = 1;
		shapeArray[3][0] = 1;
		shapeArray[4][0] = 1;
		shapeArray[5][0] = 1;
		shapeArray[6][0] = 1;
		shapeArray[7][0] = 1;
		setCells(shapeArray);
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}

	@Override
	public int getType() {
		return 45;
	}

}
