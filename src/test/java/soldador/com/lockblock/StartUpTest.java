/*
 * Tests the application's start-up through the same LOCKBLOCK preferences it uses, with every key
 * written as K followed by the name. The cases are the first-run dialogs on MenuActivity, the
 * version-group migration, the level thumbnails that a start-up task writes to the files
 * directory, the low-disk dialog, and the default uncaught-exception handler with its error
 * screen. exitStatus blocks System.exit so that its status can be checked.
 */
package soldador.com.lockblock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileInputStream;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Issue 5: the application's start-up, the first run, the migration, the thumbnails and the error screen. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * Key prefix: K + "usercurrentphase" is "soldador.com.lockblock.usercurrentphase".
     */
    private static final String K = "soldador.com.lockblock.";
    private final LockBlockApplication app = (LockBlockApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void firstRunAsksOnceForTheNoticeAndTheMusic() {
        Robolectric.buildActivity(MenuActivity.class).setup();
        // The defaults -1 and false make each assertion fail when the menu did not write the key
        // at all.
        assertEquals(1, prefs.getInt(K + "usercurrentphase", -1));
        assertTrue(prefs.getBoolean(K + "userunlockphase_1", false));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(2, shown.size());
        // Dialogs are listed in the order they were shown: the music question first, then the
        // notice.
        AlertDialog music = (AlertDialog) shown.get(0);
        AlertDialog notice = (AlertDialog) shown.get(1);
        assertEquals(app.getString(R.string.menu_downloadmusic, 1), message(music));
        assertEquals(app.getString(R.string.menu_analyticswarning), message(notice));
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Because userwantsmusicdownloaded defaults to true below, that check passes only if
        // declining stored false.
        music.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notice.isShowing() || music.isShowing());
        assertTrue(prefs.getBoolean(K + "analyticswarnshowed", false));
        assertFalse(prefs.getBoolean(K + "userwantsmusicdownloaded", true));

        // the next start asks neither again
        ShadowDialog.reset();
        Robolectric.buildActivity(MenuActivity.class).setup();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void versionGroupMigration() {
        // the same group as the manifest's (and none stored means 1_0): nothing migrates
        prefs.edit().putBoolean(K + "endgameshowed", true).commit();
        app.onCreate();
        assertTrue(prefs.getBoolean(K + "endgameshowed", false));
        // another stored group: the end-game flag is cleared and the manifest's group stored
        prefs.edit().putString(K + "versiongroup", "0_9").commit();
        app.onCreate();
        // contains is used rather than a false value, so the check proves the flag was removed and
        // not merely set to false.
        assertFalse(prefs.contains(K + "endgameshowed"));
        assertFalse(prefs.contains(K + "userunlockphase_26"));
        assertEquals("1_0", prefs.getString(K + "versiongroup", null));
        // coming from 1_0 with the flag set also unlocks phase 26; without the flag nothing changes
        app.migrateVersion("1_0");
        assertFalse(prefs.contains(K + "userunlockphase_26"));
        prefs.edit().putBoolean(K + "endgameshowed", true).commit();
        app.migrateVersion("1_0");
        assertFalse(prefs.contains(K + "endgameshowed"));
        assertTrue(prefs.getBoolean(K + "userunlockphase_26", false));
    }

    @Test
    public void startUpRendersEveryLevelThumbnail() throws Exception {
        // the start-up task runs on the serial executor: what comes after it runs once it is done
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one after another, so this countdown runs only after the
        // start-up task that is already queued. Once await returns, every thumbnail is on disk;
        // waiting 60 seconds without that fails the test.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(60, TimeUnit.SECONDS));
        Bitmap easy = thumbnail("1_1"), easySmall = thumbnail("1_2"), medium = thumbnail("2_1");
        Bitmap night = thumbnail("2_2"), hard = thumbnail("2_3");
        assertEquals(100, easy.getWidth());
        assertEquals(100, easy.getHeight());
        // grid: an accent-coloured border; an empty cell stays white; a piece is drawn
        int border = easy.getPixel(0, 10);
        // Accent check: red must exceed blue by more than 64, so red 200 with blue 120 passes.
        assertTrue(Color.red(border) > Color.blue(border) + 64);
        assertEquals(Color.WHITE, easy.getPixel(10, 10));
        assertNotEquals(Color.WHITE, easy.getPixel(70, 70));
        // the difficulty badge in the top-right corner follows the level's difficulty
        assertEquals(easy.getPixel(90, 10), easySmall.getPixel(90, 10));
        assertEquals(medium.getPixel(90, 10), night.getPixel(90, 10));
        assertNotEquals(easy.getPixel(90, 10), medium.getPixel(90, 10));
        assertNotEquals(medium.getPixel(90, 10), hard.getPixel(90, 10));
        // the night level is shaded: the same empty cell is darker than in a day level
        assertEquals(Color.WHITE, medium.getPixel(10, 10));
        // White has a green of 255, so a green under 0xC0 (192) means the night shading darkened
        // that cell by more than 63.
        assertTrue(Color.green(night.getPixel(10, 10)) < 0xC0);
    }

    @Test
    public void tooLittleFreeSpaceShowsTheDialogWhoseOkEndsTheScreen() throws Exception {
        GamePlay.noFreeSpace();
        // Both first-run flags are set so that neither first-run dialog shows and the latest
        // dialog is the disk-space one.
        prefs.edit().putBoolean(K + "analyticswarnshowed", true).putBoolean(K + "userwantsmusicdownloaded", false).commit();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.insufficient_disk_space), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.isFinishing());
    }

    private Bitmap thumbnail(String level) throws Exception {
        // Thumbnails are named screenshot_level_<level>.png, so level 2_3 reads
        // screenshot_level_2_3.png. A missing file throws FileNotFoundException, and an
        // undecodable one gives null.
        try (FileInputStream in = new FileInputStream(new File(app.getFilesDir(), "screenshot_level_" + level + ".png"))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void anUncaughtExceptionShowsTheErrorScreenWhoseYesOpensTheMenuAndNoEndsTheProcess() {
        // The application's start-up must have installed this default handler; exitStatus catches
        // its System.exit(10).
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertEquals(10, exitStatus(() -> handler.uncaughtException(Thread.currentThread(), new IllegalStateException())));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GeneralExceptionActivity.class.getName(), next.getComponent().getClassName());
        // The error screen is started from the application rather than from an activity, which is
        // why FLAG_ACTIVITY_NEW_TASK must be set.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The kill recorded above is cleared so that the yes path can be shown not to kill the
        // process.
        ShadowProcess.clearKilledProcesses();
        GeneralExceptionActivity goOn = Robolectric.buildActivity(GeneralExceptionActivity.class, next).setup().get();
        goOn.findViewById(R.id.generalexception_yes).performClick();
        Intent menu = shadowOf(goOn).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(goOn.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        GeneralExceptionActivity screen = Robolectric.buildActivity(GeneralExceptionActivity.class, next).setup().get();
        assertEquals(10, exitStatus(() -> screen.findViewById(R.id.generalexception_no).performClick()));
        assertTrue(screen.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Runs the code with System.exit stopped, and gives the status it asked for (-1: none). */
    private static int exitStatus(Runnable code) {
        // checkExit runs inside System.exit before the JVM stops. Throwing there cancels the exit
        // and carries the status as the message, so System.exit(10) gives "10".
        SecurityManager noExit = new SecurityManager() {
            // The empty body lets every other check pass, including the one that
            // setSecurityManager(null) makes in the finally block.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException(String.valueOf(status)); }
        };
        System.setSecurityManager(noExit);
        try {
            code.run();
            return -1;
        } catch (SecurityException exit) {
            // A SecurityException from other code with a non-numeric message makes parseInt throw
            // NumberFormatException.
            return Integer.parseInt(exit.getMessage());
        } finally {
            // Removed in finally so that later code and tests can exit normally again.
            System.setSecurityManager(null);
        }
    }
}
