/*
 * Fixed 3x2 T-symbol piece with a full first column and a full middle row; rotate keeps this
 * instance, and getType returns 24.
 */
package soldador.com.lockblock.shapes;

public class T180Shape extends TShape
{
    public T180Shape()
    {
        // 1 0
        // 1 1
        // 1 0
        int[][] cells = new int[3][2];
        cells[0][0] = 1;
        cells[0][1] = 0;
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
        return 24;
    }


}
