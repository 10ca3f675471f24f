package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleApiClient: no service is reached. connect() signs in at
 * once and tells the callbacks, disconnect() signs out; isConnected() tells which. It never fails
 * to connect.
 */
public class GoogleApiClient {

    /**
     * The library's interface also declares onConnectionSuspended.
     */
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    /** Never called here, as this stand-in never fails to connect. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final ConnectionCallbacks callbacks;
        private final List<Object> apisAndScopes = new ArrayList<>();

        public Builder(Context context, ConnectionCallbacks callbacks,
                       OnConnectionFailedListener failedListener) {
            this.callbacks = callbacks;
        }

        public Builder addApi(Api api) {
            apisAndScopes.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            apisAndScopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(callbacks, apisAndScopes);
        }
    }

    private final ConnectionCallbacks callbacks;
    private final List<Object> apisAndScopes;
    private boolean connected;

    private GoogleApiClient(ConnectionCallbacks callbacks, List<Object> apisAndScopes) {
        this.callbacks = callbacks;
        this.apisAndScopes = apisAndScopes;
    }

    public void connect() {
        connected = true;
        Log.d("GoogleApiClient", "connected to " + apisAndScopes);
        // Called inside connect(), before it returns, with a null hint; the library connects in
        // the background and calls back later.
        callbacks.onConnected(null);
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
