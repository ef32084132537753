/*
 * One row of the level table, keyed by the level number in id. Many columns hold per-level
 * increments that LevelHolder adds up over all levels up to a target to get running totals, such
 * as spot counts, unlock area and upgrade limits. Rows sort by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * レベル定義
 * 【DB情報】
 * レベル：level
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Level implements Comparable<Level> {
    /**
     * LevelHolder includes this row in a total whenever id is at most the target level.
     */
    public int id; // レベル
    public int unlocked_lv; // 拡張可能レベルと期間限定リリースLv
    public int max_range; // 最大行動スポット
    public int min_range; // 最小行動スポット
    /**
     * Summed by LevelHolder.currentHamabeCount and walked by getHamabeRequiredLv.
     */
    public int added_hamabe_spot; // 浜辺スポット追加数
    /**
     * Summed by currentHanatumiCount and walked by getHanaRequiredLv.
     */
    public int added_ohana_spot; // 花摘み
    public int given_ruby; // レベルアップ報酬で得られるルビー数
    public int given_hateke;
    public int required_xp; // レベルアップに必要な経験値
    /**
     * Added up over the levels up to the target by LevelHolder.limitKnitUpgrade, like the diy and
     * takibi limits below.
     */
    public int up_knit_lv_limit; // レベルが規定以上にならないとknitを進化できない
    public int up_diy_lv_limit; // レベルが規定以上にならないとdiyを進化できない
    public int up_takibi_lv_limit; // レベルが規定以上にならないとtakibiを進化できない
    public int party_cost_min; // パーティー時の消費体力(最小)
    public int party_cost_max; // パーティー時の消費体力(最大)
    public int party_range_min; // パーティー時の最小実行回数（回数2まで）
    public int party_range_max; // パーティー時の最大実行回数（回数2まで）
    public int party_item_kind; // パーティーで作る料理の種類数
    public int tutorial_story_id; // チュートリアルのストーリーID
    public int number_of_required_party_item; // そのレベルの条件となる料理の数
    public int given_ticket; // レベルアップ報酬で得られるチケット数
    public int[] shell_price; // 拡張の価格(シェル)
    public int adv2_item_ratio; // アドベンチャー２報酬
    /**
     * Added up over the levels up to the target by LevelHolder.currentUnlockArea.
     */
    public int unlocked_valley_size_id; // 解放エリア

    @Override
    public int compareTo(Level o) {
        return this.id - o.id;
    }
}
