/*
 * Stand-in for Twitter Kit's entry point (twitter-core, not served by any registry): the
 * configuration is taken and nothing else happens; sign-in always fails (TwitterAuthClient).
 */
package com.twitter.sdk.android.core;

public final class Twitter {
    private Twitter() {
    }

    public static void initialize(TwitterConfig config) {
    }
}
