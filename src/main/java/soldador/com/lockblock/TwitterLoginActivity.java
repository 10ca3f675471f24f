/*
 * Signs the user in to Twitter through OAuth with twitter4j, showing the sign-in page in a
 * WebView. onCreate reads the consumer key and secret, shows a wait dialog, installs a
 * WebViewClient and calls requestAuthorization. That method fetches a request token on a worker
 * thread and then loads the sign-in URL. When the WebView reaches the callback URL,
 * handleOAuthCallback trades the verifier for an access token on another thread, stores it in the
 * "LOCKBLOCK" preferences and finishes with result 1111 on success or 2222 on failure. The static
 * helpers let other code check, read or clear the stored token.
 */
package soldador.com.lockblock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Allows user to authenticate user to Twitter.
 */
public class TwitterLoginActivity extends TrackedActivity {

    /**
     * Static and shared between threads: requestAuthorization sets it and the callback thread
     * reads it.
     */
    private static Twitter twitter;      // Twitter4j
    /**
     * Stays unset until the worker in requestAuthorization succeeds, and handleOAuthCallback
     * depends on it.
     */
    private static RequestToken requestToken;      // Twitter4j
    private static String consumerKey, consumerSecret; // Twitter4j

    private WebView webView;    // Will display the authorization page
    private AlertDialog loginDialog;
    private final String logTag = this.getClass().getName();

    /**
     * *** System methods *****
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_login);

        consumerKey = getResources().getString(R.string.twitter_consumer_key);
        consumerSecret = getResources().getString(R.string.twitter_consumer_secret);

        if ( consumerKey == null || consumerSecret == null ) {
            Log.e(logTag, "ERROR: Consumer Key and Consumer Secret required!");
            setResult(2222);
            finish();
        }

        loginDialog = new AlertDialog.Builder(TwitterLoginActivity.this).create();
        // Neither Back nor an outside touch closes it, so only the page callbacks, the error path
        // and onDestroy do.
        loginDialog.setCancelable(false);
        loginDialog.setTitle(R.string.please_wait_title);
        View view = getLayoutInflater().inflate(R.layout.view_loading, null);
        TextView message = view.findViewById(R.id.messageTextViewFromLoading);
        message.setText(getString(R.string.authenticating_your_app_message));
        loginDialog.setView(view);
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.show();

        // Layout Views
        webView = findViewById(R.id.twitterLoginWebView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                boolean status = false;
                // Any URL containing the callback string is taken here; returning true stops the
                // WebView from loading that custom-scheme URL itself.
                if ( urlNewString.contains("x-demo-twitter://demotwitterlogin") ) {
                    Uri uri = Uri.parse(urlNewString);
                    handleOAuthCallback(uri);
                    status = true;
                }
                return status;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if ( loginDialog != null ) {
                    // Together with the show in onPageStarted, this displays the dialog only while
                    // a page is loading.
                    loginDialog.cancel();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if ( loginDialog != null ) {
                    loginDialog.show();
                }
            }
        });

        Log.d(logTag, "Authorize....");
        requestAuthorization();
    }

    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	if ( loginDialog !=null ){
    		try{
    			// Any exception from dismiss is ignored so destruction carries on.
    			loginDialog.dismiss();
    		} catch( Exception e ){
    			// Ignored
    		}
    	}
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    
    
    /**
     * *** Private methods *****
     */

    /**
     * Before calling this, ensure that requestToken is initialized.
     */
    private void handleOAuthCallback(Uri uri) {
        // The token exchange is a network call, which Android does not allow on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // OAuth callback uri has a parameter called "oauth_verifier", this is what
                // we need to get an access token.
                String oauthVerifier = uri.getQueryParameter("oauth_verifier");
                try {
                    SharedPreferences sharedPreferences = getSharedPreferences("LOCKBLOCK", MODE_PRIVATE);
                    // Uses the static twitter and requestToken set by requestAuthorization.
                    AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, oauthVerifier);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("demo_oauth_token", accessToken.getToken());
                    editor.putString("demo_oauth_token_secret", accessToken.getTokenSecret());
                    // commit writes synchronously, which is acceptable on this worker thread.
                    editor.commit();
                    Log.d(logTag, "TWITTER LOGIN SUCCESS");

                    setResult(1111);
                } catch ( Exception e ) {
                    Log.e(logTag, "ERROR: Twitter callback failed " + e, e);
                    setResult(2222);
                }
                // Runs after both the success and the failure branch.
                finish();
            }
        }).start();
    }

    /**
     * *** Public methods *****
     */
    public static boolean isLoggedIn(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("LOCKBLOCK", MODE_PRIVATE);
        String twitterAccessToken = sharedPreferences.getString(
                "demo_oauth_token", null);
        // Counts as logged in whenever a token string is stored. clearCredentials puts null, which
        // SharedPreferences treats as removal, so this then returns false.
        return twitterAccessToken != null;
    }

    public static void clearCredentials(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("LOCKBLOCK", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("demo_oauth_token", null);
        editor.putString("demo_oauth_token_secret", null);
        editor.commit();
    }

    public static String getTwitterToken(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("LOCKBLOCK", MODE_PRIVATE);
        return sharedPreferences.getString("demo_oauth_token", null);
    }

    public static String getTokenSecret(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("LOCKBLOCK", MODE_PRIVATE);
        return sharedPreferences.getString("demo_oauth_token_secret", null);
    }

    private void requestAuthorization() {
        ConfigurationBuilder confBuilder = new ConfigurationBuilder();
        confBuilder.setOAuthConsumerKey(consumerKey);
        confBuilder.setOAuthConsumerSecret(consumerSecret);
        Configuration conf = confBuilder.build();

        // Each call replaces the shared static instance.
        twitter = new TwitterFactory(conf).getInstance();

        // Run in new thread for network operation
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Obtain a request token for the OAuth flow
                    requestToken = twitter.getOAuthRequestToken("x-demo-twitter://demotwitterlogin");
                } catch ( Exception e ) {
                    Log.e(logTag, "Error al recuperar el requestToken de Twitter: " + e, e);
                    final String message = e.toString();
                    // Dialog, toast and finish touch the UI, so they are posted to the main
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hide progress dialog
                            loginDialog.cancel();
                            showToast(message.toString());
                            setResult(2222);
                            finish();
                        }
                    });
                    // Returning here keeps the success path below from running without a request
                    // token.
                    return;
                }
                // Then load authentication url in the web view
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Loading this page fires onPageStarted and onPageFinished, which show and
                        // then hide the dialog.
                        webView.loadUrl(requestToken.getAuthenticationURL());
                    }
                });
            }
        }).start();
    }
}
