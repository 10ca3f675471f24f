/*
 * Fixed 3x2 T-symbol piece whose middle row is full; the grid is stored through setCells, rotate
 * returns the same instance, and getType returns 22.
 */
package soldador.com.lockblock.shapes;

public class T0Shape extends TShape
{
    public T0Shape()
    {
        // 0 1
        // 1 1
        // 0 1
        int[][] cells = new int[3][2];
        cells[0][0] = 0;
        cells[0][1] = 1;
        cells[1][0] = 1;
        cells[1][1] = 1;
        cells[2][0] = 0;
        cells[2][1] = 1;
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
        return 22;
    }


}
