/*
 * Gathers game-wide tuning values: level limits and thresholds, update and news timing, map tile
 * size, background music names with their lengths, sound-effect asset paths and reward-video key
 * indexes. Every member is static. MAX_LV is filled in by the static initializer when the class
 * first loads, and REVIEW_REQUEST_LEVEL is built and sorted as it is created.
 */
package com.quatera.moo.constant;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.framework.PackageType;

import java.util.Comparator;

public final class Constants {

  public static final int FIRST_PURCHASE_MIN_LV = 3;
  public static final int WAITTIME_OF_PLAYMOVIE_SEC = 30;

  public static final int MAP_TILE_WIDTH = 114;
  public static final int MAP_TILE_HEIGHT = 54;

  public static final int MIN_INTERVAL_OF_UPDATE_SEC = 30;
  public static final int MAX_INTERVAL_OF_UPDATE_SEC = 120;
  public static final int INTERVAL_OF_UPDATE_CHECK_SEC = 3;
  /**
   * Worked out as 2 × 60 × 60 × 1000 = 7,200,000 milliseconds, and the L suffix makes the product
   * a long.
   */
  public static final long PAUSE_TIME = 2 * 60 * 60 * 1000L;  // 2時間

  /**
   * Six hours in milliseconds: 1000 × 60 × 60 × 6 = 21,600,000. The product is computed in int and
   * then widened, and it stays well under the int limit.
   */
  public static final long INTERVAL_OF_SHOW_NEWS_MILLIS = 1000 * 60 * 60 * 6;

  public static final int MYSTERY_BOX_FREE_COUNT = 2; // 無料で受け取れるミステリーボックスの個数

  public static class Bgm {
    public static final String TITLE = "title";
    public static final String HOME = "home";
    public static final String HOME2 = "home2";
    public static final String EVENT = "event";
    public static final String BIRD = "bird";
    public static final String CREATE = "create";
    public static final String CREATE_END = "create_end";
    public static final String SNOW = "snow";

    public static final float FADE_SEC = 0.5f;

    /**
     * Maps a track name to its play length in seconds by comparing it against each constant in
     * turn. Calling equals on the constant keeps a null name from throwing, and null or any
     * unknown name gives 0. For example, getPlayTime("home") matches HOME and returns 87.0.
     */
    public static float getPlayTime(String bgmName) {
      if (TITLE.equals(bgmName)) {
        return 23.2f;
      } else if (HOME.equals(bgmName)) {
        return 87.0f;
      } else if (HOME2.equals(bgmName)) {
        return 44.0f;
      } else if (EVENT.equals(bgmName)) {
        return 30.0f;
      } else if (BIRD.equals(bgmName)) {
        return 11.0f;
      } else if (CREATE.equals(bgmName)) {
        return 33.0f;
      } else if (CREATE_END.equals(bgmName)) {
        return 12.0f;
      } else if (SNOW.equals(bgmName)) {
        return 119.0f;
      }
      return 0.0f;
    }
  }

  /**
   * Each path is the se/ folder plus a file name and a .wav or .mp3 extension; for example
   * GET_HARVEST is se/get_harvest.wav. Every piece is a constant, so each path is a compile-time
   * constant.
   */
  public static class Se {
    private static final String D = "se/";
    private static final String WAV = ".wav";
    private static final String MP3 = ".mp3";

    public static final String GET_HARVEST = D + "get_harvest" + WAV;
    public static final String RUBY = D + "ruby" + WAV;
    public static final String DIALOG1 = D + "dialog1" + WAV;
    public static final String DIALOG2 = D + "dialog2" + WAV;
    public static final String POP = D + "pop" + WAV;
    public static final String SELECT = D + "select" + WAV;
    public static final String HIT = D + "hit" + WAV;
    public static final String FAILED = D + "failed" + WAV;
    public static final String JUMP = D + "jump" + WAV;
    public static final String KIRA = D + "kira" + WAV;
    public static final String HOLD = D + "hold" + WAV;
    public static final String GET = D + "get" + WAV;
    public static final String SURPRISE1 = D + "surprise1" + WAV;
    public static final String SURPRISE2 = D + "surprise2" + WAV;
    public static final String OK = D + "ok" + WAV;
    public static final String OK_MES = D + "ok_mes" + WAV;
    public static final String SHELL = D + "shell" + WAV;
    public static final String PLANT = D + "plant" + WAV;
    public static final String CURTAIN = D + "curtain" + MP3;
    public static final String STARTUP = D + "startup" + MP3;
    public static final String HEART = D + "heart" + MP3;
    public static final String WIND = D + "wind" + MP3;
    public static final String SHINE = D + "shine" + MP3;
    public static final String ADVENTURE = D + "adventure" + MP3;
    public static final String GET_SHELL = D + "get_shell" + WAV;
    public static final String PULL = D + "pull" + WAV;
    public static final String STARTUP_WATER = D + "startup_water" + MP3;
    public static final String STARTUP_FIRE = D + "startup_fire" + MP3;
    public static final String STARTUP_MACHINE = D + "startup_machine" + MP3;
    public static final String SIT = D + "sit" + WAV;
    public static final String BOX = D + "box" + WAV;
    public static final String BOARD = D + "board" + WAV;
    public static final String NATURE_DECO = D + "nature_deco" + WAV;
    public static final String MANMADE_DECO = D + "manmade_deco" + WAV;
    public static final String WATER_DECO = D + "water_deco" + WAV;
    public static final String SUCCESS1 = D + "success1" + MP3;
    public static final String SUCCESS2 = D + "success2" + MP3;
    public static final String SUCCESS3 = D + "success3" + MP3;
    public static final String ALART = D + "alart" + MP3;
    public static final String PRODUCTION_START = D + "production_start" + WAV;
    public static final String PRODUCTION_END = D + "production_end" + WAV;
    public static final String GAME_START = D + "game_start" + MP3;

    /**
     * Unlike the others, this constant's name differs from its file name, camera-shutter2.
     */
    public static final String CAMERA_SHUTTER = D + "camera-shutter2" + MP3;
  }

  /**
   * スキップ回数を管理するキー
   */
  public static class CountLimitedRewardVideoKey {
    // チケットトレード時の確率更新
    public static Integer TICKET_TRADE_UPDATE_KEY = 0;
    // ミステリーボックスの購入リミットを解除
    public static Integer MISTERY_BOX_OVER_OPEN_LIMIT_KEY = 1;
    // 旅のリロードリロード回数
    public static Integer TRAVEL_RELOAD_DEST_KEY = 2;
  }

  /**
   * 制限のキー
   */
  public static class GrokeLimitedRewardVideoKey {
    // グローク時のリワードピースの確率アップキー
    public static Integer GROKE_EVENT_HELP_KEY = 0;
  }

  /**
   * Assigned once by the static initializer below. The debug and release values are both 78, so it
   * is 78 for either package type.
   */
  public static int MAX_LV;
  private static final int DEBUG_MAX_LV = 78;
  private static final int RELEASE_MAX_LV = 78;
  public static int LAYOUT_MODE_LV = 18;
  /**
   * Built by an anonymous Array subclass whose instance initializer adds the levels and then sorts
   * them ascending in natural Integer order. Levels therefore end up ordered even if they are
   * added out of order; the result is 6, 14, 22, 30.
   */
  public static final Array<Integer> REVIEW_REQUEST_LEVEL = new Array<Integer>() {
    {
      add(6);
      add(14);
      add(22);
      add(30);
      sort(new Comparator<Integer>() {
        @Override
        public int compare(Integer o1, Integer o2) {
          return o1.compareTo(o2);
        }
      });
    }
  };

  public static final byte[] LOCAL_SAVE_KEY = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

  static {
    // Runs once at class load, after the field initializers above, and chooses the maximum level
    // by package type.
    if (PackageType.isDebugModePackage()) {
      MAX_LV = DEBUG_MAX_LV;
    } else {
      MAX_LV = RELEASE_MAX_LV;
    }
  }

  /**
   * Private, so the class is used only through its static members.
   */
  private Constants() {
  }

}
