/*
 * Base for a game action that runs, reports completion and is serializable without its view.
 */
package soldador.com.lockblock;

import java.io.Serializable;
import java.util.Random;

public abstract class GameTask implements Serializable, Runnable {
    /**
     * Transient, so it must be set again after deserialization.
     */
    private transient GameView view;

    public GameView getView() {
        return view;
    }

    public void setView(GameView view) {
        this.view = view;
    }

    protected Random random = new Random();

    abstract public boolean isComplete();
}
