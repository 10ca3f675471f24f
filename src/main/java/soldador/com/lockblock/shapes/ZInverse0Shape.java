/*
 * Fixed 3x2 S-symbol piece with cells[0][1] and cells[2][0] empty; rotate returns the same
 * instance, and getType returns 32, which PieceShape.equals uses.
 */
package soldador.com.lockblock.shapes;

public class ZInverse0Shape extends ZInverseShape
{
    public ZInverse0Shape()
    {
        // 1 0
        // 1 1
        // 0 1
        int[][] cells = new int[3][2];
        cells[0][0] = 1;
        cells[0][1] = 0;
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
        return 32;
    }


}
