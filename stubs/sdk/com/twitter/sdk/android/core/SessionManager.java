/*
 * Stand-in for Twitter Kit's session store (twitter-core, not served by any registry): keeps the
 * active session in memory.
 */
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T activeSession;

    public synchronized T getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(T session) {
        activeSession = session;
    }

    public synchronized void clearActiveSession() {
        activeSession = null;
    }
}
