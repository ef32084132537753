/*
 * Turns the limited event's state and a point value into what the event screen shows and what it
 * grants. The constructor fixes a Status and the list of achieved goals for that point value, both
 * through EventManager, and neither changes for the life of the object. progress() first calls the
 * callback's onFinish, and only in the REWARD case it then turns each achieved goal into a local
 * InfoData message and marks that goal completed. The other methods read the session's event data
 * and the user's event progress to supply localized text, colors, atlas and region names for
 * reward icons, and the remaining-time label.
 */
package com.quatera.moo.scene.event.model;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.event.model.Goal;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.logic.EventManager;
import com.quatera.moo.logic.InfoManager;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class EventModel {
  private final GameData gameData;
  private final EventManager.EventCallback callback;
  public final int point;
  public final Status status;
  public final Array<Goal> achievedGoals;

  public EventModel(GameData gameData, EventManager.EventCallback callback, int point) {
    this.gameData = gameData;
    this.callback = callback;
    this.point = point;
    // Computed from point and gameData, so both must be assigned before this line.
    this.status = getStatus();
    this.achievedGoals = EventManager.getAchievedGoals(gameData, point);
  }

  /**
   * Heart events and a zero point value never reach REWARD; otherwise EventManager decides between
   * REWARD and ONLY_PROGRESS.
   */
  private Status getStatus() {
    return isHeartEvent() ? Status.NONE
        : point == 0 ? Status.NONE
            : EventManager.canAchieveGoal(gameData, point) ? Status.REWARD
                : Status.ONLY_PROGRESS;
  }

  public void progress() {
    // The callback runs before any reward is granted, and it runs even when nothing is received.
    callback.onFinish();
    if (status == Status.REWARD) {
      receive();
    }
  }

  private void receive() {
    // Each achieved goal becomes one InfoData entry of type 11, with title and note taken from
    // localized texts.
    for (Goal goal : achievedGoals) {
      final int itemId = getItemId(goal);
      InfoData info = new InfoData();
      info.type = 11;
      // Combines the event id and the goal threshold, so for event id "e1" and goal 300 the id is
      // "limit_eventId=e1,goalValue=300".
      info.id = "limit_eventId=" + getEventId() + ",goalValue=" + goal.goal;
      info.title = LocalizeHolder.INSTANCE.getText("limited_event16");
      // The reward name from getName is inserted into the localized note template.
      info.note = LocalizeHolder.INSTANCE.getText("limited_event17", getName(goal, itemId, gameData.sessionData.lang));
      info.rewardType = toInfoDataRewardType(goal.rewardType);
      // A goal with an unknown reward type adds no info, and because of the continue it is not
      // marked completed either.
      if (info.rewardType == -1) {
        Logger.debug("限定イベント：報酬タイプ不明により受け取り失敗goal=" + goal.goal);
        continue; //不明な報酬はスキップ
      }

      // info reward types 3, 4 and 2 carry no item id
      switch (info.rewardType) {
        case InfoData.RewardType.SHELL:
        case InfoData.RewardType.RUBY:
        case InfoData.RewardType.XP:
          info.rewardId = 0;
          break;
        // Every other reward type carries the id parsed from rewardItem, which is 0 when that text
        // is not a number.
        default:
          info.rewardId = itemId;
          break;
      }
      info.rewardCount = goal.rewardValue;
      // Creation time is stored in whole seconds since the epoch.
      info.createDateTime = System.currentTimeMillis() / 1000;
      info.limitDateTime = 0;
      InfoManager.addLocalInfoData(gameData, info);

      // The goal is recorded as completed only after its info entry has been added.
      EventManager.updateCompletedGoal(gameData, goal);
    }
  }

  private static String getName(Goal goal, int itemId, Lang lang) {
    String name;
    // Currency and ticket rewards use fixed localized words; item, deco and icon rewards look up
    // the name by id in their own holder; any other type gets an empty name.
    switch (goal.rewardType) {
      case EventModel.REWARD_TYPE_RUBY:
        name = LocalizeHolder.INSTANCE.getText("in_ruby");
        break;
      case EventModel.REWARD_TYPE_SHELL:
        name = LocalizeHolder.INSTANCE.getText("in_shell");
        break;
      case EventModel.REWARD_TYPE_ROULETTE_TICKET:
        name = LocalizeHolder.INSTANCE.getText("in_ticket");
        break;
      case EventModel.REWARD_TYPE_ITEM_MATERIAL:
      case EventModel.REWARD_TYPE_ITEM_PARTY:
      case EventModel.REWARD_TYPE_ITEM_EX:
      case EventModel.REWARD_TYPE_ITEM_CHANGE_BG:
      case EventModel.REWARD_TYPE_ITEM_ITEM_ISLAND_EX:
        name = ItemHolder.INSTANCE.findById(itemId).getName(lang);
        break;
      case EventModel.REWARD_TYPE_DECO:
        name = ShopHolder.INSTANCE.findById(itemId).getName(lang);
        break;
      case EventModel.REWARD_TYPE_ICON:
        name = IconHolder.INSTANCE.findById(itemId).getName(lang);
        break;
      default:
        name = "";
    }
    return name;
  }


  /** Maps an event reward type to the info data reward type, -1 if unknown */
  private static int toInfoDataRewardType(int eventRewardType) {
    int infoRewardType;
    switch (eventRewardType) {
      case REWARD_TYPE_RUBY:
        infoRewardType = InfoData.RewardType.RUBY;
        break;
      case REWARD_TYPE_SHELL:
        infoRewardType = InfoData.RewardType.SHELL;
        break;
      case REWARD_TYPE_ITEM_EX:
        infoRewardType = InfoData.RewardType.EXPANSION;
        break;
      case REWARD_TYPE_ITEM_PARTY:
        infoRewardType = InfoData.RewardType.DINNER;
        break;
      case REWARD_TYPE_DECO:
        infoRewardType = InfoData.RewardType.DECO;
        break;
      case REWARD_TYPE_ROULETTE_TICKET:
        infoRewardType = InfoData.RewardType.ROULETTE_TICKET;
        break;
      case REWARD_TYPE_ITEM_MATERIAL:
        infoRewardType = InfoData.RewardType.MATERIAL;
        break;
      case REWARD_TYPE_ICON:
        infoRewardType = InfoData.RewardType.ICON;
        break;
      case REWARD_TYPE_ITEM_CHANGE_BG:
        infoRewardType = InfoData.RewardType.BG_COLOR_CHANGE_ITEM;
        break;
      case REWARD_TYPE_ITEM_ITEM_ISLAND_EX:
        infoRewardType = InfoData.RewardType.ISLAND_EXPANSION;
        break;
      // All ten REWARD_TYPE constants are mapped above, so only values outside them reach this
      // branch.
      default:
        infoRewardType = -1;
        break;
    }
    return infoRewardType;
  }

  /**
   * Parses rewardItem as a decimal number; null or non-numeric text leaves the result at 0 instead
   * of throwing.
   */
  public int getItemId(Goal goal) {
    int itemId = 0;
    try {
      itemId = Integer.parseInt(goal.rewardItem);
    } catch (Exception e) {
    }
    return itemId;
  }

  private String getEventId() {
    return gameData.sessionData.eventData.id;
  }

  public String getEventName() {
    return gameData.sessionData.eventData.getTitle(gameData.sessionData.lang);
  }

  public String getEventDescription() {
    return gameData.sessionData.eventData.getDescription(gameData.sessionData.lang);
  }

  public String getLeftText() {
    String text;
    // The two travel types share one text key; every type not listed, heart types included, uses
    // the last key.
    switch (EventManager.getCurrentEventType(gameData)) {
      case TRAVEL_SHELL:
      case TRAVEL_RUBY:
        text = LocalizeHolder.INSTANCE.getText("limited_event07", "");
        break;
      case PARTY_SHELL:
        text = LocalizeHolder.INSTANCE.getText("limited_event08", "");
        break;
      default:
        text = LocalizeHolder.INSTANCE.getText("limited_event09", "");
        break;
    }
    return text;
  }

  public String getHeartUpEventText() {
    String text;
    // Only the two heart types get a text; all others return an empty string.
    switch (EventManager.getCurrentEventType(gameData)) {
      case TRAVEL_HEART:
        text = LocalizeHolder.INSTANCE.getText("limited_event13", "");
        break;
      case PARTY_HEART:
        text = LocalizeHolder.INSTANCE.getText("limited_event14", "");
        break;
      default:
        text = "";
        break;
    }
    return text;
  }

  public Goal getLastGoal() {
    Goal[] goals = gameData.sessionData.eventData.goalList;
    // Requires a non-empty goalList; an empty array throws ArrayIndexOutOfBoundsException.
    return goals[goals.length - 1];
  }

  public int getCurrentProgress() {
    return gameData.userData.event_data.progress;
  }

  public int getNextProgress() {
    return EventManager.getNextProgress(gameData, point);
  }

  public String[] getCharaIds() {
    // The ids are stored comma separated, so "3,7" gives {"3", "7"}.
    return gameData.sessionData.eventData.characterIds.split(",");
  }

  public Color getGoalTextColor(Goal goal) {
    // A goal at or below the current progress counts as reached: with progress 500, goals 300 and
    // 500 are gray and 800 is black.
    return goal.goal <= getCurrentProgress() ? Color.GRAY : Color.BLACK;
  }

  public float getBubbleAlphaValue(Goal goal) {
    // Same reached rule as the text color: reached goals are drawn at 0.55 alpha.
    return goal.goal <= getCurrentProgress() ? 0.55f : 1;
  }

  public String getAtlasName(Goal goal) {
    String name;
    // Currency and ticket icons come from the common atlas and item rewards from the item atlas;
    // deco and icon rewards get an empty name.
    switch (goal.rewardType) {
      case REWARD_TYPE_RUBY:
      case REWARD_TYPE_SHELL:
      case REWARD_TYPE_ROULETTE_TICKET:
        name = "image/common.txt";
        break;
      case REWARD_TYPE_ITEM_PARTY:
      case REWARD_TYPE_ITEM_EX:
      case REWARD_TYPE_ITEM_MATERIAL:
      case REWARD_TYPE_ITEM_CHANGE_BG:
      case REWARD_TYPE_ITEM_ITEM_ISLAND_EX:
        name = TextureAtlasConstants.ITEM;
        break;
      default:
        name = "";
    }
    return name;
  }

  public String getRegionName(Goal goal) {
    String name;
    switch (goal.rewardType) {
      case REWARD_TYPE_RUBY:
        name = "common_icon_money2";
        break;
      case REWARD_TYPE_SHELL:
        name = "common_icon_money1";
        break;
      case REWARD_TYPE_ITEM_PARTY:
      case REWARD_TYPE_ITEM_EX:
      case REWARD_TYPE_ITEM_MATERIAL:
      case REWARD_TYPE_ITEM_CHANGE_BG:
      case REWARD_TYPE_ITEM_ITEM_ISLAND_EX:
        // The region name is built from the raw rewardItem text, so rewardItem "12" gives "item12"
        // in the item atlas.
        name = "item" + goal.rewardItem;
        break;
      case REWARD_TYPE_ROULETTE_TICKET:
        name = "common_icon_ticket";
        break;
      default:
        name = "";
    }

    return name;
  }

  public final boolean isHeartEvent() {
    return EventManager.isHeartEvent(gameData);
  }

  public String getEventEndDate(TimeZone timeZone) {
    long nowMilliSec = System.currentTimeMillis();
    // Worked cases: with 3 days left the date is shown as M/d; with 5 h 30 min left remainDays is
    // 0 and "limited_event03" gets 5; with 45 min left hours is 0 and "limited_event04" gets 45.
    long remainMilliSec = getEventEndMillis() - nowMilliSec;
    int remainDays = (int) (remainMilliSec / 86400000L);
    String text;
    if (0 < remainDays) {
      final String pattern = "M/d";
      final String eventEndDate = DatetimeUtils.formatDateAsMilliSec(pattern, timeZone, getEventEndMillis());
      text = LocalizeHolder.INSTANCE.getText("limited_event02", eventEndDate);
    } else {
      // Integer division truncates toward zero, so at most one day remains in either direction
      // after this subtraction.
      remainMilliSec -= remainDays * 86400000;
      int remainHours = (int) (remainMilliSec / 3600000L);
      if (0 < remainHours && remainHours < 24) {
        text = LocalizeHolder.INSTANCE.getText("limited_event03", remainHours);
      } else {
        remainMilliSec -= remainHours * 3600000;
        int remainMinutes = (int) (remainMilliSec / 60000L);
        if (0 < remainMinutes && remainMinutes < 60) {
          text = LocalizeHolder.INSTANCE.getText("limited_event04", remainMinutes);
        } else {
          // Once the end has passed, days, hours and minutes are all zero or negative, so this
          // branch shows 0 minutes.
          text = LocalizeHolder.INSTANCE.getText("limited_event04", 0);
        }
      }
    }
    return text;
  }

  private long getEventEndMillis() {
    // end date in seconds, converted to millis, plus one minute
    return TimeUnit.SECONDS.toMillis(gameData.sessionData.eventData.endDate) + 60 * 1000L;
  }

  /**
   * Values of goal.rewardType. getName, toInfoDataRewardType, getAtlasName and getRegionName each
   * switch on them, so a new type has to be added to all four.
   */
  public static final int REWARD_TYPE_RUBY = 0; // ルビー
  public static final int REWARD_TYPE_SHELL = 1; // パール
  public static final int REWARD_TYPE_DECO = 2; // アイテム
  public static final int REWARD_TYPE_ITEM_EX = 3; // エクストラアイテム
  public static final int REWARD_TYPE_ITEM_PARTY = 4; // パーティアイテム
  public static final int REWARD_TYPE_ROULETTE_TICKET = 5; // ルーレット券
  public static final int REWARD_TYPE_ITEM_MATERIAL = 6; //素材
  public static final int REWARD_TYPE_ICON = 7;  //アイコン
  public static final int REWARD_TYPE_ITEM_CHANGE_BG = 8; // 背景変更アイテム
  public static final int REWARD_TYPE_ITEM_ITEM_ISLAND_EX = 9; // 島エクステンション

  /**
   * イベントクリアステータスを表す
   */
  public enum Status {
    NONE, // クリアする達成条件が存在しない
    ONLY_PROGRESS, // 達成条件は存在するが、受け取るものは無い
    REWARD // 受け取るものがある
  }
}
