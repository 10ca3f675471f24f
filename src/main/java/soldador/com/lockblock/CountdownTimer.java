/*
 * Counts down with pause and resume, calling onTick about every interval and onFinish at the end.
 * A positive pausedRemaining is the only paused state; resume turns it into an absolute stopTime
 * on the elapsed-realtime clock and posts a message. Each handled message then re-reads the time
 * left and schedules the next one. start must be called first, and only resumes by itself when
 * autoStart is set.
 */
package soldador.com.lockblock;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.Random;

abstract public class CountdownTimer {
    private long millisLeft;
    private long stopTime;
    private long pausedRemaining;
    private boolean autoStart;

    private final long initialMillis;
    private final long interval;

    protected Random random = new Random();

    public CountdownTimer(long millisInFuture, long countDownInterval, boolean autoStart) {
        millisLeft = millisInFuture;
        initialMillis = millisLeft;
        interval = countDownInterval;
        this.autoStart = autoStart;
    }

    public final void cancel() {
        handler.removeMessages(MSG);
    }

    public final synchronized CountdownTimer start() {
        // When nothing is left, onFinish fires at once and pausedRemaining stays 0, so the later
        // resume does nothing.
        if (millisLeft <= 0) {
            onFinish();
        } else {
            pausedRemaining = millisLeft;
        }

        if (autoStart) {
            resume();
        }

        return this;
    }

    public void pause() {
        // Before start, pausedRemaining is 0, so this counts as running.
        if (isRunning()) {
            pausedRemaining = getMillisLeft();
            cancel();
        }
    }

    public void resume() {
        if (isPaused()) {
            millisLeft = pausedRemaining;
            // Elapsed realtime keeps advancing through deep sleep and ignores wall-clock changes.
            stopTime = SystemClock.elapsedRealtime() + millisLeft;
            handler.sendMessage(handler.obtainMessage(MSG));
            pausedRemaining = 0L;
        }
    }

    public boolean isPaused() {
        return pausedRemaining > 0L;
    }

    public boolean isRunning() {
        return !isPaused();
    }

    public long getMillisLeft() {
        if (isPaused()) {
            return pausedRemaining;
        } else {
            long res = stopTime - SystemClock.elapsedRealtime();
            // Clamped so callers never see a negative value after stopTime has passed.
            return res >= 0 ? res : 0;
        }
    }

    public long getElapsedTime() {
        return initialMillis - getMillisLeft();
    }

    abstract public void onTick(long millisUntilFinished);
    abstract public void onFinish();

    private static final int MSG = 1;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the timer, so
     * callbacks run there.
     */
    private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            synchronized (CountdownTimer.this) {
                final long millisLeft = getMillisLeft();

                if (millisLeft <= 0) {
                    cancel();
                    onFinish();
                } else if (millisLeft < interval) {
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    long delay = interval - (SystemClock.elapsedRealtime() - lastTickStart);

                    // Si el tick tardó más que el intervalo, se salta al siguiente
                    while (delay < 0) {
                        // E.g. interval 1000 and an onTick of 2500 ms gives -1500, then -500, then
                        // 500.
                        delay += interval;
                    }

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
