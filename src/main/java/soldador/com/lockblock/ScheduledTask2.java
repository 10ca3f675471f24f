package soldador.com.lockblock;

import java.io.Serializable;

/**
 * Entry of TaskScheduler. The due second is delay while fixed, then time plus priority, where
 * priority holds the second of the last run. Done marks that the warning was shown.
 */
public class ScheduledTask2 implements Serializable {

    private GameTask job;
    private int time;
    private boolean done = false;
    private int priority;
    private int delay;
    private boolean repeating;
    private boolean fixed = true;

    public boolean isRepeating() {
        return repeating;
    }

    public ScheduledTask2(GameTask job, int time, int delay, boolean repeating) {
        this.job = job;
        this.time = time;
        this.delay = delay;
        this.repeating = repeating;
    }

    public ScheduledTask2(GameTask job, int time, int delay) {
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

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getDelay() {
        return delay;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }
}
