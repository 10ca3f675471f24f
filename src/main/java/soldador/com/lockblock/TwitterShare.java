/*
 * Posts a status with an image through twitter4j. Without a stored login it calls back false at
 * once on the caller's thread. Otherwise it builds an OAuth configuration from app string
 * resources and the stored user token and secret. Then, on a new thread, it downloads the image
 * from imageUrl, attaches it as media and sends the update. That thread's result is posted to the
 * callback on the activity's UI thread.
 */
package soldador.com.lockblock;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Implements the Twitter API.
 */

public class TwitterShare {

    private static final String TAG = TwitterShare.class.getName();

    public static void shareStatus(final Context context, final Activity activity, final String imageUrl,
                                   final String text, final ShareCallback callback) {

        if (!TwitterLoginActivity.isLoggedIn(context)) {
            callback.onResult(false);
            return;
        }

        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setOAuthConsumerKey(context.getResources().getString(R.string.twitter_consumer_key));
        cb.setOAuthConsumerSecret(context.getResources().getString(R.string.twitter_consumer_secret));
        cb.setOAuthAccessToken(TwitterLoginActivity.getTwitterToken(context));
        cb.setOAuthAccessTokenSecret(TwitterLoginActivity.getTokenSecret(context));
        Configuration configuration = cb.build();

        final Twitter twitter = new TwitterFactory(configuration).getInstance();

        //Twitter Stuff
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Any exception from the URL, the download or the update is logged and turns the
                // result to false.
                boolean success = true;

                try {

                    URL url = new URL(imageUrl);
                    // The media name is the text after the last slash, so a URL ending in
                    // /pics/score.png gives score.png.
                    String imageFileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                    URLConnection connection = url.openConnection();
                    BufferedInputStream binput = new BufferedInputStream(connection.getInputStream());

                    StatusUpdate statusUpdate = new StatusUpdate(text);
                    // The stream is read while the update uploads, so it must stay open until
                    // updateStatus returns.
                    statusUpdate.setMedia(imageFileName, binput);
                    try {
                        twitter.updateStatus(statusUpdate);
                    } finally {
                        // Closing the image stream also releases its connection.
                        binput.close();
                    }

                } catch (Exception e) {
                    Log.w(TAG, "Fallo en la actualizacion de estado de Twitter " + e, e);
                    success = false;
                }

                // Copied into a final local so the UI-thread runnable can capture it.
                final boolean result = success;

                // Notificar al UI-Thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }).start();

    }

    public static abstract class ShareCallback {
        public abstract void onResult(Boolean success);
    }

}
