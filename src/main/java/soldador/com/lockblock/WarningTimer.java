package soldador.com.lockblock;

import soldador.com.lockblock.actions.DynamiteJob;

/**
 * Control de tiempo
 */

public class WarningTimer extends CountdownTimer {

    private GameActivity activity = null;

    public WarningTimer(GameActivity activity, long time) {
        // Ticks every 500 ms. The remaining time is compared in whole seconds.
        super(time, 500, false);
        this.activity = activity;
    }

    @Override
    public void onTick(long time) {

        long millis = getMillisLeft();
        Level level = activity.getGameView().getLevel();

        if (level == null)
            return;

        // Levels with 90 or more pieces also sound the alarm with 29 to 27 seconds left.
        if (level.getMaxPieces() >= 90) {
            if (millis / 1000 < 30 && millis / 1000 >= 27)
                activity.getGameView().setAlarm(true);
            else
                activity.getGameView().setAlarm(false);
        }

        // Alarm with 9 or 8 seconds left, for every level.
        if (millis / 1000 < 10  && millis / 1000 >= 8)
            activity.getGameView().setAlarm(true);
        else
            activity.getGameView().setAlarm(false);
    }

    @Override
    public void onFinish() {
        // When time runs out and dynamites remain, dynamite repeats every half the piece count,
        // but at least 60: 150 pieces give 75, and 80 pieces give 60.
        if (!activity.getGameView().isGameOver()) {
            if (!activity.getGameView().getLevel().hasNoDynamites()) {
                int maxPieces = activity.getGameView().getLevel().getMaxPieces();
                DynamiteJob dynamiteJob = new DynamiteJob();
                int minTimeLimit = 60;
                int timeLimit = (int)(maxPieces * 0.5);
                timeLimit = Math.max(timeLimit, minTimeLimit);
                activity.getGameView().getScheduler().scheduleRepeating(dynamiteJob, timeLimit);
                activity.getGameView().setDynamiteScheduled(true);
            }
        }
    }
}
