/*
 * Not-solid rectangular block of all 1s printed with '<'. Rotate returns the same object, and two
 * instances are equal when they share this class and grid dimensions, whatever getType says.
 */
package soldador.com.lockblock.shapes;

public class RoadBlockEaterShape extends PieceShape
{
    public RoadBlockEaterShape()
    {
        this(1, 1);
    }

    /**
     * The first argument sets cells.length (getHeight) and the second sets each row's length
     * (getWidth); a zero first argument leaves no rows, so getWidth, equals and hashCode throw
     * when they read cells[0].
     */
    public RoadBlockEaterShape(int cols, int rows)
    {
        int[][] cells = new int[cols][rows];
        for (int i = 0; i < cells.length; i++)
        {
            for (int j = 0; j < cells[0].length; j++)
            {
                cells[i][j] = 1;
            }
        }
        setCells(cells);
        solidity = 0;
    }

    @Override
    public PieceShape rotate()
    {
        return this;
    }

    @Override
    public int getType()
    {
        return 17;
    }

    @Override
    public char getSymbol()
    {
        return '<';
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RoadBlockEaterShape that = (RoadBlockEaterShape) o;
        return (that.cells.length == cells.length) && (that.cells[0].length == cells[0].length);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode() * 31 + (cells.length + "," + cells[0].length).hashCode();
    }
}
