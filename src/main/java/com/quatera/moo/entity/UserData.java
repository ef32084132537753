/*
 * Root of the persisted user save: a tree of public fields, almost all initialized to non-null
 * defaults. It covers quests, storage, travel, party, collections, news, social, purchases,
 * events, layouts and island state. Unknown JSON properties are ignored at this level, so saves
 * with extra fields still load. toString is a short debug dump of questData only.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserData {
  public int expansion_item_shell_count;
  public int loginCount;
  /**
   * Non-null on a new instance. Only an explicit JSON null would replace it, and toString would
   * then print null.
   */
  public QuestData questData = new QuestData();
  public Map<Integer, Integer> storage = new HashMap<>();

  public long welcome_package_start;
  public int welcome_package_type;

  /**
   * 最後に報酬動画を見た時間
   */
  public long last_watch_rewarded_video;

  public TravelData travel_data = new TravelData();
  public PartyData party_data = new PartyData();

  public Map<Integer, Integer> function_level = new HashMap<>();
  public Map<Integer, List<Integer>> function_product = new HashMap<>();
  public Map<Integer, List<Integer>> function_slot = new HashMap<>();

  public CollectionData collection_data = new CollectionData();
  public List<InfoData> local_info_data = new ArrayList<>();

  // version情報
  public String save_version = "0.0.0";

  public NewsData news_data = new NewsData();

  /**
   * deco item ids the player got new at first time
   */
  public List<Integer> new_decos = new ArrayList<>();
  /**
   * square deco item ids the player got new at first time
   */
  public List<Integer> new_square_decos = new ArrayList<>();
  /**
   * ストーリー進行状況
   */
  public Map<Integer, Integer> storyProgress = new HashMap<>();

  public EventData event_data = new EventData();

  public SocialData social_data = new SocialData();

  public Social2Data social2_data = new Social2Data();

  public RecycleData recycle_data = new RecycleData();

  /**
   * レビュー済みかどうか
   */
  public boolean isReviewed = false;

  /**
   * A List, so the same roulette key can appear more than once, unlike the sets used elsewhere in
   * this class.
   */
  public List<String> displayed_roulettes = new ArrayList<>();
  public Map<String, Long> notified_roulettes = new HashMap<>();

  public FirstPurchase firstPurchase = new FirstPurchase();

  /**
   * Same layout as purchaseBonus: the last shown ID and the last dialog time, each kept separately
   * for farm and shop.
   */
  public SaleData saleData = new SaleData();

  public PurchaseBonus purchaseBonus = new PurchaseBonus();

  /**
   * LinkedHashSet keeps insertion order, so iteration and serialized output follow the order in
   * which entries were added.
   */
  public Set<String> collaboration = new LinkedHashSet<>();

  public Map<Integer, CountLimitedRewardVideoData> count_limited_reward_video_datas =
      new HashMap<>();

  public Map<Integer, GrokeLimitedRewardVideoData> groke_limited_reward_video_datas =
      new HashMap<>();

  public SpecialOfferData special_offer_data = new SpecialOfferData();

  /**
   * 冒険
   */
  public AdventureData adventure_data = new AdventureData();
  public AdventureCharaQuestData adventure_chara_quest_data = new AdventureCharaQuestData();
  public boolean roulette_ticket_unlocked = false;

  /**
   * Defaults to an empty string rather than null.
   */
  public String deviceToken = "";

  public Map<Integer, Integer> game_start_announcement_date = new HashMap<>();
  public Map<Integer, Integer> game_start_limited_time_package_announcement_date = new HashMap<>();

  /**
   * 通知設定を促した最後のバージョン
   */
  public String notification_reminded_version = "";
  public boolean home_coordinate_pack_announcement = false;
  /**
   * 表示済みのコーディネートパック
   */
  public Set<String> displayed_coordinate_packs = new LinkedHashSet<>();
  /**
   * ランキングイベントのデータ
   */
  public RankingEventData ranking_event_data = new RankingEventData();

  public SquareData square_data = new SquareData();

  public MBoxData mbox_data = new MBoxData();

  public LayoutData layout_data = new LayoutData();

  /**
   * GroKeイベント
   */
  public GrokeEventData groke_event_data = new GrokeEventData();

  /**
   * Like PurchaseBonus, TicketTradeData does not ignore unknown properties. Its deco_update_at is
   * a boxed Long that a JSON null can set to null.
   */
  public TicketTradeData ticket_trade_data = new TicketTradeData();

  public ProfileData profile_data = new ProfileData();

  /**
   * レイアウト保存データ
   */
  public LayoutSaveData layout_save_data = new LayoutSaveData();

  /**
   * ニョロ島クエストデータ
   */
  public NyoroIslandQuestData nyoro_island_quest_data = new NyoroIslandQuestData();
  /**
   * 気圧データ
   */
  public IslandAirPressureData island_air_pressure_data = new IslandAirPressureData();
  /**
   * ニョロ登場状況データ
   */
  public IslandNyoroAppearancesData island_nyoro_appearance_data =
      new IslandNyoroAppearancesData();


  @Override
  public String toString() {
    String str = " UserData {";
    // QuestData.toString begins with a space, so a fresh instance prints " UserData { questData:{
    // quest_complete:{} quest_progress:{}} }".
    str += " questData:{" + this.questData + "}";
    str += " }";
    return str;
  }
}
