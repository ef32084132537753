/*
 * Describes one notice delivered to the player: id, creation and limit times, title and note, a
 * reward given by rewardType, rewardId and rewardCount, a reason code and an order id. The nested
 * classes hold int codes for the type, rewardType and reasonCode fields; Type values are not in
 * numeric order, and the codes within each class are distinct.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InfoData {
    public static class Type {
        public static final int SERVER = 5; // 運営からのお知らせ
        public static final int COLLECTION = 2;
        public static final int FIRST_PURCHASED = 6; // 初回限定パック購入
        public static final int COLLABORATION = 7;
        public static final int MYSTERY_BOX = 8; // 不思議BOX
        public static final int TICKET_TRADE = 9; // チケット交換所
        public static final int SP_TICKET = 15;
        public static final int LIMITED_TIME_PURCHASED = 14;
        public static final int NYORO_BOX = 13;

        public static final int GROKE_EVENT = 10;
        public static final int RANKING_EVENT = 11; // ランキングイベント
        public static final int LOGIN_BONUS = 12; // ログインボーナス
    }

    /**
     * Codes run from 0 to 19 with no gaps, one per constant.
     */
    public static class RewardType {
        public static final int NONE = 0; // メッセージとOKボタンのみ
        public static final int COIN = 1;
        public static final int XP = 2;
        public static final int SHELL = 3;
        public static final int RUBY = 4;
        public static final int ITEM = 5;
        public static final int DECO = 6;
        public static final int EXPANSION = 7;
        public static final int DINNER = 8;
        public static final int EGG = 9;
        public static final int GOLD_EGG = 10;
        public static final int ROULETTE_TICKET = 11;
        public static final int MATERIAL = 12;
        public static final int HOME_DECO = 13;//おもてなしスペースデコ
        public static final int HOME_BG_DECO = 14;//おもてなしスペース背景デコ
        public static final int SQUARE_DECO = 15;//小物飾り
        public static final int ICON = 16;
        public static final int BG_COLOR_CHANGE_ITEM = 17; // 背景カラーチェンジアイテム
        public static final int ISLAND_EXPANSION = 18;//島エリア開放
        public static final int SP_TICKET = 19;
    }

    public static class ReasonCode {
        public static final int RUBY_SHOP = 4; // ルビーショップ購入
        public static final int ROULETTE = 6;
        public static final int WELCOME_PACKAGE = 8;
        public static final int COORDINATE_PACKAGE = 9;
    }

    public String id;
    public long createDateTime;
    public long limitDateTime;
    /**
     * Title and note default to "-" so a notice missing these keys still has text to show.
     */
    public String title = "-";
    public String note = "-";
    public int type;
    public int rewardType;
    public int rewardId;
    public int rewardCount;
    public int reasonCode;// INFOが配布された理由
    public String orderId;// サーバ側にあるorderの情報にアクセスするためのid
}
