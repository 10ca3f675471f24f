/*
 * Defines a one-row straight piece eight cells long, with each of the eight cells explicitly set
 * to 1 so none stays zero, drawn as 'I'; rotate returns itself and the type is 41.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class I8x0Shape extends IShape {
	public I8x0Shape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				1, 8
		});
		shapeArray[0][0] = 1;
		shapeArray[0][1] = 1;
		shapeArray[0][2] = 1;
		shapeArray[0][3] = 1;
		shapeArray[0][4] = 1;
		shapeArray[0][5] = 1;
		shapeArray[0][6] = 1;
		shapeArray[0][7] = 1;
		setCells(shapeArray);
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}
	
	@Override
	public int getType() {
		return 41; 
	}
}
