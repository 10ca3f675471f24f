/*
 * Creates and sets up its GameHelper in onCreate, with the activity itself as listener, and passes
 * sign-in, sign-out and the API client through to it.
 */
package soldador.com.lockblock.basegame;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * An activity with its own GameHelper; subclasses hear the sign-in outcome through the
 * GameHelperListener methods.
 */
public abstract class BaseGameActivity extends AppCompatActivity
        implements GameHelper.GameHelperListener {

    protected GameHelper gameHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setup must follow construction: until it runs the helper has no client, and getApiClient
        // returns null.
        gameHelper = new GameHelper(this, 1);
        gameHelper.setup(this);
    }

    protected GoogleApiClient getApiClient() {
        return gameHelper.getApiClient();
    }

    protected void signIn() {
        gameHelper.beginUserInitiatedSignIn();
    }

    protected void signOut() {
        gameHelper.signOut();
    }
}
