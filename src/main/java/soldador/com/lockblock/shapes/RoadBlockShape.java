/*
 * Not-solid filled rectangle displayed with '>'. Rotation returns the same instance, and equals
 * and hashCode both come from the class together with the outer and inner array lengths.
 */
package soldador.com.lockblock.shapes;

public class RoadBlockShape extends PieceShape
{
    public RoadBlockShape()
    {
        this(1, 1);
    }

    /**
     * Every cell is set to 1, so the block covers its whole rectangle; a negative size makes the
     * allocation throw NegativeArraySizeException.
     */
    public RoadBlockShape(int cols, int rows)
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
        return 18;
    }

    @Override
    public char getSymbol()
    {
        return '>';
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RoadBlockShape that = (RoadBlockShape) o;
        return (that.cells.length == cells.length) && (that.cells[0].length == cells[0].length);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode() * 31 + (cells.length + "," + cells[0].length).hashCode();
    }
}
