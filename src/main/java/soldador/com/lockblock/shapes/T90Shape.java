/*
 * Fixed 2x3 T-symbol piece where row 0 is full and row 1 holds only the centre cell; rotate
 * returns this, and getType returns 23.
 */
package soldador.com.lockblock.shapes;

public class T90Shape extends TShape
{
    public T90Shape()
    {
        // 1 1 1
        // 0 1 0
        int[][] cells = new int[2][3];
        cells[0][0] = 1;
        cells[0][1] = 1;
        cells[0][2] = 1;
        cells[1][0] = 0;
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
        return 23;
    }


}
