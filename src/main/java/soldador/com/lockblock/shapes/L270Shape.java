/*
 * Defines a three-row by two-column L piece laid out as rows 11, 01 and 01, a full right column
 * with a top-left cell; rotate returns itself and getType reports 11.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class L270Shape extends LShape {

	public L270Shape () {
		super();
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				3, 2
		});
		shapeArray[0][0] = 1;
		shapeArray[0][1] = 1;
		shapeArray[1][0] = 0;
		shapeArray[1][1] = 1;
		shapeArray[2][0] = 0;
		shapeArray[2][1] = 1;
		setCells(shapeArray);
	}
	
	@Override
	public PieceShape rotate() {
		return this; // no-op
	}
	
	@Override
	public int getType() {
		return 11;
	}
}
