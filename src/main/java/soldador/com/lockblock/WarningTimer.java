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

        // Levels of 90 or more seconds also sound the alarm with 29 to 27 seconds left.
        if (level.getMaxTime() >= 90) {
            if (millis / 1000 < 30 && millis / 1000 >= 27) {
                activity.getGameView().setAlarm(true);
                return;
            }
        }

        // Alarm with 9 or 8 seconds left, for every level.
        if (millis / 1000 < 10  && millis / 1000 >= 8)
            activity.getGameView().setAlarm(true);
        else
            activity.getGameView().setAlarm(false);
    }

    @Override
    public void onFinish() {
        // When time runs out, unless it is already scheduled, dynamite repeats every half the time
        // limit, but at least 60: 150 seconds give 75, and 80 seconds give 60.
        if (!activity.getGameView().isGameOver()) {
            if (!activity.getGameView().isFinalDynamite()) {
                int maxTime = activity.getGameView().getLevel().getMaxTime();
                DynamiteJob dynamiteJob = new DynamiteJob();
                int minTimeLimit = 60;
                int timeLimit = (int)(maxTime * 0.5);
                timeLimit = Math.max(timeLimit, minTimeLimit);
                activity.getGameView().getOtherTimer().scheduleRepeating(dynamiteJob, timeLimit);
                activity.getGameView().setFinalDynamite(true);
            }
        }
    }
}
