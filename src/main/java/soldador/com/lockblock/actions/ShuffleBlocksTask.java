package soldador.com.lockblock.actions;

import soldador.com.lockblock.GameTask;
import soldador.com.lockblock.GameView;
import soldador.com.lockblock.grid.CoordinatePair;
import soldador.com.lockblock.grid.Grid;
import soldador.com.lockblock.grid.Placement;

import java.util.ArrayList;

/**
 * Moves each listed block to a random other cell that a copy of the grid accepts. The task counts
 * as complete once at least one block has moved.
 */
public class ShuffleBlocksTask extends GameTask {

  private boolean finished;
  ArrayList<Placement> blocks;

  public ShuffleBlocksTask(ArrayList<Placement> blocks) {
    super();
    this.blocks = blocks;
  }

  @Override
  public void run() {
    GameView view = getView();
    Grid grid = view.getTable();

    Placement movedBlock = null; // New copy of shuffled block
    ArrayList<CoordinatePair> emptyGridSpaces = new ArrayList<CoordinatePair>(); // List of open spaces to move the block to
    ArrayList<Placement> placements = new ArrayList<Placement>();

    // Every cell of the grid goes in, not only free ones. Whether a cell is actually free is
    // tested later with canPlaceAt on the copy.
    for(int r = 0; r < grid.getRows(); r++) {
      for(int c = 0; c < grid.getColumns(); c++) {
        emptyGridSpaces.add(CoordinatePair.of(r,c));
      }
    }

    ArrayList<Placement> newBlocks = new ArrayList<Placement>();
    synchronized(grid) {

      // Copy the grid to test the solution for
      Grid newGrid = grid.copy();
      // The selected block's shape goes into the copy as well, so placement tests account for it.
      if(view.getSelectedBlock() != null) {
        newGrid.restore(view.getSelectedBlock().getShape());
      }

      // For each block to shuffle
      for(int i = 0; blocks != null && i < blocks.size(); i++) {

        // Find the actual block in the grid
        Placement p = grid.findPiece(blocks.get(i));
        if(p != null) {
          boolean shuffled = false;

          // Make a local copy of the open places
          ArrayList<CoordinatePair> canReplace = new ArrayList<CoordinatePair>(emptyGridSpaces);

          // While there's places left to try
          while(canReplace.size() > 0) {

            // Skip the block's current position
            CoordinatePair thisCoord = canReplace.remove(random.nextInt(canReplace.size()));
            // The current cell is dropped without testing, so a shuffled block always ends up
            // somewhere new.
            if(thisCoord.getColumn() == p.getColumn() && thisCoord.getRow() == p.getRow()) {
              continue;
            }

            // Remove so we don't mess up the test grid
            newGrid.detach(p);

            // Can we even put the piece here to try out the solution from this pos
            boolean skip = false;
            if(!newGrid.canPlaceAt(p.getShape(), thisCoord.getColumn(), thisCoord.getRow())) {
              skip = true;
            }

            // Skip if we can't place it there
            if(skip) {
              // Putting the piece back keeps the copy matching the real grid for the next
              // candidate and for later blocks.
              newGrid.restore(p);
              continue;
            }

            // The real grid changes only after the copy accepts the cell. The copy then holds the
            // piece at its new cell, so later blocks in this pass avoid it.
            grid.remove(p);
            movedBlock = new Placement(p.getShape(), p.isMirrored(), thisCoord);
            view.placeBlock(movedBlock);
            newGrid.restore(new Placement(p.getShape(), p.isMirrored(), thisCoord));
            shuffled = true;
            // If no block can move, this stays false and the task is never complete.
            finished = true;
            break;
          }

          if(shuffled) {
            newBlocks.add(movedBlock);
          }
          else {
            newBlocks.add(p);
          }
        }
        else {
          // Blocks no longer on the grid are dropped from the caller's list. Decrementing i stops
          // the following element from being skipped.
          blocks.remove(i);
          i--;
        }
      }
    }
    // The list now holds the blocks' current placements, so a later run can find them with
    // findPiece.
    blocks = newBlocks;
  }

  @Override
  public boolean isComplete() {
    return finished;
  }
}
