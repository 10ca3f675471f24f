package soldador.com.lockblock;

import java.io.Serializable;

/**
 * Pairs a task with a due second and flags. It starts unwarned and pending, and the two-argument
 * constructor makes it non-repeating.
 */
public class TaskRecord implements Serializable {

  private GameTask task;
  private boolean repeating;
  private int dueSecond;
  private boolean warned = false;
  private boolean pending = true;

  public TaskRecord(GameTask task, int dueSecond, boolean repeating) {
    this.task = task;
    this.dueSecond = dueSecond;
    this.repeating = repeating;
  }

  public TaskRecord(GameTask task, int dueSecond) {
    this(task, dueSecond, false);
  }

  public GameTask getTask() {
    return task;
  }

  public boolean isRepeating() {
    return repeating;
  }

  public int getDueSecond() {
    return dueSecond;
  }

  public boolean isWarned() {
    return warned;
  }

  public void setWarned(boolean warned) {
    this.warned = warned;
  }

  public boolean isPending() {
    return pending;
  }

  public void setPending(boolean pending) {
    this.pending = pending;
  }
}
