package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

import java.text.MessageFormat;

/**
 * Static data row for the "create_type" table, read with Jackson; unknown JSON keys are skipped so
 * new columns do not break loading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateType implements Comparable<CreateType> {
    /** id */
    public int id;
    /** キャラクターID */
    public int character_id;
    /** < 配列キー > window_type */
    public int type;
    /** <配列キー> 出現順 */
    public int orders;
    /** < 配列キー > レベル5ベースアンロック取得数 */
    public int unlock_number;
    /** < 配列キー > レベル2対応デコレーションID */
    public int to_create_lv2;
    /** < 配列キー > レベル3対応デコレーションID */
    public int to_create_lv3;
    /** < 配列キー > レベル4対応デコレーションID */
    public int to_create_lv4;
    /** < 配列キー > レベル5対応デコレーションID */
    public int to_create_lv5;
    /** < 配列キー > 画像 */
    public String img;
    /** < 配列キー > 取得できるアイテム1 */
    public int item1_id;
    /** < 配列キー > 取得できるアイテム1数 */
    public int item1_number;
    /** < 配列キー > 取得できるアイテム2 */
    public int item2_id;
    /** < 配列キー > 取得できるアイテム2数 */
    public int item2_number;
    /** < 配列キー > 取得できるアイテム3 */
    public int item3_id;
    /** < 配列キー > 取得できるアイテム3数 */
    public int item3_number;
    /** < 配列キー > 取得できるアイテム4 */
    public int item4_id;
    /** < 配列キー > 取得できるアイテム4数 */
    public int item4_number;
    /** < 配列キー > 名前(英語) */
    public String name_en;
    /** < 配列キー > 名前(日本語) */
    public String name_ja;
    /** < 配列キー > 説明文(英語) */
    public String sentence_en;
    /** < 配列キー > 説明文(日本語) */
    public String sentence_ja;
    /** < 配列キー > 紐付くデコレーション名(日本語) */
    public String bonus_name_ja;
    /** < 配列キー > 紐付くデコレーション名(英語) */
    public String bonus_name_en;
    /** < 配列キー > ボーナス説明文(日本語) */
    public String bonus_sentence_ja;
    /** < 配列キー > ボーナス説明文(英語) */
    public String bonus_sentence_en;
    /** < 配列キー > キャラクターアニメーション */
    public String[] chara_animation;
    /** < 配列キー > 画面に表示するキャラクター画像 */
    public String chara_img;
    /** < 配列キー > アニメーション速度 */
    public int anime_speed;
    /** < 配列キー > 時間テーブル tb01 */
    public int time_table1;
    /** < 配列キー > 時間テーブル tb02 */
    public int time_table2;
    /** < 配列キー > 時間テーブル tb03 */
    public int time_table3;
    /** < 配列キー > 時間テーブル tb04 */
    public int time_table4;
    /** < 配列キー > 時間テーブル tb05 */
    public int time_table5;
    /** < 配列キー > 時間テーブル tb06 */
    public int time_table6;
    /** < 配列キー > 時間テーブル tb07 */
    public int time_table7;

    /**
     * Any language other than JA falls back to the English column.
     */
    public String getName(Lang lang) {
        return (lang == Lang.JA) ? name_ja : name_en;
    }

    public String getSentence(Lang lang) {
        return (lang == Lang.JA) ? sentence_ja : sentence_en;
    }

    public String getBonusName(Lang lang) {
        return (lang == Lang.JA) ? bonus_name_ja : bonus_name_en;
    }

    /**
     * createDeco must be non-null. deco_type 1 looks the name up in HomeHolder, 2 in HomeBgHolder;
     * any other type leaves the name null, and MessageFormat prints it as "null".
     */
    public String getBonusSentence(Lang lang, CreateDeco createDeco) {
        String bonusDecoName = null;
        // deco_type 1: Home, 2: HomeBg
        if (createDeco.deco_type == 1) {
            // Assumes deco_id exists in the holder; a missing row makes the next line throw a
            // NullPointerException.
            Home home = HomeHolder.INSTANCE.findById(createDeco.deco_id);
            bonusDecoName = home.getName(lang) + home.getSubName(lang);
        } else if (createDeco.deco_type == 2) {
            HomeBg homeBg = HomeBgHolder.INSTANCE.findById(createDeco.deco_id);
            bonusDecoName = homeBg.getName(lang) + homeBg.getSubName(lang);
        }

        // The Japanese text is passed to MessageFormat as is, so any quote in it still acts as an
        // escape.
        if(lang == Lang.JA) {
            return MessageFormat.format(bonus_sentence_ja, bonusDecoName);
        } else {
            // MessageFormat treats a single quote as an escape character
            final String bonus_sentence_en_esc = bonus_sentence_en.replace("'", "''");
            // With quotes doubled, "it's {0}" formats to "it's" followed by the deco name instead
            // of dropping the quote.
            return MessageFormat.format(bonus_sentence_en_esc, bonusDecoName);
        }
    }

    /**
     * 種類
     */
    public static final int TYPE_ROULETTE = 1;
    /**
     * Values of the type field.
     */
    public static final int TYPE_DECO = 2;

    @Override
    public String toString() {
        // The closing brace is not appended.
        return "CreateType{id=" + this.id + ", character_id=" + this.character_id + ", type=" + this.type;
    }

    @Override
    public int compareTo(CreateType o) {
        // Ordering by id uses subtraction, which is exact only while both ids stay small enough
        // not to overflow int.
        return this.id - o.id;
    }
}
