/*
 * Plays small levels through GamePlay and checks the board, counters, dialogs, toasts and stored
 * preferences they leave behind. Each test opens a level from challenge lines joined into one file
 * under the fixed code CODE, or opens a shipped level. It then drives the level with drag calls on
 * board cells and idle calls that move the looper clock on by milliseconds. The helpers at, count,
 * toast and lost read the state back through the game field, so they need an open level. The
 * @After hook closes whatever is still open, so a test that closes a level itself must clear the
 * field or open another.
 */
package soldador.com.lockblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import soldador.com.lockblock.grid.CoordinatePair;
import soldador.com.lockblock.grid.Placement;
import soldador.com.lockblock.shapes.DollarShape;

/**
 * The rules the engine implements, each through a level played as the player plays it: a challenge
 * level file (or a shipped level), touches on the board, the looper clock.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    /**
     * Level code of every challenge level here; the won and lost flags are stored under preference
     * keys ending in "_0_" followed by it.
     */
    private static final int CODE = 201801011;
    private GamePlay game;

    @After
    public void closeGame() {
        if (game != null) {
            game.close();
        }
    }

    private void play(String... lines) throws Exception {
        // Each argument is one key=value line of the level file, and joining them with newlines
        // gives the whole file in argument order.
        game = GamePlay.challenge(CODE, String.join("\n", lines));
    }

    /** The piece anchored at a cell, as its class name with a star for a lock piece, or null. */
    private String at(int column, int row) {
        // Only the anchor cell matches, and the first placement found wins; a cell merely covered
        // by a piece gives null. For example, "0,3,I3x90HShape,true" in tabledata gives
        // "I3x90HShape*" at (0, 3).
        for (Placement p : game.view.getTable().getPlacements()) {
            if (p.getColumn() == column && p.getRow() == row) {
                return p.getShape().getClass().getSimpleName() + (p.isMirrored() ? "*" : "");
            }
        }
        return null;
    }

    private int count(String shape) {
        int n = 0;
        // Compares the simple class name exactly, so mirrored and plain pieces of one shape are
        // counted together.
        for (Placement p : game.view.getTable().getPlacements()) {
            n += p.getShape().getClass().getSimpleName().equals(shape) ? 1 : 0;
        }
        return n;
    }

    private boolean toast(int text) {
        // True only for a custom toast whose R.id.toast_text view held the string of this resource
        // id.
        return ShadowToast.showedCustomToast(game.activity.getString(text), R.id.toast_text);
    }

    private boolean lost() {
        // Needs both the FailDialog as the latest dialog and the stored unsuccess flag, so either
        // one alone does not count as lost.
        return ShadowDialog.getLatestDialog() instanceof GameView.FailDialog && GamePlay.prefs()
                .getBoolean("soldador.com.lockblock.userunsuccesslevel_0_" + CODE, false);
    }

    @Test
    public void barsMoveAlongTheirAxisAndPiecesLeaveOnlyThroughAClearEdge() throws Exception {
        play("width=4", "height=4", "maxmovements=9", "maxtimeinseconds=60",
                "tabledata=0,3,I3x90HShape,true;3,0,I2x0VShape,false");
        // Drags across a bar's axis, the lying bar pushed down and the upright one pushed left,
        // leave both in place and count no movement.
        game.drag(0, 3, 0, -1);
        game.drag(3, 0, -1, 0);
        assertEquals("I3x90HShape*", at(0, 3));
        assertEquals("I2x0VShape", at(3, 0));
        assertEquals(0, game.view.getMovements());

        // The upright bar slides up into the top row, where it stands in the lying bar's way.
        game.drag(3, 0, 0, 2);
        assertEquals("I2x0VShape", at(3, 2));
        // The three-cell lying bar meets the upright bar now in column 3 and stays put; of the two
        // drags, only the one that moved a piece counted.
        game.drag(0, 3, 4, 0);
        assertEquals("I3x90HShape*", at(0, 3));
        assertEquals(1, game.view.getMovements());

        // A piece that is not a lock leaves once it is past the edge by more than half a cell,
        // counting a movement; the game goes on.
        game.drag(3, 2, 0, 1);
        // One row up, the two-cell bar reaches a whole cell past the top row.
        assertNull(at(3, 2));
        assertEquals(2, game.view.getMovements());
        assertFalse(game.view.isGameOver());

        // The last lock slides to the edge and out: the level is won.
        game.drag(0, 3, 2, 0);
        // Two columns right, the three-cell lock spans columns 2 to 4 on a board four wide, one
        // cell past the edge.
        assertTrue(game.view.getTable().getPlacements().isEmpty());
        assertEquals(3, game.view.getMovements());
        // The won flag uses the same "_0_" plus CODE ending as the lost flag.
        assertTrue(GamePlay.prefs().getBoolean("soldador.com.lockblock.userfinishedlevel_0_" + CODE, false));
        assertTrue(ShadowDialog.getLatestDialog() instanceof GameView.EndGameDialog);
    }

    @Test
    public void aKeyTakenByALockRemovesItsPiecesAndIsWastedOnAnyOther() throws Exception {
        // key.N gives a key's cell, and key.destroy.N lists the pieces that taking key N removes,
        // each as column, row and shape, separated by semicolons; the shared N pairs each key with
        // its list.
        play("width=5", "height=5", "maxmovements=9", "maxtimeinseconds=60",
                "tabledata=0,0,Square0Shape,true;2,0,KeyShape,false;4,0,BlockShape,false;4,1,BlockShape,false;"
                        + "0,3,Square0Shape,false;2,3,KeyShape,false;4,3,BlockShape,false",
                "key.1=2,0", "key.destroy.1=4,0,BlockShape;4,1,BlockShape",
                "key.2=2,3", "key.destroy.2=4,3,BlockShape");
        // Dragged past the block, the square stops against it, on the key.
        game.drag(0, 3, 4, 0);
        assertEquals("Square0Shape", at(2, 3));
        assertEquals("BlockShape", at(4, 3));
        assertTrue(toast(R.string.warn_key_noshapeproblem));

        // The lock lands on key 1 at (2, 0), which removes both blocks in column 4; the block
        // listed for the wasted key 2 remains, so count gives 1.
        game.drag(0, 0, 2, 0);
        assertEquals("Square0Shape*", at(2, 0));
        assertNull(at(4, 0));
        assertNull(at(4, 1));
        assertEquals(1, count("BlockShape"));
        // The way out on the right is open now.
        game.drag(2, 0, 3, 0);
        // Three columns right, the 2x2 lock would cover columns 5 and 6 of a board five wide, so
        // it leaves.
        assertTrue(ShadowDialog.getLatestDialog() instanceof GameView.EndGameDialog);
    }

    @Test
    public void coinsDynamiteAndBombsOnTheWayOfAMovingPiece() throws Exception {
        play("width=5", "height=5", "maxmovements=9", "maxtimeinseconds=60",
                "tabledata=0,0,Square0Shape,true;2,0,DollarShape,false;3,1,DynamiteShape,false;"
                        + "0,3,I2x90HShape,false;2,3,DollarShape,false;3,3,DynamiteShape,false;"
                        + "4,3,BombShape,false;4,2,BombShape,false");
        // The level starts with ten dynamites before any is taken.
        assertEquals(10, game.view.getDynamites());
        // A lock piece takes what lies on its way.
        game.drag(0, 0, 3, 0);
        // Three columns right, the lock has passed the coin at (2, 0) and the dynamite at (3, 1),
        // adding one to each counter.
        assertEquals(1, game.view.getCoins());
        assertEquals(11, game.view.getDynamites());
        assertNull(at(2, 0));
        assertNull(at(3, 1));

        // Any other piece wastes coins and dynamite, and a bomb destroys it where it lands.
        game.drag(0, 3, 3, 0);
        // The two-cell bar from (0, 3) passes the coin at (2, 3) and the dynamite at (3, 3) and
        // lands over the bomb at (4, 3). The counters stay at 1 and 11, and no bar is left.
        assertTrue(toast(R.string.coin_noshapeproblem));
        assertTrue(toast(R.string.dynamite_noshapeproblem));
        assertEquals(1, game.view.getCoins());
        assertEquals(11, game.view.getDynamites());
        assertNull(at(3, 3));
        assertEquals(0, count("I2x90HShape"));
        assertFalse(game.view.isGameOver());

        // A lock piece that crosses a bomb on its way out is destroyed: the level is lost.
        game.drag(3, 0, 0, 4);
        // Positive dy moves up, as in the first test, so four rows up from (3, 0) the lock,
        // covering columns 3 and 4, passes the bomb at (4, 2).
        assertTrue(lost());
        // With true as the default, this passes only if the won flag is stored and set to false.
        assertFalse(GamePlay.prefs().getBoolean("soldador.com.lockblock.userfinishedlevel_0_" + CODE, true));
    }

    @Test
    public void timedMoversTakeTheirOnlyFreeNeighbourAndEatersEatTheLock() throws Exception {
        // Each row gives the prefix of the settings keys, the mover's shape and its eater's shape;
        // the same board is played once per row.
        for (String[] kind : new String[][]{{"roadblock", "RoadBlockShape", "RoadBlockEaterShape"},
                {"slugblock", "SlugBlockShape", "SlugBlockEaterShape"}}) {
            // Each mover is boxed in by metal and the board's edge but for one cell; the eater's
            // only open neighbour is the lock.
            play("width=4", "height=4", "maxmovements=9", "maxtimeinseconds=60",
                    "tabledata=0,3," + kind[1] + ",false;1,3,MetalBlockShape,false;2,1,Square0Shape,true;"
                            + "3,0," + kind[2] + ",false;2,0,MetalBlockShape,false",
                    kind[0] + "inperiodictime=true", kind[0] + "inperiodictime.timeinseconds=5",
                    kind[0] + "inperiodictime.initialdelay=2", kind[0] + "inperiodictime.target=BlockShape",
                    kind[0] + "eaterinperiodictime=true", kind[0] + "eaterinperiodictime.timeinseconds=5",
                    kind[0] + "eaterinperiodictime.initialdelay=2", kind[0] + "eaterinperiodictime.target=BlockShape");
            // At 1 s the 2 s initial delay has not passed; at 3 s it has, and the 5 s period
            // allows only that one step.
            game.idle(1000);
            assertNull(at(0, 2));
            assertFalse(game.view.isGameOver());
            game.idle(2000);
            // The mover's only free neighbour is (0, 2), with metal at (1, 3). The eater at (3, 0)
            // has metal at (2, 0), so its one open cell is (3, 1), a cell of the lock, which is
            // eaten.
            assertEquals(kind[1], at(0, 2));
            assertEquals(kind[2], at(3, 1));
            assertEquals(0, count("Square0Shape"));
            assertTrue(lost());
            if (kind[1].startsWith("Road")) {
                // Road blocks and their eaters leave a target shape where they were.
                assertEquals("BlockShape", at(0, 3));
                assertEquals("BlockShape", at(3, 0));
            } else {
                // Slugs and their eaters leave their old cells empty.
                assertNull(at(0, 3));
                assertNull(at(3, 0));
            }
            // Closing here lets the next row open a fresh level; clearing the field after the loop
            // keeps the @After hook from closing the last one again.
            game.close();
        }
        game = null;
    }

    @Test
    public void aRoadBlockInMovementsMovesOnEveryMovement() throws Exception {
        // The road block runs along the bottom row, walled by metal above and its own trail behind.
        play("width=4", "height=4", "maxmovements=9", "maxtimeinseconds=60",
                "tabledata=0,0,RoadBlockShape,false;0,1,MetalBlockShape,false;1,1,MetalBlockShape,false;"
                        + "2,1,MetalBlockShape,false;3,1,MetalBlockShape,false;0,2,Square0Shape,true",
                "roadblockinmovements=true", "roadblockinmovements.moves=1",
                "roadblockinmovements.initialdelay=0", "roadblockinmovements.target=BlockShape");
        for (int column = 1; column <= 3; column++) {
            // Odd movements drag the lock from column 0 one cell right, even ones from column 1
            // one cell left, so every drag moves and counts. With moves=1 and no initial delay,
            // the road block steps one column per movement and reaches column 3 at the third.
            game.drag(column % 2 == 1 ? 0 : 1, 2, column % 2 == 1 ? 1 : -1, 0);
            assertEquals(column, game.view.getMovements());
            assertEquals("movement " + column, "RoadBlockShape", at(column, 0));
        }
        // Nothing was logged under the TaskRunner class's tag over the three movements.
        assertTrue(ShadowLog.getLogsForTag(TaskRunner.class.getName()).isEmpty());
    }

    @Test
    public void movementEventsPlaceAndRemovePiecesAfterTheirCountOfMovements() throws Exception {
        // The place data runs column, row, shape, mirrored, moves, repeat, initial delay, the
        // order LevelGridTest checks; the remove data has no mirrored field.
        play("width=5", "height=5", "maxmovements=9", "maxtimeinseconds=60",
                "tabledata=0,0,Square0Shape,true;3,3,Square0Shape,false;4,0,BlockShape,false",
                "fixedpiecesinfixedplaceinmovements=true",
                "fixedpiecesinfixedplaceinmovements.data=2,2,MetalBlockShape,false,1,false,0",
                "removefixedpiecesinfixedplaceinmovements=true",
                "removefixedpiecesinfixedplaceinmovements.data=4,0,BlockShape,2,false,0");
        // Five seconds of clock place nothing, because these events count movements, not time.
        game.idle(5000);
        assertNull(at(2, 2));
        // The first movement places the metal block due after 1, while the block due for removal
        // after 2 stays.
        game.drag(3, 3, -1, 0);
        assertEquals("MetalBlockShape", at(2, 2));
        assertEquals("BlockShape", at(4, 0));
        // The second movement reaches the removal's count of 2.
        game.drag(2, 3, 1, 0);
        assertNull(at(4, 0));
    }

    @Test
    public void timedEventsWarnThreeSecondsAheadAndChangeTheBoard() throws Exception {
        // Every board change here falls due at 6 s, except the border change at 1 s; the undo
        // times of 3 s apply to the dropped dynamite and the converted piece.
        play("width=5", "height=5", "maxmovements=9", "maxtimeinseconds=60",
                "tabledata=0,0,Square0Shape,true;2,2,Square0Shape,false;4,0,BlockShape,false;4,4,MetalBlockShape,false",
                "fixedpiecesinfixedplaceinfixedtime=true",
                "fixedpiecesinfixedplaceinfixedtime.data=2,4,MetalBlockShape,false,6",
                "removefixedpiecesinfixedplaceinfixedtime=true",
                "removefixedpiecesinfixedplaceinfixedtime.data=4,0,BlockShape,6",
                "fixedpiecesinrandomplaceinfixedtime=true",
                "fixedpiecesinrandomplaceinfixedtime.data=DynamiteShape,false,6",
                "fixedpiecesinrandomplaceinfixedtime.undotime=3",
                "changepiecesprobleminperiodictime=true", "changepiecesprobleminperiodictime.timeinseconds=100",
                "changepiecesprobleminperiodictime.initialdelay=6",
                "convertnormalpiecetoblockpieceinperiodictime=true",
                "convertnormalpiecetoblockpieceinperiodictime.timeinseconds=100",
                "convertnormalpiecetoblockpieceinperiodictime.initialdelay=6",
                "convertnormalpiecetoblockpieceinperiodictime.target=BlockShape",
                "convertnormalpiecetoblockpieceinperiodictime.undotime=3",
                "changeborderpiecesinperiodictime=true", "changeborderpiecesinperiodictime.shape=MetalBlockShape",
                "changeborderpiecesinperiodictime.timeinseconds=100",
                "changeborderpiecesinperiodictime.initialdelay=1");
        // At 2 s only the border change, due after its 1 s delay, has happened.
        game.idle(2000);
        // The metal block on the border went to the first free border cell.
        assertNull(at(4, 4));
        assertEquals("MetalBlockShape", at(0, 4));
        assertFalse(game.view.isWarningShown());
        game.idle(2000);
        // At 4 s the 6 s events are within three seconds, so the warning shows while the board is
        // still unchanged.
        assertTrue(game.view.isWarningShown());
        assertEquals("BlockShape", at(4, 0));
        // At 7 s all the 6 s events have run.
        game.idle(3000);
        assertEquals("MetalBlockShape", at(2, 4));
        // the block is gone; the dynamite's random cell may be the one it left
        assertNotEquals("BlockShape", at(4, 0));
        assertEquals(1, count("DynamiteShape"));
        // The lock and the other piece swap roles, then the piece that is no longer a lock turns
        // into one block per cell.
        assertEquals("Square0Shape*", at(2, 2));
        assertEquals("BlockShape", at(1, 1));
        // The square at (0, 0), no longer a lock after the swap, became four blocks, and the block
        // at (4, 0) is gone, so four is the whole count.
        assertEquals(4, count("BlockShape"));
        // Dropped and converted pieces go back after their undo time.
        game.idle(4000);
        // At 11 s, more than 3 s after the changes at 7 s, the dynamite and the blocks are undone.
        // The square is back at (0, 0) without its star, so the swap of roles is not undone.
        assertEquals(0, count("DynamiteShape"));
        assertEquals("Square0Shape", at(0, 0));
        assertEquals(0, count("BlockShape"));
        assertFalse(game.view.isWarningShown());
    }

    @Test
    public void aCoinDropsOnTheBoardTenToSixtySecondsIntoTheLevel() throws Exception {
        play("width=4", "height=4", "maxmovements=9", "maxtimeinseconds=120",
                "tabledata=0,0,Square0Shape,true");
        // No coin at 10 s; at least one by 63 s, with 57 of the 120 s still left.
        game.idle(10000);
        assertEquals(0, count("DollarShape"));
        game.idle(53000);
        assertTrue(count("DollarShape") >= 1);
    }

    @Test
    public void theClockSoundsItsAlarmTwiceAndGivesDynamiteAfterTheTimeRunsOut() throws Exception {
        // maxmovements=0 puts the single drag below over the movement limit.
        play("width=4", "height=4", "maxmovements=0", "maxtimeinseconds=90",
                "tabledata=0,0,Square0Shape,true");
        // The pool is a private field of the application, read by reflection.
        Field field = LockBlockApplication.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(game.activity.getApplication());
        // Reports the alarm sample to the shadow pool as loaded, as a device pool would once it
        // had read it.
        shadowOf(pool).notifyResourceLoaded(R.raw.alarm, true);
        game.drag(0, 0, 1, 0);
        // 59 s into a 90 s level, 31 s are left, so no alarm has sounded yet.
        game.idle(59000);
        assertEquals(0, shadowOf(pool).getResourcePlaybacks(R.raw.alarm).size());
        // 28 s left on a level of 90 s or more, then 9 s left: the alarm sounds once each time.
        game.idle(3000);
        // At 62 s, 28 s are left.
        assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.alarm).size());
        // At 81 s, 9 s are left.
        game.idle(19000);
        assertEquals(2, shadowOf(pool).getResourcePlaybacks(R.raw.alarm).size());

        // Running out of time loses nothing. Over the movement limit, dynamite comes after a
        // minute.
        game.idle(10000);
        // At 91 s the clock reads 0, not a negative count, and the game goes on.
        assertEquals(0, game.view.getTimerLeft().getMillisLeft());
        assertFalse(game.view.isGameOver());
        // The time ran out at 90 s, so dynamite is due at 150 s: none at 146 s, one by 153 s.
        game.idle(55000);
        assertEquals(0, count("DynamiteShape"));
        game.idle(7000);
        assertEquals(1, count("DynamiteShape"));
        assertTrue(toast(R.string.game_finaldynamite));
        // No alarm sounds after the time has run out.
        assertEquals(2, shadowOf(pool).getResourcePlaybacks(R.raw.alarm).size());
    }

    @Test
    public void starsAndPointsCountTimeLeftCoinsAndMovementsWithinTheLimit() throws Exception {
        // Shipped level 2-3: difficulty 3, 2 movements, 90 s; a blocker leaves, then the lock.
        game = GamePlay.level(2, 3);
        // Ten of the 90 s pass first, so secondsLeft, read just before the lock leaves, is at most
        // 80.
        game.idle(10000);
        // The blocker at (3, 2) leaves two cells to the right: movement 1 of the 2 allowed.
        game.drag(3, 2, 2, 0);
        // A coin placed in the cell the blocker left lies in the lock's way out.
        game.view.placeBlock(new Placement(new DollarShape(), false, CoordinatePair.of(3, 2)));
        // Whole seconds, truncated, read just before the last drag that the points are expected to
        // use.
        int secondsLeft = (int) (game.view.getTimerLeft().getMillisLeft() / 1000);
        game.drag(1, 2, 4, 0);
        assertEquals(3, GamePlay.prefs().getInt("soldador.com.lockblock.userlevelstars_2_3", 0));
        // difficulty 3 * 10 + seconds left * 5 + 1 coin * 50 + (2 - 2 + 1) * 10
        assertTrue(secondsLeft >= 79);
        // With 79 s left, for example: 30 + 79 * 5 + 50 + 10 = 485.
        assertEquals(30 + secondsLeft * 5 + 50 + 10,
                GamePlay.prefs().getInt("soldador.com.lockblock.userlevelpoints_2_3", 0));
        game.close();

        // Out of time and one movement over the limit: only the star for finishing.
        game = GamePlay.level(2, 3);
        // 91 s runs past the 90 s limit. The lock then stops once after a single cell, so leaving
        // takes three movements against the 2 allowed.
        game.idle(91000);
        game.drag(3, 2, 2, 0);
        game.drag(1, 2, 1, 0);
        game.drag(2, 2, 3, 0);
        assertEquals(3, game.view.getMovements());
        assertEquals(1, GamePlay.prefs().getInt("soldador.com.lockblock.userlevelstars_2_3", 0));
        // With no time left, no coin and too many movements, only difficulty 3 times 10 is left.
        assertEquals(30, GamePlay.prefs().getInt("soldador.com.lockblock.userlevelpoints_2_3", 0));
    }
}
