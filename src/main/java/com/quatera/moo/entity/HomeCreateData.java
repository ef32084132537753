/*
 * Holds home and furniture creation state: the weekly list, last creation times overall and per
 * weekday or holiday type, the free skip count, bonus decos and per-category data keyed by
 * category id.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeCreateData {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class HomeCreateCategoryData {
        /* ステータス
         * 0:クリア済み
         * 1:生産中
         * 2:待機中
         */
        public int status;
        public long complete_millis;//生産完了時刻
        public int create_lv;//待機中のinfoが生産中になった時のユーザーのレベル
        public int create_deco_id;//待機中のinfoが生産中になった時生成されるdeco id
        public int last_deco_id;
        public int rare;//レア度
        public int total_count;//各カテゴリービルド累計回数
        public boolean unlocked;//カテゴリ解放済み
        /**
         * Maps required item id to count; the initial capacity 4 only sizes the table and does not
         * cap the entries.
         */
        public Map<Integer, Integer> request_item = new HashMap<>(4);
    }

    public int week;
    public long last_create_deco_millis;
    public long last_create_deco_millis_weekday;//平日タイプの直近制作時刻
    public long last_create_deco_millis_holiday;//休日タイプの直近制作時刻
    public int fast_free_count;//フリースキップ残数
    public long bonus_deco_millis;
    public List<Integer> weekList = new ArrayList<>();
    public Map<Integer, HomeCreateCategoryData> categories = new HashMap<>();
    /**
     * Capacity 3 is a sizing hint; the list still grows past three entries.
     */
    public List<Integer> bonus_deco_list = new ArrayList<>(3);
}
