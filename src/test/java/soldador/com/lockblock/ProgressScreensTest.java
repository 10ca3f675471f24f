/*
 * Drives the game's progress screens under Robolectric, one player situation per test. Each test
 * seeds the preference store from GamePlay.prefs() with phase, level, star and discount keys,
 * builds an activity, clicks its views, and then checks both the text shown and the keys written
 * back. Screens are chained by taking the Intent an activity started from its shadow and building
 * the target with that Intent through follow. Dialogs are answered through ShadowDialog's latest
 * dialog. The main looper is idled after clicks so that posted work has run before anything is
 * asserted.
 */
package soldador.com.lockblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import soldador.com.lockblock.util.ImageUtils;

/**
 * Progress screens as a player reaches them: level screen, skip, phase list, level list, locked
 * phase notice, unlocking by stars and the end of the game.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressScreensTest {

    /**
     * Prefix for every preference key read or written here. In keys such as userfinishedlevel_1_2,
     * the first number is the phase and the second the level.
     */
    private static final String K = "soldador.com.lockblock.";

    /**
     * Runs before every test. A test that calls prefs().clear() drops this unlock too, so from
     * then on phase 1 must be opened by the app itself.
     */
    @Before
    public void firstStartDone() {
        // The menu's first start leaves phase 1 unlocked
        prefs().putBoolean(K + "userunlockphase_1", true).commit();
    }

    /**
     * Every read goes to the same store the activities use, so a value only shows here once its
     * editor has been committed.
     */
    private static SharedPreferences saved() {
        return GamePlay.prefs();
    }

    /**
     * Each call returns a new editor. A chain must end in commit(), which writes synchronously,
     * before any activity that reads the values is built.
     */
    private static SharedPreferences.Editor prefs() {
        return saved().edit();
    }

    /** Phase 1 (levels 1 and 2) played through with the stars that unlocked phase 2. */
    private static SharedPreferences.Editor phaseOneDone() {
        // Left uncommitted so callers can add their own keys and write them all in a single
        // commit.
        return prefs().putBoolean(K + "userfinishedlevel_1_1", true).putBoolean(K + "userfinishedlevel_1_2", true)
                .putInt(K + "userphasestars_1", 5).putBoolean(K + "userunlockphase_2", true);
    }

    /**
     * Runs the tasks already due on the main looper without moving the clock. Delayed tasks need
     * idleFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes and consumes the next Intent the activity started, so two calls on the same activity
     * check two launches in order. It fails with a NullPointerException when nothing was started.
     * The target is built from that same Intent, so its extras carry over, and setup() takes it
     * through create, start, postCreate, resume and visible.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(to, next).setup().get();
    }

    /**
     * Also consumes the started Intent, but only checks its target class and builds nothing.
     */
    private static void assertStarted(Activity from, Class<?> to) {
        assertEquals(to.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Both first-run keys are committed before the activity is built, so the menu reads them from
     * its first lifecycle call.
     */
    private static MenuActivity menu() {
        prefs().putBoolean(K + "analyticswarnshowed", true).putBoolean(K + "userwantsmusicdownloaded", false).commit();
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    private static LevelListActivity levelList(int phase) {
        // The phase to list travels as the K + "phase" extra.
        LevelListActivity list = Robolectric.buildActivity(LevelListActivity.class,
                new Intent().putExtra(K + "phase", phase)).setup().get();
        // Lets the work the list posts while it is created run before callers read its rows.
        idle();
        return list;
    }

    /** Answers the dialog on screen, which must show the given message. */
    private static void answer(int message, int button) {
        // Fails with a ClassCastException unless the latest dialog is the support library's
        // AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // performClick runs the button's listener; idle() then runs anything that listener posted.
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Robolectric clears its shown toasts between tests, so only toasts from the current test are
     * searched.
     */
    private static boolean toastShown(int message) {
        String expected = RuntimeEnvironment.getApplication().getString(message);
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Toasts without a view, or without a toast_text view, are skipped, so only the game's
            // custom toasts can match.
            TextView view = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_text);
            if (view != null && expected.contentEquals(view.getText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Phase 1 is finished and the saved position is 1-2, so the search moves on to phase 2, level
     * 1, and stores 2 and 1 as the current position.
     */
    @Test
    public void menuPlayShowsTheNextUnfinishedLevelAndPlayStartsTheGameThroughADueInterstitial() {
        // Phase 1 done, one star in phase 2, and three visits to the level screen since the last ad
        phaseOneDone().putInt(K + "usercurrentphase", 1).putInt(K + "usercurrentlevel", 2)
                .putInt(K + "userphasestars_2", 1).putInt(K + "levelinterstitial", 4).commit();
        MenuActivity menu = menu();
        menu.findViewById(R.id.menu_play).performClick();
        // The menu starts the next screen after a delay, so the clock is advanced one second
        // rather than only idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LevelActivity level = follow(menu, LevelActivity.class);

        assertEquals("Phase 2 - Keys and night", text(level, R.id.activitylevel_phase));
        assertEquals("Level 1", text(level, R.id.activitylevel_level));
        // With 1 star earned in phase 2 and the 4 the end of the game needs, 4 - 1 gives the 3
        // shown.
        assertEquals("You need 3 more stars to finish the game.", text(level, R.id.activitylevel_pendingstars));
        assertEquals("Movements: 2", text(level, R.id.activitylevel_movements));
        assertEquals("Time: 1:30", text(level, R.id.activitylevel_seconds));
        assertTrue(text(level, R.id.activitylevel_events).contains(level.getString(R.string.level_events_keys)));
        assertTrue(((ImageView) level.findViewById(R.id.activitylevel_imagelevel)).getDrawable() instanceof BitmapDrawable);
        assertEquals(2, saved().getInt(K + "usercurrentphase", 0));
        assertEquals(1, saved().getInt(K + "usercurrentlevel", 0));

        // The interstitial is due: it is shown, closes, and the game starts; its counter starts over
        level.findViewById(R.id.generalmenu_playbutton).performClick();
        // The game is only started once the interstitial has closed, and the level screen finishes
        // itself. The counter then goes from 4 back to 1.
        assertStarted(level, GameActivity.class);
        assertTrue(level.isFinishing());
        assertEquals(1, saved().getInt(K + "levelinterstitial", 0));

        // No ad due on the next visit: a tap on the picture area starts the game at once
        LevelActivity again = Robolectric.buildActivity(LevelActivity.class).setup().get();
        // The picture area starts the game just as the play button does. The counter then goes up
        // from 1 to 2, which is not yet due.
        again.findViewById(R.id.level_layout2).performClick();
        assertStarted(again, GameActivity.class);
        assertEquals(2, saved().getInt(K + "levelinterstitial", 0));
    }

    @Test
    public void forwardButtonSkipsToTheNextLevelAfterItsConfirmDialog() {
        phaseOneDone().putInt(K + "usercurrentphase", 2).putInt(K + "usercurrentlevel", 1).commit();
        LevelActivity level = Robolectric.buildActivity(LevelActivity.class).setup().get();
        level.findViewById(R.id.generalmenu_forwardbutton).performClick();
        answer(R.string.level_next_level_warning, DialogInterface.BUTTON_POSITIVE);

        assertTrue(level.isFinishing());
        LevelActivity next = follow(level, LevelActivity.class);
        assertEquals("Level 2", text(next, R.id.activitylevel_level));
        // The default of true makes this pass only if the skip wrote an explicit false for level
        // 2-1.
        assertFalse(saved().getBoolean(K + "userfinishedlevel_2_1", true));
    }

    /**
     * Needed stars appear on the row of the phase before. Row 1 shows phase 2's 4 stars less its
     * 1-star discount, which is 3. Row 2 shows the end's 4 stars less 2, which is 2.
     */
    @Test
    public void phaseListShowsStarsEarnedAndNeededAndOpensAPhasesLevelList() {
        // Discounts granted: one star off phase 2, two off the end of the game
        prefs().putInt(K + "userphasestars_1", 3).putInt(K + "userphasestars_2", 1)
                .putInt(K + "phasesubstractstars_2", 1).putInt(K + "phasesubstractstars_3", 2).commit();
        MenuActivity menu = menu();
        menu.findViewById(R.id.menu_levels).performClick();
        // Like the menu's play button, the levels button starts its screen after a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PhaseListActivity phases = follow(menu, PhaseListActivity.class);
        idle();

        assertEquals("1 - First steps", text(phases, R.id.phasetextview1));
        assertEquals("3", text(phases, R.id.phasetextviewbottom1));
        assertEquals("3", text(phases, R.id.phasetextviewneededstars1));
        assertEquals("2 - Keys and night", text(phases, R.id.phasetextview2));
        assertEquals("1", text(phases, R.id.phasetextviewbottom2));
        assertEquals("2", text(phases, R.id.phasetextviewneededstars2));
        assertTrue(((ImageView) phases.findViewById(R.id.phase2)).getDrawable() instanceof BitmapDrawable);

        // an odd count's empty last cell opens nothing, and the phases still open after it
        ListView rows = phases.findViewById(R.id.phase_listview);
        // Each adapter item is a map of columns to PhaseInfo. The copy keeps the real row
        // untouched, and removing SECOND_COLUMN gives the shape of the last row when the phase
        // count is odd.
        HashMap<String, PhaseInfo> lastRow = new HashMap<>((HashMap<String, PhaseInfo>) rows.getAdapter().getItem(0));
        lastRow.remove("SECOND_COLUMN");
        new PhaseListAdapter(phases, new ArrayList<>(Arrays.asList(lastRow))).getView(0, null, rows)
                .findViewById(R.id.phase_row_relativelayout2).performClick();
        // The empty cell has a click target but starts nothing.
        assertNull(shadowOf(phases).getNextStartedActivity());

        // The real second cell of row 0 is phase 2, so it opens that phase's level list.
        phases.findViewById(R.id.phase_row_relativelayout2).performClick();
        LevelListActivity list = follow(phases, LevelListActivity.class);
        assertEquals("Phase 2 - Keys and night", text(list, R.id.level_list_phasetitle));
        // and its phases button goes back to the phase list
        list.findViewById(R.id.generalmenu_phasesbutton).performClick();
        assertStarted(list, PhaseListActivity.class);
    }

    /**
     * Level 1 is finished with 2 stars, 75 seconds, 2 movements and 1250 points. Level 2 has never
     * been played and its thumbnail file is gone.
     */
    @Test
    public void levelListShowsEachLevelsPictureAndResultsAndOpensAnOpenLevel() throws Exception {
        // The start-up thumbnails are made in the background: wait for them, then lose level 2's
        CountDownLatch thumbnails = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this countdown only fires after every task
        // queued before it, which includes the start-up thumbnails.
        AsyncTask.SERIAL_EXECUTOR.execute(thumbnails::countDown);
        assertTrue(thumbnails.await(60, TimeUnit.SECONDS));
        Context app = RuntimeEnvironment.getApplication();
        // delete() returns true only if the file existed, which also proves that the thumbnail of
        // level 2 was written.
        assertTrue(new File(app.getFilesDir(), "screenshot_level_1_2.png").delete());
        prefs().putBoolean(K + "userfinishedlevel_1_1", true).putInt(K + "userlevelstars_1_1", 2)
                .putInt(K + "userleveltime_1_1", 75).putInt(K + "userlevelmovements_1_1", 2)
                .putInt(K + "userlevelpoints_1_1", 1250).commit();
        LevelListActivity list = levelList(1);

        // Points are shown with grouping (1250 as 1,250), and 75 seconds appear as 1:15.
        assertEquals("Level 1 - 1,250 points", text(list, R.id.leveltextview1));
        assertEquals("Your time: 1:15", text(list, R.id.leveltime1));
        assertEquals("Your movements: 2", text(list, R.id.levelmovements1));
        // Two stars light star 2 of level 1 and leave star 3 off.
        assertEquals(R.drawable.star, shadowOf(((ImageView) list.findViewById(R.id.levelstar12)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.star_off, shadowOf(((ImageView) list.findViewById(R.id.levelstar13)).getDrawable()).getCreatedFromResId());
        // An unplayed level shows the level's own time and movements, without the "Your" prefix.
        assertEquals("Level 2", text(list, R.id.leveltextview2));
        assertEquals("Time: 1:00", text(list, R.id.leveltime2));
        assertEquals("Movements: 1", text(list, R.id.levelmovements2));
        // level 1 shows its start-up thumbnail (100 px), level 2 the pending picture fitted to the cell
        Bitmap first = ((BitmapDrawable) ((ImageView) list.findViewById(R.id.level1)).getDrawable()).getBitmap();
        Bitmap second = ((BitmapDrawable) ((ImageView) list.findViewById(R.id.level2)).getDrawable()).getBitmap();
        assertEquals(100, first.getWidth());
        // The integer order matters. A width of 320 gives 320 / 8 * 3 = 120, so the pending
        // picture is fitted to 80 by 120 pixels.
        int side = list.getScreenWidth() / 8 * 3;
        // sameAs also compares the bitmap config, so the expected picture is copied to RGB_565 to
        // match the one on screen.
        assertTrue(second.sameAs(ImageUtils.decodeResourceFit(list.getResources(), R.drawable.screenshot_pending,
                side / 3 * 2, side).copy(Bitmap.Config.RGB_565, true)));

        // Opening a level stores its phase and level as the current position before the level
        // screen reads them.
        list.findViewById(R.id.list_row_relativelayout2).performClick();
        assertStarted(list, LevelActivity.class);
        assertEquals(1, saved().getInt(K + "usercurrentphase", 0));
        assertEquals(2, saved().getInt(K + "usercurrentlevel", 0));
    }

    /**
     * The finished level 1-1 holds 3 stars and 120 points, out of phase totals of 5 stars and 300
     * points and an overall 500 points.
     */
    @Test
    public void replayingAFinishedLevelAsksAndYesTakesItsStarsAndPointsBack() {
        prefs().putBoolean(K + "userfinishedlevel_1_1", true).putInt(K + "userlevelstars_1_1", 3)
                .putInt(K + "userlevelpoints_1_1", 120).putInt(K + "userphasestars_1", 5)
                .putInt(K + "userphasepoints_1", 300).putInt(K + "userpoints", 500).commit();
        LevelListActivity list = levelList(1);
        list.findViewById(R.id.list_row_relativelayout1).performClick();
        // Declining starts nothing and changes no totals.
        answer(R.string.repeat_level_warning, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(5, saved().getInt(K + "userphasestars_1", 0));

        list.findViewById(R.id.list_row_relativelayout1).performClick();
        // Confirming takes the level's share back out of every total: 5 - 3 = 2 stars, 300 - 120 =
        // 180 phase points, and 500 - 120 = 380 points. It also removes the level's keys and
        // writes its finished flag as false.
        answer(R.string.repeat_level_warning, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, saved().getInt(K + "userphasestars_1", 0));
        assertEquals(180, saved().getInt(K + "userphasepoints_1", 0));
        assertEquals(380, saved().getInt(K + "userpoints", 0));
        assertFalse(saved().contains(K + "userlevelstars_1_1"));
        assertFalse(saved().contains(K + "userlevelpoints_1_1"));
        assertFalse(saved().getBoolean(K + "userfinishedlevel_1_1", true));
        LevelActivity level = follow(list, LevelActivity.class);
        assertEquals("Phase 1 - First steps", text(level, R.id.activitylevel_phase));
        assertEquals("Level 1", text(level, R.id.activitylevel_level));
    }

    /**
     * The saved position is 1-1, both phase 1 levels are finished, and phase 1 has only 2 of the 4
     * stars phase 2 needs.
     */
    @Test
    public void searchReachingALockedPhaseShowsTheNoticeWhoseOkOpensTheLevelList() {
        // Phase 1 finished without the stars phase 2 needs
        prefs().putBoolean(K + "userfinishedlevel_1_1", true).putBoolean(K + "userfinishedlevel_1_2", true)
                .putInt(K + "userphasestars_1", 2).putInt(K + "usercurrentphase", 1).putInt(K + "usercurrentlevel", 1)
                .commit();
        // The level screen finds no open level to show, so it finishes at once and starts the
        // locked-phase screen.
        LevelActivity level = Robolectric.buildActivity(LevelActivity.class).setup().get();
        assertTrue(level.isFinishing());
        LockedPhaseActivity locked = follow(level, LockedPhaseActivity.class);
        // The notice's OK opens the level list of the phase still being played, phase 1.
        answer(R.string.level_locked_phase, DialogInterface.BUTTON_POSITIVE);
        LevelListActivity list = follow(locked, LevelListActivity.class);
        assertEquals("Phase 1 - First steps", text(list, R.id.level_list_phasetitle));
    }

    /**
     * The search starts at the saved level 2-2, skips it because it is finished, and stops at 2-3.
     */
    @Test
    public void searchSkipsFinishedLevelsAndGoesToTheMenuPastTheLastPhase() {
        phaseOneDone().putBoolean(K + "userfinishedlevel_2_2", true)
                .putInt(K + "usercurrentphase", 2).putInt(K + "usercurrentlevel", 2).commit();
        LevelActivity level = Robolectric.buildActivity(LevelActivity.class).setup().get();
        assertEquals("Level 3", text(level, R.id.activitylevel_level));

        // With 2-3 finished as well, the search runs past the last phase and sends the player to
        // the menu. The unfinished 2-1 behind the saved level is never revisited.
        prefs().putBoolean(K + "userfinishedlevel_2_3", true).commit();
        LevelActivity past = Robolectric.buildActivity(LevelActivity.class).setup().get();
        assertTrue(past.isFinishing());
        assertStarted(past, MenuActivity.class);
    }

    /**
     * winLevelOneTwo adds 3 stars to phase 1, so 2 becomes 5, which reaches the 4 phase 2 needs.
     */
    @Test
    public void winningWithTheNeededStarsUnlocksTheNextPhaseWithItsToast() {
        // Level 1-1 won with 2 stars; phase 2 needs 4 and its levels are locked
        prefs().putBoolean(K + "userfinishedlevel_1_1", true).putInt(K + "userphasestars_1", 2).commit();
        LevelListActivity before = levelList(2);
        // While phase 2 is locked, tapping its first level starts nothing.
        before.findViewById(R.id.list_row_relativelayout1).performClick();
        assertNull(shadowOf(before).getNextStartedActivity());

        GamePlay.winLevelOneTwo();
        assertEquals(5, saved().getInt(K + "userphasestars_1", 0));
        assertTrue(saved().getBoolean(K + "userunlockphase_2", false));
        assertTrue(toastShown(R.string.phase_unlocked));

        LevelListActivity after = levelList(2);
        after.findViewById(R.id.list_row_relativelayout1).performClick();
        LevelActivity level = follow(after, LevelActivity.class);
        assertEquals("Phase 2 - Keys and night", text(level, R.id.activitylevel_phase));
    }

    /**
     * One win gives phase 1 3 stars against the 4 phase 2 needs, so phase 2 stays locked and no
     * toast is shown.
     */
    @Test
    public void unlockThresholdIsTheNextPhasesNeededStarsLessTheGrantedDiscount() {
        // 3 stars won, 4 needed: still locked
        GamePlay.winLevelOneTwo();
        assertEquals(3, saved().getInt(K + "userphasestars_1", 0));
        assertFalse(saved().getBoolean(K + "userunlockphase_2", false));
        assertFalse(toastShown(R.string.phase_unlocked));

        // with a discount of one star granted, the same 3 stars unlock it
        prefs().clear().putInt(K + "phasesubstractstars_2", 1).commit();
        GamePlay.winLevelOneTwo();
        assertEquals(3, saved().getInt(K + "userphasestars_1", 0));
        assertTrue(saved().getBoolean(K + "userunlockphase_2", false));
        assertTrue(toastShown(R.string.phase_unlocked));
    }

    @Test
    public void phaseOneIsAlwaysOpenAndAllowAllLevelsOpensEveryPhaseOutsideProduction() {
        // This removes everything, including the unlock from the @Before method, yet phase 1's
        // level list still opens its first level.
        prefs().clear().commit();
        LevelListActivity first = levelList(1);
        first.findViewById(R.id.list_row_relativelayout1).performClick();
        assertStarted(first, LevelActivity.class);
        // Building the menu writes the phase 1 unlock back.
        menu();
        assertTrue(saved().getBoolean(K + "userunlockphase_1", false));

        LockBlockApplication app = (LockBlockApplication) RuntimeEnvironment.getApplication();
        // The meta-data is changed in the package info the app reads, and onCreate is called again
        // so the application reads the new values.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        meta.putBoolean("allow_all_levels", true);
        app.onCreate();
        LevelListActivity open = levelList(2);
        open.findViewById(R.id.list_row_relativelayout1).performClick();
        assertStarted(open, LevelActivity.class);

        // With production also set, allow_all_levels no longer opens phase 2.
        meta.putBoolean("production", true);
        app.onCreate();
        LevelListActivity locked = levelList(2);
        locked.findViewById(R.id.list_row_relativelayout1).performClick();
        assertNull(shadowOf(locked).getNextStartedActivity());
    }

    /**
     * Every level is finished and phase 2 has the 4 stars the end of the game needs, so building
     * the level screen shows the credits dialog straight away and records endgameshowed.
     */
    @Test
    public void endOfGameShowsTheScrollingCreditsOnceWhenTheLastPhaseStarsAreReached() {
        // Every level finished, the last one just won, with the 4 stars the end needs
        phaseOneDone().putBoolean(K + "userfinishedlevel_2_1", true).putBoolean(K + "userfinishedlevel_2_2", true)
                .putBoolean(K + "userfinishedlevel_2_3", true).putInt(K + "userphasestars_2", 4)
                .putInt(K + "usercurrentphase", 2).putInt(K + "usercurrentlevel", 3).commit();
        LevelActivity level = Robolectric.buildActivity(LevelActivity.class).setup().get();
        Dialog credits = ShadowDialog.getLatestDialog();
        assertTrue(credits instanceof LevelActivity.EndgameDialog);
        assertTrue(credits.isShowing());
        assertTrue(saved().getBoolean(K + "endgameshowed", false));
        WebView web = credits.findViewById(R.id.dialog_endgame_aboutwebview);
        // The credits page is chosen by locale; under the test's English locale the path holds en.
        assertEquals("file:///android_asset/credits/en/index.html", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads no page, so the page-finished callback is called directly to
        // start the scrolling.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(web.getScrollY() >= 4 * 9);

        // a touch leaves for the menu; the next visit goes to the menu without the credits
        long t = SystemClock.uptimeMillis();
        // A touch anywhere on the credits leaves for the menu.
        credits.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(level.isFinishing());
        assertStarted(level, MenuActivity.class);
        // Because endgameshowed is set, the next visit only starts the menu. The latest dialog is
        // still the first credits dialog, so no new one was shown.
        LevelActivity again = Robolectric.buildActivity(LevelActivity.class).setup().get();
        assertStarted(again, MenuActivity.class);
        assertTrue(ShadowDialog.getLatestDialog() == credits);
    }
}
