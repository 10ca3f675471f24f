/*
 * Base for every piece: a grid of ints where 1 marks an occupied cell, plus a solidity flag, a
 * locked flag, and a type number and symbol that subclasses supply. Subclasses build the grid in
 * their constructor and hand it to setCells, and getHeight, getWidth and toString read it back.
 * Equality compares getType values, and hashing uses the runtime class.
 */
package soldador.com.lockblock.shapes;

import java.io.Serializable;

public abstract class PieceShape implements Serializable
{
	// Our Shape as an array of 1s (occupied) and 0 (empty)
	protected int[][] cells;

    // 0 = not solid
    // 1 = solid (default)
	protected int solidity = 1;
	protected boolean locked = false;


    /************************************************************/
    /***************** Getters and Setters **********************/
    /************************************************************/
    public int getSolidity()
	{
		return solidity;
	}

	public int getHeight()
	{
		return cells.length;
	}

	public int getWidth()
	{
		return cells[0].length;
	}

	/**
	 * Returns the live array, so changes made by callers alter this shape.
	 */
	public int[][] getCells()
	{
		return cells;
	}

	protected void setCells(int[][] c)
	{
		cells = c;
	}

	public char getSymbol()
	{
		return 'X';
	}

	public abstract int getType();

	/************************************************************/
    /*********************** Overrides **************************/
    /************************************************************/

	@Override
    public String toString()
    {
        // Example with symbol J: the grid {{1,0,0},{1,1,1}} transposes to the rows
        // {1,1},{0,1},{0,1}, and printing them last first gives "0 J", "0 J", "J J". Any value
        // other than 0 or 1 prints as an underscore.
        StringBuffer sb = new StringBuffer(getHeight() * getWidth() + 20);
        // Transpose so that cells can be output such that
        // the rows work from bottom to top (instead of x=row, y=col like in Java)
        int[][] temp = transpose(cells);
        int rows = temp.length;
        int cols = temp[0].length;

        for (int i = 0; i < rows; i++)
        {
            for (int j = 0; j < cols; j++)
            {
                if (temp[rows - i - 1][j] == 0)
                {
                    sb.append("0 ");
                }
                else if (temp[rows - i - 1][j] == 1)
                {
                    sb.append(getSymbol()).append(' ');
                }
                else
                {
                    sb.append("_ ");
                }
            }
            sb.append("\r\n");
        }
        return sb.toString();
    }

    /**
     * Swaps the two indices, so an m-by-n input yields an n-by-m output; the input needs at least
     * one row, because input[0] is read first.
     */
    public static int[][] transpose(int[][] input)
    {
        int[][] output = new int[input[0].length][input.length];
        for (int i = 0; i < input[0].length; i++)
        {
            for (int j = 0; j < input.length; j++)
            {
                output[i][j] = input[j][i];
            }
        }
        return output;
    }
    
    @Override
    public boolean equals(Object o)
    {
        PieceShape other = (PieceShape) o;
        return getType() == other.getType();
    }

    @Override
    public int hashCode()
    {
        return getClass().hashCode();
    }

    /************************************************************/
    /******************* rotate() Methods ***********************/
    /************************************************************/
    public abstract PieceShape rotate();

    /************************************************************/
    /************************* Misc *****************************/
    /************************************************************/

    public boolean isSolid()
    {
        // Solidity 0 means not solid, and any other value counts as solid.
        return getSolidity() != 0;
    }

    public boolean isLocked()
    {
        return locked;
    }
}
