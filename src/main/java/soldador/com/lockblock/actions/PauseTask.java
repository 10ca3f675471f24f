package soldador.com.lockblock.actions;

import soldador.com.lockblock.GameTask;
import soldador.com.lockblock.GameView;

/**
 * Turns night mode on and completes at once. Input is unlocked after the delay only when the delay
 * is positive; the default of -1 schedules nothing.
 */
public class PauseTask extends GameTask {

  private boolean finished;
  private int delay;

  public PauseTask() {
    this(-1);
  }

  public PauseTask(int delay) {
    super();
    this.delay = delay;
  }

  @Override
  public void run() {
    GameView view = getView();
    view.setNightActive(true);
    finished = true;
    if(delay > 0) {
      InputUnlocker u = new InputUnlocker();
      view.getOtherTimer().schedule(u, delay);
    }
  }

  @Override
  public boolean isComplete() {
    return finished;
  }
}
