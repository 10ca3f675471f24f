/*
 * Places the given piece only if it fits a copy of the grid that also holds the player's selected
 * block, so the fit test leaves the real grid untouched.
 */
package soldador.com.lockblock.actions;

import soldador.com.lockblock.GameTask;
import soldador.com.lockblock.GameView;
import soldador.com.lockblock.grid.Grid;
import soldador.com.lockblock.grid.Placement;

public class SelectPieceJob extends GameTask {

    private boolean done; //false si rechazo la pieza seleccionada
    private Placement selected;

    public SelectPieceJob(Placement selected) {
        this.selected = selected;
    }

    @Override
    public void run() {
        GameView view = getView();
        Grid grid = view.getTable();
        synchronized (grid) {
            if (view.getSelectedBlock() != null){
                Grid temp = grid.copy();
                temp.place(view.getSelectedBlock().getShape());
                // If the piece does not fit, done keeps its previous value.
                if (temp.canPlacePiece(selected))
                    done = view.placeBlock(selected);
            } else if (grid.canPlacePiece(selected))
                done = view.placeBlock(selected);
        }
    }

    @Override
    public boolean isComplete() {
        return done;
    }


}
