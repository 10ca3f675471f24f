/*
 * Stands in for the game view's surface. The constructor feeds the view's own SurfaceHolder
 * callbacks this holder, and the render thread then asks it for canvases. frame() publishes a
 * latch in frameWanted; lockCanvas hands out a canvas on the screen bitmap only while one is
 * published, and unlockCanvasAndPost clears it and releases the waiting test. Touches go straight
 * to dispatchTouchEvent in screen pixels worked out from the view's board layout, and time moves
 * only through idle.
 */
package soldador.com.lockblock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays a level as a player does: GameActivity started as LevelActivity starts it, the game view's
 * surface created and sized (Robolectric makes no surface, so the view's SurfaceHolder callbacks are
 * called here with the view's size, as Android calls them), touches sent to the view, the main
 * looper's clock advanced. The render thread gets a canvas only when frame() asks for one, so it
 * never draws while the test changes the game.
 */
final class GamePlay implements SurfaceHolder {

    final ActivityController<GameActivity> controller;
    final GameActivity activity;
    final GameView view;
    /**
     * Backing store of the fake surface, the same size as the view.
     */
    private final Bitmap screen;
    /**
     * Null except while frame() waits. Written by the test thread and read by the render thread,
     * hence volatile.
     */
    private volatile CountDownLatch frameWanted;

    /** A level of the shipped assets, started as LevelActivity starts it once saved as current. */
    static GamePlay level(int phase, int level) {
        // commit writes at once, so the values are stored before GameActivity starts.
        prefs().edit().putInt("soldador.com.lockblock.usercurrentphase", phase)
                .putInt("soldador.com.lockblock.usercurrentlevel", level).commit();
        return new GamePlay(new Intent(RuntimeEnvironment.getApplication(), GameActivity.class), null);
    }

    /** Wins level 1-2 as its solution does: the lock square at 1,1 out through the right edge. */
    static void winLevelOneTwo() {
        GamePlay game = level(1, 2);
        game.drag(1, 1, 4, 0);
        game.close();
        // Winning ends the game and stores the level as finished under its phase and level
        // numbers.
        assertTrue(game.view.isGameOver() && prefs().getBoolean("soldador.com.lockblock.userfinishedlevel_1_2", false));
    }

    /** A challenge: its level file (none if null) where the download leaves it, its code in the extra. */
    static GamePlay challenge(int code, String properties) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        if (properties != null) {
            // Code 42 gives level_0_42.properties in the files folder.
            try (FileWriter out = new FileWriter(new File(app.getFilesDir(), "level_0_" + code + ".properties"))) {
                out.write(properties);
            }
        }
        return new GamePlay(new Intent(app, GameActivity.class)
                .putExtra("soldador.com.lockblock.challengecode", code), null);
    }

    /** Leaves the app's files folder on no partition, so that it has no free space. */
    static void noFreeSpace() throws IOException {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        Files.move(files.toPath(), new File(files.getParentFile(), "old").toPath());
        // The files path becomes a link to a folder that does not exist.
        Files.createSymbolicLink(files.toPath(), new File(files.getParentFile(), "gone").toPath());
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
    }

    private GamePlay(Intent intent, Bundle state) {
        controller = Robolectric.buildActivity(GameActivity.class, intent);
        if (state == null) {
            // A first start; with state, the activity is created from a saved bundle.
            controller.setup();
        } else {
            controller.setup(state);
        }
        activity = controller.get();
        view = activity.getGameView();
        screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // A copy of the list, so a callback that registers or removes a callback during the call
        // does not disturb the loop.
        for (Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(this);
            callback.surfaceChanged(this, PixelFormat.RGBA_8888, screen.getWidth(), screen.getHeight());
        }
        // Runs what is already due on the main looper without moving its clock.
        idle(0);
    }

    /** Rotation: the running game saves its state and goes; a new activity is made from the bundle. */
    GamePlay recreate() {
        Bundle state = new Bundle();
        // The order Android uses when an activity goes: pause, save the state, stop; the surface
        // then goes before destroy.
        controller.pause().saveInstanceState(state).stop();
        close();
        controller.destroy();
        // Same intent, so the same level or challenge is started again.
        return new GamePlay(activity.getIntent(), state);
    }

    GamePlay idle(long millis) {
        // Moves the looper's clock on by millis and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return this;
    }

    /** Screen x of the centre of a column, and y of the centre of a row (rows count upward). */
    int x(int column) {
        return view.getBoardLayout().getColumnX(column) + view.getBoardLayout().getCellSize() / 2;
    }

    int y(int row) {
        // getRowY is the bottom edge of the row, so half a cell up is its centre: with cells of
        // 100 and getRowY 800 the centre is at 750.
        return view.getBoardLayout().getRowY(row) - view.getBoardLayout().getCellSize() / 2;
    }

    void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returned to the pool once the view has handled it.
        event.recycle();
    }

    /**
     * Puts the finger on a cell of a piece, moves it along one axis by whole cells (rows count
     * upward) and lifts it there; moving past the board's edge drops the piece outside it.
     */
    void drag(int column, int row, int columns, int rows) {
        int cell = view.getBoardLayout().getCellSize();
        // A first small step along the axis picks the piece (it needs both deltas non-zero).
        int x = x(column) + (rows == 0 ? Integer.signum(columns) * 3 : 1);
        int y = y(row) + (rows == 0 ? 1 : -Integer.signum(rows) * 3);
        touch(MotionEvent.ACTION_DOWN, x(column), y(row));
        touch(MotionEvent.ACTION_MOVE, x, y);
        // Screen y grows downward while rows count upward, hence the minus.
        touch(MotionEvent.ACTION_MOVE, x + columns * cell, y - rows * cell);
        touch(MotionEvent.ACTION_UP, x + columns * cell, y - rows * cell);
    }

    /** Has the render thread draw one frame on the surface, and returns it. */
    Bitmap frame() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // Published for the render thread; its next lockCanvas gets a canvas.
        frameWanted = latch;
        assertTrue("no frame drawn", latch.await(5, TimeUnit.SECONDS));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GameView.class.getName())) {
            // Fails the test on any draw error the view logged.
            assertFalse(item.msg, item.msg.startsWith("Error en el draw()"));
        }
        // A frozen copy, so later frames do not change what the test holds.
        return screen.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** The surface goes with the activity's window: the render thread ends. */
    void close() {
        for (Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceDestroyed(this);
        }
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        // Without a waiting frame() there is no canvas to draw on.
        return frameWanted != null ? new Canvas(screen) : null;
    }

    @Override
    public Canvas lockCanvas() {
        return lockCanvas(null);
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        CountDownLatch latch = frameWanted;
        // Cleared before the release, so the next lockCanvas finds no frame wanted until frame()
        // asks again.
        frameWanted = null;
        latch.countDown();
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, screen.getWidth(), screen.getHeight());
    }

    @Override
    public Surface getSurface() {
        return null;
    }

    /**
     * Callbacks are called directly by the constructor and close, so none need registering here.
     */
    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
