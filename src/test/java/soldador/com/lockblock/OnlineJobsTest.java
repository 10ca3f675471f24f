/*
 * Tests, under Robolectric, the app's work that goes through the game server started by
 * GameServer.start(): fetching, showing and playing today's challenge, its error paths, the
 * challenge streak achievements, the new-version notification and the music download. Each test
 * drives MenuActivity, LevelActivity, ConfigActivity or GamePlay. It then checks files in the
 * app's files folder, SharedPreferences keys built as K plus a name, dialogs and started intents.
 * Downloads finish off the main thread, so tests poll with until, which keeps idling the main
 * looper. Dialogs are read and answered through ShadowDialog's latest dialog, so tests that aren't
 * about music call noMusicPrompt first to keep the menu's music prompt from becoming that dialog.
 */
package soldador.com.lockblock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import soldador.com.lockblock.util.ImageUtils;
import stubs.server.GameServer;

/**
 * The jobs that go through the game's server (its stand-in, started here): today's challenge, the
 * new-version notice and the music download.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest {

    /**
     * Prefix that every preference key the app reads or writes carries; tests build keys as K +
     * name.
     */
    private static final String K = "soldador.com.lockblock.";
    private final LockBlockApplication app = (LockBlockApplication) RuntimeEnvironment.getApplication();
    /**
     * The app's private "LOCKBLOCK" preferences, which tests seed before an activity starts and
     * read after it acts.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);
    /** The media players made, each with what it was given to play. */
    private final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set only by tests that open a game, so tearDown closes it only then; a game kept in a local
     * variable must be closed by its own test.
     */
    private GamePlay game;
    /** Folders the server is made to serve instead of its own. */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        // Marks the analytics warning as already shown, so it never becomes the latest dialog and
        // hides the one a test checks.
        prefs.edit().putBoolean(K + "analyticswarnshowed", true).commit();
        // Every source plays (no codec here); which file each player was given is checked
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Records every created player in creation order; the music test relies on index 0 being
        // the menu's player and index 1 the level's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        // Puts the server back on its own files, so a temporary folder served by one test doesn't
        // answer the next test's requests.
        GameServer.serveFrom(null);
        if (game != null) {
            game.close();
        }
    }

    @Test
    public void todaysChallengeIsDownloadedShownPlayedAndSaved() throws Exception {
        noMusicPrompt();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.menu_challenge).performClick();
        // The download runs in the background; the menu finishes only after it has saved the level
        // and its thumbnail and started the level screen.
        until(() -> menu.isFinishing());
        Intent next = shadowOf(menu).getNextStartedActivity();
        int code = todaysCode();
        assertEquals(LevelActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(code, next.getIntExtra(K + "challengecode", 0));
        // Challenges are kept under phase 0 in file and key names: level_0_<code>,
        // screenshot_level_0_<code>, userfinishedlevel_0_<code>.
        File level = new File(app.getFilesDir(), "level_0_" + code + ".properties");
        String served = new String(Files.readAllBytes(level.toPath()), "UTF-8");
        assertTrue(served.contains("tabledata="));
        assertTrue(new File(app.getFilesDir(), "screenshot_level_0_" + code + ".png").length() > 0);

        Properties properties = new Properties();
        properties.load(new StringReader(served));
        LevelActivity screen = Robolectric.buildActivity(LevelActivity.class, next).setup().get();
        // Reads the date back out of the nine-digit code yyyyMMddT: code / 100000 keeps yyyy, code
        // / 1000 % 100 keeps MM and code / 10 % 100 keeps dd; one is taken off the month because
        // GregorianCalendar counts months from 0.
        String date = DateFormat.getDateInstance(DateFormat.SHORT).format(new GregorianCalendar(
                code / 100000, code / 1000 % 100 - 1, code / 10 % 100).getTime());
        assertEquals(date, text(screen, R.id.activitylevel_level));
        assertEquals(app.getString(R.string.movements) + ": " + properties.getProperty("maxmovements"),
                text(screen, R.id.activitylevel_movements));
        // The limit is shown as m:ss, e.g. 75 seconds gives "1:15" after the label and ": ".
        int seconds = Integer.parseInt(properties.getProperty("maxtimeinseconds"));
        assertEquals(String.format("%s: %d:%02d", app.getString(R.string.time), seconds / 60, seconds % 60),
                text(screen, R.id.activitylevel_seconds));
        assertFalse(text(screen, R.id.activitylevel_events).isEmpty());
        screen.findViewById(R.id.generalmenu_playbutton).performClick();
        // Runs what the play click posted, so the game screen's intent is there to read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(code, shadowOf(screen).getNextStartedActivity().getIntExtra(K + "challengecode", 0));

        // Opens the game on the same code with the served text, as the level screen would have.
        game = GamePlay.challenge(code, served);
        play(served);
        Dialog won = ShadowDialog.getLatestDialog();
        assertTrue(won.isShowing());
        long now = SystemClock.uptimeMillis();
        // A touch on the win dialog ends the challenge; for a challenge it goes back to the menu,
        // not to a next level.
        won.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(MenuActivity.class.getName(), shadowOf(game.activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean(K + "userfinishedlevel_0_" + code, false));
        // One won medium challenge leaves one pending submission for the medium challenge-count
        // leaderboard.
        assertEquals(1, prefs.getLong(K + "pendingleaderboards_" + app.getString(R.string.leaderboard_num_challenges_medium_id), 0));
        assertTrue(app.isAchievementDone(app.getString(R.string.achievement_challenge_medium_id)));

        // Today's is done: the menu asks before playing it again
        MenuActivity again = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // A second menu, because the first finished when it started the level screen.
        again.findViewById(R.id.menu_challenge).performClick();
        assertEquals(app.getString(R.string.repeat_level_warning), dialogMessage());
    }

    @Test
    public void challengeErrorsEndInTheirDialogs() throws Exception {
        noMusicPrompt();
        int code = todaysCode();
        File level = new File(app.getFilesDir(), "level_0_" + code + ".properties");
        File thumbnail = new File(app.getFilesDir(), "screenshot_level_0_" + code + ".png");
        // No network
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the later cases; a null active network is what
        // the menu reads as offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        menu.findViewById(R.id.menu_challenge).performClick();
        assertEquals(app.getString(R.string.menu_noconnection), dialogMessage());
        // Offline, nothing is downloaded, so no level file is left.
        assertFalse(level.exists());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // The server sends something that is no level: what was saved goes, the menu says so
        File broken = folder.newFolder();
        new File(broken, "challenge").mkdir();
        // Served where the challenge level is fetched from: text with no level properties in it.
        Files.write(new File(broken, "challenge/level.properties").toPath(), "<html>Not found</html>".getBytes());
        GameServer.serveFrom(broken);
        // Dismisses the no-connection dialog first, so the next dialog found is the new one.
        clickOk();
        menu.findViewById(R.id.menu_challenge).performClick();
        until(() -> app.getString(R.string.menu_download_fail).equals(dialogMessage()));
        assertFalse(level.exists());
        // The failed download removes both the level file and its thumbnail.
        assertFalse(thumbnail.exists());

        // A download cut short and kept: the level screen can't read it, says so and goes back to the menu
        Files.write(level.toPath(), "width=4\nheight=4\nmaxmov".getBytes());
        clickOk();
        menu.findViewById(R.id.menu_challenge).performClick();
        until(() -> menu.isFinishing());
        Intent challenge = shadowOf(menu).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(LevelActivity.class, challenge).setup().get();
        // The level screen fails to read the file and shows the download-fail message itself.
        assertEquals(app.getString(R.string.menu_download_fail), dialogMessage());
        clickOk();
        assertEquals(MenuActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // and so does the game, for a file gone by then
        level.delete();
        // A local game, not the field, so tearDown won't close it.
        GamePlay game = GamePlay.challenge(code, null);
        assertEquals(app.getString(R.string.menu_download_fail), dialogMessage());
        clickOk();
        assertEquals(MenuActivity.class.getName(), shadowOf(game.activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.activity.isFinishing());
        game.close();
        // Closes the surface, then takes the activity through pause, stop and destroy.
        game.controller.pause().stop().destroy();
    }

    @Test
    public void challengeStreakCountsTheWonDaysBeforeAndAfterUpToAGap() throws Exception {
        noMusicPrompt();
        // Won: 1 to 24 February, a gap on the 25th, 26 February to 4 March but for the day played below
        // (1 March), a gap on the 5th, 6 to 31 March. A hard challenge doesn't fill a gap.
        SharedPreferences.Editor won = prefs.edit().putBoolean(K + "userfinishedlevel_0_202502252", true);
        // Walks day by day from the first day of the first month until the month passes the second
        // one.
        for (GregorianCalendar day = new GregorianCalendar(2025, Calendar.FEBRUARY, 1);
                day.get(Calendar.MONTH) <= Calendar.MARCH; day.add(Calendar.DATE, 1)) {
            String date = new SimpleDateFormat("yyyyMMdd").format(day.getTime());
            if (!date.equals("20250225") && !date.equals("20250301") && !date.equals("20250305")) {
                // Every other day is marked won as a medium challenge (type digit 1).
                won.putBoolean(K + "userfinishedlevel_0_" + date + "1", true);
            }
        }
        won.commit();
        // The day played here, sitting between the two gaps.
        int code = 202503011;
        // Fetched straight from the server's challenge URL as <code>.properties, on this thread.
        String level = new String(ImageUtils.downloadBytes(app.getChallengeUrl() + "/" + code + ".properties"), "UTF-8");
        game = GamePlay.challenge(code, level);
        play(level);
        assertTrue(prefs.getBoolean(K + "userfinishedlevel_0_" + code, false));
        // 3 days before, the day and 3 after: a week, not a month
        assertTrue(app.isAchievementDone(app.getString(R.string.achievement_challenge_week_medium_id)));
        assertFalse(app.isAchievementDone(app.getString(R.string.achievement_challenge_month_medium_id)));
    }

    @Test
    public void newerServedVersionIsNotifiedOncePerVersion() throws Exception {
        noMusicPrompt();
        // The menu's check runs at once on the main thread, so its result is there when onStart ends
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        File served = folder.newFolder();
        GameServer.serveFrom(served);
        // the installed version (23), a newer one, the same again, a newer still
        int[] versions = {23, 24, 24, 25};
        // Expected notification count per round: 0 for the installed version, 1 for the first
        // newer one, 0 for it again, 1 for a newer still.
        int[] notified = {0, 1, 0, 1};
        for (int i = 0; i < versions.length; i++) {
            Files.write(new File(served, "app.properties").toPath(), ("app_version_code=" + versions[i] + "\n").getBytes());
            // Clears the previous round's notices, so the count holds only this menu's.
            notifications.cancelAll();
            Robolectric.buildActivity(MenuActivity.class).setup();
            assertEquals("version " + versions[i], notified[i], shadowOf(notifications).size());
        }
        // After the last round only its notice is left.
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        Intent store = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=soldador.com.lockblock", store.getDataString());
        // The key for the first newer version is still set from the second round, which is why the
        // third round showed nothing.
        assertTrue(prefs.getBoolean(K + "newversionnotified_24", false));
    }

    @Test
    public void musicIsDownloadedFromTheMenuPromptAndPlayedInMenusAndLevels() throws Exception {
        // No noMusicPrompt here, so the menu asks to download music.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(String.format(app.getString(R.string.menu_downloadmusic), 1), dialogMessage());
        clickOk();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // One step per song plus one for the menu music; the final progress of 2 means one song
        // plus the menu music came from the server.
        assertEquals(app.getSongCount() + 1, progress.getMax());
        until(() -> !progress.isShowing());
        assertEquals(2, progress.getProgress());
        assertTrue(prefs.getBoolean(K + "musicdownloaded", false));
        for (String song : new String[]{"music_level.ogg", "music_0.ogg"}) {
            // Each saved file must match the server's copy byte for byte.
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/music", song).toPath()),
                    Files.readAllBytes(new File(menu.getFilesDir(), song).toPath()));
        }
        // the menu music plays
        MediaPlayer menuMusic = players.get(0);
        // The source is compared with an absolute path in the files folder, built the same way in
        // source.
        assertEquals(source("music_level.ogg"), shadowOf(menuMusic).getDataSource());
        assertTrue(menuMusic.isPlaying());

        // In a level of phase 2 its phase's song (2 % songsnumber 1) plays, and the menu's is paused
        game = GamePlay.level(2, 1);
        MediaPlayer levelMusic = players.get(1);
        assertEquals(source("music_0.ogg"), shadowOf(levelMusic).getDataSource());
        assertTrue(levelMusic.isPlaying());
        assertFalse(menuMusic.isPlaying());
    }

    @Test
    public void musicDownloadNeedsFreeSpaceAndEveryFile() throws Exception {
        // A file the server lacks: the error, what came stays, the music isn't marked as there
        File served = folder.newFolder();
        new File(served, "music").mkdir();
        // The served music folder holds only the menu song, as one byte, so music_0.ogg can't be
        // fetched.
        Files.write(new File(served, "music/music_level.ogg").toPath(), new byte[]{1});
        GameServer.serveFrom(served);
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // Accepts ConfigActivity's download prompt.
        clickOk();
        until(() -> app.getString(R.string.menu_downloadmusicerror).equals(dialogMessage()));
        assertTrue(new File(config.getFilesDir(), "music_level.ogg").exists());
        assertFalse(new File(config.getFilesDir(), "music_0.ogg").exists());
        // The partial download isn't marked as complete.
        assertFalse(prefs.getBoolean(K + "musicdownloaded", false));

        // Less free space than the music's weight (download_music_weight, 1 MB) plus 1 MB: a files
        // folder on no partition has none. The dialog's OK stops asking.
        GamePlay.noFreeSpace();
        assertEquals(0, config.getFilesDir().getFreeSpace());
        // A new screen asks again, because the previous answer left the user still wanting music.
        Robolectric.buildActivity(ConfigActivity.class).setup();
        clickOk();
        assertEquals(app.getString(R.string.menu_downloadmusicnotfreespace), dialogMessage());
        clickOk();
        // The default is true, so false proves the OK on the free-space dialog wrote it.
        assertFalse(prefs.getBoolean(K + "userwantsmusicdownloaded", true));
        assertFalse(prefs.getBoolean(K + "musicdownloaded", false));
    }

    /** Moves the pieces as the level's "# Solution:" comment says ("c,r right", "c,r right to c2,r2", ...). */
    private void play(String level) throws Exception {
        // Width and height are needed to turn "off the edge" steps into cell counts.
        Properties properties = new Properties();
        properties.load(new StringReader(level));
        int width = Integer.parseInt(properties.getProperty("width"));
        int height = Integer.parseInt(properties.getProperty("height"));
        // "# Solution:" is 11 characters long, so the steps start right after it and run to the
        // end of that line.
        String solution = level.substring(level.indexOf("# Solution:") + 11).split("\n")[0];
        for (String step : solution.split(";")) {
            // Splitting on spaces and commas gives [c, r, dir] or [c, r, dir, to, c2, r2]; in the
            // second form the target is words[4], words[5].
            String[] words = step.trim().split("[ ,]+");
            int column = Integer.parseInt(words[0]), row = Integer.parseInt(words[1]);
            int columns = 0, rows = 0;
            // With a target, the drag is the difference, e.g. from 1,1 to 3,1 gives 2 columns and
            // 0 rows.
            if (words.length > 3) {
                columns = Integer.parseInt(words[4]) - column;
                rows = Integer.parseInt(words[5]) - row;
            } else if (words[2].equals("right")) {
                // Right, off the edge: from column 1 on a board 4 wide it moves 3, to column 4,
                // just past the last one.
                columns = width - column;
            } else if (words[2].equals("left")) {
                // Left, off the edge: from column 1 it moves -3, to column -2.
                columns = -column - 2;
            } else if (words[2].equals("up")) {
                // Up adds rows; from row 1 on a board 4 high it moves 3, to row 4.
                rows = height - row;
            } else {
                rows = -row - 2;
            }
            game.drag(column, row, columns, rows);
            // Gives each move two seconds of game time before the next step.
            game.idle(2000);
        }
    }

    private void noMusicPrompt() {
        // Stored as already answered no, so the menu doesn't show its download prompt.
        prefs.edit().putBoolean(K + "userwantsmusicdownloaded", false).commit();
    }

    private DataSource source(String file) {
        // An absolute path in the app's files folder parsed as a Uri, the form the player's data
        // source is compared in.
        return DataSource.toDataSource(app, Uri.parse(new File(app.getFilesDir(), file).getAbsolutePath()));
    }

    /** Today's challenge code: the device's date as yyyyMMdd, then the type (1: medium). */
    private static int todaysCode() {
        // Nine digits, e.g. yyyyMMdd followed by 1, which stays below Integer.MAX_VALUE.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "1");
    }

    /** Presses the shown dialog's OK (or Yes). */
    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is not the support AlertDialog (a ProgressDialog isn't one)
        // or is dismissed, so until keeps waiting rather than matching a stale message.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return null;
        }
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Idles the main looper while the app's background work runs (behind the start's thumbnails), until done. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Gives up after 30 seconds with a "timed out" failure instead of hanging.
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Advances the main looper 50 ms and runs what is due, then sleeps briefly so
            // background threads can finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }
}
