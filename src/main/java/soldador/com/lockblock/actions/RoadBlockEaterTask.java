/*
 * Moves every road-block-eater piece by one cell per run. For each eater it picks a random
 * neighbour that is not another eater or a metal block and not the cell it just left. It destroys
 * whatever piece sits in that neighbour, drops a random filler shape into the vacated cell, and
 * places the eater on the target. lastDirections and previousPositions keep each eater's last move
 * between runs, and the next choice is weighted toward that direction. Eating a mirrored piece
 * loses the game. The task reports complete after its first run.
 */
package soldador.com.lockblock.actions;

import soldador.com.lockblock.FrameSprite;
import soldador.com.lockblock.GameTask;
import soldador.com.lockblock.GameView;
import soldador.com.lockblock.grid.CoordinatePair;
import soldador.com.lockblock.grid.Grid;
import soldador.com.lockblock.grid.Placement;
import soldador.com.lockblock.shapes.PieceShape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RoadBlockEaterTask extends GameTask {

  /**
   * Keyed by the placement created on the previous move. A lookup finds an entry only if
   * Placement's equals and hashCode match the placement seen in the grid on the next run.
   */
  private HashMap<Placement, CoordinatePair> lastDirections;
  private HashMap<Placement, CoordinatePair> previousPositions;
  /**
   * Shapes drawn at random to fill the cells eaters leave.
   */
  private ArrayList<PieceShape> fillerShapes;
  private boolean finished;

  public RoadBlockEaterTask(ArrayList<PieceShape> fillerShapes) {
    super();
    this.fillerShapes = fillerShapes;
    lastDirections = new HashMap<Placement, CoordinatePair>();
    previousPositions = new HashMap<Placement, CoordinatePair>();
  }

  @Override
  public void run() {
    GameView view = getView();
    Grid grid = view.getTable();
    // Set before any work, so the task counts as complete even when there are no eaters.
    finished = true;

    synchronized(grid) {
      // Look for all Road Block Eaters
      Iterator<Placement> it = grid.getPlacements().iterator();
      ArrayList<Placement> eaterPieces = new ArrayList<Placement>();
      while(it.hasNext()) {
        Placement p = it.next();
        // Eaters are matched by exact class name rather than instanceof, so subclasses are not
        // included.
        if(p.getShape().getClass().getName().equals("soldador.com.lockblock.shapes.RoadBlockEaterShape")) {
          eaterPieces.add(p);
        }
      }

      if(eaterPieces.size() == 0) {
        return;
      }

      // For each eater piece
      for(int x = 0; x < eaterPieces.size(); x++) {
        // A fresh copy is made for each eater, so it includes moves already made in this run, and
        // the selected block is placed into it. Neighbour lookups below read this copy; removals
        // and placements go to the live grid.
        Grid table = grid.copy();
        boolean lose = false;
        if(view.getSelectedBlock() != null) {
          table.place(view.getSelectedBlock().getShape());
        }

        Placement eaterBlock = eaterPieces.get(x);
        // remove reads and clears the memory at once. If no move is found, both values are put
        // back under the same placement.
        CoordinatePair direction = lastDirections.remove(eaterBlock);
        CoordinatePair lastPosition = previousPositions.remove(eaterBlock);

        // Each open direction is added once, and the direction moved last time is added five more
        // times. Example: right (the last direction), left and up open gives 8 entries, so right
        // is picked with probability 6/8.
        ArrayList<CoordinatePair> legalMoves = new ArrayList<CoordinatePair>();

        // Look right
        if(eaterBlock.getColumn() < table.getRows() - 1) {
          // An empty cell counts as open, and so does a piece that is neither an eater nor a metal
          // block.
          Placement p = table.findPieceAt(eaterBlock.getColumn() + 1, eaterBlock.getRow());

          // Eaters and metal blocks can't be eaten
          boolean blocked = false;
          if(p != null && (p.getShape().getClass().getName().equals("soldador.com.lockblock.shapes.RoadBlockEaterShape") || p.getShape().getClass().getName().equals("soldador.com.lockblock.shapes.MetalBlockShape"))) {
            blocked = true;
          }

          if(blocked == false) {
            // Don't move back to the previous position
            if(lastPosition == null || lastPosition.getColumn() != eaterBlock.getColumn() + 1 || lastPosition.getRow() != eaterBlock.getRow()) {
              legalMoves.add(CoordinatePair.of(eaterBlock.getColumn() + 1, eaterBlock.getRow()));

              // Favour keeping the last direction
              if(direction != null && direction.equals(CoordinatePair.RIGHT)) {
                legalMoves.add(CoordinatePair.of(eaterBlock.getColumn() + 1, eaterBlock.getRow()));
                legalMoves.add(CoordinatePair.of(eaterBlock.getColumn() + 1, eaterBlock.getRow()));
                legalMoves.add(CoordinatePair.of(eaterBlock.getColumn() + 1, eaterBlock.getRow()));
                legalMoves.add(CoordinatePair.of(eaterBlock.getColumn() + 1, eaterBlock.getRow()));
                legalMoves.add(CoordinatePair.of(eaterBlock.getColumn() + 1, eaterBlock.getRow()));
              }
            }
          }
        }

        // Look left?
        if(eaterBlock.getColumn() > 0) {
          Placement p = table.findPieceAt(eaterBlock.getColumn() - 1, eaterBlock.getRow());

          boolean blocked = false;
          if(p != null && (p.getShape().getClass().getName().equals("soldador.com.lockblock.shapes.RoadBlockEaterShape") || p.getShape().getClass().getName().equals("soldador.com.lockblock.shapes.MetalBlockShape"))) {
            blocked = true;
          }

          if(blocked == false) {
            if(lastPosition == null || lastPosition.getColumn() != eaterBlock.getColumn() - 1 || lastPosition.getRow() != eaterBlock.getRow()) {
              legalMoves.add(CoordinatePair.of(eaterBlock.getColumn() - 1, eaterBlock.getRow()));

              if(direction != null && direction.equals(CoordinatePair.LEFT)) {
                legalMoves.add(CoordinatePair.of(eaterBlock.getColumn() - 1, eaterBlock.getRow()));
                legalMoves.add(CoordinatePair.of(eaterBlock.getColumn() - 1, eaterBlock.getRow()));
                legalMoves.add(CoordinatePair.of(eaterBlock.getColumn() - 1, eaterBlock.getRow()));
                legalMoves.add(CoordinatePair.of(eaterBlock.getColumn() - 1, eaterBlock.getRow()));
                legalMoves.add(CoordinatePair.of(eaterBlock.getColumn() - 1, eaterBlock.getRow()));
              }
            }
          }
        }

        // Look up?
        if(eaterBlock.getRow() < table.getColumns() - 1) {
          Placement p = table.findPieceAt(eaterBlock.getColumn(), eaterBlock.getRow() + 1);

          boolean blocked = false;
          if(p != null && (p.getShape().getClass().getName().equals("soldador.com.lockblock.shapes.RoadBlockEaterShape") || p.getShape().getClass().getName().equals("soldador.com.lockblock.shapes.MetalBlockShape"))) {
            blocked = true;
          }

          if(blocked == false) {
            if(lastPosition == null || lastPosition.getColumn() != eaterBlock.getColumn() || lastPosition.getRow() != eaterBlock.getRow() + 1) {
              legalMoves.add(CoordinatePair.of(eaterBlock.getColumn(), eaterBlock.getRow() + 1));

              if(direction != null && direction.equals(CoordinatePair.UP)) {
                legalMoves.add(CoordinatePair.of(eaterBlock.getColumn(), eaterBlock.getRow() + 1));
                legalMoves.add(CoordinatePair.of(eaterBlock.getColumn(), eaterBlock.getRow() + 1));
                legalMoves.add(CoordinatePair.of(eaterBlock.getColumn(), eaterBlock.getRow() + 1));
                legalMoves.add(CoordinatePair.of(eaterBlock.getColumn(), eaterBlock.getRow() + 1));
                legalMoves.add(CoordinatePair.of(eaterBlock.getColumn(), eaterBlock.getRow() + 1));
              }
            }
          }
        }

        // Look down?
        if(eaterBlock.getRow() > 0) {
          Placement p = table.findPieceAt(eaterBlock.getColumn(), eaterBlock.getRow() - 1);

          boolean blocked = false;
          if(p != null && (p.getShape().getClass().getName().equals("soldador.com.lockblock.shapes.RoadBlockEaterShape") || p.getShape().getClass().getName().equals("soldador.com.lockblock.shapes.MetalBlockShape"))) {
            blocked = true;
          }

          if(blocked == false) {
            if(lastPosition == null || lastPosition.getColumn() != eaterBlock.getColumn() || lastPosition.getRow() != eaterBlock.getRow() - 1) {
              legalMoves.add(CoordinatePair.of(eaterBlock.getColumn(), eaterBlock.getRow() - 1));

              if(direction != null && direction.equals(CoordinatePair.DOWN)) {
                legalMoves.add(CoordinatePair.of(eaterBlock.getColumn(), eaterBlock.getRow() - 1));
                legalMoves.add(CoordinatePair.of(eaterBlock.getColumn(), eaterBlock.getRow() - 1));
                legalMoves.add(CoordinatePair.of(eaterBlock.getColumn(), eaterBlock.getRow() - 1));
                legalMoves.add(CoordinatePair.of(eaterBlock.getColumn(), eaterBlock.getRow() - 1));
                legalMoves.add(CoordinatePair.of(eaterBlock.getColumn(), eaterBlock.getRow() - 1));
              }
            }
          }
        }

        // An eater whose only open neighbour is the cell it just left has no legal move and stays
        // in place this run.
        if(legalMoves.size() == 0) {
          lastDirections.put(eaterBlock, direction);
          previousPositions.put(eaterBlock, lastPosition);
        }
        else {
          // Select a move to replace the block with
          CoordinatePair legalMove = legalMoves.get(random.nextInt(legalMoves.size()));
          // Both lookups use the copy, which includes the selected block.
          Placement nextBlock = table.findPieceAt(legalMove.getColumn(), legalMove.getRow());
          if(nextBlock == null) {
            nextBlock = table.findMovableAt(legalMove.getColumn(), legalMove.getRow());
          }

          if(nextBlock != null) {
            if(view.getSelectedBlock() != null) {
              // The selected block is matched by column and row. A match clears the selection
              // instead of calling grid.remove.
              if(nextBlock.getColumn() == view.getSelectedBlock().getShape().getColumn() &&
                 nextBlock.getRow() == view.getSelectedBlock().getShape().getRow()) {
                view.setSelectedBlock(null);
              }
              else {
                grid.remove(nextBlock);
              }

              // When a selection exists, the destroy event and effect run for every hit, locked or
              // not.
              view.sendDestroyShapeEvent();
              view.addDestroyEffect(nextBlock);
            }
            else {
              // With no selection, a locked piece only plays the remove animation and skips
              // addDestroyEffect. The grid loses the piece in both cases.
              if(nextBlock.getShape().isLocked()) {
                FrameSprite a = new FrameSprite(view.getBoardLayout().getSquareFireBlue(), 1000, view.getBoardLayout().getColumnX(nextBlock.getColumn()), view.getBoardLayout().getRowY(nextBlock.getRow()) - view.getBoardLayout().getCellSize(), false);
                view.addOverlay(a);
                view.sendDestroyShapeEvent();
              }
              else {
                view.sendDestroyShapeEvent();
                view.addDestroyEffect(nextBlock);
              }
              grid.remove(nextBlock);
            }
            // Loss depends only on the eaten piece's mirrored flag. The eater still finishes its
            // move before lose runs.
            if(nextBlock.isMirrored()) {
              lose = true;
            }
          }

          // The old eater is removed before anything is placed. A random shape then fills its old
          // cell, and the unmirrored eater goes into the target. fillerShapes must not be
          // empty, because nextInt(0) throws.
          Placement newRoadBlockEater = new Placement(eaterBlock.getShape(), false, legalMove);
          grid.remove(eaterBlock);
          Placement filler = new Placement(fillerShapes.get(random.nextInt(fillerShapes.size())), false, eaterBlock.getPosition());
          view.placeBlock(filler); // Leave a random shape where the eater was
          view.placeBlock(newRoadBlockEater);

          // Remember the direction moved to bias the next move
          if(legalMove.getColumn() > eaterBlock.getColumn()) {
            lastDirections.put(newRoadBlockEater, CoordinatePair.RIGHT);
          }
          else if(legalMove.getColumn() < eaterBlock.getColumn()) {
            lastDirections.put(newRoadBlockEater, CoordinatePair.LEFT);
          }
          else if(legalMove.getRow() > eaterBlock.getRow()) {
            lastDirections.put(newRoadBlockEater, CoordinatePair.UP);
          }
          else if(legalMove.getRow() < eaterBlock.getRow()) {
            lastDirections.put(newRoadBlockEater, CoordinatePair.DOWN);
          }

          // Storing the old cell makes the next run exclude a step straight back.
          previousPositions.put(newRoadBlockEater, eaterBlock.getPosition());

          if(lose) {
            view.lose();
            // break leaves the remaining eaters unmoved for this run once the game is lost.
            break;
          }
        }
      }
    }
  }

  @Override
  public boolean isComplete() {
    return finished;
  }
}
