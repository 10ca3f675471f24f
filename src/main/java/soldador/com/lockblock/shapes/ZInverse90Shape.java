/*
 * Fixed 2x3 S-symbol piece where row 0 fills the last two columns and row 1 the first two; rotate
 * returns this, and getType returns 33.
 */
package soldador.com.lockblock.shapes;

public class ZInverse90Shape extends ZInverseShape
{
    public ZInverse90Shape()
    {
        // 0 1 1
        // 1 1 0
        int[][] cells = new int[2][3];
        cells[0][0] = 0;
        cells[0][1] = 1;
        cells[0][2] = 1;
        cells[1][0] = 1;
        cells[1][1] = 1;
        cells[1][2] = 0;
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
        return 33;
    }


}
