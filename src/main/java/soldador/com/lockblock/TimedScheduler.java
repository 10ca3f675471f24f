/*
 * Runs GameTask jobs at absolute due seconds on a ticking timer and accepts new jobs before or
 * after it starts. Each tick, onRepeat drops records whose task reports complete and copies the
 * rest under the scheduler's own lock. It then warns three seconds ahead of non-repeating jobs and
 * runs every due job under the view's grid lock. A due second is never moved, so a job runs again
 * on each later tick until its isComplete returns true.
 */
package soldador.com.lockblock;

import android.util.Log;

import java.util.ArrayList;

/** Ejecuta una lista de jobs en base a tiempo.
 */
public class TimedScheduler extends TickTimer {

    private final String tag = this.getClass().getName();
    private int id;
    private boolean started;

    private GameView view;
    private ArrayList<TaskRecord> tasks;

    public boolean isStarted() {
        return started;
    }


    public ArrayList<TaskRecord> getTasks() {
        return tasks;
    }

    public TimedScheduler(GameView view, long startTick,
                          ArrayList<TaskRecord> tasks) {
        super(500, startTick, false);
        this.id = random.nextInt();
        this.view = view;
        if(tasks==null)
            this.tasks = new ArrayList<TaskRecord>();
        else
            this.tasks = tasks;
    }

    public TimedScheduler(GameView view) {
        this(view, 0, new ArrayList<TaskRecord>());
    }

    public void startScheduling() {
        start();
        this.started = true;
    }
    /**
     * @param tiempo en segundos
     */
    public void schedule(GameTask job, int tiempo){
        job.setView(view);
        int dueSecond;
        // Once the scheduler has started, tiempo counts from the last tick: lastTick 12500 and
        // tiempo 5 give due second 12 + 5 = 17. Before the start, tiempo is taken as an absolute
        // second.
        if(started)
            dueSecond = (int) (lastTick / 1000 + tiempo);
        else
            dueSecond = tiempo;
        TaskRecord record = new TaskRecord(job, dueSecond);
        // Adding under this lock keeps an add from interleaving with the prune-and-copy loop in
        // onRepeat.
        synchronized (this){
            tasks.add(record);
        }
    }

    /**
     * @param tiempo en segundos
     */
    public void scheduleRepeating(GameTask job, int tiempo){
        job.setView(view);
        int dueSecond;
        if(started)
            dueSecond = (int) (lastTick/1000 + tiempo);
        else
            dueSecond = tiempo;
        TaskRecord record = new TaskRecord(job, dueSecond, true);
        synchronized (this){
            tasks.add(record);
        }
    }

    /**
     * Se sincroniza sobre el scheduler para copiar la lista de tasks
     * y sobre el grid del view al ejecutar cada job.
     */
    @Override
    public void onRepeat(long millisPassed) {
        ArrayList<TaskRecord> copy = new ArrayList<TaskRecord>();
        synchronized (this) {
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).getTask().isComplete()) {
                    // Decrementing i keeps the loop on the element that shifted into the removed
                    // slot.
                    tasks.remove(i);
                    i--;
                } else {
                    copy.add(tasks.get(i));
                }
            }
        }
        for(int i=0; i<copy.size(); i++){
            if(!copy.get(i).isRepeating()){
                // The warned flag makes the warning show once per record, and repeating records
                // never warn.
                if(copy.get(i).getDueSecond() - 3 <= millisPassed / 1000 && !copy.get(i).getTask().isComplete()){
                    final TaskRecord record = copy.get(i);
                    synchronized (view.getTable()) {
                        if(!record.isWarned()){
                            view.showWarning(id);
                            record.setWarned(true);
                        }
                    }
                }
            }
        }
        for(int i=0; i<copy.size(); i++){
            if(copy.get(i).getDueSecond() <= millisPassed / 1000 && !copy.get(i).getTask().isComplete()) {
                final TaskRecord record = copy.get(i);
                synchronized (view.getTable()){
                    if(!copy.get(i).isRepeating()){
                        // The warning is hidden only while the record is pending. A successful run
                        // clears pending, so later runs leave the warning alone, while a job that
                        // throws hides it again on the next tick.
                        if(record.isPending()){
                            view.hideWarning(id);
                        }
                    }
                    try{
                        record.getTask().run();
                        record.setPending(false);
                    }
                    catch(Exception e){
                        Log.w(tag, "Error al ejecutar el job " +
                                record.getTask().getClass().getName() + " - " + record.getTask(), e);
                    }
                }
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
