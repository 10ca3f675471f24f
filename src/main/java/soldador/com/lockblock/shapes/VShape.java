/*
 * Base for the four V orientations that sets their printed symbol to a lowercase 'v'.
 */
package soldador.com.lockblock.shapes;

public abstract class VShape extends PieceShape
{
    @Override
    public char getSymbol()
    {
        return 'v';
    }
}
