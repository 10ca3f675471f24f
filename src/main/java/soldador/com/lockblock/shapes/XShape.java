/*
 * Empty base for X pieces, which keep PieceShape's default 'X' symbol.
 */
package soldador.com.lockblock.shapes;

public abstract class XShape extends PieceShape
{
}
