package soldador.com.lockblock;

import soldador.com.lockblock.grid.CoordinatePair;
import soldador.com.lockblock.grid.Placement;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable holder of the level placements and the current level coordinate. Both stay null
 * until set.
 */
public class LevelSet implements Serializable {
    private CoordinatePair currentLevel;
    private ArrayList<Placement> levels;

    public CoordinatePair getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(CoordinatePair currentLevel) {
        this.currentLevel = currentLevel;
    }

    public ArrayList<Placement> getLevels() {
        return levels;
    }

    public void setLevels(ArrayList<Placement> levels) {
        this.levels = levels;
    }
}
