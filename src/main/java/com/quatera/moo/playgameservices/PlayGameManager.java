/*
 * Wraps a GameHelper to sign the player into Google Play Games, show the achievements screen,
 * unlock achievements and raise leaderboard scores. Sign-in outcomes arrive through the
 * GameHelperListener callbacks, which update a synchronized signed-in flag and notify the listener
 * stored by the last signIn call. Activity results are routed through onResult, which may reset
 * that flag before handing them on to GameHelper. The gameHelper field is created lazily by
 * getGameHelper while the other methods read it directly, so that getter must have run before
 * them.
 */
package com.quatera.moo.playgameservices;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.quatera.moo.AndroidLauncher;
import com.quatera.moo.R;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PlatformServiceManager;

import java.util.concurrent.TimeUnit;

public class PlayGameManager implements GameHelper.GameHelperListener {
    /**
     * Seconds passed as the wait limit when each leaderboard load callback is registered.
     */
    private static final int CALLBACK_TIMEOUT = 30; // sec

    private final AndroidLauncher androidLauncher;
    private GameHelper gameHelper;
    /**
     * Read and written only through the synchronized isSignedIn and setSignedIn, because it is set
     * both from UI-thread runnables and from direct callers.
     */
    private boolean signedIn;
    /**
     * Replaced by every signIn call, including one that returns early, and notified on each later
     * sign-in outcome.
     */
    private PlatformServiceManager.LogInListener listener;

    /**
     * Entry i is the achievement for reaching level 5 × (i + 1), so achieveLevelUp indexes it by
     * the level divided by five.
     */
    private final int[] lvAchievementIds = new int[]{
            R.string.achievement_lv_up_5,
            R.string.achievement_lv_up_10,
            R.string.achievement_lv_up_15,
            R.string.achievement_lv_up_20,
            R.string.achievement_lv_up_25,
            R.string.achievement_lv_up_30,
            R.string.achievement_lv_up_35,
            R.string.achievement_lv_up_40,
            R.string.achievement_lv_up_45,
            R.string.achievement_lv_up_50};

    public PlayGameManager(final AndroidLauncher androidLauncher) {
        this.androidLauncher = androidLauncher;
    }

    /**
     * Builds the helper on the first call only, so later calls share one instance.
     */
    public GameHelper getGameHelper() {
        if (gameHelper == null) {
            gameHelper = new GameHelper(androidLauncher, GameHelper.CLIENT_GAMES);
        }
        return gameHelper;
    }

    @Override
    public void onSignInFailed() {
        setSignedIn(false);
        if (listener != null) {
            listener.onLogInFailed();
        }
    }

    @Override
    public void onSignInSucceeded() {
        setSignedIn(true);
        if (listener != null) {
            listener.onLogInSucceeded();
        }
    }

    public synchronized boolean isSignedIn() {
        return signedIn;
    }

    public synchronized void setSignedIn(final boolean signedIn) {
        this.signedIn = signedIn;
    }

    /**
     * The listener is stored before the early return, so a caller who is already signed in gets no
     * callback from this call.
     */
    public void signIn(final PlatformServiceManager.LogInListener listener) {
        this.listener = listener;
        if (isSignedIn()) {
            Logger.debug("Already signed in Play Game Services");
            return;
        }

        // Sign-in is started on the Android UI thread, and its outcome comes back later through
        // onSignInSucceeded or onSignInFailed.
        androidLauncher.runOnUiThread(new Runnable() {
            public void run() {
                // 接続途中なら一度切断してからサインインし直す
                if (gameHelper.isConnecting()) {
                    gameHelper.disconnect();
                }
                gameHelper.beginUserInitiatedSignIn(); // サインイン
            }
        });
    }

    /**
     * Drops the connection and the local flag without notifying the listener.
     */
    private void onSignOut() {
        Logger.debug("Sign out from Play Game Service");
        gameHelper.disconnect();
        setSignedIn(false);
    }

    public void showAchievement() {
        if (!isSignedIn()) {
            Logger.debug("Yet not signed in Play Game Services");
            return;
        }

        // The UI-thread check of the live client can still clear the flag, so being flagged as
        // signed in does not guarantee the screen opens.
        androidLauncher.runOnUiThread(new Runnable() {
            public void run() {
                final GoogleApiClient apiClient = gameHelper.getApiClient();
                if (!apiClient.isConnected()) {
                    // 切断されているのでサインイン状態を落とす
                    setSignedIn(false);
                    return;
                }

                try {
                    // Any failure while building or launching the achievements intent is treated
                    // as a lost sign-in.
                    final Intent intent = Games.Achievements.getAchievementsIntent(apiClient);
                    androidLauncher.startActivityForResult(intent, PlayGameConfig.REQUEST_CODE);
                } catch (final Exception ex) {
                    setSignedIn(false);
                    Logger.debug("showAchievement error:", ex);
                }
            }
        });
    }

    public void achieveTutorialClear() {
        Games.Achievements.unlock(gameHelper.getApiClient(),
                androidLauncher.getString(R.string.achievement_tutorial_clear));
    }

    /**
     * Unlocks every level achievement up to the current level, capped at the array length. For lv
     * 23, lv / 5 is 4, so the entries for levels 5, 10, 15 and 20 are unlocked. For lv 60 the
     * quotient is 12, but the loop stops at 10 entries, and a level below 5 unlocks none. Entries
     * that are already unlocked are sent again on every call.
     */
    public void achieveLevelUp(final int lv) {
        Logger.debug("achieve until Lv." + lv);
        for (int i = 0; i < lv / 5 && i < lvAchievementIds.length; i++) {
            final int id = lvAchievementIds[i];
            Games.Achievements.unlock(gameHelper.getApiClient(), androidLauncher.getString(id));
        }
    }

    /**
     * For the achievements request code, both branches of the inner switch return, so only other
     * request codes reach the final forward to GameHelper. Result codes 10001 and 10002 also sign
     * the player out first.
     */
    public void onResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case PlayGameConfig.REQUEST_CODE:
                switch (resultCode) {
                    case 10001:
                    case 10002:
                        // 既にサインイン済みなので明示的にサインアウトさせる
                        onSignOut();
                        gameHelper.onActivityResult(requestCode, resultCode, data);
                        return;
                    default:
                        gameHelper.onActivityResult(requestCode, resultCode, data);
                        return;
                }
            case 9001: // GameHelperのサインイン解決リクエスト
                // Sets the sign-in flag from whether the resolution activity returned RESULT_OK,
                // then falls through to the forward below.
                setSignedIn(resultCode == Activity.RESULT_OK);
                break;
        }
        gameHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Submits the travel count only when the player has no all-time score or a lower one. With 12
     * stored and travelCount 15, it submits 15; with 15 or 20 stored, it sends nothing. The load
     * and the submit are asynchronous and use the client and leaderboard id captured here.
     */
    public void updateTravelCount(final int travelCount) {
        final GoogleApiClient client = gameHelper.getApiClient();
        final String id = androidLauncher.getString(R.string.leaderboards_travel_count);
        final PendingResult<Leaderboards.LoadPlayerScoreResult> pr =
                Games.Leaderboards.loadCurrentPlayerLeaderboardScore(client, id, LeaderboardVariant.TIME_SPAN_ALL_TIME, 0);
        pr.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
            @Override
            public void onResult(final Leaderboards.LoadPlayerScoreResult r) {
                // A null score, as for a player with no entry yet, leads to an unconditional
                // submit.
                final LeaderboardScore score = r.getScore();
                if (score == null) {
                    Logger.debug("Travel leaderboards score is null");
                    Games.Leaderboards.submitScore(client, id, travelCount);
                } else {
                    final long rs = score.getRawScore();
                    Logger.debug("current travel count in leaderboards is " + rs + " and user data is " + travelCount);
                    if (rs < travelCount) {
                        Games.Leaderboards.submitScore(client, id, travelCount);
                    }
                }
            }
        }, CALLBACK_TIMEOUT, TimeUnit.SECONDS);
    }

    /**
     * Same compare-then-submit flow as updateTravelCount, applied to the party-count leaderboard.
     */
    public void updatePartyCount(final int partyCount) {
        final GoogleApiClient client = gameHelper.getApiClient();
        final String id = androidLauncher.getString(R.string.leaderboards_party_count);
        final PendingResult<Leaderboards.LoadPlayerScoreResult> pr =
                Games.Leaderboards.loadCurrentPlayerLeaderboardScore(client, id, LeaderboardVariant.TIME_SPAN_ALL_TIME, 0);
        pr.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
            @Override
            public void onResult(final Leaderboards.LoadPlayerScoreResult r) {
                final LeaderboardScore score = r.getScore();
                if (score == null) {
                    Logger.debug("Party leaderboards score is null");
                    Games.Leaderboards.submitScore(client, id, partyCount);
                } else {
                    final long rs = score.getRawScore();
                    Logger.debug("current party count in leaderboards is " + rs + " and user data is " + partyCount);
                    if (rs < partyCount) {
                        Games.Leaderboards.submitScore(client, id, partyCount);
                    }
                }
            }
        }, CALLBACK_TIMEOUT, TimeUnit.SECONDS);
    }

    /**
     * Same compare-then-submit flow, applied to the level leaderboard; a stored 7 against lv 8
     * submits 8.
     */
    public void updateLvCount(final int lv) {
        final GoogleApiClient client = gameHelper.getApiClient();
        final String id = androidLauncher.getString(R.string.leaderboards_lv_up);
        final PendingResult<Leaderboards.LoadPlayerScoreResult> pr =
                Games.Leaderboards.loadCurrentPlayerLeaderboardScore(client, id, LeaderboardVariant.TIME_SPAN_ALL_TIME, 0);
        pr.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
            @Override
            public void onResult(final Leaderboards.LoadPlayerScoreResult r) {
                final LeaderboardScore score = r.getScore();
                if (score == null) {
                    Logger.debug("Level up leaderboards score is null");
                    Games.Leaderboards.submitScore(client, id, lv);
                } else {
                    final long rs = score.getRawScore();
                    Logger.debug("current level in leaderboards is " + rs + " and user data is " + lv);
                    if (rs < lv) {
                        Games.Leaderboards.submitScore(client, id, lv);
                    }
                }
            }
        }, CALLBACK_TIMEOUT, TimeUnit.SECONDS);
    }
}
