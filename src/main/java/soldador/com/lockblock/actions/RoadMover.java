/*
 * Moves every road-block placement on the table one cell per run to a random neighbouring position
 * it can occupy, and fills the cell it left with a random shape from the supplied list. The
 * direction of each move is stored in lastDirections under the new placement, and the next run
 * makes repeating that direction much more likely. All table work happens inside the table's lock.
 */
package soldador.com.lockblock.actions;

import soldador.com.lockblock.GameTask;
import soldador.com.lockblock.GameView;
import soldador.com.lockblock.grid.CoordinatePair;
import soldador.com.lockblock.grid.Grid;
import soldador.com.lockblock.grid.Placement;
import soldador.com.lockblock.shapes.PieceShape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RoadMover extends GameTask {
	
	/**
	 * Filler shapes for vacated cells; one is picked at random per move, so the list must not be
	 * empty whenever a road block can move.
	 */
	private ArrayList<PieceShape> blocks;
	
	/**
	 * Maps each placement made by the previous run to the direction it moved. An entry is taken
	 * out when read and put back under the new placement, or under the same one if the block could
	 * not move.
	 */
	private HashMap<Placement, CoordinatePair> lastDirections;
	
	private boolean started;
	
	public RoadMover(ArrayList<PieceShape> blocks) {
		this.blocks = blocks;
		
		lastDirections = new HashMap<Placement, CoordinatePair>();
	}
	
	@Override
	public void run() {

		GameView view=getView();
		Grid table=view.getTable();
		
		started = true;
		
		synchronized (table) {
			
			Iterator<Placement> pieces = table.getPlacements().iterator();
			
			ArrayList<Placement> found = new ArrayList<Placement> ();
			
			while (pieces.hasNext()) {
				
				Placement next = pieces.next();
				
				// Road blocks are recognised by the exact class name of their shape.
				if (next.getShape().getClass().getName().equals("soldador.com.lockblock.shapes.RoadBlockShape")) {
					found.add(next);
				}
			}
			
			if (found.size() == 0) {
				return;
			}
			
			for (int i=0; i < found.size(); i++) {
				
				// Copied again for each road block, so the checks see moves made earlier in this
				// loop, with the selected block's shape placed on top.
				Grid copy = table.copy();
				
				if (view.getSelectedBlock() != null) {
					copy.place(view.getSelectedBlock().getShape());
				}
				
				//Find out where we can go
				Placement toMove = found.get(i);
				CoordinatePair lastMove = lastDirections.remove(toMove);
				
				ArrayList<CoordinatePair> options = new ArrayList<CoordinatePair> ();
				
				// Each open neighbour gets one entry, and the one matching the last direction gets
				// five more. Example: with right and up open and a last move of RIGHT, the list
				// holds six right entries and one up entry, so right is chosen with probability
				// 6/7.
				if (copy.canPlaceAt(toMove.getShape(), toMove.getColumn()+1, toMove.getRow())) {
					
					options.add(CoordinatePair.of(toMove.getColumn()+1, toMove.getRow()));
					
					if (lastMove != null && lastMove.equals(CoordinatePair.RIGHT))  {
						
						options.add(CoordinatePair.of(toMove.getColumn()+1, toMove.getRow()));
						options.add(CoordinatePair.of(toMove.getColumn()+1, toMove.getRow()));
						options.add(CoordinatePair.of(toMove.getColumn()+1, toMove.getRow()));
						options.add(CoordinatePair.of(toMove.getColumn()+1, toMove.getRow()));
						options.add(CoordinatePair.of(toMove.getColumn()+1, toMove.getRow()));
					}
				}
				if (copy.canPlaceAt(toMove.getShape(), toMove.getColumn()-1, toMove.getRow())) {
					
					options.add(CoordinatePair.of(toMove.getColumn()-1, toMove.getRow()));
					
					if (lastMove != null && lastMove.equals(CoordinatePair.LEFT))  {
						
						options.add(CoordinatePair.of(toMove.getColumn()-1, toMove.getRow()));
						options.add(CoordinatePair.of(toMove.getColumn()-1, toMove.getRow()));
						options.add(CoordinatePair.of(toMove.getColumn()-1, toMove.getRow()));
						options.add(CoordinatePair.of(toMove.getColumn()-1, toMove.getRow()));
						options.add(CoordinatePair.of(toMove.getColumn()-1, toMove.getRow()));
					}
				}
				if (copy.canPlaceAt(toMove.getShape(), toMove.getColumn(), toMove.getRow()+1)) {
					
					options.add(CoordinatePair.of(toMove.getColumn(), toMove.getRow()+1));
					
					if (lastMove != null && lastMove.equals(CoordinatePair.UP))  {
						
						options.add(CoordinatePair.of(toMove.getColumn(), toMove.getRow()+1));
						options.add(CoordinatePair.of(toMove.getColumn(), toMove.getRow()+1));
						options.add(CoordinatePair.of(toMove.getColumn(), toMove.getRow()+1));
						options.add(CoordinatePair.of(toMove.getColumn(), toMove.getRow()+1));
						options.add(CoordinatePair.of(toMove.getColumn(), toMove.getRow()+1));
					}
				}
				if (copy.canPlaceAt(toMove.getShape(), toMove.getColumn(), toMove.getRow()-1)) {
					
					options.add(CoordinatePair.of(toMove.getColumn(), toMove.getRow()-1));
					
					if (lastMove != null && lastMove.equals(CoordinatePair.DOWN))  {
						
						options.add(CoordinatePair.of(toMove.getColumn(), toMove.getRow()-1));
						options.add(CoordinatePair.of(toMove.getColumn(), toMove.getRow()-1));
						options.add(CoordinatePair.of(toMove.getColumn(), toMove.getRow()-1));
						options.add(CoordinatePair.of(toMove.getColumn(), toMove.getRow()-1));
						options.add(CoordinatePair.of(toMove.getColumn(), toMove.getRow()-1));
					}
				}
				
				// A blocked road block keeps its previous direction for the next run.
				if (options.size() == 0) {
					lastDirections.put(toMove, lastMove);
					continue;
				}
				
				CoordinatePair coord = options.get(random.nextInt(options.size()));
				
				//Move the road block to its new cell
				Placement movedRoadBlock = new Placement(toMove.getShape(), toMove.isMirrored(), coord);
				
				// The old placement is removed, then a random filler shape is placed at its old
				// position and the road block at its new cell.
				table.remove(toMove);
				view.placeBlock(new Placement(blocks.get(random.nextInt(blocks.size())), false, toMove.getPosition()));
				view.placeBlock(movedRoadBlock);
				
				// Only one coordinate differs, so one branch matches: a larger column is recorded
				// as RIGHT and a larger row as UP.
				if (coord.getColumn() > toMove.getColumn()) {
					lastDirections.put(movedRoadBlock, CoordinatePair.RIGHT);
				} else if (coord.getColumn() < toMove.getColumn()) {
					lastDirections.put(movedRoadBlock, CoordinatePair.LEFT);
				} else if (coord.getRow() > toMove.getRow()) {
					lastDirections.put(movedRoadBlock, CoordinatePair.UP);
				} else if (coord.getRow() < toMove.getRow()) {
					lastDirections.put(movedRoadBlock, CoordinatePair.DOWN);
				} 
			}
		}
	}
	
	@Override
	public boolean isComplete() {
		return started;
	}
}
