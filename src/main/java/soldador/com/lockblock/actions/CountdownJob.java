/*
 * Spreads one DollarShape block with no position through SpreadBlockTask, after random gaps of min
 * to max seconds measured on the view's countdown of time left.
 */
package soldador.com.lockblock.actions;

import soldador.com.lockblock.shapes.DollarShape;
import soldador.com.lockblock.grid.Placement;

import java.util.ArrayList;

/**
 * Ejecuta el job a intervalos aleatorios de tiempo, entre min y max segundos.
 */
public class CountdownJob extends SpreadBlockTask {

    private int minDelay;
    private int maxDelay;
    private int lastSeconds;
    private int nextDelay;

    public CountdownJob(int min, int max) {
        super(null, 0);
        this.minDelay = min;
        this.maxDelay = max;
        ArrayList<Placement> placements = new ArrayList<Placement>();
        placements.add(new Placement(new DollarShape(), false, null));
        blocks = placements;
        // nextInt(max - min + 1) + min spans min to max inclusive, so min 5 and max 10 give 5 to
        // 10.
        nextDelay = random.nextInt(max - min + 1) + min;
    }

    @Override
    public void run() {
        if(lastSeconds == 0)
            lastSeconds = (int) (getView().getTimerLeft().getMillisLeft() / 1000);
        int seconds = (int) (getView().getTimerLeft().getMillisLeft() / 1000);
        if(seconds > 0){
            // Seconds count down, so lastSeconds - seconds is the time since the last spread. It
            // must exceed nextDelay: from 60 with a delay of 5, the spread comes at 54.
            if(lastSeconds - seconds > nextDelay){
                super.run();
                this.lastSeconds = seconds;
                this.nextDelay = minDelay + random.nextInt(maxDelay - minDelay + 1);
            }
            this.setFinished(true);
        }
    }
}
