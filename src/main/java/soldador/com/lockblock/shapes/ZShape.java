/*
 * Base for the Z pieces, supplying the printed symbol 'Z'.
 */
package soldador.com.lockblock.shapes;

public abstract class ZShape extends PieceShape
{
    @Override
    public char getSymbol()
    {
        return 'Z';
    }
}
