/*
 * Base for the four T orientations, giving them the display symbol 'T'.
 */
package soldador.com.lockblock.shapes;

public abstract class TShape extends PieceShape
{
    @Override
    public char getSymbol()
    {
        return 'T';
    }
}
