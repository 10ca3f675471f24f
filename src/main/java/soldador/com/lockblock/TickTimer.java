/*
 * Turns a countdown with an enormous total into an open-ended repeating timer: each tick converts
 * the remaining time back to elapsed time, shifted by startTick, for onRepeat and lastTick.
 */
package soldador.com.lockblock;

public abstract class TickTimer extends CountdownTimer {
    private int tickCount;
    protected long lastTick;
    private long startTick;

    public TickTimer(long interval, long startTick, boolean autoStart) {
        super(4611686018427387903L, interval, autoStart);
        this.startTick = startTick;
    }

    @Override
    public void onFinish() {
        //Do nothing
    }

    @Override
    public void onTick(long time) {
        tickCount++;
        // millisPassed is the elapsed time plus startTick.
        onRepeat(4611686018427387903L - time + startTick);
        lastTick = 4611686018427387903L - time + startTick;
    }

    /**
     * Shifted by startTick so it agrees with the values given to onRepeat.
     */
    @Override
    public long getElapsedTime() {
        return super.getElapsedTime() + startTick;
    }

    public abstract void onRepeat(long millisPassed);
}
