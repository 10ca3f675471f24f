/*
 * Defines a four-row, single-column straight piece, each cell 1, with the inherited 'I' symbol;
 * rotate hands back the same object and its type code is 6.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class I4x90Shape extends IShape {

	public I4x90Shape() {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				4, 1
		});
		shapeArray[0][0] = 1;
		shapeArray[1][0] = 1;
		shapeArray[2][0] = 1;
		shapeArray[3][0] = 1;
		setCells(shapeArray);
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}

	@Override
	public int getType() {
		return 6;
	}
}
