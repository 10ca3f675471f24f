/*
 * Fixed 2x3 J-symbol piece: the constructor fills the grid, rotate returns this same instance, and
 * getType returns 12, which PieceShape.equals compares.
 */
package soldador.com.lockblock.shapes;

public class LInverse0Shape extends LInverseShape
{
    public LInverse0Shape()
    {
        // 1 0 0
        // 1 1 1
        int[][] cells = new int[2][3];
        cells[0][0] = 1;
        cells[0][1] = 0;
        cells[0][2] = 0;
        cells[1][0] = 1;
        cells[1][1] = 1;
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
        return 12;
    }
}
