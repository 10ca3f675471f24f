/*
 * Fixed 3x2 J-symbol piece stored as three rows of two cells; rotate gives back the same object,
 * and getType returns 15, the value PieceShape.equals compares.
 */
package soldador.com.lockblock.shapes;

public class LInverse270Shape extends LInverseShape
{
    public LInverse270Shape()
    {
        // 1 1
        // 1 0
        // 1 0
        int[][] cells = new int[3][2];
        cells[0][0] = 1;
        cells[0][1] = 1;
        cells[1][0] = 1;
        cells[1][1] = 0;
        cells[2][0] = 1;
        cells[2][1] = 0;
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
        return 15;
    }
}
