/*
 * Stand-in for Play Games achievements (play-services-games, not served by any registry): no client
 * ever connects (the player stays signed out), so each call throws as the real API does then.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class Achievements {
    public Intent getAchievementsIntent(GoogleApiClient client) {
        throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    public void unlock(GoogleApiClient client, String id) {
        throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }
}
