/*
 * The two night tasks share only the view's night flag. This one sets it, and the undo is a
 * separate task on the view's other timer, so completion never waits for the delay.
 */
package soldador.com.lockblock.actions;

import soldador.com.lockblock.GameTask;
import soldador.com.lockblock.GameView;

/**
 * Turns night mode on and completes at once. Night mode is undone after the delay only when the
 * delay is positive; the default of -1 schedules nothing.
 */
public class MakeNightTask extends GameTask {

  private boolean finished;
  private int delay;

  public MakeNightTask() {
    this(-1);
  }

  public MakeNightTask(int delay) {
    super();
    this.delay = delay;
  }

  @Override
  public void run() {
    GameView view = getView();
    view.setNightActive(true);
    finished = true;
    if(delay > 0) {
      UndoNightTask u = new UndoNightTask();
      // The delay goes to the timer unchanged.
      view.getOtherTimer().schedule(u, delay);
    }
  }

  @Override
  public boolean isComplete() {
    return finished;
  }
}
