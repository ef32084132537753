/*
 * Record read by Jackson for one exploration: localized names, type, unlock level, item slot
 * count, and the required item, time range, timings and item kinds of its item-consuming event. It
 * also holds the bonus character ids, a heart reward, a dinner item id, reward chances, and up to
 * three pairs of created item id and amount. ExploreHolder reads unlocked_lv and
 * reward_dinner_item_id to list the dinner items open at a given level. getName picks the Japanese
 * name only for Lang.JA, and records sort by ascending id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

/**
 * 探索
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Explore implements Comparable<Explore> {
    /** id */
    public int id;
    /** 配列キー */
    public String name_ja;
    /** 配列キー */
    public String name_en;
    /** 配列キー */
    public int type;
    /** 配列キー */
    public int unlocked_lv;
    /** ＜配列キー＞アイテムスロット数 */
    public int item_slot;
    /**  ＜配列キー＞アイテム消費イベントで必須となるアイテム */
    public int must_item_id;
    /** ＜配列キー＞アイテム消費イベントの時間幅 */
    public int xp_range;
    /** ＜配列キー＞アイテム消費イベントのアイテム使用時の所要時間 */
    public int[] process_select;
    /** ＜配列キー＞アイテム消費イベントに必要なアイテム */
    public int[] required_item_kind;
    /** ＜配列キー＞アイテムを使って経験値付与の時に使用 */
    public int bonus_character_id_for_item;
    /** ＜配列キー＞キャラクターと遭遇イベントの際に使用 */
    public int bonus_character_id_to_meet;
    /** ＜配列キー＞ごちそうぽいんとを付与するハート量 */
    public int reward_heart;
    /** ＜配列キー＞夕食用アイテムを付与する際の夕食用アイテムID */
    public int reward_dinner_item_id;
    /** ＜配列キー＞ルビー獲得確率 */
    public int reward_chance_ruby;
    /** ＜配列キー＞拡張アイテム獲得確率 */
    public int reward_chance_expansion_item;
    /** ＜配列キー＞卵獲得確率 */
    public int reward_chance_egg;
    /** ＜配列キー＞生成アイテム 1 */
    public int create_item1_id;
    /** ＜配列キー＞生成アイテム 1 個数 */
    public int create_item1_amount;
    /** ＜配列キー＞生成アイテム 2 */
    public int create_item2_id;
    /** ＜配列キー＞生成アイテム 2 個数 */
    public int create_item2_amount;
    /** ＜配列キー＞生成アイテム 3 */
    public int create_item3_id;
    /** ＜配列キー＞生成アイテム 3 個数 */
    public int create_item3_amount;
    /**
     * Read from the JSON property of the same name, alongside the other reward_chance fields;
     * toString labels it with a space before '='.
     */
    public int reward_chance_mandril;

    /**
     * Any lang other than Lang.JA, null included, falls back to the English name.
     */
    public String getName(final Lang lang) {
        return (lang == Lang.JA) ? name_ja : name_en;
    }

    /**
     * Orders by id difference, so id 10 against id 4 gives 6, and 10 sorts after 4.
     */
    @Override
    public int compareTo(final Explore o) {
        return this.id - o.id;
    }

    /**
     * Array fields print through Arrays.toString, and names are wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "Explore{id=" + id +
                ", name_ja='" + name_ja + '\'' +
                ", name_en='" + name_en + '\'' +
                ", type=" + type +
                ", unlocked_lv=" + unlocked_lv +
                ", item_slot=" + item_slot +
                ", must_item_id=" + must_item_id +
                ", xp_range=" + xp_range +
                ", process_select=" + Arrays.toString(process_select) +
                ", required_item_kind=" + Arrays.toString(required_item_kind) +
                ", bonus_character_id_for_item=" + bonus_character_id_for_item +
                ", bonus_character_id_to_meet=" + bonus_character_id_to_meet +
                ", reward_heart=" + reward_heart +
                ", reward_dinner_item_id=" + reward_dinner_item_id +
                ", reward_chance_ruby=" + reward_chance_ruby +
                ", reward_chance_expansion_item=" + reward_chance_expansion_item +
                ", reward_chance_egg=" + reward_chance_egg +
                ", create_item1_id=" + create_item1_id +
                ", create_item1_amount=" + create_item1_amount +
                ", create_item2_id=" + create_item2_id +
                ", create_item2_amount=" + create_item2_amount +
                ", create_item3_id=" + create_item3_id +
                ", create_item3_amount=" + create_item3_amount +
                ", reward_chance_mandril =" + reward_chance_mandril +
                '}';
    }
}
