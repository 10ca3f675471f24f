/*
 * Base for the ZInverse pieces, which print with the symbol 'S'.
 */
package soldador.com.lockblock.shapes;

public abstract class ZInverseShape extends PieceShape
{
    @Override
    public char getSymbol()
    {
        return 'S';
    }
}
