/*
 * Fixed 2x2 'v' piece with only cells[1][0] empty; rotate returns the same instance, and getType
 * returns 29, which PieceShape.equals compares.
 */
package soldador.com.lockblock.shapes;

public class V270Shape extends VShape
{
    public V270Shape()
    {
        // 1 1
        // 0 1
        int[][] cells = new int[2][2];
        cells[0][0] = 1;
        cells[0][1] = 1;
        cells[1][0] = 0;
        cells[1][1] = 1;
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
        return 29;
    }


}
