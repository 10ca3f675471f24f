/*
 * Defines a one-row straight piece seven cells long, with every cell explicitly written as 1 so
 * none keeps the zero default, drawn as 'I'; rotate returns itself and the type is 40.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class I7x0Shape extends IShape {
	
	public I7x0Shape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				1, 7
		});
		shapeArray[0][0] = 1;
		shapeArray[0][1] = 1;
		shapeArray[0][2] = 1;
		shapeArray[0][3] = 1;
		shapeArray[0][4] = 1;
		shapeArray[0][5] = 1;
		shapeArray[0][6] = 1;
		setCells(shapeArray);
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}

	@Override
	public int getType() {
		return 40; 
	}
}
