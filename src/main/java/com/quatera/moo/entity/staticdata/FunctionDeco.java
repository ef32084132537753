/*
 * Record read by Jackson for a function decoration: localized names, a shop id, and asset file
 * names for the disabled, default, item and type-3 displays. It also holds the expansion that
 * unlocks it, unlock seconds and rubies, repair seconds, cost and rubies, and display order. It
 * further covers a function type with character requirements, a reservation type, shell prices two
 * to five, and unlock prices for reservation spots three to ten. FunctionDecoHolder also indexes
 * these records by shop_id. getName returns the Japanese name only for Lang.JA and the English one
 * otherwise; compareTo orders by id, and toString lists every field.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

/**
 * ファンクションデコ
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FunctionDeco implements Comparable<FunctionDeco> {
    /** id */
    public int id;
    /** <配列キー> 名前(日本語) */
    public String name_ja;
    /** <配列キー> 名前(英語) */
    public String name_en;
    /** <配列キー> ＜ショップのデータID＞ */
    public int shop_id;
    /** <配列キー> 無効時のファイル */
    public String disabled_file;
    /** <配列キー> 通常時のアセット名 */
    public String default_asset_file1;
    /** <配列キー> アイテム表示用アセット名 */
    public String default_asset_file2;
    /** < 配列キー > デコレーション（表示アセット） */
    public String[] type3_default_asset_file;
    /** <配列キー> 開放拡張ID */
    public int unlock_expansion_id;
    /** <配列キー> 開放する秒数 */
    public int required_sec;
    /** <配列キー> 開放するルビー */
    public int required_ruby;
    /** <配列キー> 修理にかかる秒数 */
    public int repair_sec;
    /** <配列キー> 修理コスト */
    public int repair_cost;
    /** <配列キー> 修理ルビー */
    public int repair_ruby;
    /** <配列キー> 出現順 */
    public int orders;
    /** <配列キー> ファンクションタイプ 1:施設 2:確立 3:配置 */
    public int function_type;
    /** <配列キー> 2:共通の必須キャラ */
    public int required_chara;
    /** <配列キー> 2:キャラの必要ステータス */
    public int required_chara_status;
    /** <配列キー> 確立予約のタイプ */
    public int resevetion_type;
    /** <配列キー> 価格2の貝 */
    public int price2_shell;
    /** <配列キー> 価格3の貝 */
    public int price3_shell;
    /** <配列キー> 価格4の貝 */
    public int price4_shell;
    /** <配列キー> 価格5の貝 */
    public int price5_shell;
    /** < 配列キー > 予約スポット3解放価格 */
    public int reservation_spot3_price;
    /** < 配列キー > 予約スポット4解放価格 */
    public int reservation_spot4_price;
    /** < 配列キー > 予約スポット5解放価格 */
    public int reservation_spot5_price;
    /** < 配列キー > 予約スポット6解放価格 */
    public int reservation_spot6_price;
    /** < 配列キー > 予約スポット7解放価格 */
    public int reservation_spot7_price;
    /** < 配列キー > 予約スポット8解放価格 */
    public int reservation_spot8_price;
    /** < 配列キー > 予約スポット9解放価格 */
    public int reservation_spot9_price;
    /** < 配列キー > 予約スポット10解放価格 */
    public int reservation_spot10_price;

    /**
     * Picks name_ja only when lang is Lang.JA; any other value, null included, returns name_en.
     */
    @JsonIgnoreProperties
    public String getName(final Lang lang) {
        return (lang == Lang.JA) ? name_ja : name_en;
    }

    /**
     * The id difference gives the order: id 2 against id 9 yields -7, so 2 comes first.
     */
    @Override
    public int compareTo(final FunctionDeco o) {
        return this.id - o.id;
    }

    /**
     * String fields are wrapped in single quotes, and the asset array prints through
     * Arrays.toString, showing null when it is absent.
     */
    @Override
    public String toString() {
        return "FunctionDeco{" +
                "id=" + id +
                ", name_ja='" + name_ja + '\'' +
                ", name_en='" + name_en + '\'' +
                ", shop_id=" + shop_id +
                ", disabled_file='" + disabled_file + '\'' +
                ", default_asset_file1='" + default_asset_file1 + '\'' +
                ", default_asset_file2='" + default_asset_file2 + '\'' +
                ", type3_default_asset_file=" + Arrays.toString(type3_default_asset_file) +
                ", unlock_expansion_id=" + unlock_expansion_id +
                ", required_sec=" + required_sec +
                ", required_ruby=" + required_ruby +
                ", repair_sec=" + repair_sec +
                ", repair_cost=" + repair_cost +
                ", repair_ruby=" + repair_ruby +
                ", orders=" + orders +
                ", function_type=" + function_type +
                ", required_chara=" + required_chara +
                ", required_chara_status=" + required_chara_status +
                ", resevetion_type=" + resevetion_type +
                ", price2_shell=" + price2_shell +
                ", price3_shell=" + price3_shell +
                ", price4_shell=" + price4_shell +
                ", price5_shell=" + price5_shell +
                ", reservation_spot3_price=" + reservation_spot3_price +
                ", reservation_spot4_price=" + reservation_spot4_price +
                ", reservation_spot5_price=" + reservation_spot5_price +
                ", reservation_spot6_price=" + reservation_spot6_price +
                ", reservation_spot7_price=" + reservation_spot7_price +
                ", reservation_spot8_price=" + reservation_spot8_price +
                ", reservation_spot9_price=" + reservation_spot9_price +
                ", reservation_spot10_price=" + reservation_spot10_price +
                '}';
    }
}
