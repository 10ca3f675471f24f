/*
 * Checks in one test what the application's start-up leaves behind, namely the phases that were
 * read and the sounds that were loaded. It then follows the launcher path: the launcher activity
 * finishes at once and starts MenuActivity. The menu's title and seven rows must be visible, and
 * each row's icon must differ from its background.
 */
package soldador.com.lockblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsTheMenuAfterTheApplicationStartUp() throws Exception {
        // Robolectric has already created this application and run its onCreate before the test
        // starts.
        LockBlockApplication app = (LockBlockApplication) RuntimeEnvironment.getApplication();
        // phases.properties was read
        assertEquals(2, app.getPhaseCount());
        assertEquals(4, app.getLastPhaseStars());
        // the sounds were loaded: once the pool reports one, the effects play
        Field field = LockBlockApplication.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(app);
        // The shadow reports a successful load of the sample loaded from R.raw.alarm to the pool's
        // load listener.
        shadowOf(pool).notifyResourceLoaded(R.raw.alarm, true);
        app.playSound("alarm");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.alarm));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        Activity splash = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        // The launcher activity finishes itself during setup.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_title).getVisibility());
        for (int id : new int[]{R.id.menu_levels, R.id.menu_play, R.id.menu_challenge,
                R.id.menu_config, R.id.menu_languages, R.id.menu_help, R.id.menu_exit}) {
            assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
            // the row's icon stands out from the row's background
            Bitmap row = ((BitmapDrawable) ((ImageView) menu.findViewById(id)).getDrawable()).getBitmap();
            // Pixel (1, 1) stands for the background, and the icon point lies at x = width/11 +
            // height/4, y = height/2. For example, a 660 by 120 row gives (90, 60).
            assertNotEquals(row.getPixel(1, 1), row.getPixel(row.getWidth() / 11 + row.getHeight() / 4, row.getHeight() / 2));
        }
    }
}
