/*
 * Stand-in for Twitter Kit's tweet composer (tweet-composer, not served by any registry): only the
 * builder the app uses. It is never reached, since no Twitter session ever exists.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterSession;

/**
 * This is not an Activity, unlike the real composer, so its intent names no screen that can be
 * launched.
 */
public class ComposerActivity {
    public static class Builder {
        private final Intent intent;

        public Builder(Context context) {
            intent = new Intent(context, ComposerActivity.class);
        }

        public Builder session(TwitterSession session) {
            return this;
        }

        public Builder image(Uri imageUri) {
            intent.putExtra("EXTRA_IMAGE_URI", imageUri);
            return this;
        }

        public Builder text(String text) {
            intent.putExtra("EXTRA_TEXT", text);
            return this;
        }

        public Intent createIntent() {
            return intent;
        }
    }
}
