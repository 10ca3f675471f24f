/*
 * Scheduling record for a GameTask. The job, time, delay and repeating flag are fixed at
 * construction, while done, lastRunSecond and firstRun change as the scheduler runs the task. The
 * three-argument constructor creates a task that does not repeat.
 */
package soldador.com.lockblock;

import java.io.Serializable;

/**
 * Entry of TaskScheduler. The due second is delay while firstRun, then time plus lastRunSecond,
 * where lastRunSecond holds the second of the last run. Done marks that the warning was shown.
 */
public class ScheduledTask implements Serializable {

    private GameTask job;
    /**
     * With delay 5 and time 10, the first run is due at second 5. If it runs at second 5, the next
     * run is due at 5 + 10 = 15.
     */
    private int time;
    private boolean done = false;
    /**
     * Zero until setLastRunSecond is called.
     */
    private int lastRunSecond;
    private int delay;
    private boolean repeating;
    /**
     * Starts true; only setFirstRun changes it.
     */
    private boolean firstRun = true;

    public boolean isRepeating() {
        return repeating;
    }

    public ScheduledTask(GameTask job, int time, int delay, boolean repeating) {
        this.job = job;
        this.time = time;
        this.delay = delay;
        this.repeating = repeating;
    }

    public ScheduledTask(GameTask job, int time, int delay) {
        this(job, time, delay, false);
    }

    public GameTask getJob() {
        return job;
    }

    public int getTime() {
        return time;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public int getLastRunSecond() {
        return lastRunSecond;
    }

    public void setLastRunSecond(int lastRunSecond) {
        this.lastRunSecond = lastRunSecond;
    }

    public int getDelay() {
        return delay;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }
}
