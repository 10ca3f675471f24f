package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog: no Facebook service is reached. show() starts a
 * text share Intent, the image's URL as its stream, for a result, with the share request code the
 * real dialog uses.
 */
public class ShareDialog {

    /** The Facebook SDK's request code for sharing (its request code offset 0xface, plus 1). */
    private static final int REQUEST_CODE = 0xface + 1;

    /**
     * The SDK's Mode also has AUTOMATIC, NATIVE and WEB.
     */
    public enum Mode {
        FEED
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback);
    }

    /**
     * The mode is ignored here; the SDK shows its web feed dialog for FEED.
     */
    public void show(ShareLinkContent content, Mode mode) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle())
                .putExtra(Intent.EXTRA_TEXT, content.getContentDescription() + " " + content.getContentUrl())
                .putExtra(Intent.EXTRA_STREAM, content.getImageUrl());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
