/*
 * Plays levels through GamePlay as a player would, with touches, drags in cell units, button
 * clicks and game time passed by idle. It then checks the board through GameView: its serialized
 * table, movement and dynamite counters, timer, drawn frames, dialogs and saved preferences.
 * Levels are either shipped ones opened by phase and number, or challenge levels given inline as
 * properties text under CODE. Every test assigns the game field, so closeSurface closes whichever
 * game is open last. Table strings list "column,row,Shape,isLock" entries joined by ';', as the
 * expected values show.
 */
package soldador.com.lockblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import soldador.com.lockblock.grid.Placement;

/**
 * Playing a level through GameActivity and its GameView as a player does (see GamePlay): shipped
 * levels, or challenge level files.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayLevelTest {

    /**
     * Prefix of every preference key the app uses.
     */
    private static final String K = "soldador.com.lockblock.";
    /**
     * Code under which inline challenge levels are opened; their keys are
     * userfinishedlevel_0_<CODE> and the like.
     */
    private static final int CODE = 201601011;
    private GamePlay game;

    @After
    public void closeSurface() {
        if (game != null) {
            game.close();
        }
    }

    private static SharedPreferences prefs() {
        return GamePlay.prefs();
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test when the latest dialog was already dismissed.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void answer(int button) {
        ((AlertDialog) shownDialog()).getButton(button).performClick();
        game.idle(0);
    }

    private static void touch(Dialog dialog) {
        long now = SystemClock.uptimeMillis();
        // A touch inside the end dialog, at 1,1, is what moves on from it.
        dialog.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Checks the next started activity's class and returns its intent, so a test can build
        // that screen from it.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private void tap(int column, int row) {
        // Down and up on one cell centre with no move in between, the gesture used to aim
        // dynamite.
        game.touch(MotionEvent.ACTION_DOWN, game.x(column), game.y(row));
        game.touch(MotionEvent.ACTION_UP, game.x(column), game.y(row));
    }

    private void click(int button) {
        game.activity.findViewById(button).performClick();
    }

    private boolean toast(String text) {
        // Only toasts built on the app's toast_text layout count.
        return ShadowToast.showedCustomToast(text, R.id.toast_text);
    }

    private static boolean dark(int pixel) {
        // Dark when no colour channel reaches 0x20 (32 of 255).
        return Math.max(Color.red(pixel), Math.max(Color.green(pixel), Color.blue(pixel))) < 0x20;
    }

    @Test
    public void aLockPieceDraggedAlongOneAxisLeavesAndTheLevelIsWon() {
        // Level 2-1: the lock square at 1,1 takes the key at 3,1 on its way, which opens the wall.
        prefs().edit().putBoolean(K + "userunlockphase_2", true).putInt(K + "userpoints", 100).commit();
        game = GamePlay.level(2, 1);
        // Kept to prove that the rejected drop leaves the board unchanged.
        String start = game.view.getTable().serialize();

        // Taken to the right, then dropped above, where it can't go: it is back on its cell.
        int x = game.x(1), y = game.y(1), cell = game.view.getBoardLayout().getCellSize();
        game.touch(MotionEvent.ACTION_DOWN, x, y);
        // A few pixels of movement picks up the block before the drop.
        game.touch(MotionEvent.ACTION_MOVE, x + 3, y + 1);
        assertNotNull(game.view.getSelectedBlock());
        // Two cells above the start, where the piece can't go.
        game.touch(MotionEvent.ACTION_MOVE, x + 3, y - 2 * cell);
        game.touch(MotionEvent.ACTION_UP, x + 3, y - 2 * cell);
        assertEquals(start, game.view.getTable().serialize());
        assertEquals(0, game.view.getMovements());

        // Dropped inside the board: it moves to the cell and counts a movement.
        game.drag(1, 1, 1, 0);
        assertTrue(game.view.getTable().serialize().contains("2,1,Square0Shape,true"));
        assertEquals(1, game.view.getMovements());

        // Past the edge after 10 s: it leaves, no lock is left, the level is won.
        game.idle(10000);
        // Three columns right from 2,1 takes it past the edge.
        game.drag(2, 1, 3, 0);
        assertFalse(game.view.getTable().serialize().contains("Square0Shape"));
        Dialog won = shownDialog();
        assertTrue(won instanceof GameView.EndGameDialog);
        assertNotNull(((ImageView) won.findViewById(R.id.dialog_end_image)).getDrawable());
        // 3 stars (won, time left, within 2 movements); 20 + 79 s * 5 + (2 - 2 + 1) * 10 points
        assertTrue(prefs().getBoolean(K + "userfinishedlevel_2_1", false));
        assertEquals(3, prefs().getInt(K + "userlevelstars_2_1", 0));
        assertEquals(2, prefs().getInt(K + "userlevelmovements_2_1", 0));
        // The 10 seconds idled, i.e. time used, not time left.
        assertEquals(10, prefs().getInt(K + "userleveltime_2_1", 0));
        assertEquals(425, prefs().getInt(K + "userlevelpoints_2_1", 0));
        // Phase stars sum the stars of the phase's finished levels, here only this level's 3.
        assertEquals(3, prefs().getInt(K + "userphasestars_2", 0));
        assertEquals(525, prefs().getInt(K + "userpoints", 0));

        // Touching the dialog opens the next level's screen.
        touch(won);
        LevelActivity next = Robolectric.buildActivity(LevelActivity.class, started(game.activity, LevelActivity.class))
                .setup().get();
        assertEquals("Level 2", ((TextView) next.findViewById(R.id.activitylevel_level)).getText().toString());
    }

    @Test
    public void destroyingALockPieceShowsTheFailDialogAndSavesTheLevelAsNotFinished() throws Exception {
        // The lock square crosses a bomb on its way: it blows up on arrival.
        game = GamePlay.challenge(CODE, "width=4\nheight=4\nmaxmovements=3\nmaxtimeinseconds=60\n"
                + "tabledata=0,1,Square0Shape,true;2,1,BombShape,false\n");
        // Two columns right lands the square on the bomb, and both are gone.
        game.drag(0, 1, 2, 0);
        assertEquals("", game.view.getTable().serialize());
        Dialog lost = shownDialog();
        assertTrue(lost instanceof GameView.FailDialog);
        // The default is true, so false proves the flag was written.
        assertFalse(prefs().getBoolean(K + "userfinishedlevel_0_" + CODE, true));
        assertTrue(prefs().getBoolean(K + "userunsuccesslevel_0_" + CODE, false));

        touch(lost);
        // Touching the fail dialog goes back to the same challenge's level screen.
        assertEquals(CODE, started(game.activity, LevelActivity.class).getIntExtra(K + "challengecode", 0));
    }

    @Test
    public void pauseStopsTheClockIgnoresTouchesAndCoversTheBoard() throws Exception {
        game = GamePlay.level(1, 2);
        Bitmap playing = game.frame();
        click(R.id.game_button_pause);
        // Read after pausing, so any later change comes from time passing.
        long left = game.view.getTimerLeft().getMillisLeft();
        game.idle(5000);
        assertEquals(left, game.view.getTimerLeft().getMillisLeft());
        // Touches are ignored while paused: no movement is counted.
        game.drag(1, 1, 4, 0);
        assertEquals(0, game.view.getMovements());

        Bitmap paused = game.frame();
        Bitmap cover = game.view.getBoardLayout().getPauseScreen();
        int top = game.view.getBoardLayout().getTopBound();
        assertNotEquals(playing.getPixel(game.x(1), game.y(1)), paused.getPixel(game.x(1), game.y(1)));
        for (int column = 0; column < 4; column++) {
            for (int row = 0; row < 4; row++) {
                int seen = paused.getPixel(game.x(column), game.y(row));
                // The pause screen is drawn relative to the board, so board coordinates lose the
                // top bound.
                int pause = cover.getPixel(game.x(column), game.y(row) - top);
                // Each colour channel may differ by up to 12.
                assertEquals(Color.red(pause), Color.red(seen), 12);
                assertEquals(Color.green(pause), Color.green(seen), 12);
                assertEquals(Color.blue(pause), Color.blue(seen), 12);
            }
        }

        click(R.id.game_button_pause);
        game.idle(1000);
        // Resumed, the clock loses exactly the second idled.
        assertEquals(left - 1000, game.view.getTimerLeft().getMillisLeft());
        game.drag(1, 1, 4, 0);
        // The same drag that was ignored while paused now counts.
        assertEquals(1, game.view.getMovements());
    }

    @Test
    public void reloadAndHomeLeaveTheLevelAfterTheirConfirmDialog() {
        // Set so it can be seen that a confirmed reload clears it.
        prefs().edit().putBoolean(K + "userfinishedlevel_1_2", true).commit();
        game = GamePlay.level(1, 2);
        click(R.id.game_button_reload);
        assertEquals(game.activity.getString(R.string.loose_progress), message(shownDialog()));
        // Answering no keeps the game on and starts nothing.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(game.view.isGameOver());
        assertNull(shadowOf(game.activity).getNextStartedActivity());

        click(R.id.game_button_reload);
        // Yes restarts the level through its level screen, clears the finished flag and sets the
        // current level to 2.
        answer(DialogInterface.BUTTON_POSITIVE);
        started(game.activity, LevelActivity.class);
        assertTrue(game.activity.isFinishing());
        assertFalse(prefs().getBoolean(K + "userfinishedlevel_1_2", true));
        assertEquals(2, prefs().getInt(K + "usercurrentlevel", 0));
        // Closed here because closeSurface only closes the game left in the field.
        game.close();

        game = GamePlay.level(1, 2);
        click(R.id.game_button_home);
        assertEquals(game.activity.getString(R.string.loose_progress), message(shownDialog()));
        answer(DialogInterface.BUTTON_POSITIVE);
        started(game.activity, MenuActivity.class);
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void dynamiteBlastsTheNextTouchedCellWhileAnyIsLeft() throws Exception {
        // On a board 5 wide and 4 high: the lock square at 1,1, a lying bar (3 cells across) at 2,3
        // and a metal block at 0,3; 10 dynamites outside production.
        game = GamePlay.challenge(CODE, "width=5\nheight=4\nmaxmovements=3\nmaxtimeinseconds=60\n"
                + "tabledata=1,1,Square0Shape,true;2,3,I3x90Shape,false;0,3,MetalBlockShape,false\n");
        String start = game.view.getTable().serialize();
        // Without dynamite armed, a tap changes nothing.
        tap(4, 3);
        // A metal block can't be dragged.
        game.drag(0, 3, 1, 0);
        assertEquals(start, game.view.getTable().serialize());

        click(R.id.game_button_dynamites);
        // Arming dynamite sets the dragging flag until a cell is tapped.
        assertTrue(game.view.isDragging());
        tap(4, 3);
        // Tapping 4,3 removes the whole lying bar on 2,3 to 4,3; one dynamite is spent and the
        // button disarms.
        assertEquals("0,3,MetalBlockShape,false;1,1,Square0Shape,true", game.view.getTable().serialize());
        assertEquals(9, game.view.getDynamites());
        assertFalse(game.view.isDragging());
        game.frame();

        // A blast on a metal block or an empty cell still spends one; the metal block stays.
        for (int i = 0; i < 8; i++) {
            click(R.id.game_button_dynamites);
            // i % 2 * 3 alternates rows 0 and 3: the empty cell 0,0 and the metal block 0,3, eight
            // dynamites, from 9 down to 1.
            tap(0, i % 2 * 3);
        }
        assertEquals(1, game.view.getDynamites());
        click(R.id.game_button_dynamites);
        // The lock square covers 1,1 to 2,2, so the last dynamite destroys it and the level is
        // lost.
        tap(2, 2);
        assertEquals("0,3,MetalBlockShape,false", game.view.getTable().serialize());
        assertTrue(shownDialog() instanceof GameView.FailDialog);

        // The button stays armed after the loss: one click turns it off, the next finds none left.
        click(R.id.game_button_dynamites);
        // The first click only disarms, so no toast yet.
        assertFalse(toast(game.activity.getString(R.string.no_dynamite_available)));
        click(R.id.game_button_dynamites);
        // The second finds none left, shows the toast and doesn't arm.
        assertTrue(toast(game.activity.getString(R.string.no_dynamite_available)));
        assertFalse(game.view.isDragging());
    }

    @Test
    public void aDemoAcceptsOnlyItsScriptedMovesAndShowsTheirMessages() throws Exception {
        // Level 1-1: first the free square at 3,1 out to the right, then the lock square at 1,1.
        game = GamePlay.level(1, 1);
        // Level 1-1 opens with the demo prompt; yes starts the scripted moves.
        assertEquals(game.activity.getString(R.string.game_demo), message(shownDialog()));
        answer(DialogInterface.BUTTON_POSITIVE);
        game.idle(200);
        // The first step's message shows as a toast shortly after.
        assertTrue(toast("Drag the free square off the right edge"));
        game.frame();
        String start = game.view.getTable().serialize();

        game.drag(1, 1, 4, 0);
        // Neither the lock square nor a move of the free square off the script is accepted.
        game.drag(3, 1, 0, 1);
        assertEquals(start, game.view.getTable().serialize());
        assertEquals(0, game.view.getMovements());

        // Three columns right takes the free square from 3,1 past the edge, the scripted first
        // step.
        game.drag(3, 1, 3, 0);
        assertEquals(1, game.view.getMovements());
        game.idle(200);
        assertTrue(toast("Now drag the blinking square off the right edge"));
        game.frame();
        game.drag(1, 1, 4, 0);
        assertTrue(shownDialog() instanceof GameView.EndGameDialog);
    }

    @Test
    public void nightDarkensTheBoardButRoundTheFingerAndNightEventsComeAndGo() throws Exception {
        // Level 2-2 is played at night from the start, on a 5 by 5 board.
        game = GamePlay.level(2, 2);
        Bitmap night = game.frame();
        for (int column = 0; column < 5; column++) {
            for (int row = 0; row < 5; row++) {
                assertTrue(dark(night.getPixel(game.x(column), game.y(row))));
            }
        }
        // A finger held on 1,1 lights the cell under it, while the far corner 4,4 stays dark.
        game.touch(MotionEvent.ACTION_DOWN, game.x(1), game.y(1));
        Bitmap lit = game.frame();
        assertFalse(dark(lit.getPixel(game.x(1), game.y(1))));
        assertTrue(dark(lit.getPixel(game.x(4), game.y(4))));
        game.touch(MotionEvent.ACTION_UP, game.x(1), game.y(1));
        // Lifting the finger darkens it again.
        assertTrue(dark(game.frame().getPixel(game.x(1), game.y(1))));
        game.close();

        // Night falls after the first movement and lifts 3 s later.
        game = GamePlay.challenge(CODE, "width=4\nheight=4\nmaxmovements=3\nmaxtimeinseconds=60\n"
                + "tabledata=0,1,Square0Shape,true;2,3,BlockShape,false\nmakenightinmovements=true\n"
                + "makenightinmovements.moves=1\nmakenightinmovements.repeat=false\n"
                + "makenightinmovements.initialdelay=1\nmakenightinmovements.undotime=3\n");
        // 3,0 is an empty cell, lit before any movement.
        assertFalse(dark(game.frame().getPixel(game.x(3), game.y(0))));
        game.drag(0, 1, 1, 0);
        assertTrue(dark(game.frame().getPixel(game.x(3), game.y(0))));
        game.idle(2000);
        // Two seconds after the first movement it is still dark.
        assertTrue(dark(game.frame().getPixel(game.x(3), game.y(0))));
        game.idle(2000);
        // Four seconds after, past the 3-second undo time, it is lit again.
        assertFalse(dark(game.frame().getPixel(game.x(3), game.y(0))));
    }

    @Test
    public void aPieceDueEveryTwoMovementsOnATakenCellIsTriedAgainTwoMovementsLater() throws Exception {
        // A block is due on 5,5 at the 2nd movement, once; the square on 4,4-5,5 leaves it at the 3rd.
        game = GamePlay.challenge(CODE, "width=6\nheight=6\nmaxmovements=9\nmaxtimeinseconds=60\n"
                + "tabledata=0,0,Square0Shape,true;4,4,Square0Shape,false\n"
                + "fixedpiecesinfixedplaceinmovements=true\n"
                + "fixedpiecesinfixedplaceinmovements.data=5,5,BlockShape,false,2,false,0\n");
        game.drag(0, 0, 0, 1);
        // The 2nd movement, when the block is due; 5,5 is still taken by the square on 4,4 to 5,5.
        game.drag(0, 1, 0, -1);
        // The 3rd movement moves that square down to 4,3 to 5,4, which frees 5,5.
        game.drag(4, 4, 0, -1);
        assertEquals(3, game.view.getMovements());
        assertFalse(game.view.getTable().serialize().contains("5,5,BlockShape"));
        // The 4th movement, two after the failed attempt, places the block.
        game.drag(0, 0, 0, 1);
        assertTrue(game.view.getTable().serialize().contains("5,5,BlockShape"));
    }

    @Test
    public void rotationBringsBackTheSameBoardCountersAndTimers() throws Exception {
        game = GamePlay.level(2, 1);
        game.drag(1, 1, 1, 0);
        click(R.id.game_button_dynamites);
        // Spends one of the 10 dynamites on 0,0.
        tap(0, 0);
        game.idle(7000);
        String table = game.view.getTable().serialize();
        long left = game.view.getTimerLeft().getMillisLeft();

        // Recreates the activity as a rotation does and returns a new GamePlay on it.
        game = game.recreate();
        assertEquals(table, game.view.getTable().serialize());
        assertEquals(1, game.view.getMovements());
        assertEquals(9, game.view.getDynamites());
        assertEquals(left, game.view.getTimerLeft().getMillisLeft());
        game.frame();

        // It comes back paused: the clock waits for the play button.
        assertTrue(game.view.isPauseRequested());
        // Until the play button is pressed, time passing doesn't move the clock.
        game.idle(2000);
        assertEquals(left, game.view.getTimerLeft().getMillisLeft());
        click(R.id.game_button_pause);
        game.idle(2000);
        assertEquals(left - 2000, game.view.getTimerLeft().getMillisLeft());
        // The same finishing move as in the first test wins the level.
        game.drag(2, 1, 3, 0);
        assertEquals(2, game.view.getMovements());
        assertTrue(shownDialog() instanceof GameView.EndGameDialog);
    }

    @Test
    public void piecesThatAreNotSquareShowAsDemoTargetsAndBurnCellByCell() throws Exception {
        // An upright lock bar (2 cells) at 0,0, a lying bar (3 cells) at 1,3 and an upright one at 2,0.
        game = GamePlay.challenge(CODE, "width=4\nheight=4\nmaxmovements=3\nmaxtimeinseconds=60\n"
                + "tabledata=0,0,I2x0Shape,true;1,3,I3x90Shape,false;2,0,I2x0Shape,false\ndemo=true\n"
                + "movement.1=1,3,I3x90Shape,false;253,253\nmovement.message.en.1=Left\n"
                + "movement.2=0,0,I2x0Shape,true;252,252\nmovement.message.en.2=Right\n");
        // Accepts the demo prompt.
        answer(DialogInterface.BUTTON_POSITIVE);
        game.frame();
        // Four columns left takes the lying bar off the board, the first scripted step.
        game.drag(1, 3, -4, 0);
        assertEquals(1, game.view.getMovements());
        game.frame();

        click(R.id.game_button_dynamites);
        // 2,1 is the upper cell of the upright bar on 2,0; the whole bar goes.
        tap(2, 1);
        assertEquals("0,0,I2x0Shape,true", game.view.getTable().serialize());
        game.frame();
        // The lock bar out to the right is the second scripted step and wins.
        game.drag(0, 0, 4, 0);
        assertTrue(shownDialog() instanceof GameView.EndGameDialog);
    }

    @Test
    public void nonSquarePiecesAreDrawnOnTheirCellsAndANonSquareBoardSurvivesRotation() throws Exception {
        // 5 columns by 3 rows: an upright lock bar on 0,0-0,1, a lying bar taken from 2,2-4,2 to 1,2-3,2.
        game = GamePlay.challenge(CODE, "width=5\nheight=3\nmaxmovements=3\nmaxtimeinseconds=60\n"
                + "tabledata=0,0,I2x0Shape,true;2,2,I3x90Shape,false\n");
        // One column left moves the lying bar to 1,2 to 3,2.
        game.drag(2, 2, -1, 0);
        String table = game.view.getTable().serialize();
        assertTrue(table.contains("1,2,I3x90Shape,false"));
        Bitmap frame = piecesDrawnOnTheirCells();
        // The board is ruled into its 5 columns.
        int line = game.view.getBoardLayout().getColumnX(4);
        assertNotEquals(frame.getPixel(game.x(4), game.y(1)), frame.getPixel(line, game.y(1)));

        game = game.recreate();
        assertEquals(table, game.view.getTable().serialize());
        // Grid keeps cells[column][row]: 5 columns of 3 rows.
        assertEquals(5, game.view.getTable().getRows());
        assertEquals(3, game.view.getTable().getColumns());
        // The game comes back paused, so this click resumes it and the pieces are drawn instead of
        // the pause screen.
        click(R.id.game_button_pause);
        piecesDrawnOnTheirCells();
    }

    /** Each piece's sprite lies over exactly the cells Grid gives it (getHeight() columns by getWidth() rows). */
    private Bitmap piecesDrawnOnTheirCells() throws InterruptedException {
        // Sprites are sampled at cell centres and compared with the frame at the matching board
        // cells.
        Bitmap frame = game.frame();
        int cell = game.view.getBoardLayout().getCellSize();
        for (Placement piece : game.view.getTable().getPlacements()) {
            Bitmap sprite = piece.getBoard().currentFrame();
            int columns = piece.getShape().getHeight(), rows = piece.getShape().getWidth();
            for (int i = 0; i < columns; i++) {
                for (int j = 0; j < rows; j++) {
                    // The sprite's y counts down from its bottom: with 2 rows, j = 0 samples at
                    // 1.5 cells, the lower cell, since board rows grow upward.
                    assertEquals(sprite.getPixel(i * cell + cell / 2, (rows - j) * cell - cell / 2),
                            frame.getPixel(game.x(piece.getColumn() + i), game.y(piece.getRow() + j)));
                }
            }
            int colour = sprite.getPixel(cell / 2, cell / 2);
            // One cell past the piece, to the right and above, the frame must not show the
            // sprite's corner colour.
            assertNotEquals(colour, frame.getPixel(game.x(piece.getColumn() + columns), game.y(piece.getRow())));
            assertNotEquals(colour, frame.getPixel(game.x(piece.getColumn()), game.y(piece.getRow() + rows)));
        }
        return frame;
    }
}
