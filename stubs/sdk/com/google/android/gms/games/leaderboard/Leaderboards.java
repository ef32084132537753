/*
 * Stand-in for Play Games leaderboards (play-services-games, not served by any registry): no client
 * ever connects (the player stays signed out), so each call throws as the real API does then.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public class Leaderboards {
    public interface LoadPlayerScoreResult extends Result {
        LeaderboardScore getScore();
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection) {
        throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }
}
