/*
 * A countdown with 500 ms ticks that does not start on its own and ignores both its ticks and its
 * finish.
 */
package soldador.com.lockblock;

/**
 * Clase nula
 */
public class NullTimer extends CountdownTimer {
    public NullTimer(long millis) {
        super(millis, 500, false);
    }
    @Override
    public void onTick(long millisUntilFinished) {
    }
    @Override
    public void onFinish() {
    }
}
