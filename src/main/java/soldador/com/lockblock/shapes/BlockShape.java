/*
 * Builds a fully filled rectangular piece of any size that stays fixed under rotate, has solidity
 * 0 and type 1, and counts as equal to another block only by row and column counts.
 */
package soldador.com.lockblock.shapes;

import java.lang.reflect.Array;

public class BlockShape extends PieceShape {

	public BlockShape () {
		this(1,1);
	}
	
	public BlockShape (int rows, int cols) {
		super();
		// Array.newInstance returns a zero-filled int[rows][cols], and the loops then set every
		// cell to 1, so (2,3) gives two rows of three ones; a negative size throws
		// NegativeArraySizeException.
		int[] [] shapeArray = (int[][]) Array.newInstance(int.class, new int[] {
				rows, cols
		});		
		for (int i=0;i<shapeArray.length; i++) {
			for (int j=0;j<shapeArray[0].length; j++) {
				shapeArray[i][j] = 1;
			}
		}
		setCells(shapeArray);
		solidity = 0;
	}

	@Override
	public PieceShape rotate() {
		return this; // no-op
	}

	@Override
	public int getType() {
		return 1;
	}
	
	@Override
	public char getSymbol (){
		return '*';
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		
		BlockShape that = (BlockShape) obj;
		return 
			this.cells.length == that.cells.length && this.cells[0].length == that.cells[0].length;
		
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Mixes in the size as the text "rows,cols", for example "2,3" for a two-row, three-column
		// block.
		result = prime * result + (this.cells.length +","+this.cells[0].length).hashCode();
		return result;
	}
}
