/*
 * Removes one placement from the shared table while holding the table's lock, using the result of
 * block.copy() taken when the task was built. isComplete turns true as soon as run begins.
 */
package soldador.com.lockblock.actions;

import soldador.com.lockblock.GameTask;
import soldador.com.lockblock.GameView;
import soldador.com.lockblock.grid.Grid;
import soldador.com.lockblock.grid.Placement;

public class BlockRemover extends GameTask {
	
	private Placement block;
	
	private boolean started;
	
	public BlockRemover(Placement block) {
		this.block=block.copy();
	}
	
	@Override
	public void run() {

		GameView view=getView();
		Grid table=view.getTable();
		
		started=true;
		
		synchronized (table) {
			
			//Remove the block
			table.remove(block);
		}
	}
	
	@Override
	public boolean isComplete() {
		return started;
	}
}
