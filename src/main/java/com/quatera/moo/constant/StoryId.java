/*
 * Assigns a fixed integer id to each story or tutorial, and the Japanese notes name each scene.
 * The ids are unique but neither contiguous nor in declaration order: LIMITED is 6 while OSUSUME,
 * listed after it, is 5. Values such as 1, 3 and 4 are not assigned here.
 */
package com.quatera.moo.constant;

public class StoryId {
  public static final int PARTY = 2;                    // パーティーイベント
  public static final int LIMITED = 6;                  // 限定ショップ
  public static final int OSUSUME = 5;                  // オススメショップ
  public static final int HAMABE = 10;                  // 海辺
  public static final int OVEN = 8;                     // かまど
  public static final int INFO = 16;                    // 操作説明チュートリアル
  public static final int ADVENTURE = 18;               // 旅
  public static final int GET_ROULETTE_TICKET = 19;     // ルーレットチケット取得
  public static final int ROULETTE_TICKET = 20;         // ルーレットチケット使用
  public static final int ADVENTURE_SCENE_ONLY = 21;    // 旅のシーンのみ途中から
  public static final int HOME = 23;                    // ホーム編集
  public static final int HOME_BG = 24;                 // ホーム背景取得
  public static final int HOME_CARPET = 25;             // ホームカーペット取得
  public static final int HOME_WALLPAPER = 26;          // ホーム壁紙取得
  public static final int TRAVEL_MATERIAL_ITEM = 28;    // 旅素材出現
  public static final int PARTY_MATERIAL_ITEM = 29;     // イベント素材出現
  public static final int SQUARE_DECO = 30;             // 民家デコ登場
  public static final int SQUARE_EXPANSION = 31;        // 広場チュートリアル（mesをみず）
  public static final int MYSTERY_BOX = 32;             // ミステリーBOX
  public static final int RECYCLE = 33;                 // かまどリサイクルチュートリアル
  public static final int TICKET_TRADE = 34;            // チケットトレード
  /**
   * At 101 this id sits far above the rest, apart from the 2 to 34 range the other ids use.
   */
  public static final int ISLAND_BAROMETER = 101;       // 島バロメーター
}
