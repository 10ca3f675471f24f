/*
 * Defines a one-row straight piece four cells long with all four cells set to 1, drawn as 'I';
 * rotate returns it unchanged and getType reports 5.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class I4x0Shape extends IShape {

	public I4x0Shape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				1, 4
		});
		shapeArray[0][0] = 1;
		shapeArray[0][1] = 1;
		shapeArray[0][2] = 1;
		shapeArray[0][3] = 1;
		setCells(shapeArray);
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}

	@Override
	public int getType() {
		return 5;
	}
}
