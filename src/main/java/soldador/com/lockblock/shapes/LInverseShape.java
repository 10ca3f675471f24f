/*
 * Shared base for the four J-orientation pieces, supplying their display symbol 'J'.
 */
package soldador.com.lockblock.shapes;

public abstract class LInverseShape extends PieceShape
{
    @Override
    public char getSymbol()
    {
        return 'J';
    }
}
