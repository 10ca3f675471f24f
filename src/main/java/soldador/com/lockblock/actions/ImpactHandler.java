/*
 * Handles a dynamite blast on the board. onEvent collects every placement on the straight run
 * between each filled cell of the dynamite shape and either a target cell or a board edge. It
 * removes each collected placement from the grid with a fire animation, then passes coin, key,
 * bomb and dynamite pieces to their own handlers. Coin, key and dynamite rewards need a mirrored
 * dynamite shape; an unmirrored one sends a fail event and a warning message instead. Key hits use
 * the hotspot list supplied through setHotspots.
 */
package soldador.com.lockblock.actions;

import android.content.Context;
import android.content.SharedPreferences;

import soldador.com.lockblock.FrameSprite;
import soldador.com.lockblock.GameListener;
import soldador.com.lockblock.GameView;
import soldador.com.lockblock.KeyAssociation;
import soldador.com.lockblock.R;
import soldador.com.lockblock.ShapeLayout;
import soldador.com.lockblock.grid.CoordinatePair;
import soldador.com.lockblock.grid.Placement;
import soldador.com.lockblock.shapes.BombShape;
import soldador.com.lockblock.shapes.DollarShape;
import soldador.com.lockblock.shapes.DynamiteShape;
import soldador.com.lockblock.shapes.KeyShape;
import soldador.com.lockblock.shapes.PieceShape;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class ImpactHandler implements GameListener {

  /**
   * Being transient keeps it out of any serialized form of this handler; attachView sets it again.
   */
  private transient GameView gameView;
  /**
   * Key-to-level-piece links searched by onKey; while this is null, a key hit sends its event but
   * removes no level pieces.
   */
  private ArrayList<KeyAssociation> hotspots;

  public ImpactHandler(GameView gv) {
    super();
    gameView = gv;
  }

  @Override
  public void attachView(GameView gv) {
    gameView = gv;
  }

  @Override
  public void onEvent(ShapeLayout dynamiteLayout, CoordinatePair position) {
    HashSet<Placement> pieces = new HashSet<Placement>();

    // Position inside the board: collect pieces between each cell and its offset target
    if(position.getColumn() >= 0 && position.getColumn() <= gameView.getBoardLayout().getColumns() - 1 &&
       position.getRow() >= 0 && position.getRow() <= gameView.getBoardLayout().getRows() - 1) {
        // Each filled cell (value 1) is offset by the shape's own column and row, and the target
        // is offset by the same cell, so the whole shape is projected onto the target.
        PieceShape p = dynamiteLayout.getShape().getShape();
        for(int c = 0; c < p.getHeight(); c++) {
          for(int r = 0; r < p.getWidth(); r++) {
            if(p.getCells()[c][r] != 1) {
              continue;
            }
            int dynCol = dynamiteLayout.getShape().getColumn() + c;
            int dynRow = dynamiteLayout.getShape().getRow() + r;
            // Example: shape at column 2, row 3, cell c=0, r=1 gives dynCol 2, dynRow 4; with
            // position (2,7) this gives specCol 2, specRow 8, so the column branch collects column
            // 2 between rows 4 and 8.
            int specCol = position.getColumn() + c;
            int specRow = position.getRow() + r;

            // Only straight lines are handled: if neither the column nor the row matches, this
            // cell adds nothing, and a null result from the grid is skipped.
            if(dynCol == specCol) {
              HashSet<Placement> piecesInColumn = gameView.getTable().piecesInColumn(dynRow, specRow, dynCol);
              if(piecesInColumn != null) {
                pieces.addAll(piecesInColumn);
              }
            }
            else if(dynRow == specRow) {
              HashSet<Placement> piecesInRow = gameView.getTable().piecesInRow(dynCol, specCol, dynRow);
              if(piecesInRow != null) {
                pieces.addAll(piecesInRow);
              }
            }
          }
        }
    }
    else {
      // Position is a direction: collect pieces up to the matching board edge
      PieceShape p = dynamiteLayout.getShape().getShape();
      for(int c = 0; c < p.getHeight(); c++) {
        for(int r = 0; r < p.getWidth(); r++) {
          if(p.getCells()[c][r] != 1) {
            continue;
          }
          int dynCol = dynamiteLayout.getShape().getColumn() + c;
          int dynRow = dynamiteLayout.getShape().getRow() + r;
          // These zeros are kept when position matches none of the four directions, so the target
          // becomes cell (0,0).
          int specCol = 0;
          int specRow = 0;

          // UP maps to the highest row index and DOWN to row 0.
          if(position.equals(CoordinatePair.UP)) { // Top
            specCol = dynCol;
            specRow = gameView.getBoardLayout().getRows() - 1;
          }
          else if(position.equals(CoordinatePair.DOWN)) { // Bottom
            specCol = dynCol;
            specRow = 0;
          }
          else if(position.equals(CoordinatePair.LEFT)) { // Left
            specCol = 0;
            specRow = dynRow;
          }
          else if(position.equals(CoordinatePair.RIGHT)) { // Right
            specCol = gameView.getBoardLayout().getColumns() - 1;
            specRow = dynRow;
          }

          // UP and DOWN always take the column branch. LEFT and RIGHT take the row branch, except
          // when the cell already sits in the edge column; there dynCol equals specCol, and the
          // column branch covers just that one row.
          if(dynCol == specCol) {
            HashSet<Placement> piecesInColumn = gameView.getTable().piecesInColumn(dynRow, specRow, dynCol);
            if(piecesInColumn != null) {
              pieces.addAll(piecesInColumn);
            }
          }
          else if(dynRow == specRow) {
            HashSet<Placement> piecesInRow = gameView.getTable().piecesInRow(dynCol, specCol, dynRow);
            if(piecesInRow != null) {
              pieces.addAll(piecesInRow);
            }
          }
        }
      }
    }

    // Removal starts only after the whole search is done, so the grid does not change while it is
    // being scanned.
    Iterator<Placement> dynFollowup = pieces.iterator();
    while(dynFollowup.hasNext()) {
      Placement block = dynFollowup.next();
      gameView.getTable().remove(block);

      // The sprite is drawn at the block's column X and at the row Y minus one cell size.
      FrameSprite a = new FrameSprite(gameView.getBoardLayout().getSquareFire(), 1000, gameView.getBoardLayout().getColumnX(block.getColumn()), gameView.getBoardLayout().getRowY(block.getRow()) - gameView.getBoardLayout().getCellSize(), false);
      gameView.addOverlay(a);

      // The type checks run after the block has left the grid. Shapes of any other type get only
      // the fire animation.
      if(block.getShape() instanceof DollarShape) {
        onDollar(dynamiteLayout, position, block);
      }
      else if(block.getShape() instanceof KeyShape) {
        onKey(dynamiteLayout, position, block);
      }
      else if(block.getShape() instanceof BombShape) {
        onBomb(dynamiteLayout, position, block);
      }
      else if(block.getShape() instanceof DynamiteShape) {
        onDynamite(dynamiteLayout, position, block);
      }
    }
  }

  @Override
  public void onUpdate(ShapeLayout l, CoordinatePair oldPosition) {
  }

  /**
   * The coin is removed in onEvent either way, so an unmirrored blast destroys it with no reward.
   */
  private void onDollar(ShapeLayout dynamiteLayout, CoordinatePair position, Placement followupCoin) {
    if(!dynamiteLayout.getShape().isMirrored()) {
      gameView.sendTakeFailEvent();
      gameView.getActivity().showMessage(gameView.getResources().getString(R.string.coin_noshapeproblem));
    }
    else {
      gameView.sendTakeCoinEvent();
      gameView.setCoins(gameView.getCoins() + 1);
    }
  }

  /**
   * Hitting a bomb only locks the dynamite's layout; it sends no event and shows no message.
   */
  private void onBomb(ShapeLayout dynamiteLayout, CoordinatePair position, Placement followupBomb) {
    dynamiteLayout.setLocked(true);
  }

  /**
   * A mirrored blast adds one dynamite and sends the key-take event. The stored flag defaults to
   * true, so the first-time warning appears until false has been written.
   */
  private void onDynamite(ShapeLayout dynamiteLayout, CoordinatePair position, Placement followupDynamite) {
    if(!dynamiteLayout.getShape().isMirrored()) {
      gameView.sendTakeFailEvent();
      gameView.getActivity().showMessage(gameView.getResources().getString(R.string.dynamite_noshapeproblem));
    }
    else {
      gameView.sendTakeKeyEvent();
      gameView.setDynamites(gameView.getDynamites() + 1);

      SharedPreferences p = gameView.getActivity().getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
      if(p.getBoolean("soldador.com.lockblock.firsttimedynamitetake", true)) {
        SharedPreferences.Editor e = p.edit();
        e.putBoolean("soldador.com.lockblock.firsttimedynamitetake", false);
        // apply writes to disk in the background, but later reads of these preferences already see
        // false.
        e.apply();
        gameView.getActivity().showMessage(gameView.getActivity().getResources().getString(R.string.first_time_dynamite_warn));
      }
    }
  }

  /**
   * Hotspots are matched on the keyhole block's column and row. Every matching hotspot has each of
   * its level pieces removed, with one destroy effect and one event per piece.
   */
  private void onKey(ShapeLayout keyLayout, CoordinatePair position, Placement keyhole) {

    if(!keyLayout.getShape().isMirrored()) {
      gameView.sendTakeFailEvent();
      gameView.getActivity().showMessage(gameView.getResources().getString(R.string.warn_key_noshapeproblem));
    }
    else {
      gameView.sendTakeKeyEvent();

      if(hotspots != null) {
        for(int h = 0; h < hotspots.size(); h++) {

          KeyAssociation s = hotspots.get(h);
          // Search for keys that match this hotspot by top left corner
          if(s.getKeyPosition().getColumn() == keyhole.getColumn() && s.getKeyPosition().getRow() == keyhole.getRow()) {

            // Get list of levels in this set, which are pieces
            ArrayList<Placement> levels = s.getPieces();
            for(int x = 0; x < levels.size(); x++) {

              // See if level piece ever got placed
              Placement p2 = levels.get(x);
              // findPiece skips pieces that were never placed or are already gone, so events fire
              // only for pieces actually removed.
              if(gameView.getTable().findPiece(p2) != null) {
                // Remove it
                gameView.getTable().remove(p2);
                gameView.addDestroyEffect(p2);
                gameView.sendDestroyShapeEvent();
              }
            }
          }
        }
      }
    }
  }

  /**
   * Keeps the caller's list reference; passing null turns off key-driven removal.
   */
  public void setHotspots(ArrayList<KeyAssociation> hotspots) {
    this.hotspots = hotspots;
  }
}
