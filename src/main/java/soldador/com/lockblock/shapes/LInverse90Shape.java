/*
 * Fixed 3x2 J-symbol piece whose grid is set once through setCells; rotate returns this unchanged,
 * and type 13 separates it from the other J orientations under equals.
 */
package soldador.com.lockblock.shapes;

public class LInverse90Shape extends LInverseShape
{
    public LInverse90Shape()
    {

        // 0 1
        // 0 1
        // 1 1
        int[][] cells = new int[3][2];
        cells[0][0] = 0;
        cells[0][1] = 1;
        cells[1][0] = 0;
        cells[1][1] = 1;
        cells[2][0] = 1;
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
        return 13;
    }
}
