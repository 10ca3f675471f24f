package soldador.com.lockblock;

import java.io.Serializable;

/**
 * Pairs a task with an interval and flags. It starts unpaused and enabled, and the two-argument
 * constructor makes it non-removable.
 */
public class TaskRecord implements Serializable {

  private GameTask task;
  private boolean removable;
  private int interval;
  private boolean paused = false;
  private boolean enabled = true;

  public TaskRecord(GameTask task, int interval, boolean removable) {
    this.task = task;
    this.interval = interval;
    this.removable = removable;
  }

  public TaskRecord(GameTask task, int interval) {
    this(task, interval, false);
  }

  public GameTask getTask() {
    return task;
  }

  public boolean isRemovable() {
    return removable;
  }

  public int getInterval() {
    return interval;
  }

  public boolean isPaused() {
    return paused;
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
