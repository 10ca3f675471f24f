/*
 * Wraps one GoogleApiClient for the games API and turns its connection callbacks into the two
 * listener calls. setup must run before signing in or out, since the client and listener are null
 * until then. connect and disconnect act on the same client, so signing in again after signOut
 * reuses it.
 */
package soldador.com.lockblock.basegame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Sign-in to Google Play games for one activity. Nothing connects until the player asks for it
 * with beginUserInitiatedSignIn; the listener set in setup hears the outcome, and signOut
 * disconnects.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * The runtime class name, so a subclass logs under its own name.
     */
    private final String logTag = this.getClass().getName();

    /**
     * Told the outcome of each sign-in the player asks for.
     */
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final Activity activity;
    /**
     * False until enableDebugLog(true); every log line checks it.
     */
    private boolean debugLog;
    private GameHelperListener listener;
    private GoogleApiClient apiClient;

    /**
     * Only the games client (1) is built, whatever clientsToUse asks for.
     */
    public GameHelper(Activity activity, int clientsToUse) {
        this.activity = activity;
    }

    public void enableDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    /**
     * Builds the games client, not yet connected.
     */
    public void setup(GameHelperListener listener) {
        this.listener = listener;
        // This helper is registered both for connection callbacks and for connection failure.
        apiClient = new GoogleApiClient.Builder(activity, this, this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public void beginUserInitiatedSignIn() {
        if (debugLog) Log.d(logTag, "Inicio de sesión pedido por el usuario");
        // connect returns at once; the outcome arrives later through onConnected or
        // onConnectionFailed.
        apiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (debugLog) Log.d(logTag, "Sesión iniciada");
        listener.onSignInSucceeded();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (debugLog) Log.d(logTag, "Error al iniciar sesión: " + result);
        // The failure is passed on as it is; no resolution held in result is started here.
        listener.onSignInFailed();
    }

    public void signOut() {
        if (debugLog) Log.d(logTag, "Cerrando sesión");
        // Neither listener method is called on sign-out.
        apiClient.disconnect();
    }

    /**
     * A sign-in here never waits on another activity's result, so no request code is ours.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        if (debugLog) Log.d(logTag, "onActivityResult " + requestCode + ", " + responseCode);
    }
}
