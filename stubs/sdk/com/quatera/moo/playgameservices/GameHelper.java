/*
 * Stand-in for GameHelper, the copy of Google's BaseGameUtils sign-in helper for Play Games
 * services that the app keeps in this package (it needs play-services-games, which no registry
 * serves). The player is always signed out: a sign-in attempt fails at once through
 * GameHelperListener.onSignInFailed, nothing is ever connecting, and there is no API client.
 */
package com.quatera.moo.playgameservices;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    public static final int CLIENT_GAMES = 0x01;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private GameHelperListener listener;

    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void enableDebugLog(boolean enabled) {
    }

    public void setMaxAutoSignInAttempts(int max) {
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public void onStart(Activity act) {
    }

    public void onStop() {
    }

    public boolean isConnecting() {
        return false;
    }

    public void disconnect() {
    }

    public void beginUserInitiatedSignIn() {
        if (listener != null) {
            listener.onSignInFailed();
        }
    }

    /** No Play Games client exists; callers reach it only when signed in, which never happens. */
    public GoogleApiClient getApiClient() {
        return null;
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }
}
