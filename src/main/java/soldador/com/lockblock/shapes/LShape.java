/*
 * Base for L pieces that only overrides the printed symbol to 'L'.
 */
package soldador.com.lockblock.shapes;

public abstract class LShape extends PieceShape
{
    @Override
    public char getSymbol()
    {
        return 'L';
    }
}
