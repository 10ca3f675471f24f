/*
 * Clears the view's night flag; MakeNightTask schedules this task on the view's other timer when
 * given a positive delay.
 */
package soldador.com.lockblock.actions;

import soldador.com.lockblock.GameTask;

/**
 * Turns night mode off and completes after a single run.
 */
public class UndoNightTask extends GameTask {
	
	private boolean started;
	
	@Override
	public void run() {

		getView().setNightActive(false);
		started=true;
	}
	
	@Override
	public boolean isComplete() {
		return started;
	}
}
