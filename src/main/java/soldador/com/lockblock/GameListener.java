/*
 * Callback interface for game updates and events, each given a ShapeLayout and CoordinatePair, and
 * for attaching a GameView.
 */
package soldador.com.lockblock;

import java.io.Serializable;

import soldador.com.lockblock.grid.CoordinatePair;

/**
 * Recibe eventos y actualizaciones del juego.
 *
 */
public interface GameListener extends Serializable {

	public void onUpdate(ShapeLayout layout, CoordinatePair cp);
	public void onEvent(ShapeLayout layout, CoordinatePair cp);
	public void attachView(GameView view);
	
}
