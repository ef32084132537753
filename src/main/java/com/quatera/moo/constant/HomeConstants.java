/*
 * Holds item ids for the home rooms: the default wallpaper, floor, curtain and light, the
 * decorations used in the tutorial, and numeric create-type codes. It also sets 4 as the highest
 * create level.
 */
package com.quatera.moo.constant;

/**
 * ホーム編集の部屋に配置できるもの
 */
public class HomeConstants {
  public static final int MAX_CREATE_LV = 4;

  // デフォルトで利用可能な壁紙
  public static final int DEFAULT_WALLPAPER_HOME_BG = 200101;
  // デフォルトで利用可能な床
  public static final int DEFAULT_FLOOR_HOME_BG = 100101;
  public static int TUTORIAL_DECO_ID_HOME_STORAGE = 200301;
  public static int TUTORIAL_DECO_ID_HOME = 401801;
  public static int TUTORIAL_DECO_ID_HOME_BG = 800501;
  public static int TUTORIAL_DECO_ID_HOME_CARPET = 500204;

  // カーテン
  public static final int DEFAULT_CURTAIN_HOME_BG = 300101;

  // 電気
  public static final int DEFAULT_LIGHT_HOME_BG = 700101;

  // タイプ 1がムーミンパパで 2がムーミンママ 3がスノークのおじょうさん 6がスナフキン
  public static int CREATE_TYPE_MOOMIN_PAPA = 1;
  public static int CREATE_TYPE_MOOMIN_MAMA = 2;
  public static int CREATE_TYPE_SNORKMAIDEN = 3;
  public static int CREATE_TYPE_SNUFKIN = 6;

}
