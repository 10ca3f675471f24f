package soldador.com.lockblock;

import android.util.Log;

import java.util.ArrayList;

import soldador.com.lockblock.grid.CoordinatePair;

/**
 * Ejecuta repetidamente un grupo de tareas con intervalo determinado.
 * 
 */
public class TaskRunner
  implements GameListener {

  private final String logTag = getClass().getName();
  
  /**
   * Transient, so it is null after deserialization until attachView sets it again, along with the
   * view of every task.
   */
  private transient GameView view;
  private volatile int ticks;

  /**
   * Task list.
   */
  private volatile ArrayList<ScheduledTask> tasks = new ArrayList<ScheduledTask>();

  public TaskRunner(GameView view) {
    this.view = view;
  }

  public void addTask(GameTask task, int intervalInTicks, boolean repeating, int delayInTicks) {
    task.setView(view);
    ScheduledTask scheduledTask = new ScheduledTask(task, intervalInTicks, delayInTicks, repeating);
    tasks.add(scheduledTask);
  }

  @Override
  public void attachView(GameView view) {
    this.view = view;
    if (tasks != null) {
      for (int i = 0; i < tasks.size(); i++) {
        ScheduledTask scheduledTask = tasks.get(i);
        scheduledTask.getJob().setView(view);
      } 
    }
  }

  @Override
  public void onEvent(ShapeLayout layout, CoordinatePair cp) {
    // Ignored
  }

  @Override
  public void onUpdate(ShapeLayout layout, CoordinatePair cp) {

    // One tick per onUpdate call, so the first pass sees ticks == 1.
    ticks++;

    // Loop over all tasks
    for (int i = 0; i < tasks.size(); i++) {

      ScheduledTask scheduledTask = tasks.get(i);

      // Each task runs while holding the lock on view.getTable(), so it does not interleave with
      // other code locked on the same table.
      synchronized (view.getTable()) {
        // Task started
        if (scheduledTask.isDone()) {

          // Repeating task
          if (scheduledTask.isRepeating()) {
            // Started repeating tasks run whenever ticks is a multiple of their interval.
            if ( (ticks % scheduledTask.getTime()) == 0) {
              try {
                scheduledTask.getJob().run();
              } catch (Exception e) {
                Log.w(logTag, "Error al ejecutar el job " + scheduledTask.getJob().getClass().getName() + " - " + scheduledTask.getJob(), e);
              } 
            }
          } else {
            // Non-repeating task not complete at its first run: tried again on its interval,
            // counted from its delay, and removed once complete.
            if ( ( (ticks - scheduledTask.getDelay()) % scheduledTask.getTime()) == 0) {
              try {
                scheduledTask.getJob().run();
              } catch (Exception e) {
                Log.w(logTag, "Error al ejecutar el job " + scheduledTask.getJob().getClass().getName() + " - " + scheduledTask.getJob(), e);
              }
              if (scheduledTask.getJob().isComplete()) {
                tasks.remove(i);
                i--;
              }
            }
          }
        } 

        // Task has not yet started
        else {

          // Should task start now?
          if (ticks >= scheduledTask.getTime()) {
            try {
              scheduledTask.getJob().run();    
            } catch (Exception e) {
              Log.w(logTag, "Error al ejecutar el job " + scheduledTask.getJob().getClass().getName() + " - " + scheduledTask.getJob(), e);
            } 

            // A repeating task, or a non-repeating one not yet complete, stays, marked started;
            // completed non-repeating tasks are removed.
            if (scheduledTask.isRepeating() || !scheduledTask.getJob().isComplete()) {
              scheduledTask.setDone(true);
            } else {
              tasks.remove(i);
              // Stepping back keeps the next task from being skipped after the removal.
              i--;
            }
          }
        }
      }
    }
  }
}
