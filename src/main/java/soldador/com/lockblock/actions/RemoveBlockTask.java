/*
 * Removes one placement from the grid while holding the grid lock, if the placement is still
 * there. A locked block shows a blue fire sprite, and any other block gets the destroy event and
 * effect. The game is lost only when the removed block is unlocked and mirrored. isComplete stays
 * false until a removal happens; while the block is absent, run changes nothing.
 */
package soldador.com.lockblock.actions;

import soldador.com.lockblock.FrameSprite;
import soldador.com.lockblock.GameTask;
import soldador.com.lockblock.GameView;
import soldador.com.lockblock.grid.Grid;
import soldador.com.lockblock.grid.Placement;

public class RemoveBlockTask extends GameTask {

  private Placement block;
  private boolean finished;

  public RemoveBlockTask(Placement block) {
    super();
    this.block = block;
  }

  @Override
  public void run() {
    // Starts true so that only the branches below can clear it.
    boolean lost = true;

    GameView view = getView();
    Grid grid = view.getTable();
    synchronized(grid) {
      if(grid.findPiece(block) != null) {
        grid.remove(block);

        // A locked block only plays the remove animation. It is never passed to addDestroyEffect and
        // never loses.
        if(block.getShape().isLocked()) {
          FrameSprite a = new FrameSprite(view.getBoardLayout().getSquareFireBlue(), 1000, view.getBoardLayout().getColumnX(block.getColumn()), view.getBoardLayout().getRowY(block.getRow()) - view.getBoardLayout().getCellSize(), false);
          view.addOverlay(a);
          lost = false;
        }
        else {
          view.sendDestroyShapeEvent();
          view.addDestroyEffect(block);

          // Only removing a mirrored block loses
          if(!block.isMirrored()) {
            lost = false;
          }
        }

        // Set only inside the found branch, so a missing block leaves the task incomplete.
        finished = true;
        if(lost) {
          view.lose();
        }
      }
    }
  }

  @Override
  public boolean isComplete() {
    return finished;
  }
}
