/*
 * Turns the server's ranking-event response in session data into an event phase, rank-reward bands
 * and milestone views, and keeps the player's saved event record in step with it. getEventStatus
 * derives the phase from the level gate and the response's timestamps, and event points and
 * milestone progress are only added in the EVENT phase. Milestones are rebuilt from the response
 * on every lookup: addMilestoneProgress fills the current one, isCompleteMilestone reports when it
 * is full, and clearMilestone posts a reward notice, grants its points and moves on to the next.
 * The fetch methods post HTTP requests through the stage's connection manager and report through
 * Callback. fetchRankingEvent must have stored a response before the other methods read it, and
 * initRankingEvent resets saved progress when the event id changes. Each method that changes the
 * saved event record also sets sessionData.isModifySaveData.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.HttpClient;
import com.quatera.moo.api.ranking.RankingBorderRankers;
import com.quatera.moo.api.ranking.RankingEvent;
import com.quatera.moo.api.ranking.RankingRankers;
import com.quatera.moo.api.ranking.RankingReceive;
import com.quatera.moo.api.ranking.RankingUserProgress;
import com.quatera.moo.api.ranking.RankingUserResult;
import com.quatera.moo.api.ranking.model.Milestone;
import com.quatera.moo.api.ranking.model.Ranker;
import com.quatera.moo.api.ranking.model.RankingBorderRankersReq;
import com.quatera.moo.api.ranking.model.RankingBorderRankersRes;
import com.quatera.moo.api.ranking.model.RankingEventReq;
import com.quatera.moo.api.ranking.model.RankingEventRes;
import com.quatera.moo.api.ranking.model.RankingRankersReq;
import com.quatera.moo.api.ranking.model.RankingRankersRes;
import com.quatera.moo.api.ranking.model.RankingReceiveReq;
import com.quatera.moo.api.ranking.model.RankingReceiveRes;
import com.quatera.moo.api.ranking.model.RankingReward;
import com.quatera.moo.api.ranking.model.RankingUserRankReq;
import com.quatera.moo.api.ranking.model.RankingUserRankRes;
import com.quatera.moo.api.ranking.model.RankingUserResultRes;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.RankingEventData;
import com.quatera.moo.entity.staticdata.FunctionDecoHolder;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.entity.staticdata.SquareShopHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

import java.text.MessageFormat;

/**
 * All members are static; server data is read from GameData.sessionData and saved progress lives
 * in userData.ranking_event_data.
 */
public class RankingEventManager {
    /**
     * Phases in time order; getEventStatus also returns NONE after the results window and when the
     * event is locked or absent.
     */
    public enum RankingEventStatus {
        NONE,//イベントが無い
        INFO,//近日開始
        EVENT,//開催中
        TOTALING,//集計中
        RESULT//結果発表
    }

    /**
     * EVENT時のマイルストーンの種類
     */
    public enum MilestoneType {
        /**
         * getAllMilestone maps server milestoneType 2, 3 and 5 to TRAVEL, SHELL and FUNC_XP; every
         * other code becomes EVENT_POINT.
         */
        EVENT_POINT,
        TRAVEL,
        SHELL,
        FUNC_XP
    }

    /**
     * マイルストーン達成報酬の種類
     */
    public enum RewardType {
        /**
         * Rank rewards and milestone rewards map the server's presentType codes to these values
         * differently: rank rewards drop unknown codes, milestone rewards fall back to SHELL.
         */
        SHELL,
        RUBY,
        XP,
        ITEM,
        DECO,
        HOME_DECO,
        HOME_BG,
        TICKET,
        SQUARE_DECO,
        ICON
    }

    /**
     * Flattened view of the server ranking-event response, with timestamps in milliseconds and
     * rewards grouped into rank bands.
     */
    public static class RankingEventInfo {
        public String id;
        /**
         * Milliseconds since the epoch, converted from the seconds in the response; all five times
         * stay 0 when the response has no id.
         */
        public long announce;
        public long start;
        public long end;
        public long resultStart;
        public long resultEnd;
        /**
         * Filled in by getRankEventInfo from sessionData.rankingEventRank, not by the constructor.
         */
        public int rank;

        public RankingEventInfo(GameData gameData) {
            RankingEventRes ranking = gameData.sessionData.rankingEvent;
            this.id = ranking.id;
            // Without an event id the constructor stops here, leaving the times at 0 and
            // rankRewards null.
            if (this.id == null || this.id.isEmpty()) return;

            this.announce = ranking.announceDate * 1000L;
            this.start = ranking.startDate * 1000L;
            this.end = ranking.endDate * 1000L;
            this.resultStart = ranking.resultStartDate * 1000L;
            this.resultEnd = ranking.resultEndDate * 1000L;
            // Rewards arrive as a flat list ordered by border; consecutive entries that share a
            // border form one band, whose lowest rank is one past the previous band's border.
            Array<RankReward> rankRewards = new Array<>(RankReward.class);
            Array<RankReward.RewardDetail> rewardDetails = new Array<>(RankReward.RewardDetail.class);
            int startRank = 1;
            // rewardWork is the first entry of the band being collected; its border is that band's
            // highest rank.
            RankingReward rewardWork = ranking.rankingRewards[0];

            for (RankingReward rewardParam : ranking.rankingRewards) {
                RewardType _rewardType;
                // A new border closes the collected band before this entry is added, so the entry
                // starts the next band. Example: borders 1,1,3,3,10 give bands 1–1, 2–3 and 4–10.
                // The check runs before the type switch, so an entry with an unknown type can
                // still open a band.
                if (rewardWork.border != rewardParam.border) {
                    RankReward data = new RankReward(startRank, rewardWork.border, rewardDetails.toArray());
                    rankRewards.add(data);
                    rewardDetails.clear();
                    // startRank is taken from the closing band's border, not the new one, so
                    // consecutive bands leave no ranks uncovered.
                    startRank = rewardWork.border + 1;
                    rewardWork = rewardParam;
                }
                // Server presentType codes; several item kinds share ITEM.
                switch (rewardParam.presentType) {
                    case 2:
                        _rewardType = RewardType.XP;
                        break;
                    case 3:
                        _rewardType = RewardType.SHELL;
                        break;
                    case 4:
                        _rewardType = RewardType.RUBY;
                        break;
                    case 5:
                    case 7:
                    case 8:
                    case 17:
                    case 18:
                    case 12:
                        _rewardType = RewardType.ITEM;
                        break;
                    case 6:
                        _rewardType = RewardType.DECO;
                        break;
                    case 13:
                        _rewardType = RewardType.HOME_DECO;
                        break;
                    case 14:
                        _rewardType = RewardType.HOME_BG;
                        break;
                    case 11:
                        _rewardType = RewardType.TICKET;
                        break;
                    case 15:
                        _rewardType = RewardType.SQUARE_DECO;
                        break;
                    case 16:
                        _rewardType = RewardType.ICON;
                        break;
                    default:
                        // continue moves to the next entry, so an unknown reward is left out of
                        // the band while the band bookkeeping above has already run.
                        continue;
                }
                // A non-numeric presentCode leaves the sub type at 0.
                int rewardSubType = 0;
                try {
                    rewardSubType = Integer.parseInt(rewardParam.presentCode);
                } catch (NumberFormatException e) {
                }
                int rewardCount = rewardParam.value;

                RankReward.RewardDetail detail = new RankReward.RewardDetail(_rewardType, rewardSubType, rewardCount);
                rewardDetails.add(detail);
            }
            // The last band is only added if it collected at least one reward, whereas a band
            // closed at a border change is added even when all its entries were dropped.
            if (rewardDetails.size > 0) {
                RankReward data = new RankReward(startRank, rewardWork.border, rewardDetails.toArray());
                rankRewards.add(data);
            }

            this.rankRewards = rankRewards.toArray();
        }

        /**
         * Bands in the server's order; null when the response has no id.
         */
        public RankReward[] rankRewards;

        /**
         * One rank band and the rewards paid to any final rank inside it.
         */
        public static class RankReward {
            public RankReward(int min, int max, RewardDetail[] rewards) {
                this.rank[0] = min;
                this.rank[1] = max;
                this.rewards = rewards;
            }

            /**
             * rank[0] is the lowest and rank[1] the highest rank of the band, both inclusive, as
             * getCurrentRankReward tests them.
             */
            public final int[] rank = new int[2];
            public RewardDetail[] rewards;

            public static class RewardDetail {
                public RewardDetail(RewardType rewardType, int rewardSubType, int rewardCount) {
                    this.rewardType = rewardType;
                    this.rewardSubType = rewardSubType;
                    this.rewardCount = rewardCount;
                }

                public RewardType rewardType;
                /**
                 * Id into the static table matching rewardType, or 0 when the code was not
                 * numeric.
                 */
                public int rewardSubType;
                public int rewardCount;
            }
        }
    }

    /**
     * Milestone as shown to the player, built fresh by getAllMilestone from the server milestone
     * list.
     */
    public static class RankingEventMilestoneInfo {
        public int id;
        /**
         * Position in the server array; clearMilestone uses index + 1 to find the next milestone.
         */
        public int index;
        public int imageType;
        /**
         * For FUNC_XP, the function deco id whose XP must be earned for progress to count.
         */
        public int subType;
        public String text;
        /**
         * Progress needed to clear; addMilestoneProgress never lets stored progress exceed it.
         */
        public int targetPoint;
        public MilestoneType type;

        /**
         * Event points granted by clearMilestone when this milestone is cleared.
         */
        public int rewardRankingPoint;

        public RewardType rewardType;
        public int rewardSubType;
        public int rewardCount;
    }

    /**
     * Each call builds a new RankingEventInfo from the current session response, so callers see
     * the latest fetched data and the last stored rank.
     */
    public static RankingEventInfo getRankEventInfo(GameData gameData) {
        RankingEventInfo rankingEventInfo = new RankingEventInfo(gameData);
        rankingEventInfo.rank = gameData.sessionData.rankingEventRank;
        return rankingEventInfo;
    }

    /**
     * time is in milliseconds. Players below the unlock level see NONE whatever the dates, and so
     * does a response without an event id.
     */
    public static RankingEventStatus getEventStatus(GameData gameData, long time) {
        if (gameData.coreData.lv < SettingHolder.INSTANCE.getSetting().event_unlock_lv) {
            return RankingEventStatus.NONE;
        }
        RankingEventInfo eventInfo = RankingEventManager.getRankEventInfo(gameData);
        if (eventInfo.id == null || eventInfo.id.isEmpty()) {
            return RankingEventStatus.NONE;
        } else if (time < eventInfo.announce) {
            return RankingEventStatus.NONE;
        } else if (time < eventInfo.start) {
            return RankingEventStatus.INFO;
        } else if (time < eventInfo.end + 1000 * 60) {
            return RankingEventStatus.EVENT;
        } else if (eventInfo.resultStart == 0 || time < eventInfo.resultStart) {
            return RankingEventStatus.TOTALING;
        } else {
            // A resultEnd of 0 keeps RESULT open; otherwise the results window also gets 60 s of
            // grace before NONE.
            if (eventInfo.resultEnd == 0 || time < eventInfo.resultEnd + 1000 * 60) {
                return RankingEventStatus.RESULT;
            } else {
                return RankingEventStatus.NONE;
            }
        }
    }

    /**
     * Builds the milestone list in server order. hintJa or hintEn is a MessageFormat pattern: {0}
     * is the target point, except for FUNC_XP where {0} is the function's localized name and {1}
     * the target.
     */
    public static RankingEventMilestoneInfo[] getAllMilestone(GameData gameData) {
        RankingEventMilestoneInfo[] rankingEventMilestones = new RankingEventMilestoneInfo[gameData.sessionData.rankingEvent.milestones.length];
        // Starts at -1 because it is pre-incremented, so the first milestone gets index 0 and the
        // array is filled in order.
        int index = -1;
        for (Milestone milestone : gameData.sessionData.rankingEvent.milestones) {
            RankingEventMilestoneInfo info = new RankingEventMilestoneInfo();
            rankingEventMilestones[++index] = info;
            info.id = milestone.id;
            info.index = index;
            info.imageType = milestone.exploreId;
            info.subType = milestone.idSpecified;
            info.targetPoint = milestone.clearValue;
            final String hint = (gameData.sessionData.lang == Lang.JA ? milestone.hintJa : milestone.hintEn);
            switch (milestone.milestoneType) {
                // Codes other than 2, 3 and 5 count as event-point milestones.
                default:
                    info.type = MilestoneType.EVENT_POINT;
                    info.text = MessageFormat.format(hint, info.targetPoint);
                    break;
                case 2:
                    info.type = MilestoneType.TRAVEL;
                    info.text = MessageFormat.format(hint, info.targetPoint);
                    break;
                case 3:
                    info.type = MilestoneType.SHELL;
                    info.text = MessageFormat.format(hint, info.targetPoint);
                    break;
                case 5: {
                    info.type = MilestoneType.FUNC_XP;
                    // subType names the function deco whose localized name fills the hint.
                    String funcName = FunctionDecoHolder.INSTANCE.findById(info.subType).getName(gameData.sessionData.lang);
                    info.text = MessageFormat.format(hint, funcName, info.targetPoint);
                    break;
                }
            }
            // Unlike the rank-reward mapping, unknown codes are not skipped: any code not listed,
            // including 3 and 15, becomes SHELL, so SQUARE_DECO never results here.
            switch (milestone.presentType) {
                case 2:
                    info.rewardType = RewardType.XP;
                    break;
                case 4:
                    info.rewardType = RewardType.RUBY;
                    break;
                default:
                    info.rewardType = RewardType.SHELL;
                    break;
                case 5:
                case 7:
                case 8:
                case 17:
                case 18:
                case 12:
                    info.rewardType = RewardType.ITEM;
                    break;
                case 6:
                    info.rewardType = RewardType.DECO;
                    break;
                case 13:
                    info.rewardType = RewardType.HOME_DECO;
                    break;
                case 14:
                    info.rewardType = RewardType.HOME_BG;
                    break;
                case 16:
                    info.rewardType = RewardType.ICON;
                    break;
                case 11:
                    info.rewardType = RewardType.TICKET;
                    break;
            }
            // A non-numeric presentCode leaves rewardSubType at 0.
            try {
                info.rewardSubType = Integer.parseInt(milestone.presentCode);
            } catch (NumberFormatException e) {
            }
            info.rewardCount = milestone.presentValue;
            info.rewardRankingPoint = milestone.eventPoint;
        }
        return rankingEventMilestones;
    }

    /**
     * Points count only while the status at time is EVENT, including its 60 s grace; otherwise the
     * call changes nothing. pointChanged marks the total as changed.
     */
    public static void addRankingPoint(GameData gameData, long time, int point) {
        RankingEventStatus status = getEventStatus(gameData, time);
        if (status == RankingEventStatus.EVENT) {
            gameData.sessionData.isModifySaveData = true;
            gameData.userData.ranking_event_data.point += point;
            gameData.userData.ranking_event_data.pointChanged = true;
        }
    }

    /**
     * Rebuilds the whole milestone list on every call and scans it; returns null when no milestone
     * has that id.
     */
    static public RankingEventMilestoneInfo findMilestoneById(GameData gameData, int milestoneId) {
        for (RankingEventMilestoneInfo milestone : getAllMilestone(gameData)) {
            if (milestone.id == milestoneId) return milestone;
        }
        return null;
    }

    /**
     * Adds value to the current milestone's progress when that milestone is of milestoneType and,
     * for FUNC_XP, when id equals its subType. Calls for another type, or outside EVENT, change
     * nothing except the shell check counter.
     */
    public static void addMilestoneProgress(GameData gameData, long time, MilestoneType milestoneType, int id, int value, Runnable onClear) {
        if (milestoneType == MilestoneType.SHELL) {
            // Counted before the status check, so every SHELL call is counted, even outside the
            // event.
            gameData.sessionData.rankingEventShellMilestoneCheckCount++;
        }
        RankingEventStatus status = getEventStatus(gameData, time);
        if (status == RankingEventStatus.EVENT) {
            RankingEventMilestoneInfo milestone = findMilestoneById(gameData, gameData.userData.ranking_event_data.current_milestone);
            if (milestone == null) return;
            if (!milestone.type.equals(milestoneType)) return;
            if (milestoneType != MilestoneType.FUNC_XP || milestone.subType == id) {
                gameData.sessionData.isModifySaveData = true;
                milestone = findMilestoneById(gameData, gameData.userData.ranking_event_data.current_milestone);
                int clearPoint = milestone.targetPoint;
                // Progress is clamped to the target. Example: target 500, progress 480 and value
                // 50 give 530, stored as 500.
                gameData.userData.ranking_event_data.current_milestone_progress += value;
                if (gameData.userData.ranking_event_data.current_milestone_progress > clearPoint) {
                    gameData.userData.ranking_event_data.current_milestone_progress = clearPoint;
                }
                // onClear only signals that the milestone is full; clearMilestone is what grants
                // the reward and advances, so progress stays capped at the target until it runs.
                if (isCompleteMilestone(gameData, time)) {
                    if (onClear != null) {
                        onClear.run();
                    }
                }
            }
        }
    }

    /**
     * True only when the saved record belongs to the fetched event, the phase is EVENT, progress
     * has reached the target and the current milestone is not the one already cleared.
     */
    public static boolean isCompleteMilestone(GameData gameData, long nowMilis) {
        String dataId = gameData.userData.ranking_event_data.id;
        String masterEventId = gameData.sessionData.rankingEvent.id;
        // A saved record from another event, or a response without an id, never completes.
        if (masterEventId == null || !masterEventId.equals(dataId)) {
            return false;
        }

        RankingEventStatus status = getEventStatus(gameData, nowMilis);
        if (status != RankingEventStatus.EVENT) return false;
        RankingEventMilestoneInfo milestone = findMilestoneById(gameData, gameData.userData.ranking_event_data.current_milestone);
        int clearPoint = milestone.targetPoint;
        // After the last milestone is cleared, current_milestone stays on it and equals
        // reachedMilestone, so this stays false from then on.
        if (gameData.userData.ranking_event_data.current_milestone_progress >= clearPoint &&
                gameData.userData.ranking_event_data.current_milestone != gameData.userData.ranking_event_data.reachedMilestone) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Meant to follow a true isCompleteMilestone: queues a local notice for the reward, adds the
     * milestone's event points and moves to the next milestone. It does not recheck completion
     * itself.
     */
    public static void clearMilestone(GameData gameData) {
        gameData.sessionData.isModifySaveData = true;
        RankingEventData data = gameData.userData.ranking_event_data;
        final RankingEventMilestoneInfo currentMileStone = findMilestoneById(gameData, data.current_milestone);
        final int milestoneCount = getAllMilestone(gameData).length;
        final int currentIndex = currentMileStone.index;

        InfoData infoData = new InfoData();
        infoData.type = InfoData.Type.RANKING_EVENT;
        // The id joins the event and milestone ids, so each clear yields a distinct notice id.
        infoData.id = "ranking_eventId=" + data.id + ",milestoneId=" + currentMileStone.id;
        infoData.title = LocalizeHolder.INSTANCE.getText("ranking_event23");
        infoData.note = LocalizeHolder.INSTANCE.getText("ranking_event24", getName(currentMileStone, gameData.sessionData.lang));
        infoData.rewardType = toInfoDataRewardType(currentMileStone.rewardType);
        // Currency rewards carry id 0; other kinds pass rewardSubType as the id in their table.
        if (infoData.rewardType == InfoData.RewardType.SHELL || infoData.rewardType == InfoData.RewardType.RUBY || infoData.rewardType == InfoData.RewardType.XP) {
            infoData.rewardId = 0;
        } else {
            infoData.rewardId = currentMileStone.rewardSubType;
        }
        infoData.rewardCount = currentMileStone.rewardCount;
        // createDateTime is in seconds, unlike the millisecond times used for the event phase.
        infoData.createDateTime = System.currentTimeMillis() / 1000L;
        infoData.limitDateTime = 0L;
        InfoManager.addLocalInfoData(gameData, infoData);

        long now = System.currentTimeMillis();
        int point = currentMileStone.rewardRankingPoint;
        // Points are added against the current wall clock, not a passed time, so they are ignored
        // if the event window has closed since the milestone filled.
        RankingEventManager.addRankingPoint(gameData, now, point);

        // Recording reachedMilestone is what stops isCompleteMilestone from firing again for this
        // milestone.
        data.reachedMilestone = currentMileStone.id;
        // On the last milestone current_milestone is left unchanged, so isChallengingLastMilestone
        // and isCompleteLastMilestone both become true.
        if (currentIndex + 1 < milestoneCount) {
            RankingEventMilestoneInfo[] allMilestone = getAllMilestone(gameData);
            RankingEventMilestoneInfo nextMilestone = allMilestone[currentIndex + 1];
            data.current_milestone = nextMilestone.id;
            data.current_milestone_progress = 0;
        }
    }

    /**
     * Localized reward name for the notice text: currencies and tickets use fixed text keys, other
     * kinds look up rewardSubType in the matching static table, which is the only place lang is
     * used.
     */
    private static String getName(RankingEventMilestoneInfo milestoneInfo, Lang lang) {
        switch (milestoneInfo.rewardType) {
            case XP:
                return LocalizeHolder.INSTANCE.getText("in_xp");
            case SHELL:
                return LocalizeHolder.INSTANCE.getText("in_shell");
            case RUBY:
                return LocalizeHolder.INSTANCE.getText("in_ruby");
            case TICKET:
                return LocalizeHolder.INSTANCE.getText("in_ticket");
            case ITEM:
                return ItemHolder.INSTANCE.findById(milestoneInfo.rewardSubType).getName(lang);
            case DECO:
                return ShopHolder.INSTANCE.findById(milestoneInfo.rewardSubType).getName(lang);
            case HOME_DECO:
                return HomeHolder.INSTANCE.findById(milestoneInfo.rewardSubType).getName(lang);
            case HOME_BG:
                return HomeBgHolder.INSTANCE.findById(milestoneInfo.rewardSubType).getName(lang);
            case SQUARE_DECO:
                return SquareShopHolder.INSTANCE.findById(milestoneInfo.rewardSubType).getName(lang);
            case ICON:
                return IconHolder.INSTANCE.findById(milestoneInfo.rewardSubType).getName(lang);
            default:
                return "";

        }
    }

    /**
     * Maps each RewardType to its InfoData code; every current constant has a case, so the default
     * is only reached by a constant added later without one.
     */
    private static int toInfoDataRewardType(RewardType rewardType) {
        switch (rewardType) {
            case XP:
                return InfoData.RewardType.XP;
            case SHELL:
                return InfoData.RewardType.SHELL;
            case RUBY:
                return InfoData.RewardType.RUBY;
            case TICKET:
                return InfoData.RewardType.ROULETTE_TICKET;
            case ITEM:
                return InfoData.RewardType.ITEM;
            case DECO:
                return InfoData.RewardType.DECO;
            case HOME_DECO:
                return InfoData.RewardType.HOME_DECO;
            case HOME_BG:
                return InfoData.RewardType.HOME_BG_DECO;
            case SQUARE_DECO:
                return InfoData.RewardType.SQUARE_DECO;
            case ICON:
                return InfoData.RewardType.ICON;
            default:
                throw new IllegalArgumentException("the type of ranking event milestone reward id illegal.");

        }
    }

    /**
     * True when the current milestone sits at the final index, whether or not it has been cleared
     * yet.
     */
    public static boolean isChallengingLastMilestone(GameData gameData) {
        RankingEventData data = gameData.userData.ranking_event_data;
        final RankingEventMilestoneInfo currentMileStone = findMilestoneById(gameData, data.current_milestone);
        final int milestoneCount = getAllMilestone(gameData).length;
        final int currentIndex = currentMileStone.index;

        return (currentIndex + 1 >= milestoneCount);
    }

    /**
     * True once clearMilestone has recorded the final milestone as reached.
     */
    public static boolean isCompleteLastMilestone(GameData gameData) {
        RankingEventMilestoneInfo[] allMilestone = getAllMilestone(gameData);
        RankingEventMilestoneInfo last = allMilestone[allMilestone.length - 1];

        return (gameData.userData.ranking_event_data.reachedMilestone == last.id);
    }

    /**
     * initRankingEvent sets the stored index to -1, so no hole id of 0 or more matches until
     * setEventCharaPosition moves it.
     */
    public static boolean isEventCharaPosition(GameData g, int holeId) {
        return (g.userData.ranking_event_data.moominIndex >= holeId);
    }

    public static void setEventCharaPosition(GameData g, int holeId) {
        g.userData.ranking_event_data.moominIndex = holeId;
        g.sessionData.isModifySaveData = true;
    }

    /**
     * Reads the session flag set by receiveEventReward or by the RESULT branch of fetchRank; it is
     * not kept in userData.
     */
    public static boolean isReceiveEventReward(GameData g) {
        return g.sessionData.rankingEventReceived;
    }

    /**
     * Posts a claim for the event id with the player's code; the callback is called directly from
     * the request's success or failure handler, with no postRunnable.
     */
    public static void receiveEventReward(final RootStage rootStage, String id, final Callback<RankingReceiveRes> callback) {
        String url = "https://api.game-server.example/" + "c/ranking_event/user/receive";
        final RankingReceiveReq req = new RankingReceiveReq();
        req.id = id;
        req.code = rootStage.gameData.coreData.code;
        final RankingReceive api = new RankingReceive(url, req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final RankingReceiveRes response) {
                super.onSuccess(response);
                // The flag is set before the caller's callback, so isReceiveEventReward is already
                // true inside it.
                rootStage.gameData.sessionData.rankingEventReceived = true;
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(int httpStatusCode, byte[] responseBody) {
                super.onFailure(httpStatusCode, responseBody);
                callback.onError();
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Resets saved progress and returns true when newMasterId names a different event; returns
     * false and changes nothing for an empty id or the same id. sessionData.rankingEvent must
     * already hold that event's milestones, since the first milestone is taken from it.
     */
    public static boolean initRankingEvent(GameData gameData, String newMasterId) {
        boolean result = false;

        RankingEventData data = gameData.userData.ranking_event_data;
        if (newMasterId == null || newMasterId.isEmpty()) {
            Logger.debug("RankingEvent Data is NULL");
        } else {
            if (newMasterId.equals(data.id)) {
                return false;
            }
            Logger.debug("Initialize RankingEvent Data");
            getRankEventInfo(gameData);
            RankingEventMilestoneInfo firstMilestone = getAllMilestone(gameData)[0];

            data.id = newMasterId;
            data.point = 0;
            gameData.userData.ranking_event_data.pointChanged = false;
            data.reachedMilestone = 0;
            data.current_milestone = firstMilestone.id;
            data.current_milestone_progress = 0;
            data.moominIndex = -1;
            // Status 0 is the code updateRankingEventStatus uses for NONE.
            data.status = 0;

            gameData.sessionData.isModifySaveData = true;
            result = true;
        }
        return result;
    }

    /**
     * One leaderboard row copied field by field from a server Ranker.
     */
    public static class RankingRowData {
        private static RankingRowData valueOf(Ranker v) {
            RankingRowData instance = new RankingRowData();
            instance.rank = v.rank;
            instance.code = v.code;
            instance.name = v.name;
            instance.point = v.point;
            instance.iconId = v.iconId;
            return instance;
        }

        public int rank;
        public String code;
        public String name;
        public int point;
        public int iconId;
    }

    /**
     * Copies the top rankers held in session data; a null array yields an empty list.
     */
    public static Array<RankingRowData> getRnkingListTop300(GameData gameData) {
        final Array<RankingRowData> out = new Array<RankingRowData>();
        if (gameData.sessionData.rankers != null) {
            for (Ranker v : gameData.sessionData.rankers) {
                RankingRowData data = RankingRowData.valueOf(v);
                out.add(data);
            }
        }
        return out;
    }

    /**
     * Same copy as getRnkingListTop300, taken from the friends array.
     */
    public static Array<RankingRowData> getRnkingListFriend(GameData gameData) {
        final Array<RankingRowData> out = new Array<RankingRowData>();
        if (gameData.sessionData.rankersFriend != null) {
            for (Ranker v : gameData.sessionData.rankersFriend) {
                RankingRowData data = RankingRowData.valueOf(v);
                out.add(data);
            }
        }
        return out;
    }

    /**
     * Stops at the first row whose rank repeats the previous row's and drops every row after it.
     * Example: ranks 1000, 5000, 5000, 10000 return 1000 and 5000.
     */
    public static Array<RankingRowData> getRnkingListBorder(GameData gameData) {
        final Array<RankingRowData> out = new Array<RankingRowData>();
        int onlyOnceRenderedId = -1;
        if (gameData.sessionData.rankersBorder != null) {
            for (Ranker v : gameData.sessionData.rankersBorder) {
                if (onlyOnceRenderedId == v.rank) {
                    return out; //一個上の順位で文字列を生成済みの場合は処理を抜ける
                }
                onlyOnceRenderedId = v.rank;

                RankingRowData data = RankingRowData.valueOf(v);
                out.add(data);
            }
        }
        return out;
    }

    /**
     * Reads the same rankers array as getRnkingListTop300 and returns the same rows.
     */
    public static Array<RankingRowData> getRnkingResultData(GameData gameData) {
        final Array<RankingRowData> out = new Array<RankingRowData>();
        if (gameData.sessionData.rankers != null) {
            for (Ranker v : gameData.sessionData.rankers) {
                RankingRowData data = RankingRowData.valueOf(v);
                out.add(data);
            }
        }
        return out;
    }

    /**
     * Finds the band whose inclusive range holds the player's rank. Example: bands 1–1, 2–3 and
     * 4–10 with rank 3 give the 2–3 band. Rank 0, which fetchRank stores on failure, or a rank
     * past the last border returns null.
     */
    public static RankingEventInfo.RankReward getCurrentRankReward(GameData g) {
        RankingEventInfo rankingInfo = getRankEventInfo(g);
        int id = rankingInfo.rank;
        for (RankingEventInfo.RankReward rankReward : rankingInfo.rankRewards) {
            if (id >= rankReward.rank[0] && id <= rankReward.rank[1]) {
                return rankReward;
            }
        }
        return null;
    }

    /**
     * Stores the phase as 1 INFO, 2 EVENT, 3 TOTALING and 4 RESULT; NONE and anything else store
     * 0.
     */
    public static void updateRankingEventStatus(GameData g, RankingEventStatus newStatus) {
        RankingEventData eventData = g.userData.ranking_event_data;
        switch (newStatus) {
            case INFO:
                eventData.status = 1;
                break;
            case EVENT:
                eventData.status = 2;
                break;
            case TOTALING:
                eventData.status = 3;
                break;
            case RESULT:
                eventData.status = 4;
                break;
            default:
                eventData.status = 0;
        }
        g.sessionData.isModifySaveData = true;
    }

    /**
     * Result listener shared by the network methods; onError carries no detail about why the
     * request failed.
     */
    public interface Callback<T> {
        void onSuccess(T response);

        void onError();
    }

    /**
     * Requests the current event with the player's code, app version and OS. Both outcomes are
     * posted to the libGDX render thread, and the response is stored in sessionData.rankingEvent
     * before the callback runs, so the other methods here already see it inside the callback.
     */
    public static void fetchRankingEvent(final RootStage rootStage, final Callback<RankingEventRes> callback) {
        RankingEventReq req = new RankingEventReq();
        req.code = rootStage.gameData.coreData.code;
        req.clientVersion = rootStage.environment.getAppVersion();
        req.targetType = rootStage.environment.getOS();

        String url = "https://api.game-server.example/" + "c/ranking_event/event";
        RankingEvent api = new RankingEvent(url, req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final RankingEventRes response) {
                super.onSuccess(response);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.rankingEvent = response;
                        callback.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(int httpStatusCode, byte[] responseBody) {
                super.onFailure(httpStatusCode, responseBody);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * EVENT asks the progress endpoint and only hands the rank to the callback; RESULT asks the
     * result endpoint and also stores rank, final points and the received flag in session data.
     * Any other status stores rank 0 and reports an error without sending a request.
     */
    public static void fetchRank(final RootStage rootStage, final String eventId, final RankingEventStatus status, final Callback<Integer> callback) {
        HttpClient api;
        switch (status) {
            case EVENT: {
                String url = "https://api.game-server.example/" + "c/ranking_event/user/progress";
                RankingUserRankReq req = new RankingUserRankReq();
                req.id = eventId;
                req.code = rootStage.gameData.coreData.code;
                api = new RankingUserProgress(url, req, rootStage.gameData.sessionData) {
                    @Override
                    public void onSuccess(final RankingUserRankRes response) {
                        super.onSuccess(response);
                        callback.onSuccess(response.rank);
                    }

                    @Override
                    public void onFailure(int httpStatusCode, byte[] responseBody) {
                        super.onFailure(httpStatusCode, responseBody);
                        callback.onError();
                    }
                };
                break;
            }
            case RESULT: {
                String url = "https://api.game-server.example/" + "c/ranking_event/user/result";
                RankingUserRankReq req = new RankingUserRankReq();
                req.id = eventId;
                req.code = rootStage.gameData.coreData.code;
                api = new RankingUserResult(url, req, rootStage.gameData.sessionData) {
                    @Override
                    public void onSuccess(final RankingUserResultRes response) {
                        super.onSuccess(response);
                        rootStage.gameData.sessionData.rankingEventRank = response.rank;
                        rootStage.gameData.sessionData.rankingEventResultPoint = response.point;
                        rootStage.gameData.sessionData.rankingEventReceived = response.received;
                        callback.onSuccess(response.rank);
                    }

                    @Override
                    public void onFailure(int httpStatusCode, byte[] responseBody) {
                        super.onFailure(httpStatusCode, responseBody);
                        // Zeroing the stored rank means getCurrentRankReward finds no band after a
                        // failed result fetch.
                        rootStage.gameData.sessionData.rankingEventRank = 0;
                        rootStage.gameData.sessionData.rankingEventResultPoint = 0;
                        callback.onError();
                    }
                };
                break;
            }
            default:
                rootStage.gameData.sessionData.rankingEventRank = 0;
                callback.onError();
                return;
        }
        rootStage.connectionManager.post(api);
    }

    /**
     * Fetches the first 300 rankers of the live or final ranking; the response is only passed to
     * the callback, not stored. Other statuses fail at once and also reset the stored rank to 0.
     */
    public static void fetchRankers(final RootStage rootStage, final String eventId, RankingEventStatus status, final Callback<RankingRankersRes> callback) {
        String url = "https://api.game-server.example/";
        switch (status) {
            case EVENT: {
                url += "c/ranking_event/all/progress";
                break;
            }
            case RESULT: {
                url += "c/ranking_event/all/results";
                break;
            }
            default:
                rootStage.gameData.sessionData.rankingEventRank = 0;
                callback.onError();
                return;
        }

        RankingRankersReq req = new RankingRankersReq();
        req.code = rootStage.gameData.coreData.code;
        req.id = eventId;
        req.limit = 300;
        req.offset = 0;
        RankingRankers api = new RankingRankers(url, req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final RankingRankersRes response) {
                super.onSuccess(response);
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(int httpStatusCode, byte[] responseBody) {
                super.onFailure(httpStatusCode, responseBody);
                callback.onError();
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Always asks the friends progress endpoint, with the same 300-row window from offset 0 as
     * fetchRankers.
     */
    public static void fetchRankersFriend(final RootStage rootStage, final String eventId, RankingEventStatus status, final Callback<RankingRankersRes> callback) {
        String url = "https://api.game-server.example/";
        url += "c/ranking_event/friends/progress";

        RankingRankersReq req = new RankingRankersReq();
        req.code = rootStage.gameData.coreData.code;
        req.id = eventId;
        req.limit = 300;
        req.offset = 0;
        RankingRankers api = new RankingRankers(url, req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final RankingRankersRes response) {
                super.onSuccess(response);
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(int httpStatusCode, byte[] responseBody) {
                super.onFailure(httpStatusCode, responseBody);
                callback.onError();
            }
        };
        rootStage.connectionManager.post(api);
    }

    /**
     * Requests the rankers around the reward borders; unlike the other ranker fetches it sends no
     * limit or offset.
     */
    public static void fetchRankersBorder(final RootStage rootStage, final String eventId, RankingEventStatus status, final Callback<RankingBorderRankersRes> callback) {
        String url = "https://api.game-server.example/";
        url += "c/ranking_event/border/progress";

        RankingBorderRankersReq req = new RankingBorderRankersReq();
        req.code = rootStage.gameData.coreData.code;
        req.id = eventId;

        RankingBorderRankers api = new RankingBorderRankers(url, req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final RankingBorderRankersRes response) {
                super.onSuccess(response);
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(int httpStatusCode, byte[] responseBody) {
                super.onFailure(httpStatusCode, responseBody);
                callback.onError();
            }
        };
        rootStage.connectionManager.post(api);
    }
}
