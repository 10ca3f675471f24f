/*
 * Moves each slug-eater placement one cell per run to a random neighbour, destroying whatever
 * piece is there unless it is another eater or a metal block. Eaters are gathered from the table
 * before its lock is taken. Each move is then checked against a fresh copy of the table with the
 * selected block's shape placed in it. Destroying a mirrored piece sets a flag, and once all
 * eaters have moved the view's lose method is called.
 */
package soldador.com.lockblock.actions;

import soldador.com.lockblock.GameTask;
import soldador.com.lockblock.GameView;
import soldador.com.lockblock.FrameSprite;
import soldador.com.lockblock.grid.CoordinatePair;
import soldador.com.lockblock.grid.Grid;
import soldador.com.lockblock.grid.Placement;

import java.util.ArrayList;
import java.util.Iterator;

public class SlugEaterMover extends GameTask {
	
	private boolean started;
	
	@Override
	public void run() {

		GameView view=getView();
		Grid table=view.getTable();
		
		started=true;
		
		Iterator<Placement> pieces=table.getPlacements().iterator();
		
		ArrayList<Placement> found=new ArrayList<Placement> ();
		
		while (pieces.hasNext()) {
			
			Placement next=pieces.next();
			
			if (next.getShape().getClass().getName().equals("soldador.com.lockblock.shapes.SlugBlockEaterShape")) {
				found.add(next);
			}
		}
		
		if (found.size() == 0) {
			return;
		}
		
		synchronized (table) {
		
			boolean explosion=false;
			
			for (int i=0; i < found.size(); i++) {
				
				Grid copy=table.copy();
				
				if (view.getSelectedBlock() != null) {
					copy.place(view.getSelectedBlock().getShape());
				}
				
				//Find out where we can go
				Placement toMove=found.get(i);
				
				ArrayList<CoordinatePair> options=new ArrayList<CoordinatePair> ();
				
				// A neighbour inside the bounds tested here is a candidate when it is empty or
				// covered by any shape other than an eater or a metal block.
				if (toMove.getColumn() < copy.getRows()-1) {
					
					Placement match=copy.findPieceCovering(toMove.getColumn()+1, toMove.getRow());
					if (match==null || !(match.getShape().getClass().getName().equals("soldador.com.lockblock.shapes.SlugBlockEaterShape") || match.getShape().getClass().getName().equals("soldador.com.lockblock.shapes.MetalBlockShape"))) {
						options.add(CoordinatePair.of(toMove.getColumn()+1, toMove.getRow()));
					}
				}
				if (toMove.getColumn() > 0) {
					
					Placement match=copy.findPieceCovering(toMove.getColumn()-1, toMove.getRow());
					if (match==null || !(match.getShape().getClass().getName().equals("soldador.com.lockblock.shapes.SlugBlockEaterShape") || match.getShape().getClass().getName().equals("soldador.com.lockblock.shapes.MetalBlockShape"))) {
						options.add(CoordinatePair.of(toMove.getColumn()-1, toMove.getRow()));
					}
				}
				if (toMove.getRow() < copy.getColumns()-1) {
					
					Placement match=copy.findPieceCovering(toMove.getColumn(), toMove.getRow()+1);
					if (match==null || !(match.getShape().getClass().getName().equals("soldador.com.lockblock.shapes.SlugBlockEaterShape") || match.getShape().getClass().getName().equals("soldador.com.lockblock.shapes.MetalBlockShape"))) {
						options.add(CoordinatePair.of(toMove.getColumn(), toMove.getRow()+1));
					}
				}
				if (toMove.getRow() > 0) {
					
					Placement match=copy.findPieceCovering(toMove.getColumn(), toMove.getRow()-1);
					if (match==null || !(match.getShape().getClass().getName().equals("soldador.com.lockblock.shapes.SlugBlockEaterShape") || match.getShape().getClass().getName().equals("soldador.com.lockblock.shapes.MetalBlockShape"))) {
						options.add(CoordinatePair.of(toMove.getColumn(), toMove.getRow()-1));
					}
				}
				if (options.size() == 0) {
					continue;
				}
				
				CoordinatePair coord=options.get(random.nextInt(options.size()));

				// The piece to destroy is looked up by the covering cell first and, if nothing
				// covers it, by findMovableAt on the same cell.
				Placement match=copy.findPieceCovering(coord.getColumn(), coord.getRow());
				if (match == null) {
					match = copy.findMovableAt(coord.getColumn(), coord.getRow());
				}
				
				if (match != null) {
					
					// When a block is selected, a hit on the selection's own position clears the
					// selection instead of removing anything from the table.
					if (view.getSelectedBlock() != null) {
						
						if ((match.getColumn()==view.getSelectedBlock().getShape().getColumn()) && (match.getRow()==view.getSelectedBlock().getShape().getRow())) {
							view.setSelectedBlock(null);
						} else {
							table.remove(match);
						}
						
						view.sendDestroyShapeEvent();
						view.addDestroyEffect(match);						
					} else {

						// With no selection, a locked piece gets a blue fire overlay at its
						// column, drawn one cell size above its row's y, instead of the usual
						// destroy effect. Either way the piece is then removed.
						if (match.getShape().isLocked()) {
							
							view.sendDestroyShapeEvent();
							view.addOverlay(new FrameSprite(view.getBoardLayout().getSquareFireBlue(), 1000, view.getBoardLayout().getColumnX(match.getColumn()), view.getBoardLayout().getRowY(match.getRow()) - view.getBoardLayout().getCellSize(), false));
						} else {
							view.sendDestroyShapeEvent();
							view.addDestroyEffect(match);
						}
						
						table.remove(match);
					}

					// Checked for each destroyed piece but acted on only after the loop, so every
					// remaining eater still moves before the loss.
					if (match.isMirrored()) {
						explosion=true;
					}
				}
				
				//Place the slug block eater, taken off its old cell first
				table.remove(toMove);
				view.placeBlock(new Placement(toMove.getShape(),toMove.isMirrored(),coord));
			}
			
			if (explosion) {
				view.lose();
			}
		}
	}
	
	@Override
	public boolean isComplete() {
		return started;
	}
}
