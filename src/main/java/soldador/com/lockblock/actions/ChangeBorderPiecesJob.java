/*
 * Fills empty border cells of the grid by moving pieces that already sit on the border. It first
 * sorts every border cell into empty cells and the pieces found there. Then, for each empty cell,
 * it tries the found pieces in random order on a copy of the grid and moves the first one that
 * fits. The copy follows each move, so later empty cells are tested against the board as it now
 * stands.
 */
package soldador.com.lockblock.actions;

import soldador.com.lockblock.GameTask;
import soldador.com.lockblock.GameView;
import soldador.com.lockblock.grid.CoordinatePair;
import soldador.com.lockblock.grid.Grid;
import soldador.com.lockblock.grid.Placement;
import soldador.com.lockblock.shapes.PieceShape;

import java.util.ArrayList;

/**
 * Mueve piezas a los huecos vacios de los bordes del grid
 */
public class ChangeBorderPiecesJob extends GameTask {

    /**
     * Probe shape: each border cell is asked about with an unmirrored placement of this shape at
     * that cell.
     */
    private PieceShape shape;
    /**
     * Stays false if no piece could be moved.
     */
    private boolean done;

    public ChangeBorderPiecesJob(PieceShape shape) {
        this.shape = shape;
    }

    @Override
    public void run() {
        GameView view = getView();
        Grid grid = view.getTable();
        // The grid's lock is held for the whole scan and every move, so other code that
        // synchronizes on this grid never sees it half changed.
        synchronized (grid) {
            ArrayList<CoordinatePair> emptySpots = new ArrayList<CoordinatePair>();
            ArrayList<Placement> takenSpots = new ArrayList<Placement>();
            // Border scan: this loop checks both ends of every row index. The next loop skips
            // indices 0 and columns - 1 so those spots are not checked twice. A grid of 5 rows by
            // 4 columns gives 10 + 4 = 14 checks.
            for (int i = 0; i < grid.getRows(); i++) {
                // A null answer counts the cell as empty; otherwise the placement of the piece
                // found there is kept as a candidate.
                Placement taken = grid.findPiece(new Placement(shape, false, CoordinatePair.of(i, 0)));
                if (taken == null)
                    emptySpots.add(CoordinatePair.of(i, 0));
                else
                    takenSpots.add(taken);
                taken = grid.findPiece(new Placement(shape, false, CoordinatePair.of(i, grid.getColumns() - 1)));
                if (taken == null)
                    emptySpots.add(CoordinatePair.of(i, grid.getColumns() - 1));
                else
                    takenSpots.add(taken);
            }
            for (int i = 1; i < grid.getColumns() - 1; i++) {
                Placement taken = grid.findPiece(new Placement(shape, false, CoordinatePair.of(0, i)));
                if (taken == null)
                    emptySpots.add(CoordinatePair.of(0, i));
                else
                    takenSpots.add(taken);
                taken = grid.findPiece(new Placement(shape, false, CoordinatePair.of(grid.getRows() - 1, i)));
                if (taken == null)
                    emptySpots.add(CoordinatePair.of(grid.getRows() - 1, i));
                else
                    takenSpots.add(taken);
            }
            // Moves are tested on a copy. The held block is put back into it so that its cells
            // count as taken.
            Grid temp = grid.copy();
            // With no block held, the copy is the grid as it is.
            if(view.getSelectedBlock() != null)
                temp.restore(view.getSelectedBlock().getShape());
            for (int i = 0; i < emptySpots.size(); i++) {
                CoordinatePair current = emptySpots.get(i);
                // A fresh list for each empty cell, so each cell can try every piece not yet
                // moved.
                ArrayList<Placement> shuffledSpots = new ArrayList<Placement>(takenSpots);
                // Taken pieces are tried in random order. Each is detached from the copy so its
                // own cells do not block the test, and it is restored if it does not fit.
                while (shuffledSpots.size() != 0) {
                    Placement p = shuffledSpots.remove(random.nextInt(shuffledSpots.size()));
                    temp.detach(p);
                    // canPlaceAt takes the column before the row, while CoordinatePair.of takes
                    // the row first.
                    if (temp.canPlaceAt(p.getShape(), current.getColumn(), current.getRow())) {
                        // The piece leaves its old spot on the real grid before the view places it
                        // at the empty cell, keeping its mirroring.
                        grid.remove(p);
                        view.placeBlock(new Placement(p.getShape(), p.isMirrored(), current));
                        temp.restore(new Placement(p.getShape(), p.isMirrored(), current));
                        // A moved piece leaves the candidate list, so it moves at most once. Done
                        // means at least one piece moved.
                        takenSpots.remove(p);
                        done = true;
                        // One piece per empty cell; the next empty cell is tried.
                        break;
                    } else
                        temp.restore(p);
                }
            }
        }
    }

    @Override
    public boolean isComplete() {
        return done;
    }
}
