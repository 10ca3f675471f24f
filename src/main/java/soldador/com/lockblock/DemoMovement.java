/*
 * Holds one demonstration move: the placement a piece starts from, the coordinate pair it goes to,
 * and a text label. The fields are set only by the constructor and have no setters.
 */
package soldador.com.lockblock;

import soldador.com.lockblock.grid.CoordinatePair;
import soldador.com.lockblock.grid.Placement;

import java.io.Serializable;

/**
 * Source placement, target coordinate pair and label. Serializing it also requires Placement and
 * CoordinatePair to be serializable.
 */
public class DemoMovement implements Serializable {
    private Placement source;
    private CoordinatePair target;
    private String label;

    public DemoMovement(Placement source, CoordinatePair target, String label) {
        this.source = source;

        this.target = target;
        this.label = label;
    }

    public Placement getSource() {
        return source;
    }

    public CoordinatePair getTarget() {
        return target;
    }

    public String getLabel() {
        return label;
    }
}
