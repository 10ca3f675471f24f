package soldador.com.lockblock.actions;

import soldador.com.lockblock.GameTask;
import soldador.com.lockblock.GameView;
import soldador.com.lockblock.grid.CoordinatePair;
import soldador.com.lockblock.grid.Grid;
import soldador.com.lockblock.grid.Placement;

import java.util.ArrayList;

/**
 * Places one of the given blocks at a random cell that a copy of the grid accepts. It can remove
 * that block again after the delay.
 */
public class SpreadBlockTask extends GameTask {

  protected ArrayList<Placement> blocks = new ArrayList<Placement>();
  private boolean finished;
  private int delay;

  public SpreadBlockTask(ArrayList<Placement> blocks, int delay) {
    super();
    this.blocks = blocks;
    this.delay = delay;
  }

  public void setFinished(boolean finished) {
    this.finished = finished;
  }

  @Override
  public void run() {
    GameView view = getView();
    Grid grid = view.getTable();

    // Candidate blocks, tried in random order
    ArrayList<Placement> blockPieces = new ArrayList<Placement>();
    // Each candidate is tried at most once. If none fits, finished stays false and the task is not
    // complete.
    blockPieces.addAll(blocks);
    // While no block has found a place to be
    while(blockPieces.size() > 0) {
      // Choose a random piece
      int randIndex = random.nextInt(blockPieces.size());
      Placement selectedBlock = blockPieces.remove(randIndex);

      synchronized(grid) {
        // Make a new copy of the world map every time to reuse
        Grid table = grid.copy();
        if(view.getSelectedBlock() != null) {
          table.place(view.getSelectedBlock().getShape());
        }

        // Choose a random coordinate on the map to put the selected block into
        ArrayList<CoordinatePair> positions = table.positionsFor(selectedBlock.getShape());
        if(positions == null || positions.size() == 0) {
          continue;
        }

        CoordinatePair coord = positions.get(random.nextInt(positions.size()));
        Placement placement = new Placement(selectedBlock.getShape(), selectedBlock.isMirrored(), coord);

        // Only place it if the copied grid accepts the piece
        if(table.canPlacePiece(placement)) {
          // finished takes the result of placeBlock, so a refused placement lets the loop try the
          // next candidate.
          finished = view.placeBlock(placement);
        }

        // If successful
        if(finished) {
          // With a delay of zero or less the placed block stays.
          if(delay > 0) {
            BlockRemover remove = new BlockRemover(placement);
            view.getOtherTimer().schedule(remove, delay);
          }
          break;
        }
      }
    }
  }

  @Override
  public boolean isComplete() {
    return finished;
  }
}
