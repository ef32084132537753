/*
 * Stand-in for Twitter Kit's consumer key and secret holder (twitter-core, not served by any
 * registry).
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }

    public int getRequestCode() {
        return 140;
    }
}
