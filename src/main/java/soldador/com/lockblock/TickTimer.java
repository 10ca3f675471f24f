package soldador.com.lockblock;

public abstract class TickTimer extends CountdownTimer {
    private int tickCount;
    protected long lastTick;
    private long period;

    public TickTimer(long interval, long period, boolean autoStart) {
        // The countdown is long enough that it never finishes in practice. Elapsed time is derived
        // from what remains.
        super(4611686018427387903L, interval, autoStart);
        this.period = period;
    }

    @Override
    public void onFinish() {
        //Do nothing
    }

    @Override
    public void onTick(long time) {
        tickCount++;
        // tickNo is the elapsed time plus period.
        onRepeat(4611686018427387903L - time + period);
        lastTick = 4611686018427387903L - time + period;
    }

    @Override
    public long getElapsedTime() {
        return super.getElapsedTime() + period;
    }

    public abstract void onRepeat(long tickNo);
}
