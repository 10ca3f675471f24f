/*
 * Fixed 2x2 'v' piece with three occupied cells and only cells[1][1] empty; rotate returns this
 * instance, and getType returns 26.
 */
package soldador.com.lockblock.shapes;

public class V0Shape extends VShape
{
    public V0Shape()
    {
        // 1 1
        // 1 0
        int[][] cells = new int[2][2];
        cells[0][0] = 1;
        cells[0][1] = 1;
        cells[1][0] = 1;
        cells[1][1] = 0;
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
        return 26;
    }


}
