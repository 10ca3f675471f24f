/*
 * Fixed 2x2 'v' piece with only cells[0][1] empty; rotate returns this object unchanged, and
 * getType returns 27.
 */
package soldador.com.lockblock.shapes;

public class V90Shape extends VShape
{
    public V90Shape()
    {
        // 1 0
        // 1 1
        int[][] cells = new int[2][2];
        cells[0][0] = 1;
        cells[0][1] = 0;
        cells[1][0] = 1;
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
        return 27;
    }


}
