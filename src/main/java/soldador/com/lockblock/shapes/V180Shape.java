/*
 * Fixed 2x2 'v' piece with only cells[0][0] empty; rotation leaves it unchanged, and getType
 * returns 28 for equality checks.
 */
package soldador.com.lockblock.shapes;

public class V180Shape extends VShape
{
    public V180Shape()
    {
        // 0 1
        // 1 1
        int[][] cells = new int[2][2];
        cells[0][0] = 0;
        cells[0][1] = 1;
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
        return 28;
    }


}
