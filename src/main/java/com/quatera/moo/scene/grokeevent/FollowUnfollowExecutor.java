/*
 * Carries out follow and unfollow requests through Social2DataManager and keeps local game data in
 * step with the results. follow first checks a daily cap and fails locally when it is reached;
 * otherwise both calls send the request with an inner callback that, on success, updates the
 * stored following list and refreshes the mystery box before anyone is notified. Each result goes
 * first to the per-call callback, if any, then to every listener added through addFollowCallback
 * or addUnfollowCallback, which stay registered for the executor's lifetime.
 */
package com.quatera.moo.scene.grokeevent;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.MysteryBoxManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.scene.social2.FollowExecutor;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.model.Social2User;

import java.util.TimeZone;

public class FollowUnfollowExecutor implements FollowExecutor {

    private final RootStage rootStage;
    /**
     * Long-lived listeners notified after each follow result, in the order they were added;
     * unfollowCallback plays the same role for unfollow.
     */
    private final Array<Social2DataManager.SocialCallback<Social2DataManager.Social2Response>> followCallback = new Array<>();
    private final Array<Social2DataManager.SocialCallback<Social2DataManager.Social2Response>> unfollowCallback = new Array<>();
    public FollowUnfollowExecutor(final RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void follow(final Social2User user, Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
        // When the cap is hit no request is sent and only the per-call callback hears of it, with
        // Integer.MIN_VALUE as the code and a null response; registered listeners are not
        // notified.
        if(isOverFollowCountPerDay()) {
            if(callback != null) {
                callback.onFailure(Integer.MIN_VALUE, null);
            }
            return;
        }

        Social2DataManager.follow(rootStage, user.code, new FollowCallback(user, callback));
    }
    /**
     * Holds once today's count reaches 60: at 59 a follow is still sent, at 60 it is refused.
     */
    private boolean isOverFollowCountPerDay(){
        final int followCountPerDay = Social2DataManager.getFollowCountPerDay(rootStage.gameData);
        return followCountPerDay >= 60;
    }
    @Override
    public void unfollow(final Social2User user, Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
        Social2DataManager.unfollow(rootStage, user.code, new UnFollowCallback(user, callback));
    }
    /**
     * Called after every successful follow or unfollow so mystery box state is recomputed from the
     * updated game data at the current time.
     */
    private void updateMysteryBox() {
        final TimeZone tz = rootStage.getEnvironment().getTimeZone();
        final long now = System.currentTimeMillis();
        MysteryBoxManager.refresh(rootStage.gameData, tz, now);
    }

    public void addFollowCallback(Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
        followCallback.add(callback);
    }

    public void addUnfollowCallback(Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
        unfollowCallback.add(callback);
    }

    private class FollowCallback implements Social2DataManager.SocialCallback<Social2DataManager.Social2Response> {
        final Social2User user;
        final Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback;
        FollowCallback(final Social2User user, Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
            this.user = user;
            this.callback = callback;
        }
        @Override
        public void onSuccess(final Social2DataManager.Social2Response response) {
            Logger.debug(FollowCallback.class.getSimpleName() + " onSuccess");
            // Local state is updated before any callback runs, so callers and listeners see the
            // incremented daily count, the quest progress and the new following code.
            Social2DataManager.addFollowCountPerDay(rootStage.gameData);
            QuestManager.progressQuestType34(rootStage.gameData);
            Social2DataManager.addFollowingUserCode(rootStage.gameData, user.code);
            updateMysteryBox();
            if (callback != null) {
                // Callers receive null rather than the server response on success.
                callback.onSuccess(null);
            }
            for (Social2DataManager.SocialCallback<Social2DataManager.Social2Response> each : followCallback) {
                each.onSuccess(null);
            }
        }

        @Override
        public void onFailure(final int code, final Social2DataManager.Social2Response response) {
            Logger.debug(FollowCallback.class.getSimpleName() + " onFailure");
            Logger.debug("response " + response);
            if (callback != null) {
                callback.onFailure(code, response);
            }
            for(Social2DataManager.SocialCallback<Social2DataManager.Social2Response> each : followCallback) {
                each.onFailure(code, response);
            }
        }
    }
    private class UnFollowCallback implements Social2DataManager.SocialCallback<Social2DataManager.Social2Response> {
        final Social2User user;
        final Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback;

        private UnFollowCallback(final Social2User user, Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
            this.user = user;
            this.callback = callback;
        }

        @Override
        public void onSuccess(final Social2DataManager.Social2Response response) {
            Logger.debug(UnFollowCallback.class.getSimpleName() + " onSuccess");
            // Unfollow leaves the daily follow count untouched; only the following list and the
            // mystery box change.
            Social2DataManager.removeFollowingUserCode(rootStage.gameData, user.code);
            updateMysteryBox();
            if (callback != null) {
                callback.onSuccess(null);
            }
            for (Social2DataManager.SocialCallback<Social2DataManager.Social2Response> each : unfollowCallback) {
                each.onSuccess(null);
            }

        }

        @Override
        public void onFailure(final int code, final Social2DataManager.Social2Response response) {
            Logger.debug(UnFollowCallback.class.getSimpleName() + " onFailure");
            Logger.debug("response " + response);
            // Unlike follow failures, unfollow failures pass a null response to callers and
            // listeners; only the log line carries the response.
            if (callback != null) {
                callback.onFailure(code, null);
            }
            for (Social2DataManager.SocialCallback<Social2DataManager.Social2Response> each : unfollowCallback) {
                each.onFailure(code, null);
            }
        }
    }
}
