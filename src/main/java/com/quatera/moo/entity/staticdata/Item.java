/*
 * One item row: names and unlock text in two languages, timing, prices, rewards, ingredients and
 * settings for the second adventure mode. item_type takes the ItemType constants, and ItemHolder
 * filters on it and on unlocked_lv. Text is picked by Lang, with anything other than Japanese
 * falling back to English. Items sort by id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

/**
 * アイテム定義
 * 【DB情報】
 * アイテム：item
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Item implements Comparable<Item> {
    public int id; // アイテムID
    /**
     * Position in the cultivation order list, kept apart from id, which sets the sort order.
     */
    public int orders; // 栽培順序リストの並び
    /**
     * One of the ItemType constants; ItemHolder.findByType and findByTypeAndLevel match it
     * exactly.
     */
    public int item_type; // アイテムの種別分け
    /**
     * ItemHolder treats an item as available at any level greater than or equal to this.
     */
    public int unlocked_lv; // アンロック
    public int function_id; // 機能ID
    public String name_ja; // 名称（日本語）
    public String name_en; // 名称（英語）
    public String unlock_text_ja; // アンロック説明文（日本語）
    public String unlock_text_en; // アンロック説明文（英語）
    public int required_sec; // 所要時間
    public int price_shell; // 販売価格
    public int expansion_ruby; // 販売価格（ルビー）
    public int base_value; // 基準値
    public int reward_xp; // 報酬
    public int[] ingredient_id; // 素材
    public int[] ingredient_number; // 素材の量
    public int adv2_time_limit; // アドベンチャー2制限時間
    public int adv2_select_amount; // アドベンチャー2選択肢数
    public int adv2_cost_min; // アドベンチャー２最低消費体力
    public int adv2_cost_max; // アドベンチャー２最大消費体力
    public int item_ratio; // 具材の割合
    public int[] spot3_shortening; // 短縮効果
    /**
     * isHiddenItem is true only for the value 1; 0 and any other value count as shown.
     */
    public int hide_flag; // アイテムリスト非表示フラグ
    public int item_icon; // アイコンID

    /**
     * Lang.JA picks name_ja; any other value, null included, picks name_en.
     */
    public String getName(Lang lang) {
        return lang == Lang.JA ? name_ja : name_en;
    }

    public boolean isHiddenItem() {
        return hide_flag == 1;
    }

    @JsonIgnoreProperties
    public String getUnlockText(Lang lang) {
        return Lang.JA.equals(lang) ? unlock_text_ja : unlock_text_en;
    }

    @Override
    public int compareTo(Item o) {
        return this.id - o.id;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes so empty and null values stand out; the
        // arrays print element by element.
        return "Item{" +
                "id=" + id +
                ", orders=" + orders +
                ", item_type=" + item_type +
                ", unlocked_lv=" + unlocked_lv +
                ", function_id=" + function_id +
                ", name_ja='" + name_ja + '\'' +
                ", name_en='" + name_en + '\'' +
                ", unlock_text_ja='" + unlock_text_ja + '\'' +
                ", unlock_text_en='" + unlock_text_en + '\'' +
                ", required_sec=" + required_sec +
                ", price_shell=" + price_shell +
                ", expansion_ruby=" + expansion_ruby +
                ", base_value=" + base_value +
                ", reward_xp=" + reward_xp +
                ", ingredient_id=" + Arrays.toString(ingredient_id) +
                ", ingredient_number=" + Arrays.toString(ingredient_number) +
                ", adv2_time_limit=" + adv2_time_limit +
                ", adv2_select_amount=" + adv2_select_amount +
                ", adv2_cost_min=" + adv2_cost_min +
                ", adv2_cost_max=" + adv2_cost_max +
                ", item_ratio=" + item_ratio +
                ", spot3_shortening=" + Arrays.toString(spot3_shortening) +
                '}';
    }

    /**
     * Values stored in item_type; the numbering skips 4 and 10.
     */
    public static class ItemType {
        public static final int CROP = 1; // 作物
        public static final int FOOD = 2; // 料理
        public static final int OHTERS = 3; // クラフト
        public static final int EXPANSION = 5; // 拡張キット
        public static final int DINNER = 6; // 夕ご飯
        public static final int EGG = 7; // 卵
        public static final int GOLDEN_EGG = 8; // 金の卵
        public static final int MATERIAL = 9; // 素材
        public static final int ISLAND_EXPANSION = 11; // 無人島
        public static final int SP_TICKET = 12; // スペシャルチケット
    }
}
