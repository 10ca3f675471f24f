/*
 * Fixed 2x3 J-symbol piece with a full row 0 and only the last cell of row 1 occupied; rotate
 * returns this instance unchanged, and getType returns 14.
 */
package soldador.com.lockblock.shapes;

public class LInverse180Shape extends LInverseShape
{
    public LInverse180Shape()
    {
        // 1 1 1
        // 0 0 1
        int[][] cells = new int[2][3];
        cells[0][0] = 1;
        cells[0][1] = 1;
        cells[0][2] = 1;
        cells[1][0] = 0;
        cells[1][1] = 0;
        cells[1][2] = 1;
        setCells(cells);
    }

    @Override
    public PieceShape rotate()
    {
        return this;
    }

    @Override
    public int getType()
    {
        return 14;
    }
}
