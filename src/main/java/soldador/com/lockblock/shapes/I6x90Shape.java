/*
 * Defines a six-row, single-column straight piece, each of its six cells 1, with the inherited 'I'
 * symbol; rotate returns itself unchanged and getType reports 43.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class I6x90Shape extends IShape {

	public I6x90Shape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				6, 1
		});
		shapeArray[0][0] = 1;
		shapeArray[1][0] = 1;
		shapeArray[2][0] = 1;
		shapeArray[3][0] = 1;
		shapeArray[4][0] = 1;
		shapeArray[5][0] = 1;
		setCells(shapeArray);
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}

	@Override
	public int getType() {
		return 43;
	}

}
