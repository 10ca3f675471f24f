/*
 * Runs a fixed set of GameTask jobs on a ticking timer. schedule and scheduleRepeating add
 * ScheduledTask entries only before startScheduling and throw after it. Each tick, onRepeat walks
 * the list twice under the view's grid lock. The first pass shows this scheduler's warning three
 * seconds before a non-repeating task is due. The second pass runs every due task, hides that
 * warning and records the second of the run. A task is due its delay after the start, and after
 * that its time interval after its last run.
 */
package soldador.com.lockblock;

import android.util.Log;

import java.util.ArrayList;

public class TaskScheduler extends TickTimer {

    private ArrayList<ScheduledTask> tasks;
    private final String tag = this.getClass().getName();
    private GameView view;
    private boolean started;
    private int id;

    public void startScheduling() {
        start();
        this.started = true;
    }

    public TaskScheduler(GameView view, long startTick, ArrayList<ScheduledTask> tasks) {
        super(500, startTick, false);
        // The random id tags this scheduler's warning, so showWarning and hideWarning on the view
        // act on the same warning.
        this.id = random.nextInt();
        this.view = view;
        if(tasks==null)
            this.tasks = new ArrayList<ScheduledTask>();
        else
            this.tasks = tasks;
    }

    public TaskScheduler(GameView view) {
        this(view, 0, new ArrayList<ScheduledTask>());
    }

    /**
     * @param time en segundos
     */
    public void schedule(GameTask job, int time, int delay){
        job.setView(view);
        if(started)
            throw new IllegalArgumentException("No pueden registrarse nuevos task en el scheduller una vez que este ha arrancado");
        ScheduledTask st = new ScheduledTask(job, time, delay);
        tasks.add(st);
    }

    /**
     * @param time en segundos
     */
    public void scheduleRepeating(GameTask job, int time, int delay){
        job.setView(view);
        if(started)
            throw new IllegalArgumentException("No pueden registrarse nuevos task en el scheduller una vez que este ha arrancado");
        ScheduledTask st = new ScheduledTask(job, time, delay, true);
        tasks.add(st);
    }

    @Override
    public void onRepeat(long millisPassed) {
        // With no tasks the timer cancels itself, and the loops below have nothing to do.
        if(tasks.size() == 0)
            cancel();
        for(int i=0; i<tasks.size(); i++){
            ScheduledTask task = tasks.get(i);
            synchronized (view.getTable()){
                // The first run is due at delay. After it, firstRun is false and the next run is due
                // time seconds after the previous one. Delay 10 and time 5 give runs at 10, 15 and
                // 20.
                int taskTime = task.isFirstRun() ?
                        task.getDelay() : task.getTime();
                // Only non-repeating tasks warn. Here the done flag only records that the warning
                // was shown, so each due time warns once: delay 10 and lastRunSecond 0 warn from
                // second 7 on.
                if(!task.isRepeating())
                    if(taskTime + task.getLastRunSecond() - 3 <= millisPassed/1000)
                        if(!task.isDone()){
                            view.showWarning(id);
                            task.setDone(true);
                        }
            }
        }
        for(int i=0; i<tasks.size(); i++){
            ScheduledTask task = tasks.get(i);
            synchronized (view.getTable()){
                int taskTime = task.isFirstRun() ?
                        task.getDelay() : task.getTime();
                if(taskTime + task.getLastRunSecond() <= millisPassed/1000){
                    // Clearing done re-arms the warning for the task's next due time.
                    if(!task.isRepeating()){
                        view.hideWarning(id);
                        task.setDone(false);
                    }
                    // A throwing job is logged and skipped. lastRunSecond is still updated, so the job
                    // waits a full interval before it runs again.
                    try{
                        // firstRun is cleared before the job runs, so a job that throws still
                        // moves on to its time interval.
                        task.setFirstRun(false);
                        task.getJob().run();
                    }
                    catch(Exception e){
                        Log.w(tag, "Error al ejecutar el job " +
                                task.getJob().getClass().getName() + " - " + task.getJob(), e);
                    }
                    task.setLastRunSecond((int) (millisPassed/1000));
                }
            }
        }
    }

    public boolean isStarted() {
        return started;
    }

    public ArrayList<ScheduledTask> getTasks() {
        return tasks;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
