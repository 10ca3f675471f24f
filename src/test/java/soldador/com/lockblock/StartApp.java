/*
 * Walks the app's activities from its launcher, one started intent at a time for at most five
 * steps, and renders each activity that has not finished into target/screens. start owns the
 * intent chain, and screenshot renders one window at the pixel size that matches the configured
 * screen.
 */
package soldador.com.lockblock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (see the README): starts the game as Android starts it, from the manifest's launcher
 * activity, follows the activities it starts and writes a PNG of each screen it reaches to target/screens/.
 * Not run by the plain test command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        stubs.server.GameServer.start();
        stubs.server.TwitterServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // setClassName makes the first matching launcher activity explicit while keeping its
        // action, category and package; when nothing matches, get(0) throws
        // IndexOutOfBoundsException.
        Intent next = launcher.setClassName(launcher.getPackage(), found.get(0).activityInfo.name);
        File screens = new File("target/screens");
        screens.mkdirs();
        // The chain ends when an activity starts nothing or after five activities; for example, a
        // splash that forwards to a menu takes steps 0 and 1.
        for (int step = 0; next != null && step < 5; step++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // Runs the work already posted to the main thread before the activity is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (!activity.isFinishing()) {
                // Every "Activity" is removed and the rest is lowercased, so MenuActivity gives
                // menu.png.
                File png = new File(screens, type.getSimpleName().replace("Activity", "").toLowerCase() + ".png");
                screenshot(activity, png);
                System.out.println(png.getAbsolutePath());
            }
            // Consumes the next started intent. It is null when none was started, which ends the
            // loop.
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    /** Measures and lays out the window at a phone's size, draws it and saves it as a PNG. */
    static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // 720 by 1280 pixels is the configured 360dp by 640dp at xhdpi's scale of 2.
        int width = 720, height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Layout must follow measure and come before draw, or the views have no size or position
        // to draw at.
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
