/*
 * Defines a five-row, single-column straight piece, each cell 1, that uses the inherited 'I'
 * symbol; rotate returns itself unchanged and getType reports 42.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class I5x90Shape extends IShape {

	public I5x90Shape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				5, 1
		});
		shapeArray[0][0] = 1;
		shapeArray[1][0] = 1;
		shapeArray[2][0] = 1;
		shapeArray[3][0] = 1;
		shapeArray[4][0] = 1;
		setCells(shapeArray);
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}

	@Override
	public int getType() {
		return 42;
	}
}
