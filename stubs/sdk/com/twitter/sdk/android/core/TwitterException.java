/*
 * Stand-in for Twitter Kit's error (twitter-core, not served by any registry).
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public TwitterException(String message) {
        super(message);
    }
}
