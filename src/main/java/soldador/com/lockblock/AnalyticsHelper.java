package soldador.com.lockblock;

import com.google.android.gms.analytics.Tracker;

import java.util.Map;

/**
 * Marshalls calls to google analytics using the
 * tracker that's passed into the constructor.
 */
public class AnalyticsHelper {

    private Tracker tracker;
    private boolean enabled;

    /**
     * The enabled flag gates every send; the tracker is used as given.
     */
    public AnalyticsHelper(Tracker tracker, boolean isOn) {
        this.tracker = tracker;
        this.enabled = isOn;
    }

    /**
     * Send hits to google analytics
     *
     * @param hits
     */
    public void send(Map<String, String> hits) {
        // While disabled, hits are dropped, not queued, so re-enabling never resends them.
        if (this.enabled) {
            this.tracker.send(hits);
        }
    }

    /**
     * Mark a particular screen as being active i.e. opened to user.
     *
     * @param screenName
     */
    public void sendScreen(String screenName) {
        if (this.enabled) {
            this.tracker.setScreenName(screenName);
        }
    }

    /**
     * Turn on/off analytics calls.
     *
     * @param isOn
     */
    public void setEnabled(boolean isOn) {
        this.enabled = isOn;
    }

}
