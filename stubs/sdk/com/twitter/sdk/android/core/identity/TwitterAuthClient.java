/*
 * Stand-in for Twitter Kit's sign-in client (twitter-core, not served by any registry): there is no
 * Twitter to sign in to, so authorize always reports failure.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        callback.failure(new TwitterException("Authorization failed: Twitter is not available."));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
