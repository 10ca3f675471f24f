/*
 * Defines a three-row, single-column straight piece, each cell 1, that takes the 'I' symbol from
 * its parent; rotate returns itself and its type is 36.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class I3x90Shape extends IShape {

	public I3x90Shape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				3, 1
		});
		shapeArray[0][0] = 1;
		shapeArray[1][0] = 1;
		shapeArray[2][0] = 1;
		setCells(shapeArray);
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}

	@Override
	public int getType() {
		return 36;
	}
}
