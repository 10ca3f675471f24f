package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Stand-in for Google+ PlusShare: the share box is a plain ACTION_SEND Intent of the text and link given. */
public final class PlusShare {

    private PlusShare() {
    }

    public static class Builder {

        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private CharSequence text;
        private Uri contentUrl;

        /**
         * The activity goes unused, and unlike the library's builder, the Intent names no Google+
         * package, so any share app may answer.
         */
        public Builder(Activity launchingActivity) {
        }

        public Builder setType(String mimeType) {
            intent.setType(mimeType);
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Intent getIntent() {
            return new Intent(intent).putExtra(Intent.EXTRA_TEXT,
                    contentUrl == null ? text : text + " " + contentUrl);
        }
    }
}
