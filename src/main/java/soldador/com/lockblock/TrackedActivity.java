/*
 * Activity base that reports a screen view to the app's analytics each time it starts.
 */
package soldador.com.lockblock;

import com.google.android.gms.analytics.HitBuilders;

public class TrackedActivity extends BaseActivity {

    @Override public void onStart() {
        super.onStart();

        AnalyticsHelper analytics = ((LockBlockApplication) getApplication()).getAnalytics();

        String className = this.getClass().getName();
        // Sends only the simple class name, e.g. a.b.MenuActivity becomes MenuActivity.
        analytics.sendScreen(className.substring(className.lastIndexOf(".") + 1));

        analytics.send(new HitBuilders.ScreenViewBuilder()
                        .build()
        );
    }

    @Override public void onStop() {
        super.onStop();
    }

}
