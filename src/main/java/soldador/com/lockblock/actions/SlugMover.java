/*
 * Moves each slug-block placement one cell per run to a random neighbouring position it can
 * legally occupy. Slugs are collected from the table before its lock is taken. Each is then tested
 * against a fresh copy of the table that also holds the selected block's shape, so moves made
 * earlier in the same run are taken into account.
 */
package soldador.com.lockblock.actions;

import soldador.com.lockblock.GameTask;
import soldador.com.lockblock.GameView;
import soldador.com.lockblock.grid.CoordinatePair;
import soldador.com.lockblock.grid.Grid;
import soldador.com.lockblock.grid.Placement;

import java.util.ArrayList;
import java.util.Iterator;

public class SlugMover extends GameTask {
	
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
			
			// Only shapes whose class name matches exactly are moved.
			if (next.getShape().getClass().getName().equals("soldador.com.lockblock.shapes.SlugBlockShape")) {
				found.add(next);
			}
		}
		
		if (found.size() == 0) {
			return;
		}
		
		synchronized (table) {
		
			for (int i=0; i < found.size(); i++) {
				
				// A new copy per slug, because the table changes after every move in this loop.
				Grid copy=table.copy();
				
				if (view.getSelectedBlock() != null) {
					copy.place(view.getSelectedBlock().getShape());
				}
				
				//Find out where we can go
				Placement toMove=found.get(i);
				
				ArrayList<CoordinatePair> options=new ArrayList<CoordinatePair> ();
				
				if (copy.canPlaceAt(toMove.getShape(), toMove.getColumn()+1, toMove.getRow())) {
					options.add(CoordinatePair.of(toMove.getColumn()+1, toMove.getRow()));
				}
				if (copy.canPlaceAt(toMove.getShape(), toMove.getColumn()-1, toMove.getRow())) {
					options.add(CoordinatePair.of(toMove.getColumn()-1, toMove.getRow()));
				}
				if (copy.canPlaceAt(toMove.getShape(), toMove.getColumn(), toMove.getRow()+1)) {
					options.add(CoordinatePair.of(toMove.getColumn(), toMove.getRow()+1));
				}
				if (copy.canPlaceAt(toMove.getShape(), toMove.getColumn(), toMove.getRow()-1)) {
					options.add(CoordinatePair.of(toMove.getColumn(), toMove.getRow()-1));
				}
				// A slug with no open neighbour stays where it is.
				if (options.size() == 0) {
					continue;
				}
				
				//Place the slug block, taken off its old cell first
				table.remove(toMove);
				view.placeBlock(new Placement(toMove.getShape(),toMove.isMirrored(),options.get(random.nextInt(options.size()))));
			}
		}
	}
	
	@Override
	public boolean isComplete() {
		return started;
	}
}
