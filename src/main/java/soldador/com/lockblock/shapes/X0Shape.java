/*
 * Fixed 3x3 plus-shaped piece with the default 'X' symbol; rotate returns this, and getType
 * returns 46.
 */
package soldador.com.lockblock.shapes;

public class X0Shape extends XShape
{
    public X0Shape()
    {
        // 0 1 0
        // 1 1 1
        // 0 1 0
        int[][] cells = new int[3][3];
        // The grid is filled column by column; the pattern is symmetric, so transposing it changes
        // nothing.
        cells[0][0] = 0;
        cells[1][0] = 1;
        cells[2][0] = 0;

        cells[0][1] = 1;
        cells[1][1] = 1;
        cells[2][1] = 1;

        cells[0][2] = 0;
        cells[1][2] = 1;
        cells[2][2] = 0;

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
        return 46;
    }


}
