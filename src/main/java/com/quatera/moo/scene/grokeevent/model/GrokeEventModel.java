/*
 * Holds one event's data for the screens and fills in ranking data from the server. The
 * constructor reads the event response from game data, works out its status, and turns the rank
 * rewards into a sorted list of borders plus a map from each border to that tier's rewards.
 * fetchNecessaryData chains asynchronous calls, each step starting only after the previous one
 * succeeds: own rank, then rankings, then the top image. Results are stored in myRank,
 * receivedRankingReward and rankers. The milestone methods group milestone rewards by clear count
 * and find the first group still above the current clear count.
 */
package com.quatera.moo.scene.grokeevent.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.api.groke.ranking.model.GrokeEventBorderRankersRes;
import com.quatera.moo.api.groke.ranking.model.GrokeEventRes;
import com.quatera.moo.api.groke.ranking.model.GrokeEventReward;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingRankersRes;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingUserRankRes;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingUserResultRes;
import com.quatera.moo.api.groke.ranking.model.MilestoneReward;
import com.quatera.moo.api.ranking.model.Ranker;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.GrokeEventDataManager;
import com.quatera.moo.scene.grokeevent.GrokeEventManager;

public class GrokeEventModel {
    public enum RankingPerspective {
        TOP300,
        FRIENDS,
        BORDER,
    }

    /**
     * Stays -1 until fetchMyRank succeeds; with status INFO, NONE or TOTALING no request is made,
     * so it stays -1.
     */
    int myRank = -1;
    /**
     * Only overwritten by the RESULT-phase rank request; in every other phase it keeps this
     * default of true.
     */
    boolean receivedRankingReward = true;
    /**
     * Each perspective key is absent until its fetch succeeds, so get returns null before then. In
     * RESULT only TOP300 is filled; EVENT fills all three.
     */
    public final ObjectMap<RankingPerspective, Array<RankerModel>> rankers = new ObjectMap<>();
    private GrokeEventRes grokeEventRes;
    private final GrokeEventStatus status;
    /**
     * Distinct reward borders in ascending order, built once in the constructor.
     */
    private final IntArray rankinRewardBorders;
    /**
     * Keyed by border; each value holds every reward whose border equals the key.
     */
    private final IntMap<Array<GrokeEventRankinReward>> rankinRewards;

    /**
     * The order matters: createRankinRewardMap needs the sorted borders that
     * calcRankinRewardBorders returns, and both read the same response.
     */
    public GrokeEventModel(GameData gameData) {
        grokeEventRes = GrokeEventDataManager.getGrokeEvent(gameData);
        status = GrokeEventManager.calcGrokeEventStatus(grokeEventRes);
        rankinRewardBorders = calcRankinRewardBorders(grokeEventRes);
        rankinRewards = createRankinRewardMap(grokeEventRes, rankinRewardBorders);
    }

    /*
    境界はreward.borderの値に依存するので、それを取得する
     */
    private static IntArray calcRankinRewardBorders(GrokeEventRes grokeEvent) {
        // Collects each border once. For example, rewards with borders 10, 1, 10 and 100 give [1,
        // 10, 100]; with no rewards the result is empty.
        IntArray borders = new IntArray();
        for (GrokeEventReward rankingReward : grokeEvent.grokeRewards) {
            if (!borders.contains(rankingReward.border)) {
                borders.add(rankingReward.border);
            }
        }
        borders.sort();
        return borders;
    }

    /*
    境界は昇順ソートされている前提
     */
    private static IntMap<Array<GrokeEventRankinReward>> createRankinRewardMap(GrokeEventRes grokeEvent, IntArray borders) {
        IntMap<Array<GrokeEventRankinReward>> result = new IntMap<>();
        // The first tier starts at rank 1, and each later tier starts one past the previous
        // border. With borders [1, 10, 100] the tiers cover ranks 1–1, 2–10 and 11–100. The upper
        // bound is the better (smaller) rank, and the border is the lower bound.
        int nextUpperBound = 1;
        for (int border : borders.toArray()) {
            Array<GrokeEventRankinReward> rewards = new Array<>();
            // Rescans all rewards for each border, so several rewards sharing a border end up in
            // one list with the same upper bound.
            for (GrokeEventReward grokeEventReward : grokeEvent.grokeRewards) {
                if (grokeEventReward.border == border) {
                    rewards.add(new GrokeEventRankinReward(grokeEventReward, nextUpperBound));
                }
            }
            result.put(border, rewards);
            nextUpperBound = border + 1;
        }
        return result;
    }

    public int getMyRank() {
        return myRank;
    }

    public int getPoint() {
        return grokeEventRes.point;
    }

    public boolean isReceivedRankingReward() {
        return receivedRankingReward;
    }

    public String getCargoTitleBaseText(Lang lang) {
        return grokeEventRes.getImgUrl(lang);
    }

    public int getClearCount() {
        return grokeEventRes.completedCount;
    }

    public String getEventId() {
        return grokeEventRes.id;
    }

    public long getAnnounceStartDate() {
        return grokeEventRes.announceDate;
    }

    public long getStartDate() {
        return grokeEventRes.startDate;
    }

    public long getEndDate() {
        return grokeEventRes.endDate;
    }

    public GrokeEventStatus getEventStatus() {
        return status;
    }

    public IntArray getRankinRewardBorders() {
        return rankinRewardBorders;
    }

    public IntMap<Array<GrokeEventRankinReward>> getRankinRewards() {
        return rankinRewards;
    }

    /*
    内部でnullを扱っている
    自身の順位が存在する境界の報酬情報を返す
     */
    public Array<GrokeEventRankinReward> getCurrentRankinRewards() {
        for (Array<GrokeEventRankinReward> array : rankinRewards.values()) {
            // Accepts the tier where upperBound <= myRank <= border; the ranges do not overlap, so
            // at most one tier matches. get(0) is safe because every border came from at least one
            // reward. With myRank -1, or a rank past the last border, nothing matches and null is
            // returned.
            if (!(myRank <= array.get(0).getLowerBound() && myRank >= array.get(0).getUpperBound())) {
                continue;
            }
            return array;
        }
        return null;
    }

    /*
    報酬の最小値に該当する境界値を返す
     */
    public int getRankinLowerBoundForReward() {
        // Returns the largest border, which is the worst rank that still earns a reward, or 0 when
        // the event has no rank rewards. With borders [1, 10, 100] the result is 100.
        IntArray borders = getRankinRewardBorders();
        int result;
        if (borders.size == 0) {
            result = 0;
        } else {
            borders.sort();
            result = borders.get(borders.size - 1);
        }
        return result;
    }

    public IntMap<Array<MilestoneReward>> getMilestoneRewards() {
        // Builds a new map on each call, grouping rewards by clearCount and keeping response order
        // within each group.
        IntMap<Array<MilestoneReward>> result = new IntMap<>();
        for (MilestoneReward milestoneReward : grokeEventRes.milestoneRewards) {
            Array<MilestoneReward> sameLevelMilestoneRewards = result.get(milestoneReward.clearCount);
            if (sameLevelMilestoneRewards == null) {
                Array<MilestoneReward> newData = new Array<>();
                newData.add(milestoneReward);
                result.put(milestoneReward.clearCount, newData);
            } else {
                sameLevelMilestoneRewards.add(milestoneReward);
            }
        }
        return result;
    }

    /*
    マイルストーン報酬はclearCountごとに管理され、達成すると昇順に固定の報酬を受け取ることができる
    次の報酬を返す
     */
    public Array<MilestoneReward> getNextMilestoneRewards() {
        IntMap<Array<MilestoneReward>> milestoneRewardsMap = getMilestoneRewards();
        Array<MilestoneReward> result;
        // Keys are sorted ascending so that the first clear count strictly above the player's is
        // the next milestone. With keys 5, 10 and 20 and 10 clears, the group at 20 is returned.
        // Once every milestone is reached, an empty array is returned, not null.
        IntArray clearCounts = milestoneRewardsMap.keys().toArray();
        clearCounts.sort();
        for (int clearCount : clearCounts.toArray()) {
            if (getClearCount() >= clearCount) {
                continue;
            }
            result = milestoneRewardsMap.get(clearCount);
            return result;
        }
        result = new Array<>();
        return result;
    }

    /*
    次の報酬のクリア必須量を返す
     */
    public int getClearCountToNextMilestoneReward() {
        Array<MilestoneReward> nextMilestoneRewards = getNextMilestoneRewards();
        if (nextMilestoneRewards == null || nextMilestoneRewards.size == 0) {
            return 0;
        }
        // Every reward in the group shares one clearCount, so the first one stands for all. In the
        // example above, 20 - 10 = 10. The result is 0 when no milestone remains.
        return nextMilestoneRewards.get(0).clearCount - getClearCount();
    }

    /**
     * TOPに必要なデータをとってくる。すべてのデータが取得できたらcallbackする
     * データ取得の流れは
     * 自分のランキング順位
     * 　→成功したら次の処理へ
     * 全体上位N位プレイヤーのスコア
     * 友達ランキング
     * 　→成功したら次の処理へ
     */
    public void fetchNecessaryData(RootStage rootStage, GrokeDataFetchCallback originCallback) {
        // Copied into a local so the nested callbacks test the status captured at call time.
        GrokeEventStatus eventStatus = this.status;
        // Before the event runs there is no ranking data, so the callback succeeds at once without
        // any request.
        if (eventStatus == GrokeEventStatus.INFO || eventStatus == GrokeEventStatus.NONE) {
            originCallback.onSuccess();
            return;
        }
        fetchMyRank(rootStage, new GrokeDataFetchCallback() {
            @Override
            public void onSuccess() {
                // In TOTALING, fetchMyRank has already returned without a request, and rankings
                // are not fetched either.
                if (eventStatus == GrokeEventStatus.TOTALING) {
                    originCallback.onSuccess();
                    return;
                }
                fetchRanking(rootStage, new GrokeDataFetchCallback() {
                    @Override
                    public void onSuccess() {
                        // The image download is skipped in RESULT or when the session already
                        // holds the image. A failed download still reports success, so only rank
                        // or ranking failures reach onFailure.
                        if (eventStatus == GrokeEventStatus.RESULT || rootStage.gameData.sessionData.grokeEventImage != null) {
                            originCallback.onSuccess();
                            return;
                        }
                        GrokeEventDataManager.downloadTopImage(rootStage, new GrokeEventDataManager.Callback<byte[]>() {
                            @Override public void onSuccess(byte[] data) { originCallback.onSuccess(); }

                            @Override public void onError() { originCallback.onSuccess(); }
                        });
                    }

                    @Override
                    public void onFailure() {
                        originCallback.onFailure();
                    }
                });
            }

            @Override
            public void onFailure() {
                originCallback.onFailure();
            }
        });
    }

    /**
     * RESULT uses the final-result request, which also writes the session event point and the
     * reward-received flag. EVENT uses the progress request, which only sets the rank. Any error
     * is passed on as onFailure.
     */
    void fetchMyRank(RootStage rootStage, GrokeDataFetchCallback callback) {
        if (this.status == GrokeEventStatus.INFO || this.status == GrokeEventStatus.NONE || this.status == GrokeEventStatus.TOTALING) {
            callback.onSuccess();
            return;
        }
        if (this.status == GrokeEventStatus.RESULT) {
            GrokeEventDataManager.fetchMyRankResult(rootStage, new GrokeEventDataManager.Callback<GrokeRankingUserResultRes>() {
                @Override
                public void onSuccess(GrokeRankingUserResultRes data) {
                    GrokeEventModel.this.myRank = data.rank;
                    // Stores the final point in the session's event data rather than in this
                    // model.
                    rootStage.gameData.sessionData.grokeEvent.point = data.point;
                    GrokeEventModel.this.receivedRankingReward = data.received;
                    callback.onSuccess();
                }

                public void onError() {
                    callback.onFailure();
                }
            });
            return;
        }
        GrokeEventDataManager.fetchMyRankProgress(rootStage, new GrokeEventDataManager.Callback<GrokeRankingUserRankRes>() {
            @Override
            public void onSuccess(GrokeRankingUserRankRes data) {
                GrokeEventModel.this.myRank = data.rank;
                callback.onSuccess();
            }

            public void onError() {
                callback.onFailure();
            }
        });
    }

    /**
     * RESULT fetches only the final top-300 list. EVENT runs top-300, border and friends requests
     * one after another, storing each list before the next request, so a later failure still
     * leaves the earlier perspectives filled while reporting failure.
     */
    void fetchRanking(RootStage rootStage, GrokeDataFetchCallback callback) {
        if (this.status == GrokeEventStatus.INFO || this.status == GrokeEventStatus.NONE || this.status == GrokeEventStatus.TOTALING) {
            callback.onSuccess();
            return;
        }
        if (this.status == GrokeEventStatus.RESULT) {
            GrokeEventDataManager.fetchTop300RankersResults(rootStage, new GrokeEventDataManager.Callback<GrokeRankingRankersRes>() {
                @Override
                public void onSuccess(GrokeRankingRankersRes rankersResult) {
                    GrokeEventModel.this.registerRankers(rankersResult.rankers, RankingPerspective.TOP300);
                    callback.onSuccess();
                }

                public void onError() {
                    callback.onFailure();
                }
            });
            return;
        }
        GrokeEventDataManager.fetchTop300RankersProgress(rootStage, new GrokeEventDataManager.Callback<GrokeRankingRankersRes>() {
            @Override
            public void onSuccess(final GrokeRankingRankersRes rankersResult) {
                GrokeEventModel.this.registerRankers(rankersResult.rankers, RankingPerspective.TOP300);
                GrokeEventDataManager.fetchBorderRankersProgress(rootStage, new GrokeEventDataManager.Callback<GrokeEventBorderRankersRes>() {
                    @Override
                    public void onSuccess(GrokeEventBorderRankersRes borderResult) {
                        GrokeEventModel.this.registerRankers(borderResult.borderRankers, RankingPerspective.BORDER);
                        GrokeEventDataManager.fetchFriendsRankingPointsProgress(rootStage, new GrokeEventDataManager.Callback<GrokeRankingRankersRes>() {
                            @Override
                            public void onSuccess(GrokeRankingRankersRes friendResult) {
                                GrokeEventModel.this.registerRankers(friendResult.rankers, RankingPerspective.FRIENDS);
                                callback.onSuccess();
                            }

                            public void onError() {
                                callback.onFailure();
                            }
                        });
                    }

                    public void onError() {
                        callback.onFailure();
                    }
                });
            }

            public void onError() {
                callback.onFailure();
            }
        });
    }

    /**
     * Replaces any earlier list for the perspective. A null array registers an empty list, so the
     * key is present after any success.
     */
    void registerRankers(Ranker[] targetRankers, RankingPerspective perspective) {
        Array<RankerModel> registeredRankers = new Array<>();
        if (targetRankers != null) {
            for (Ranker ranker : targetRankers) {
                registeredRankers.add(new RankerModel(ranker));
            }
        }
        rankers.put(perspective, registeredRankers);
    }

    public int getMaxHelpCount() {
        return grokeEventRes.maxHelpCount;
    }

    /**
     * Reports, without any data, whether a fetch chain finished.
     */
    public interface GrokeDataFetchCallback {
        void onSuccess();

        void onFailure();
    }


    /**
     * One reward within a rank tier; the tier spans from upperBound (the better rank) to the
     * reward's border.
     */
    public static class GrokeEventRankinReward {
        private final GrokeEventReward base;
        private final int upperBound;

        public GrokeEventRankinReward(GrokeEventReward grokeEventReward, int nextUpperBound) {
            this.base = grokeEventReward;
            this.upperBound = nextUpperBound;
        }

        public int getUpperBound() {
            return upperBound;
        }

        public int getLowerBound() {
            return base.border;
        }

        public int getPresentCode() {
            // An empty code is read as 0; otherwise the code is parsed, and Integer.parseInt
            // throws NumberFormatException for a non-numeric code.
            return base.presentCode.isEmpty() ? 0 : Integer.parseInt(base.presentCode);
        }

        public int getValue() {
            return base.value;
        }

        public int getPresentType() {
            return base.presentType;
        }
    }

}
