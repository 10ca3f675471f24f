/*
 * Fixed 2x2 piece with every cell occupied; it inherits the default 'X' symbol, rotate returns
 * this unchanged, and getType returns 21.
 */
package soldador.com.lockblock.shapes;

public class Square0Shape extends SquareShape
{
    public Square0Shape()
    {
        // 1 1
        // 1 1
        int[][] cells = new int[2][2];
        cells[0][0] = 1;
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
        return 21;
    }


}
