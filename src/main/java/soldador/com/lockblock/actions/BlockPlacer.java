/*
 * Replaces a set of placements on the shared table with one target placement, but only if the
 * target fits on the grid from table.copy() once that set is detached there. If it does not fit,
 * the table is left unchanged.
 */
package soldador.com.lockblock.actions;

import soldador.com.lockblock.GameTask;
import soldador.com.lockblock.GameView;
import soldador.com.lockblock.grid.Grid;
import soldador.com.lockblock.grid.Placement;

import java.util.ArrayList;

public class BlockPlacer extends GameTask {
	
	private Placement target;
	
	private ArrayList<Placement> blocks;
	
	/**
	 * Set at the start of run, so isComplete reports true once the task has begun, whether or not
	 * the placement went through.
	 */
	private boolean started;
	
	public BlockPlacer(ArrayList<Placement> blocks, Placement target) {
		this.blocks=blocks;
		this.target=target;
	}
	
	@Override
	public void run() {

		GameView view=getView();
		Grid table=view.getTable();
		
		started=true;
		
		synchronized (table) {
			Grid copy=table.copy();
			
			if (view.getSelectedBlock() != null) {
				copy.restore(view.getSelectedBlock().getShape());
			}
			
			//Detach everything
			for (int i=0; blocks!=null && i < blocks.size(); i++) {
				copy.detach(blocks.get(i));
			}
			
			//See if we can add the new block
			boolean success=copy.canPlacePiece(target);
			
			if (success) {
			
				//Remove the blocks
				for (int i=0; blocks!=null && i < blocks.size(); i++) {
					table.remove(blocks.get(i));
				}
				
				view.placeBlock(target);
			}
		}
	}
	
	@Override
	public boolean isComplete() {
		return started;
	}
}
