/*
 * Exercises the menu's sharing buttons, the present that lowers the next phase's needed stars,
 * Play Games sign-in with the achievements and scores kept while signed out, and the ad banners.
 * Before each test the local GameServer and TwitterServer are started, and the static lists of
 * posts, unlocked achievements and scores are cleared, because they outlive a single test.
 * Activities started for a result are taken from the shadow's for-result queue. Their answers are
 * handed back with receiveResult, which reaches the menu's onActivityResult. Background work is
 * waited for by polling with waitFor, which idles the main looper between checks.
 */
package soldador.com.lockblock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Random;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import soldador.com.lockblock.util.ImageUtils;
import stubs.server.GameServer;
import stubs.server.TwitterServer;

/**
 * The menu's social and Play Games jobs, the present, and the ads, with the stand-in servers and
 * libraries; other activities' results are handed back as Android hands them.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    /**
     * Prefix for the game's own preference keys. The Twitter token keys used below are written
     * without it.
     */
    private static final String K = "soldador.com.lockblock.";

    /**
     * The static collections are cleared here so that counts such as one post, or an empty score
     * map, refer to the current test only.
     */
    @Before
    public void servers() throws Exception {
        GameServer.start();
        TwitterServer.start();
        TwitterServer.posts.clear();
        Games.Achievements.unlocked.clear();
        Games.Leaderboards.scores.clear();
    }

    private static SharedPreferences saved() {
        return GamePlay.prefs();
    }

    /** The menu, past its first-run prompts; draw, when given, is its random source. */
    private static MenuActivity menu(Random draw) {
        saved().edit().putBoolean(K + "analyticswarnshowed", true).putBoolean(K + "userwantsmusicdownloaded", false).commit();
        return start(draw);
    }

    /**
     * The menu is built step by step so that random can be replaced after onCreate and before
     * onStart. Any draw the menu makes from onStart on uses the given source.
     */
    private static MenuActivity start(Random draw) {
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).create();
        if (draw != null) {
            menu.get().random = draw;
        }
        return menu.start().postCreate(null).resume().visible().get();
    }

    /** The present's draw: two stars off, and the one-in-four chance taken or not. */
    private static Random draw(boolean taken) {
        return new Random() {
            @Override
            public int nextInt(int bound) {
                // Only nextInt(4) can return anything but 0: it returns 1 when taken, otherwise 0.
                // Every other bound gets 0.
                return bound == 4 && taken ? 1 : 0;
            }
        };
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep, so it gives up after roughly five seconds
        // plus the time spent idling.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs any callback posted by the work that just finished, and the assertion
        // fails the test if the condition never held.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static boolean toast(String text) {
        // Matches only a toast with a custom view whose toast_text view holds the text.
        return ShadowToast.showedCustomToast(text, R.id.toast_text);
    }

    private static boolean toast(int text) {
        return toast(RuntimeEnvironment.getApplication().getString(text));
    }

    /** Whether a menu button shows the given picture, at the size the menu draws its buttons. */
    private static boolean shows(MenuActivity menu, int button, int picture) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) menu.findViewById(button)).getDrawable()).getBitmap();
        // Buttons are square pictures fitted to a height fraction of the screen. A screen 880
        // pixels high gives an 80 by 80 picture, compared pixel by pixel.
        int side = menu.getScreenHeight() / 11;
        return shown.sameAs(ImageUtils.decodeResourceFit(menu.getResources(), picture, side, side));
    }

    private static IntentForResult startedForResult(Activity from) {
        // Consumes the launch, so a second call needs a second start.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    @Test
    public void twitterSignsInThroughTheAuthorizationPageThenPostsTheImageAndMarksTheButton() throws Exception {
        // Nobody is logged in yet, so the Twitter button opens the login screen for a result
        // instead of posting.
        MenuActivity menu = menu(null);
        menu.findViewById(R.id.menu_twitter).performClick();
        IntentForResult login = startedForResult(menu);
        assertEquals(TwitterLoginActivity.class.getName(), login.intent.getComponent().getClassName());

        // The login screen gets a request token and shows the authorization page
        TwitterLoginActivity screen = Robolectric.buildActivity(TwitterLoginActivity.class, login.intent).setup().get();
        WebView web = screen.findViewById(R.id.twitterLoginWebView);
        // The request token is fetched off the main thread. The authorization page URL is only
        // loaded once that fetch returns.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page;
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            // With the \A delimiter, next() returns the whole page as one token.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // The page sends the browser to the callback URL with the verifier: the screen takes it
        Matcher callback = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(callback.find());
        // true means the screen handled the callback URL itself instead of letting the WebView
        // load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback.group(1)));
        waitFor(screen::isFinishing);
        assertTrue(TwitterLoginActivity.isLoggedIn(menu));

        // Back in the menu, the post goes with its image
        shadowOf(menu).receiveResult(login.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor(() -> saved().getBoolean(K + "twittergeneralshared", false));
        assertEquals(1, TwitterServer.posts.size());
        assertEquals(menu.getString(R.string.twittermessage), TwitterServer.posts.get(0).status);
        assertEquals("share_1.png", TwitterServer.posts.get(0).mediaName);
        // The posted image must match the share image byte for byte. The path is relative to the
        // test's working directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/images/share_1.png")),
                TwitterServer.posts.get(0).media);
        assertTrue(shows(menu, R.id.menu_twitter, R.drawable.twitter_share_off));
        assertTrue(toast(R.string.present_registernosubstractstars));
        menu.findViewById(R.id.menu_twitter).performClick();
        assertTrue(toast(R.string.twitter_general_already_shared));
    }

    @Test
    public void anUnreachableTwitterServerOrBackingOutEndsTheLoginOnce() throws Exception {
        // Kept so the finally block can restore the URL that other tests use.
        String requestTokenUrl = System.getProperty("twitter4j.oauth.requestTokenURL");
        int closedPort;
        // Binding to port 0 takes a free port. Closing the socket right away leaves that port with
        // nothing listening, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("twitter4j.oauth.requestTokenURL", "http://127.0.0.1:" + closedPort + "/oauth/request_token");
        try {
            MenuActivity menu = menu(null);
            menu.findViewById(R.id.menu_twitter).performClick();
            IntentForResult login = startedForResult(menu);
            TwitterLoginActivity screen = Robolectric.buildActivity(TwitterLoginActivity.class, login.intent).setup().get();
            waitFor(screen::isFinishing);
            // The failed token request ends the login screen with exactly one toast.
            assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
            shadowOf(menu).receiveResult(login.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            // Neither a failed login nor a cancelled one starts the login screen again or closes
            // the menu.
            assertNull(shadowOf(menu).getNextStartedActivityForResult());
            assertFalse(menu.isFinishing());
            // backing out of the login screen ends it too
            shadowOf(menu).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
            assertNull(shadowOf(menu).getNextStartedActivityForResult());
        } finally {
            System.setProperty("twitter4j.oauth.requestTokenURL", requestTokenUrl);
        }
    }

    @Test
    public void aRejectedTwitterPostClearsTheCredentialsAndShowsTheError() throws Exception {
        // With credentials already stored, the button posts at once without opening the login
        // screen. This post is refused.
        saved().edit().putString("demo_oauth_token", "revoked").putString("demo_oauth_token_secret", "x").commit();
        MenuActivity menu = menu(null);
        menu.findViewById(R.id.menu_twitter).performClick();
        // A refused post clears the stored credentials, so isLoggedIn turns false once the
        // background post has ended.
        waitFor(() -> !TwitterLoginActivity.isLoggedIn(menu));
        assertTrue(toast(R.string.menu_twitter_error));
        assertTrue(TwitterServer.posts.isEmpty());
        assertFalse(saved().getBoolean(K + "twittergeneralshared", false));
    }

    @Test
    public void facebookSharesTitleTextAndLinkAndItsResultMarksTheButtonShowsAnErrorOrNothing() {
        MenuActivity menu = menu(null);
        menu.findViewById(R.id.menu_facebook).performClick();
        IntentForResult share = startedForResult(menu);
        assertEquals(menu.getString(R.string.facebooktitle), share.intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(menu.getString(R.string.facebookmessage) + " " + menu.getString(R.string.facebookurlresource),
                share.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse(menu.getString(R.string.facebookurlimage)), share.intent.getParcelableExtra(Intent.EXTRA_STREAM));

        // A cancelled share shows nothing. RESULT_FIRST_USER shows the error toast and does not
        // mark the share.
        shadowOf(menu).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().isEmpty());
        shadowOf(menu).receiveResult(share.intent, Activity.RESULT_FIRST_USER, null);
        assertTrue(toast(R.string.menu_facebook_error));
        assertFalse(saved().getBoolean(K + "facebookgeneralshared", false));

        // Only RESULT_OK marks the share, switches the button picture to its off version and
        // announces that no stars are taken off. After that, the button only repeats the
        // already-shared toast.
        shadowOf(menu).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertTrue(saved().getBoolean(K + "facebookgeneralshared", false));
        assertTrue(shows(menu, R.id.menu_facebook, R.drawable.facebook_share_off));
        assertTrue(toast(R.string.present_registernosubstractstars));
        menu.findViewById(R.id.menu_facebook).performClick();
        assertTrue(toast(R.string.facebook_general_already_shared));
    }

    @Test
    public void googlePlusShareIsStartedForItsResultAndOkMarksTheButton() {
        MenuActivity menu = menu(null);
        menu.findViewById(R.id.menu_googleplus).performClick();
        IntentForResult share = startedForResult(menu);
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        assertEquals(menu.getString(R.string.googleplusmessage) + " " + menu.getString(R.string.googleplusurlresource),
                share.intent.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(menu).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertTrue(saved().getBoolean(K + "googleplusgeneralshared", false));
        assertTrue(shows(menu, R.id.menu_googleplus, R.drawable.googleplus_share_off));
        // Once marked, the button shows a toast and starts no share.
        menu.findViewById(R.id.menu_googleplus).performClick();
        assertTrue(toast(R.string.googleplus_general_already_shared));
        assertNull(shadowOf(menu).getNextStartedActivityForResult());
    }

    private static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /**
     * The draw is taken, so the menu offers the present as soon as it starts.
     */
    @Test
    public void aPresentSharedLowersTheNextPhasesNeededStarsAndEachNetworkServesOnce() {
        // Phase 1: one level won, one star; phase 2 needs 4
        saved().edit().putBoolean(K + "userfinishedlevel_1_1", true).putInt(K + "userphasestars_1", 1).commit();
        MenuActivity menu = menu(draw(true));
        assertTrue(toast(R.string.menu_showedpresent_now));
        menu.findViewById(R.id.menu_present).performClick();
        Dialog present = ShadowDialog.getLatestDialog();
        assertEquals("Share the game and phase 2 will need 2 stars less.",
                ((TextView) present.findViewById(R.id.present_text1)).getText().toString());
        present.findViewById(R.id.present_facebook).performClick();
        assertFalse(present.isShowing());
        IntentForResult share = startedForResult(menu);
        // A share made from the present uses the resource for the phase, with the phase number as
        // a suffix on its name.
        assertEquals(ImageUtils.getStringResource(menu, "facebooktitle.1"), share.intent.getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(menu).receiveResult(share.intent, Activity.RESULT_OK, null);
        // RESULT_OK stores a 2-star discount for phase 2 and removes the present button's
        // listener.
        assertEquals(2, saved().getInt(K + "phasesubstractstars_2", 0));
        assertTrue(toast("Thank you! Phase 2 now needs 2 stars less."));
        assertFalse(menu.findViewById(R.id.menu_present).hasOnClickListeners());

        // The phase list (on the row of the phase before) and the level screen count with it
        PhaseListActivity phases = Robolectric.buildActivity(PhaseListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 now shows phase 2's 4 stars less 2, which is 2. The level screen counts 2 - 1
        // earned star, which is 1 more.
        assertEquals("2", text(phases, R.id.phasetextviewneededstars1));
        LevelActivity level = Robolectric.buildActivity(LevelActivity.class).setup().get();
        assertEquals("You need 1 more stars to unlock phase 2.", text(level, R.id.activitylevel_pendingstars));

        // The last phase's present: Facebook is used up, Google+ is not
        saved().edit().putInt(K + "usercurrentphase", 2).putBoolean(K + "userunlockphase_2", true)
                .putBoolean(K + "userfinishedlevel_2_1", true).commit();
        MenuActivity later = menu(draw(true));
        later.findViewById(R.id.menu_present).performClick();
        present = ShadowDialog.getLatestDialog();
        // The Facebook share was already used by the first present, so the present refuses it with
        // the already-shared toast and starts nothing.
        present.findViewById(R.id.present_facebook).performClick();
        assertTrue(toast(R.string.facebook_general_already_shared));
        assertNull(shadowOf(later).getNextStartedActivityForResult());
        present.findViewById(R.id.present_googleplus).performClick();
        share = startedForResult(later);
        assertTrue(share.intent.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                ImageUtils.getStringResource(later, "googleplusmessage.2")));
        // Google+ was never used, so its share from the present is taken and marks
        // googleplusphasesshared.
        shadowOf(later).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertEquals(2, saved().getInt(K + "phasesubstractstars_3", 0));
        assertTrue(saved().getBoolean(K + "googleplusphasesshared", false));
        assertTrue(toast("Thank you! The end of the game now needs 2 stars less."));
    }

    /** Whether the menu offers the present with phase 1 half won (one star; phase 2 needs 4) and one thing changed. */
    private static boolean presentOffered(String key, Object value, boolean drawTaken) {
        // Each call starts from an empty store. Only the listed keys and the single changed key
        // are set.
        SharedPreferences.Editor state = saved().edit().clear().putBoolean(K + "analyticswarnshowed", true)
                .putBoolean(K + "userwantsmusicdownloaded", false)
                .putBoolean(K + "userfinishedlevel_1_1", true).putInt(K + "userphasestars_1", 1);
        // A Boolean value is written with putBoolean. Any other non-null value must be an Integer,
        // or the cast fails. A null value changes nothing.
        if (value instanceof Boolean) {
            state.putBoolean(K + key, (Boolean) value);
        } else if (value != null) {
            state.putInt(K + key, (Integer) value);
        }
        state.commit();
        // Toasts from earlier calls are dropped, so the check sees only this menu's toast.
        ShadowToast.reset();
        MenuActivity menu = start(draw(drawTaken));
        // The present button has a listener exactly when the present toast was shown.
        assertEquals(toast(R.string.menu_showedpresent_now), menu.findViewById(R.id.menu_present).hasOnClickListeners());
        return toast(R.string.menu_showedpresent_now);
    }

    @Test
    public void thePresentNeedsTheNoticeSeenAPhaseLevelWonTheNextPhaseLockedAndUndiscountedStarsShortAndTheDraw() {
        // Each case changes a single condition from the base state, in which the present is
        // offered only when the draw is taken. The notice key unset, 1-1 unfinished, phase 2
        // already unlocked, or a discount already granted each remove the offer.
        assertTrue(presentOffered(null, null, true));
        assertFalse(presentOffered(null, null, false));
        assertFalse(presentOffered("analyticswarnshowed", false, true));
        assertFalse(presentOffered("userfinishedlevel_1_1", false, true));
        assertFalse(presentOffered("userunlockphase_2", true, true));
        assertFalse(presentOffered("phasesubstractstars_2", 1, true));
        // 2 stars and the 2 of the present would reach the 4 needed
        assertFalse(presentOffered("userphasestars_1", 2, true));
    }

    private static boolean tracked(String category) {
        for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("Tracker")) {
            // &ec= is the event category parameter of an analytics hit, so a view is counted when
            // a Tracker log line carries that category.
            if (hit.msg.contains("&ec=" + category)) {
                return true;
            }
        }
        return false;
    }

    private static void assertSignedInLook(MenuActivity menu, boolean in) {
        // The sign-in, achievements and leaderboards buttons change their pictures together.
        assertTrue(shows(menu, R.id.menu_signin, in ? R.drawable.menu_sign_button_on : R.drawable.menu_sign_button_off));
        assertTrue(shows(menu, R.id.menu_achievements,
                in ? R.drawable.menu_achievements_button_on : R.drawable.menu_achievements_button_off));
        assertTrue(shows(menu, R.id.menu_leaderboards,
                in ? R.drawable.menu_leaderboards_button_on : R.drawable.menu_leaderboards_button_off));
    }

    @Test
    public void playGamesSignsInWhenAskedOpensItsScreensAndSigningOutInALaterMenuLasts() {
        LockBlockApplication app = (LockBlockApplication) RuntimeEnvironment.getApplication();
        MenuActivity menu = menu(null);
        assertSignedInLook(menu, false);
        // While signed out, the achievements button starts nothing.
        menu.findViewById(R.id.menu_achievements).performClick();
        assertNull(shadowOf(menu).getNextStartedActivityForResult());

        menu.findViewById(R.id.menu_signin).performClick();
        assertTrue(toast(R.string.menu_signok));
        assertSignedInLook(menu, true);
        assertTrue(app.getGameHelper().getApiClient().isConnected());

        // The screens are started for their results, which the menu counts as views
        menu.findViewById(R.id.menu_achievements).performClick();
        IntentForResult achievements = startedForResult(menu);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.intent.getAction());
        // Even a cancelled result from the Play Games screen is counted as a view.
        shadowOf(menu).receiveResult(achievements.intent, Activity.RESULT_CANCELED, null);
        assertTrue(tracked("VIEW_ACHIEVEMENTS"));
        menu.findViewById(R.id.menu_leaderboards).performClick();
        IntentForResult leaderboards = startedForResult(menu);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", leaderboards.intent.getAction());
        shadowOf(menu).receiveResult(leaderboards.intent, Activity.RESULT_CANCELED, null);
        assertTrue(tracked("VIEW_LEADERBOARDS"));

        // Back from another screen, a new menu: still signed in; signing out there lasts
        menu.finish();
        MenuActivity later = menu(null);
        assertSignedInLook(later, true);
        later.findViewById(R.id.menu_signin).performClick();
        assertSignedInLook(later, false);
        assertFalse(app.getGameHelper().getApiClient().isConnected());
        // A third menu stays signed out, so signing out is not undone by a later start.
        assertSignedInLook(menu(null), false);
    }

    @Test
    public void winsSignedOutAreKeptUntilSignInAndEachAchievementIsSentOnce() {
        LockBlockApplication app = (LockBlockApplication) RuntimeEnvironment.getApplication();
        // Level 1-1 won before, with 1000 points: winning 1-2 completes phase 1
        saved().edit().putBoolean(K + "userfinishedlevel_1_1", true).putInt(K + "userphasepoints_1", 1000).commit();
        GamePlay.winLevelOneTwo();
        assertEquals(Collections.singleton("achievementphase1"), app.getPendingAchievements());
        String pending = K + "pendingleaderboards_leaderboardphase1";
        long points = saved().getLong(pending, -1);
        // The pending score is the phase total after the win, which is 1000 plus the win's points.
        assertTrue(points > 1000);
        // A lower phase total won later leaves the pending score; a higher one replaces it
        saved().edit().putInt(K + "userphasepoints_1", 0).commit();
        // A win with a phase total of 0 gives a lower total than the pending one, so the pending
        // score stays.
        GamePlay.winLevelOneTwo();
        assertEquals(points, saved().getLong(pending, -1));
        saved().edit().putInt(K + "userphasepoints_1", 2000).commit();
        GamePlay.winLevelOneTwo();
        // A total of 2000 gives the same win's points plus 2000, which is 1000 more than the first
        // pending score, so it replaces it.
        points += 1000;
        assertEquals(points, saved().getLong(pending, -1));
        assertTrue(Games.Achievements.unlocked.isEmpty());
        assertTrue(Games.Leaderboards.scores.isEmpty());

        // Signing in sends the kept achievement and score and empties both pending sets.
        menu(null).findViewById(R.id.menu_signin).performClick();
        assertEquals(Collections.singleton("achievementphase1"), Games.Achievements.unlocked);
        assertEquals(Long.valueOf(points), Games.Leaderboards.scores.get("leaderboardphase1"));
        assertTrue(app.getPendingAchievements().isEmpty());
        assertTrue(app.getPendingLeaderboards().isEmpty());

        // Signed in, a win sends its score at once; the phase achievement is not sent again
        Games.Achievements.unlocked.clear();
        Games.Leaderboards.scores.clear();
        // While signed in, the score goes out at once. The phase achievement, already sent, is not
        // sent again.
        GamePlay.winLevelOneTwo();
        assertTrue(Games.Leaderboards.scores.containsKey("leaderboardphase1"));
        assertTrue(Games.Achievements.unlocked.isEmpty());
        assertTrue(app.getPendingAchievements().isEmpty());
        assertTrue(app.getPendingLeaderboards().isEmpty());
    }

    @Test
    public void theGooglePlayScreenSignsInShowsTheAchievementsAndSignsOut() {
        LockBlockApplication app = (LockBlockApplication) RuntimeEnvironment.getApplication();
        GooglePlayActivity screen = Robolectric.buildActivity(GooglePlayActivity.class).setup().get();
        screen.findViewById(R.id.sign_in_button).performClick();
        // Signing in hides the sign-in button and shows the sign-out button; signing out swaps
        // them back.
        assertEquals(View.GONE, screen.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sign_out_button).getVisibility());
        assertTrue(app.getGameHelper().getApiClient().isConnected());

        screen.findViewById(R.id.show_achievements).performClick();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", startedForResult(screen).intent.getAction());

        screen.findViewById(R.id.sign_out_button).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.sign_out_button).getVisibility());
        assertFalse(app.getGameHelper().getApiClient().isConnected());
    }

    @Test
    public void bannersLoadOnTheLevelAndGameScreens() {
        LevelActivity level = Robolectric.buildActivity(LevelActivity.class).setup().get();
        // request is a field of the ad view read by reflection. A non-null value means a banner
        // was loaded with a request.
        assertNotNull(ReflectionHelpers.getField(level.findViewById(R.id.LeveladView), "request"));
        // Opens the game screen on level 1-2. The game is closed at the end of the test.
        GamePlay game = GamePlay.level(1, 2);
        assertNotNull(ReflectionHelpers.getField(game.activity.findViewById(R.id.GameadView), "request"));
        game.close();
    }
}
