/*
 * Decides whether travel events (shell, ruby, heart-up or a ranking event) apply to a destination
 * or character, and derives their event points and scheduling. Most checks require the tutorial to
 * be finished (tutorial_progress >= 100) and read shared state in GameData: the session event
 * data, and travel_data's event_index, event_id and event_last_exec. createEventData builds a
 * TravelEventData from the ranking event when one is running, otherwise from the session event.
 * shouldSetNewEvent and shouldUpdateEventIndex then compare it against the stored travel data to
 * decide when to place a new event destination. None of these methods write to GameData.
 */
package com.quatera.moo.scene.travel.logic;

import com.badlogic.gdx.math.MathUtils;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.TravelData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;

import java.util.concurrent.TimeUnit;

public class TravelEventLogic {

    /** 旅行イベント:貝イベントが発生中 true:貝イベント中 **/
    public static boolean hasShellEvent(GameData gameData, int index) {
        // True only when all of these hold: the tutorial is done, the session event id is
        // non-empty, the player level reaches event_unlock_lv, the current type is TRAVEL_SHELL,
        // and index is the stored event destination.
        return gameData.coreData.tutorial_progress >= 100
                && gameData.sessionData.eventData.id != null && !gameData.sessionData.eventData.id.isEmpty()
                && gameData.coreData.lv >= SettingHolder.INSTANCE.getSetting().event_unlock_lv
                && EventManager.getCurrentEventType(gameData) == EventManager.EventType.TRAVEL_SHELL
                && gameData.userData.travel_data.event_index == index;
    }

    /** 旅行イベント:ルビーイベントが発生中 true:ルビーイベント中 **/
    public static boolean hasRubyEvent(GameData gameData, int index) {
        // Uses the same gates as hasShellEvent, but for TRAVEL_RUBY; TravelLogic uses it to zero
        // XP and grant the event's ruby amount instead.
        return gameData.coreData.tutorial_progress >= 100
                && gameData.sessionData.eventData.id != null && !gameData.sessionData.eventData.id.isEmpty()
                && gameData.coreData.lv >= SettingHolder.INSTANCE.getSetting().event_unlock_lv
                && EventManager.getCurrentEventType(gameData) == EventManager.EventType.TRAVEL_RUBY
                && gameData.userData.travel_data.event_index == index;
    }

    /** 旅行報酬アップイベント 獲得イベントポイントイベントもしくは、ランキングイベントが有効か調べる **/
    public static boolean hasTravelRewardUpEvent(GameData gameData, long systemMillis) {
        boolean result = false;
        if (gameData.coreData.tutorial_progress >= 100) {
            // A running ranking event wins outright; otherwise only an enabled shell or ruby event
            // counts, and TRAVEL_HEART or any other type leaves the result false.
            if (RankingEventManager.getEventStatus(gameData, systemMillis) == RankingEventManager.RankingEventStatus.EVENT) {
                result = true;
            } else {
                if (EventManager.isEventEnabled(gameData, systemMillis)) {
                    switch (EventManager.getCurrentEventType(gameData)) {
                        case TRAVEL_RUBY:
                        case TRAVEL_SHELL:
                            result = true;
                            break;
                    }
                }
            }
        }
        return result;
    }

    /** 旅行イベント:贈答アップイベントが発生中 true:贈答アップイベント中 **/
    public static boolean isHeartUpTarget(GameData gameData, Chara chara, long systemMillis) {
        boolean result = false;
        if (gameData.coreData.tutorial_progress >= 100) {
            if (EventManager.isEventEnabled(gameData, systemMillis)) {
                if (EventManager.getCurrentEventType(gameData) == EventManager.EventType.TRAVEL_HEART) {
                    if (gameData.coreData.tutorial_progress >= 100) {
                        // characterIds is a comma-separated list, and each token must equal the
                        // decimal id exactly, so "12" does not match "112" and a token with
                        // surrounding spaces never matches.
                        final String[] ids = gameData.sessionData.eventData.characterIds.split(",");
                        final String targetId = String.valueOf(chara.id);
                        for (String id : ids) {
                            if (targetId.equals(id)) {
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

    /** 旅行報酬アップイベント 獲得イベントポイント
     * @param gameData
     * @return 該当地点で獲得できるイベントポイント(イベントが無効なら0)
     */
    public static int calcEventPoint(GameData gameData, int index, long now) {

        // Returns 0 when no reward-up event is active, so callers can add the result without
        // checking.
        if (!hasTravelRewardUpEvent(gameData, now)) {
            return 0;
        } else {
            return calcEventPointInner(gameData, index);
        }
    }

    /** 旅行報酬アップイベント 獲得イベントポイント
     * 該当地点がイベント地点の場合
     * x=基础片甲*2
     * y=log10(x^2)--切り上げ
     *
     * @param gameData
     * @return 該当地点で獲得できるイベントポイント
     */
    static int calcEventPointInner(GameData gameData, int index) {
        int eventPoint;
        int event_index = gameData.userData.travel_data.event_index;
        if(event_index != index) {
            eventPoint = 0;
        } else {
            int baseSum = TravelLogic.calcBaseSum(gameData, index);
            // Example: baseSum 50 gives x = 100 and log10(10000) = 4.0, which stays 4; baseSum 60
            // gives log10(14400) ≈ 4.158, which rounds up to 5.
            double d = Math.log10((baseSum * 2) * (baseSum * 2));
            eventPoint = (int)d;
            // Manual ceiling: the cast truncates, so one is added back when any fraction remains.
            if(d > eventPoint) {
                ++eventPoint;	// 切り上げ
            }
        }
        return eventPoint;
    }

	public static TravelEventData createEventData(GameData gameData, long systemMillis) {
		TravelEventData.Builder builder = new TravelEventData.Builder();
		RankingEventManager.RankingEventStatus status = RankingEventManager.getEventStatus(gameData, systemMillis);
		// During a ranking event, duration 0 makes isTimeToAddEvent true as soon as systemMillis
		// reaches event_last_exec, and probability 100 makes the random roll always pass.
		if (status == RankingEventManager.RankingEventStatus.EVENT) {
			RankingEventManager.RankingEventInfo data = RankingEventManager.getRankEventInfo(gameData);
			builder.id = data.id;
			builder.duration = 0;
			builder.probability = 100;
		} else {
			builder.id = gameData.sessionData.eventData.id;
			// frequency is read as minutes by isTimeToAddEvent.
			builder.duration = gameData.sessionData.eventData.frequency;
			builder.probability = gameData.sessionData.eventData.probability;
		}
		return builder.build();
	}

    /** イベントが変更された判定 イベントIDが違った true:イベントIDが違げれば
     * @param newEventData
     * @return true:イベントが変更された
     */
    public static boolean isEventChanged(GameData gameData, TravelEventData newEventData) {
        final String oldEventId = gameData.userData.travel_data.event_id;
        // Compares with the stored event_id; a null stored id counts as changed because
        // String.equals(null) is false. newEventData.id itself must be non-null.
        return !newEventData.id.equals(oldEventId) ? true : false;
    }

    /** イベント地点の設定
     * @param gameData
     * @return true:イベント地点更新
     */
    public static boolean shouldUpdateEventIndex(GameData gameData, long systemMillis, TravelEventData eventData) {
        boolean update = false;
        // Only acts when no event destination is set (-1). The checks run in order: never executed
        // always updates, an elapsed interval always updates, and otherwise a random roll decides.
        if(gameData.userData.travel_data.event_index == -1) {
            if(gameData.userData.travel_data.event_last_exec == 0L) {	// 未実行?
                update = true;
            } else if(isTimeToAddEvent(gameData, eventData, systemMillis)) {
                update = true;
            } else {									// 一定確率
                // random(0, 99) includes both ends, so probability 30 passes on 30 of 100 values,
                // 100 always passes and 0 never does.
                if(MathUtils.random(0, 99) < eventData.probability) {
                    update = true;
                }
            }
        }

        return update;
    }

    private static boolean isTimeToAddEvent(GameData gameData, TravelEventData eventData, long systemMillis) {
        // duration is in minutes: 60 becomes 3,600,000 ms past event_last_exec.
        final long target = TimeUnit.MINUTES.toMillis(eventData.duration);
        return systemMillis >= (gameData.userData.travel_data.event_last_exec + target);
    }

	public static boolean shouldSetNewEvent(GameData gameData, long systemMillis) {
		TravelEventData eventData = createEventData(gameData, systemMillis);
		// A new event is due when the event id differs from the stored one or when its interval
		// has elapsed since the last execution.
		boolean result = isEventChanged(gameData, eventData) || isTimeToAddEvent(gameData, eventData, systemMillis);
		return result;
	}

	/** グロークを出現させるタイミングか否か
	 * @param gameData
	 * @return true:出現させる
	 */
    public static boolean shouldSetNewGroke(GameData gameData) {
        return GrokeEventManager.isReadyToLetGrokeAppear(gameData);
    }

    /** 現在発見イベント中か調べる
     * @param gameData
     * @param systemMillis
     * @return true 現在発見イベント中
     */
    public static boolean isShowingEvent(GameData gameData,
        long systemMillis) {
        boolean result = false;
        final TravelData data = gameData.userData.travel_data;
        // -1 means no event destination; the event counts as showing once that destination's
        // next_found_time is reached.
        if(data.event_index >= 0) {
            final TravelData.TravelDestinationData destData = data.destinations.get(data.event_index);
            if(systemMillis >= destData.next_found_time) {
                result = true;
            }
        }
        return result;
    }

}
