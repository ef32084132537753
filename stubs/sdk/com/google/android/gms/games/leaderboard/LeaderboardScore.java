/*
 * Stand-in for a Play Games leaderboard score (play-services-games, not served by any registry).
 */
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {
    long getRawScore();
}
