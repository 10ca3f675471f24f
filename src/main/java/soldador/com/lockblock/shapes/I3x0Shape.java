/*
 * Defines a one-row straight piece three cells long, each cell 1, drawn as 'I'; rotate returns the
 * same object and getType reports 34.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class I3x0Shape extends IShape {
	
	public I3x0Shape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				1, 3
		});
		shapeArray[0][0] = 1;
		shapeArray[0][1] = 1;
		shapeArray[0][2] = 1;
		setCells(shapeArray);
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}
	
	@Override
	public int getType() {
		return 34; 
	}
}
