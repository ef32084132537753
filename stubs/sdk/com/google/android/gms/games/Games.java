/*
 * Stand-in for Google Play Games services (play-services-games, not served by any registry): the
 * two API entry points the app uses. The player is never signed in, so every call fails as the
 * real API does without a connected client.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();

    private Games() {
    }
}
