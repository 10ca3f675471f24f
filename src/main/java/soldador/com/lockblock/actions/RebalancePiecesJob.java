/*
 * Swaps mirroring between equal numbers of unlocked, solid pieces under the grid lock. It mirrors
 * as many random plain pieces as there are mirrored ones and unmirrors those mirrored ones. Each
 * swap removes the placement and places a new one with the same shape and position and the
 * opposite flag.
 */
package soldador.com.lockblock.actions;

import soldador.com.lockblock.GameTask;
import soldador.com.lockblock.GameView;
import soldador.com.lockblock.grid.Grid;
import soldador.com.lockblock.grid.Placement;

import java.util.ArrayList;

/**
 * Invierte piezas: tantas piezas sin espejar como espejadas haya pasan a
 * espejadas, y las espejadas dejan de estarlo
 */
public class RebalancePiecesJob extends GameTask {

    private boolean done;

    @Override
    public void run() {
        GameView view = getView();
        Grid grid = view.getTable();
        ArrayList<Placement> unmirror = new ArrayList<Placement>(),
                mirror = new ArrayList<Placement>();
        synchronized (grid) {
            for (Placement placement : grid.getPlacements())
                if (!placement.getShape().isLocked() && placement.getShape().isSolid()) {
                    if (placement.isMirrored())
                        mirror.add(placement);
                    else
                        unmirror.add(placement);
                }
            // The player's selected block counts too, and its getShape() value is itself a
            // Placement.
            if (view.getSelectedBlock() != null) {
                if (view.getSelectedBlock().getShape().isMirrored())
                    mirror.add(view.getSelectedBlock().getShape());
                else
                    unmirror.add(view.getSelectedBlock().getShape());
            }
            // Random mirrored pieces are dropped until they number no more than the plain ones,
            // and the dropped ones stay mirrored. With 1 plain and 3 mirrored pieces, one of each
            // swaps, so the counts stay the same.
            while (mirror.size() > unmirror.size())
                mirror.remove(random.nextInt(mirror.size()));
            // With no plain pieces the job reports incomplete. With plain pieces but no mirrored
            // ones it changes nothing, yet still sets done.
            if (unmirror.size() == 0) {
                done = false;
                return;
            }
            ArrayList<Placement> tomirror = new ArrayList<Placement>();
            for (int i = 0; i < mirror.size(); i++) {
                tomirror.add(unmirror.remove(random.nextInt(unmirror.size())));
            }
            for (int i = 0; i < tomirror.size(); i++) {
                Placement placement = tomirror.get(i);
                grid.remove(placement);
                view.placeBlock(new Placement(placement.getShape(), true, placement.getPosition()));
            }
            for (int i = 0; i < mirror.size(); i++) {
                Placement placement = mirror.get(i);
                grid.remove(placement);
                view.placeBlock(new Placement(placement.getShape(), false, placement.getPosition()));
            }
        }
        done = true;
    }

    @Override
    public boolean isComplete() {
        return done;
    }
}
