/*
 * Mutable bean that links a key's grid position to a list of placements. The setters store the
 * given references directly, so later changes to the list passed in show through getPieces.
 */
package soldador.com.lockblock;

import soldador.com.lockblock.grid.CoordinatePair;
import soldador.com.lockblock.grid.Placement;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable holder of the placements a key removes and the key position. Both stay null
 * until set.
 */
public class KeyAssociation implements Serializable {
    private CoordinatePair keyPosition;
    private ArrayList<Placement> pieces;

    public CoordinatePair getKeyPosition() {
        return keyPosition;
    }

    public void setKeyPosition(CoordinatePair keyPosition) {
        this.keyPosition = keyPosition;
    }

    public ArrayList<Placement> getPieces() {
        return pieces;
    }

    public void setPieces(ArrayList<Placement> pieces) {
        this.pieces = pieces;
    }
}
