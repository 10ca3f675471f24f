/*
 * Fixed 3x2 Z-symbol piece with cells[0][0] and cells[2][1] empty; rotate returns this unchanged,
 * and getType returns 30.
 */
package soldador.com.lockblock.shapes;

public class Z0Shape extends ZShape
{
    public Z0Shape()
    {
        // 0 1
        // 1 1
        // 1 0
        int[][] cells = new int[3][2];
        cells[0][0] = 0;
        cells[0][1] = 1;
        cells[1][0] = 1;
        cells[1][1] = 1;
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
        return 30;
    }


}
