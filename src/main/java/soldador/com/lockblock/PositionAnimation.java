package soldador.com.lockblock;

/**
 * Abstraction of a linearly smoothing displacement.  The current position
 * can be used for rendering an animation of smooth motion between two points.
 */
public class PositionAnimation extends CountdownTimer {

    private volatile int currentX;
    private volatile int currentY;
    private int startX, startY;
    private int endX, endY;
    private int duration;
    private int frame;

    /**
     * Construct an animation moving from the start to the end point over the
     * given duration, stepped every 100 milliseconds.
     */
    public PositionAnimation(int startX, int startY, int endX, int endY, int duration) {
        // A countdown long enough never to finish in practice, ticking every 100 ms.
        super(4611686018427387903L, 100L, false);
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
        this.duration = duration;
        this.currentX = startX;
        this.currentY = startY;
    }

    /**
     * Prepares the instance to make a move.
     */
    public synchronized void restart(int startX, int startY, int endX, int endY, int duration) {
        // Paused while fields change so a tick never mixes old and new values; frame restarts at
        // 0.
        this.pause();
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
        this.duration = duration;
        this.currentX = startX;
        this.currentY = startY;
        this.frame = 0;
        this.resume();
    }

    /**
     * Advances one frame and interpolates the current position.
     *
     * @param millisRemaining
     */
    @Override
    public synchronized void onTick(long millisRemaining) {
        // One frame per 100 ms tick, e.g. 1000 ms gives 10 frames.
        final int maxFrames = this.duration / 100;
        this.frame++;
        // Past the last frame the move wraps and repeats from the start.
        if ( this.frame > maxFrames ) { // Cycle
            this.frame = 0;
        }
        if ( this.frame == maxFrames ) { // At end, guarantee end location
            currentX = endX;
            currentY = endY;
        } else {
            // e.g. start 0, end 50 over 10 frames: frame 3 gives 0 + 5 * 3 = 15.
            currentX = (int) (startX + ((((float) (endX - startX)) / maxFrames) * this.frame));
            currentY = (int) (startY + ((((float) (endY - startY)) / maxFrames) * this.frame));
        }
    }

    /**
     * No-op when the internal full-duration timer ends.
     */
    @Override
    public synchronized void onFinish() {

    }

    public synchronized int getCurrentX() {
        return this.currentX;
    }

    public synchronized int getCurrentY() {
        return this.currentY;
    }
}
