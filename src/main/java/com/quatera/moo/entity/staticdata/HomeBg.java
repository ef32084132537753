/*
 * Record read by Jackson for a home background item: localized names, sub names and popup texts,
 * order, animation, effect, tab, rarity and purchase limit. Its getters mirror those of Home:
 * Japanese fields for Lang.JA and English fields otherwise. Non-empty sub names are wrapped in
 * parentheses, and CreateType.getBonusSentence appends the result to the name.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeBg implements Comparable<HomeBg> {
    /** id */
    public int id;
    /** 配列キー 名前(日本語) */
    public String name_ja;
    /** 配列キー 名前(英語) */
    public String name_en;
    /** 配列キー 出現順 */
    public int orders;
    /** 配列キー アニメーション */
    public int animation;
    /** 配列キー エフェクト */
    public int effect;
    /** 配列キー タブ分類 */
    public int tab_number;
    /** 配列キー レア度 */
    public int rarity;
    /** 配列キー 購入上限数 */
    public int purchase_limit;
    /** 配列キー サブネーム(日本語) */
    public String sub_name_ja;
    /** 配列キー サブネーム(英語) */
    public String sub_name_en;
    /** 配列キー 紹介文 */
    public String popup_text_en;
    /** 配列キー 紹介文 */
    public String popup_text_ja;

    /**
     * タブの種類
     */
    public static final int TAB_TYPE_FLOOR = 1;
    /**
     * These are values for tab_number; the numbering is not contiguous, so tabs 4, 5, 8 and 9 have
     * no constant here.
     */
    public static final int TAB_TYPE_WALLPAPER = 2;
    public static final int TAB_TYPE_CURTAIN = 3;
    public static final int TAB_TYPE_DOOR = 6;
    public static final int TAB_TYPE_HANGING = 7;
    public static final int TAB_TYPE_WALL_ORNAMENT = 10;

    /**
     * The switch on lang throws NullPointerException when lang is null.
     */
    public String getName(final Lang lang) {
        final String name;
        switch (lang) {
            case JA:
                name = this.name_ja;
                break;
            default:
                name = this.name_en;
                break;
        }
        return name;
    }

    /**
     * Returns null or an empty string unchanged; a sub name of "Night" becomes "(Night)".
     */
    public String getSubName(final Lang lang) {
        final String subName;
        switch (lang) {
            case JA:
                subName = (null == this.sub_name_ja || this.sub_name_ja.length() == 0) ? this.sub_name_ja : "(" + this.sub_name_ja + ")";
                break;
            default:
                subName = (null == this.sub_name_en || this.sub_name_en.length() == 0) ? this.sub_name_en : "(" + this.sub_name_en + ")";
                break;
        }
        return subName;
    }

    /**
     * Any language other than JA gets popup_text_en.
     */
    public String getPopupText(final Lang lang) {
        final String text;
        switch (lang) {
            case JA:
                text = this.popup_text_ja;
                break;
            default:
                text = this.popup_text_en;
                break;
        }
        return text;
    }

    /**
     * Id difference: id 2 against id 8 gives -6, so 2 sorts first.
     */
    @Override
    public int compareTo(final HomeBg o) {
        return this.id - o.id;
    }
}
