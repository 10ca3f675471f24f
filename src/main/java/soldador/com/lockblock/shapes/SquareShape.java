/*
 * Empty base for square pieces, which keep PieceShape's default symbol 'X'.
 */
package soldador.com.lockblock.shapes;

public abstract class SquareShape extends PieceShape
{
}
