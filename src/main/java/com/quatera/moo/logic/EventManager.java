/*
 * Reads the event data the server sent, which is kept in session data, together with the player's
 * saved progress in that event, and answers whether the event is live and which bonuses apply.
 * fetch posts the event request. On the game thread it stores the response and resets saved
 * progress when the event id has changed; download then caches the banner bytes in session data.
 * Progress and completed-goal updates write user data and set isModifySaveData so the change is
 * saved. Goal checks compare the saved completed_goal with progress plus a pending point amount.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.OnMemoryDownloader;
import com.quatera.moo.api.event.Event;
import com.quatera.moo.api.event.model.EventReq;
import com.quatera.moo.api.event.model.EventRes;
import com.quatera.moo.api.event.model.Goal;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.EventData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

import java.util.concurrent.TimeUnit;

public class EventManager {
    /**
     * Maps the server's numeric type to an EventType. Values 1 to 4 pick specific types, and any
     * other value, including 0, falls back to TRAVEL_SHELL.
     */
    public static EventType getCurrentEventType(GameData gameData) {
        EventType type;
        switch (gameData.sessionData.eventData.type) {
            case 1:
                type = EventType.TRAVEL_RUBY;
                break;
            case 2:
                type = EventType.TRAVEL_HEART;
                break;
            case 3:
                type = EventType.PARTY_HEART;
                break;
            case 4:
                type = EventType.PARTY_SHELL;
                break;
            default:
                type = EventType.TRAVEL_SHELL;
                break;
        }
        return type;
    }

    public static boolean isHeartEvent(GameData gameData) {
        EventType type = getCurrentEventType(gameData);
        boolean result;
        switch (type) {
            case TRAVEL_HEART:
            case PARTY_HEART:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * True only when the event is enabled, its type is PARTY_HEART, the tutorial is done (progress
     * 100 or more), the party story is finished, and the character's id appears in the event's
     * characterIds.
     */
    public static boolean isPartyHeartUpTarget(GameData gameData, Chara chara, long currentMillis) {
        boolean result = false;
        if (isEventEnabled(gameData, currentMillis)) {
            if (getCurrentEventType(gameData) == EventType.PARTY_HEART) {
                if (gameData.coreData.tutorial_progress >= 100) {
                    // A missing entry for the party story counts as finished, the same as a
                    // progress of 100 or more.
                    Integer progressI = gameData.userData.storyProgress.get(StoryId.PARTY);
                    if (progressI == null || progressI >= 100) {
                        // Ids are compared as exact decimal strings. For example, chara.id 12
                        // matches "5,12" but does not match "5, 12".
                        String[] ids = gameData.sessionData.eventData.characterIds.split(",");
                        String charaId = Integer.toString(chara.id);
                        for (String id : ids) {
                            if (charaId.equals(id)) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Uses the same gating as isPartyHeartUpTarget, but for PARTY_SHELL and with no character
     * filter.
     */
    public static boolean isPartyShellUpEvent(GameData gameData, long currentMillis) {
        boolean result = false;
        if (isEventEnabled(gameData, currentMillis)) {
            if (getCurrentEventType(gameData) == EventType.PARTY_SHELL) {
                if (gameData.coreData.tutorial_progress >= 100) {
                    Integer progressI = gameData.userData.storyProgress.get(StoryId.PARTY);
                    if (progressI == null || progressI >= 100) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Adds point to the saved progress with no cap; goal completion is tracked separately by
     * updateCompletedGoal.
     */
    public static void incrementEventProgress(GameData gameData, int point) {
        gameData.userData.event_data.progress += point;
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Stores the goal's threshold value, not an index; getAchievedGoals later treats that value as
     * the level already paid out.
     */
    public static void updateCompletedGoal(GameData gameData, Goal achievedGoal) {
        gameData.userData.event_data.completed_goal = achievedGoal.goal;
        gameData.sessionData.isModifySaveData = true;
    }

    /**
     * Returns, in goalList order, every goal above the saved completed_goal and at most progress
     * plus point. Example: completed_goal 100, progress 180 and point 50 give 230, so of goals
     * 100, 200 and 300 only 200 is returned. A null goalList yields an empty array.
     */
    public static Array<Goal> getAchievedGoals(GameData gameData, int point) {
        Goal[] goals = gameData.sessionData.eventData.goalList;
        Array<Goal> result = goals == null ? new Array<Goal>(false, 0, Goal.class) : new Array<Goal>(true, goals.length, Goal.class);
        if (goals == null) {
            return result;
        }
        int lastLv = gameData.userData.event_data.completed_goal;
        int nextProgress = getNextProgress(gameData, point);
        for (Goal goal : goals) {
            if (lastLv < goal.goal && goal.goal <= nextProgress) {
                result.add(goal);
            }
        }
        return result;
    }

    public static int getNextProgress(GameData gameData, int point) {
        return gameData.userData.event_data.progress + point;
    }

    /**
     * Requires a non-empty event id, a player level at least the settings' unlock level, and a
     * time not past the end. The null check comes first, so the length check is only reached for a
     * non-null id.
     */
    public static boolean isEventEnabled(GameData gameData, long currentMillis) {
        return gameData.sessionData.eventData.id != null
                && gameData.coreData.lv >= getEventUnlockLv()
                && !isEventOver(gameData, currentMillis)
                && gameData.sessionData.eventData.id.length() > 0;
    }

    /**
     * endDate is in seconds, and the event counts as over one minute after it. Example: endDate
     * 1000 gives 1,000,000 ms plus 60,000, so the event is over from currentMillis 1,060,000.
     */
    private static boolean isEventOver(GameData gameData, long currentMillis) {
        final long endTime = TimeUnit.SECONDS.toMillis(gameData.sessionData.eventData.endDate);
        final long extraMargin = 1000l * 60 * 1; // 1 minute
        return (endTime + extraMargin) <= currentMillis;
    }

    /**
     * The response is stored and the user data reset on the game thread before onSuccess runs, so
     * the callback sees the new event. onFailure is called directly and is not posted to the game
     * thread.
     */
    public static void fetch(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
        EventReq body = new EventReq();
        body.code = rootStage.gameData.coreData.code;
        body.uuid = rootStage.gameData.localSaveData.uuid;
        body.targetType = rootStage.environment.getOS();
        body.clientVersion = rootStage.environment.getAppVersion();
        String url = "https://api.game.example/c/event/event";
        Event api = new Event(url, body, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final EventRes response) {
                super.onSuccess(response);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.eventData = response;
                        EventManager.initUserEventData(rootStage.gameData, response);
                        onSuccess.run();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, byte[] data) {
                onFailure.run();
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Fetches the banner into memory at most once per event. A cached image returns early, and
     * initUserEventData clears that cache when the event id changes.
     */
    public static void download(final RootStage rootStage) {
        if (rootStage.gameData.sessionData.eventImage != null) {
            Logger.debug("Event banner is already downloaded.");
            return;
        }
        EventRes event = rootStage.gameData.sessionData.eventData;
        if (event.id != null && !event.id.isEmpty()) {
            final String url = event.getImgUrl(rootStage.gameData.sessionData.lang);
            if (!HttpUtil.isValidUrl(url)) {
                Logger.debug("urlが正しくないのでイベント画像ダウンロードしない");
                return;
            }
            OnMemoryDownloader downloader = new OnMemoryDownloader(url) {
                @Override
                public void onSuccess(final byte[] bytes) {
                    // A null or empty body is routed to onFailure with -1001, so it is logged like
                    // a network failure and no image is cached.
                    if (bytes == null || bytes.length == 0) {
                        onFailure(-1001, null);
                        return;
                    }
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug("画像ダウンロード 成功");
                            rootStage.gameData.sessionData.eventImage = bytes;
                        }
                    });
                }

                @Override
                public void onFailure(final int statusCode, byte[] data) {
                    rootStage.environment.runGameThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug(String.format("Failed to download event image %d %s", statusCode, url));
                        }
                    });
                }
            };

            rootStage.connectionManager.post(downloader);
        }
        else {
            Logger.debug("EventData is empty. Skip download event banner.");
        }
    }

    /**
     * When the server's event id differs from the saved one, a fresh EventData for the new id
     * replaces the saved progress, completed goal and displayed flag. The cached banner is also
     * dropped so that download fetches the new one.
     */
    private static void initUserEventData(GameData gameData, EventRes response) {
        if (!response.id.equals(gameData.userData.event_data.id)) {
            Logger.debug("New event");
            gameData.userData.event_data = new EventData();
            gameData.userData.event_data.id = response.id;
            gameData.sessionData.eventImage = null;
        }
    }

    /**
     * Scales defaultReward by scaleFactor percent and rounds any remainder up. Example: 15 at 150
     * gives 2250/100 = 22 with remainder 50, so the result is 23.
     */
    public static int getEventReward(GameData gameData, int defaultReward) {
        int scaleFactor = gameData.sessionData.eventData.scaleFactor;
        int result = defaultReward * scaleFactor / 100;
        if (defaultReward * scaleFactor % 100 > 0) {
            result += 1;
        }
        return result;
    }

    public static boolean isEventDisplayed(GameData gameData) {
        return gameData.userData.event_data.isDisplayed;
    }

    public static void setEventDisplayed(GameData gameData) {
        gameData.userData.event_data.isDisplayed = true;
        gameData.sessionData.isModifySaveData = true;
    }

    private static int getEventUnlockLv() {
        return SettingHolder.INSTANCE.getSetting().event_unlock_lv;
    }

    /**
     * True only at exactly the unlock level, so it fires on the level-up that reaches that level
     * and not at every higher level.
     */
    public static boolean checkLvUp(GameData gameData, long currentMillis) {
        return gameData.coreData.lv == getEventUnlockLv() && isEventEnabled(gameData, currentMillis);
    }

    /**
     * True when adding buyPoint points would cross at least one goal not yet completed.
     */
    public static boolean canAchieveGoal(GameData gameData, int buyPoint) {
        return getAchievedGoals(gameData, buyPoint).size > 0;
    }

    public enum EventType {
        TRAVEL_SHELL,
        TRAVEL_RUBY,
        TRAVEL_HEART,
        PARTY_HEART,
        PARTY_SHELL,
    }

    public interface EventCallback {
        void onFinish();
    }

    public interface PartyPoint {
        int NONE = 0;
        int SINGLE = 20;
        int DOUBLE = 30;
        int TRIPLE = 50;
    }
}
