/*
 * Fixed 2x3 T-symbol piece where row 0 holds only the centre cell and row 1 is full; rotate
 * returns this object, and getType returns 25.
 */
package soldador.com.lockblock.shapes;

public class T270Shape extends TShape
{
    public T270Shape()
    {
        // 0 1 0
        // 1 1 1
        int[][] cells = new int[2][3];
        cells[0][0] = 0;
        cells[0][1] = 1;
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
        return 25;
    }


}
