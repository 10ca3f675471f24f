/*
 * Plays a one-shot shrinking animation of a piece shape, timed by the wall clock rather than by
 * frame count. Each getBitmap call maps the time to one of eight phases counted from the phase
 * seen on the first call, fetches that phase's bitmap from the GameBoard and recenters x and y on
 * the origin; after the cycle it returns null.
 */
package soldador.com.lockblock;

import android.graphics.Bitmap;

import soldador.com.lockblock.shapes.PieceShape;

public class AnimatedBlock implements Sprite {
    private int originX;
    private int originY;
    private int x;
    private int y;

    private int width;
    private int height;
    private GameBoard renderer;
    private boolean firstFrame = true;
    private boolean finished = false;
    private int startPhase = 0;
    private int maxPhase;
    private PieceShape shape;
    private int periodMillis;

    public AnimatedBlock(PieceShape shape, int x, int y, int periodMillis, GameBoard renderer) {
        this.shape = shape;
        this.originX = x;
        this.originY = y;
        this.x = x;
        this.y = y;
        this.periodMillis = periodMillis;
        this.renderer = renderer;
    }

    @Override
    public Bitmap getBitmap() {
        if (finished) {
            return null;
        }

        long millis = System.currentTimeMillis();
        // periodFragment is the offset within the current period; the next line divides it by
        // periodMillis/8 rounded up, e.g. 100 ms gives 13, so offsets 0..99 map to steps 0..7.
        long nearPeriod = (millis / periodMillis) * periodMillis;
        long periodFragment = millis - nearPeriod;
        // El periodo se divide en 8 fases
        int step = (int) periodFragment / (periodMillis / 8f > ((int) (periodMillis / 8f)) ? ((int) (periodMillis / 8f)) + 1 : ((int) (periodMillis / 8f)));

        if (firstFrame) {
            startPhase = step;
            firstFrame = false;
        }

        step = step - startPhase;

        // Wraps into 0..7, e.g. start 5 and current 2 gives 5.
        if (step < 0) {
            step = step + 8;
        }

        if (step >= 7) {
            finished = true;
        }

        if (step > maxPhase) {
            maxPhase = step;
        }

        // A phase below the largest one shown means the clock passed a full period, so the
        // animation ends instead of restarting.
        if (step < maxPhase) {
            finished = true;
            return null;
        }

        Bitmap shapeBitmap = renderer.getShapeBitmap(shape, step);
        // At step 4 a 100-pixel bitmap scales to 50 and x shifts by (100-50)/2 = 25, keeping it
        // centered.
        float scale = 1f - step / 8f;
        x = originX + (shapeBitmap.getWidth() - (int) (shapeBitmap.getWidth() * scale)) / 2;
        y = originY + (shapeBitmap.getHeight() - (int) (shapeBitmap.getHeight() * scale)) / 2;
        width = (int) (shapeBitmap.getWidth() * scale);
        height = (int) (shapeBitmap.getHeight() * scale);

        return shapeBitmap;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }
}
