/*
 * Abstract base that gives its straight-piece subclasses the display symbol 'I'.
 */
package soldador.com.lockblock.shapes;

public abstract class IShape extends PieceShape {
	
	@Override
	public char getSymbol () {
		return 'I';
	}
}
