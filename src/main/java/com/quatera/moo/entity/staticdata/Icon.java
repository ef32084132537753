/*
 * Record read by Jackson for an icon: priority, enable flag, localized names, type, exchange item
 * type, id and amount, and rarity. Unlike the other records here, it sorts by icon_priority rather
 * than by id, so two icons with equal priority compare as equal.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Icon implements Comparable<Icon> {
    /** id */
    public int id;
    /** <配列キー> アイコン優先順 */
    public int icon_priority;
    /** <配列キー> 有効化フラグ */
    public int enable_flag;
    /** <配列キー> アイコン名(日本語) */
    public String icon_name_ja;
    /** <配列キー> アイコン名(英語) */
    public String icon_name_en;
    /** <配列キー> アイコンタイプ */
    public int icon_type;
    /** <配列キー> 交換アイテムタイプ */
    public int exchange_item_type;
    /** <配列キー> 交換アイテムID */
    public int exchange_item_id;
    /** <配列キー> 交換アイテム個数 */
    public int exchange_item_amount;
    /** <配列キー> アイコンレアリティ */
    public int icon_rarity;

    /**
     * Returns the Japanese name only for Lang.JA; any other value, null included, gives
     * icon_name_en.
     */
    @JsonIgnoreProperties
    public String getName(final Lang lang) {
        return (lang == Lang.JA) ? icon_name_ja : icon_name_en;
    }

    /**
     * Priority difference: priority 1 against 3 gives -2, which places it first; equal priorities
     * return 0 whatever the ids are.
     */
    @Override
    public int compareTo(final Icon o) {
        return this.icon_priority - o.icon_priority;
    }

    @Override
    public String toString() {
        return "Icon{" +
                "id=" + id +
                ", icon_priority=" + icon_priority +
                ", enable_flag=" + enable_flag +
                ", icon_name_ja=" + icon_name_ja +
                ", icon_name_en=" + icon_name_en +
                ", icon_type=" + icon_type +
                ", exchange_item_type=" + exchange_item_type +
                ", exchange_item_id=" + exchange_item_id +
                ", exchange_item_amount='" + exchange_item_amount +
                ", icon_rarity='" + icon_rarity +
                '}';
    }
}
