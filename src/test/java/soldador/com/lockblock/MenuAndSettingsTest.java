/*
 * Drives the menu and the screens it opens through clicks, touch events and the main looper, then
 * checks started intents, stored preferences, volumes, logs and dialogs. All state goes through
 * the one application instance and its "LOCKBLOCK" preferences, which tests write before building
 * an activity so that its creation reads them. The open helper is the path between screens: it
 * taps a button, runs the looper for a second of menu animation, checks the intent and that the
 * old screen is finishing, then builds the new screen from that intent.
 */
package soldador.com.lockblock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** Issue 5: the menu and the secondary screens it opens (configuration, languages, help), exit and rate-me. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndSettingsTest {
    /**
     * Prefix of every preference key the app stores.
     */
    private static final String K = "soldador.com.lockblock.";
    private final LockBlockApplication app = (LockBlockApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("LOCKBLOCK", Context.MODE_PRIVATE);

    /** The menu of a player past the first run (the notice read, the music declined or downloaded). */
    private MenuActivity menu() {
        // Committed before setup so that the menu reads both flags when it is created.
        prefs.edit().putBoolean(K + "analyticswarnshowed", true)
                .putBoolean(K + "userwantsmusicdownloaded", false).commit();
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /** Taps a view and opens the screen it starts, once the menu's animation has run. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        // The next activity is only started after a second of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The screen left behind must be finishing, so each step replaces the screen instead of
        // stacking on it.
        assertTrue(from.isFinishing());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Runs what the click posted to the main looper before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeAndPhasesButtonsLeaveTheSecondaryScreensAndBackDoesNothing() {
        ConfigActivity config = open(menu(), R.id.menu_config, ConfigActivity.class);
        // Back is ignored: the screen stays open, and only its menu button leaves.
        config.onBackPressed();
        assertFalse(config.isFinishing());
        open(config, R.id.generalmenu_menubutton, MenuActivity.class);

        // The level list is built directly, not opened from the menu.
        LevelListActivity levels = Robolectric.buildActivity(LevelListActivity.class).setup().get();
        levels.onBackPressed();
        assertFalse(levels.isFinishing());
        open(levels, R.id.generalmenu_phasesbutton, PhaseListActivity.class);
    }

    @Test
    public void configurationVolumesAnalyticsAndCredits() throws Exception {
        // downloaded music plays from the menu on
        assertTrue(new File(app.getFilesDir(), "music_level.ogg").createNewFile());
        // Every media source reports 60 s of length, so the shadow player can prepare and play the
        // empty file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        prefs.edit().putBoolean(K + "musicdownloaded", true).commit();
        ConfigActivity config = open(menu(), R.id.menu_config, ConfigActivity.class);
        MediaPlayer player = (MediaPlayer) field("musicPlayer");
        assertTrue(player.isPlaying());
        // The default sound level 5 gives a volume of 0.5; the volume is the level over 10, as 7
        // gives 0.7 below.
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0.001f);

        // a touch that leaves the thumbs where they are keeps both levels
        drag((SeekBar) config.findViewById(R.id.config_sound_seekbar), 5);
        // Dragging to the current value 5 still stores both levels.
        drag((SeekBar) config.findViewById(R.id.config_efects_seekbar), 5);
        assertEquals(5, prefs.getInt(K + "configsoundlevel", -1));
        assertEquals(5, prefs.getInt(K + "configeffectslevel", -1));
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0.001f);

        drag((SeekBar) config.findViewById(R.id.config_sound_seekbar), 7);
        assertEquals(7, prefs.getInt(K + "configsoundlevel", -1));
        assertEquals(0.7f, shadowOf(player).getLeftVolume(), 0.001f);
        // The label shows the level out of 10, with a leading space.
        assertEquals(" 7 / 10", ((TextView) config.findViewById(R.id.config_tv_soundresult)).getText().toString());

        drag((SeekBar) config.findViewById(R.id.config_efects_seekbar), 3);
        assertEquals(3, prefs.getInt(K + "configeffectslevel", -1));
        // The take_key sample is reported as loaded so that playSound can play it.
        ShadowSoundPool pool = shadowOf((SoundPool) field("soundPool"));
        pool.notifyResourceLoaded(R.raw.take_key, true);
        app.playSound("take_key");
        // Effects level 3 plays at 0.3.
        assertEquals(0.3f, pool.getResourcePlaybacks(R.raw.take_key).get(0).leftVolume, 0.001f);

        // analytics off: saved, and no hit leaves any more (not even a screen's); on again: hits leave
        CompoundButton analytics = config.findViewById(R.id.config_analytics_switch);
        assertTrue(analytics.isChecked());
        // Turning the switch off stores false at once.
        analytics.performClick();
        assertFalse(prefs.getBoolean(K + "userwantsanalytics", true));
        ShadowLog.clear();
        // Building another screen logs nothing under the Tracker tag while analytics is off.
        Robolectric.buildActivity(HelpActivity.class).setup();
        assertTrue(ShadowLog.getLogsForTag("Tracker").isEmpty());
        analytics.performClick();
        assertTrue(prefs.getBoolean(K + "userwantsanalytics", false));
        // Turning it back on logs an event hit at once, as the first Tracker line.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("&ec=Google Analytics"));

        // the credits are shown, hidden and shown again
        TextView credits = config.findViewById(R.id.config_credits);
        WebView page = config.findViewById(R.id.config_creditstxt);
        // At creation the credits page loads from the English assets.
        assertEquals("file:///android_asset/credits/en/index.html", page.getUrl());
        assertNull(shadowOf(page).getLastLoadData());
        credits.performClick();
        // The first click blanks the page by loading empty HTML.
        assertEquals("<html><body></body></html>", shadowOf(page).getLastLoadData().data);
        // With the blank page as the current history entry, the second click loads the credits URL
        // again.
        shadowOf(page).pushEntryToHistory("about:blank"); // the blank page is what shows now
        credits.performClick();
        assertEquals("file:///android_asset/credits/en/index.html", page.getUrl());
    }

    /**
     * Reads a private field of the application by reflection.
     */
    private Object field(String name) throws Exception {
        Field f = LockBlockApplication.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(app);
    }

    /** Drags the bar's thumb from where it stands to the value, as a finger would. */
    private static void drag(SeekBar bar, int value) {
        // All three touches go down the bar's vertical middle with one timestamp, and the down
        // touch lands on the thumb's current x.
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x(bar, bar.getProgress()), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x(bar, value), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x(bar, value), y, 0));
    }

    private static float x(SeekBar bar, int value) {
        float start = bar.getPaddingLeft();
        // Left padding plus value/max of the track between the paddings. For example, left padding
        // 10, width 220, right padding 10, max 10 and value 7 give 10 + 200 * 7 / 10 = 150.
        return start + (bar.getWidth() - start - bar.getPaddingRight()) * value / bar.getMax();
    }

    @Test
    public void configurationDeletesTheDownloadedMusic() throws Exception {
        // A level song and the menu song, both in the files directory.
        File song = new File(app.getFilesDir(), "music_0.ogg");
        assertTrue(song.createNewFile());
        File menuSong = new File(app.getFilesDir(), "music_level.ogg");
        assertTrue(menuSong.createNewFile());
        prefs.edit().putBoolean(K + "musicdownloaded", true).commit();
        ConfigActivity config = open(menu(), R.id.menu_config, ConfigActivity.class);
        config.findViewById(R.id.config_deletemusic_button).performClick();
        AlertDialog confirm = latestDialog();
        // The warning is expected with the argument 1, although both files are then deleted.
        assertEquals(app.getString(R.string.config_deletemusic_warning, 1), message(confirm));
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        assertFalse(song.exists());
        assertFalse(menuSong.exists());
        assertFalse(prefs.getBoolean(K + "musicdownloaded", true));
        // Both the downloaded flag and the wish to download are cleared.
        assertFalse(prefs.getBoolean(K + "userwantsmusicdownloaded", true));

        // with nothing downloaded, only an information
        config.findViewById(R.id.config_deletemusic_button).performClick();
        // A second tap finds nothing to delete and shows a new dialog with the no-songs text
        // instead of a confirmation.
        assertNotSame(confirm, latestDialog());
        assertEquals(app.getString(R.string.config_deletemusic_nosongs), message(latestDialog()));
    }

    @Test
    public void languagesAreSavedAndAppliedAtOnceAndAtTheNextStart() {
        // a language saved by an earlier run is applied at start-up
        prefs.edit().putString(K + "locale", "es").commit();
        // Running onCreate again on the same application applies the saved locale to its
        // resources.
        app.onCreate();
        assertEquals("es", app.getString(R.string.language_prefix));

        LanguagesActivity languages = open(menu(), R.id.menu_languages, LanguagesActivity.class);
        TextView title = languages.findViewById(R.id.languages_title);
        RadioButton system = languages.findViewById(R.id.languages_system);
        // The screen opens with the saved choice checked and its title in Spanish.
        assertTrue(((RadioButton) languages.findViewById(R.id.languages_spanish)).isChecked());
        assertEquals("Idioma", title.getText().toString());

        // the device's language: the saved choice is removed and the texts return to it
        system.performClick();
        // The system choice removes the key instead of storing a value.
        assertFalse(prefs.contains(K + "locale"));
        assertEquals("Language", title.getText().toString());
        assertEquals("Language of the device", system.getText().toString());

        // Each choice is stored and changes the screen's texts without a restart.
        languages.findViewById(R.id.languages_spanish).performClick();
        assertEquals("es", prefs.getString(K + "locale", null));
        assertEquals("Idioma", title.getText().toString());
        assertEquals("Idioma del dispositivo", system.getText().toString());

        languages.findViewById(R.id.languages_english).performClick();
        assertEquals("en", prefs.getString(K + "locale", null));
        assertEquals("Language", title.getText().toString());
    }

    @Test
    public void helpShowsThePageOfTheCurrentLanguage() {
        HelpActivity help = open(menu(), R.id.menu_help, HelpActivity.class);
        WebView page = help.findViewById(R.id.help_helpcontent);
        // Help loads the help/<language>/index.html asset of the current language.
        assertEquals("file:///android_asset/help/en/index.html", shadowOf(page).getLastLoadedUrl());

        // Every open finishes the screen behind it, so the route to the languages and back to help
        // goes through the menu each time.
        LanguagesActivity languages = open(open(help, R.id.generalmenu_menubutton, MenuActivity.class),
                R.id.menu_languages, LanguagesActivity.class);
        languages.findViewById(R.id.languages_spanish).performClick();
        help = open(open(languages, R.id.generalmenu_menubutton, MenuActivity.class), R.id.menu_help, HelpActivity.class);
        page = help.findViewById(R.id.help_helpcontent);
        assertEquals("file:///android_asset/help/es/index.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void exitClosesTheMenu() {
        MenuActivity menu = menu();
        menu.findViewById(R.id.menu_exit).performClick();
        // Exit finishes the menu after the same second and starts no activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.isFinishing());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void rateMeIsAskedAtTheSeventhPlayAndStaysAsAButton() {
        // Six runs are stored before this menu and its play.
        prefs.edit().putInt(K + "appexecutions", 6).commit();
        MenuActivity menu = menu();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        menu.findViewById(R.id.menu_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LevelActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // After one menu and one play the stored count is 7, and the next menu asks.
        assertEquals(7, prefs.getInt(K + "appexecutions", 0));

        // back at the menu after the seventh play
        menu = menu();
        // The rate dialog appears as soon as the menu is built.
        AlertDialog rate = latestDialog();
        assertEquals(app.getString(R.string.menu_rateme), message(rate));
        click(rate, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the store page of the app's package with ACTION_VIEW.
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=soldador.com.lockblock", store.getDataString());

        // from then on the menu shows the rate-me button, which opens the store too
        menu = menu();
        // The button opens the same store page as the dialog.
        menu.findViewById(R.id.menu_rateme).performClick();
        assertEquals("market://details?id=soldador.com.lockblock", shadowOf(menu).getNextStartedActivity().getDataString());
    }
}
