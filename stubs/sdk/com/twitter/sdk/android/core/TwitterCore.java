/*
 * Stand-in for Twitter Kit's core (twitter-core, not served by any registry): holds the session
 * manager, which stays empty because sign-in always fails.
 */
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    /**
     * This needs no Twitter.initialize first, unlike the real getInstance.
     */
    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
