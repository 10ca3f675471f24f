/*
 * Unlike the SDK's version, onActivityResult here returns nothing instead of whether a callback
 * handled the result, and it ignores the data Intent.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.Sharer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's CallbackManager: hands an activity result to the callback
 * registered for its request code (RESULT_OK: success, RESULT_CANCELED: cancel, else error).
 */
public class CallbackManager {

    private final Map<Integer, FacebookCallback<Sharer.Result>> callbacks = new HashMap<>();

    private CallbackManager() {
    }

    public void registerCallback(int requestCode, FacebookCallback<Sharer.Result> callback) {
        callbacks.put(requestCode, callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<Sharer.Result> callback = callbacks.get(requestCode);
        if (callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(new Sharer.Result());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Share ended with result code " + resultCode));
        }
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
