/*
 * Stand-in for the Play Games leaderboard variant constants (play-services-games, not served by
 * any registry).
 */
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {
    int TIME_SPAN_ALL_TIME = 2;
}
