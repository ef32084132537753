/*
 * Holds the live state of one play session in memory: session credentials, tile movement grids for
 * the main and Nyoro maps, UI tab, scroll and zoom positions, cached server responses and
 * downloaded images. Other code writes most fields directly; farmMode alone goes through a setter
 * that logs each change. clear resets the per-session parts. setupMove fills the fixed-size move
 * grid from static map data. setupNyoroMove builds the Nyoro grid on demand, and hasSetupNyoroMove
 * reports whether that has happened.
 */
package com.quatera.moo.entity;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntFloatMap;
import com.badlogic.gdx.utils.LongMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.api.asset.model.AssetInfo;
import com.quatera.moo.api.campaign.model.BonusRes;
import com.quatera.moo.api.campaign.model.SaleRes;
import com.quatera.moo.api.coordinate.model.CoordinatePack;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.api.event.model.EventRes;
import com.quatera.moo.api.groke.cargo.model.Cargo;
import com.quatera.moo.api.groke.help.model.GrokeEventHelp;
import com.quatera.moo.api.groke.ranking.model.GrokeEventRes;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageListRes;
import com.quatera.moo.api.loginbonus.model.LoginBonus;
import com.quatera.moo.api.mailbox.model.Mailbox;
import com.quatera.moo.api.ranking.model.BorderRanker;
import com.quatera.moo.api.ranking.model.Ranker;
import com.quatera.moo.api.ranking.model.RankingEventRes;
import com.quatera.moo.api.social.model.Friend;
import com.quatera.moo.api.social2.model.SocialUser;
import com.quatera.moo.api.user.model.WelcomePackageRes;
import com.quatera.moo.constant.Constants;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.remotedata.RubyHolder;
import com.quatera.moo.entity.staticdata.MapData;
import com.quatera.moo.entity.staticdata.MapDataHolder;
import com.quatera.moo.entity.staticdata.NyoroMapData;
import com.quatera.moo.entity.staticdata.NyoroMapDataHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.MoominValleyLayoutSaveDataManager;
import com.quatera.moo.logic.NyoroIslandLayoutSaveDataManager;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketsModel;
import com.quatera.moo.scene.social2.Social2UserDBProxy;

import java.util.ArrayList;
import java.util.Iterator;

public class SessionData {
	public String sessionId;
	public byte[] cryptoKey;
	public String minimumVersion;
	public Lang lang = Lang.EN;
	public long last_login;
	public long created_time;
	/**
	 * Indexed [y][x] with MAP_TILE_HEIGHT rows. setupMove writes each map record's placement_type
	 * here, and cells with no record stay 0. clear never resets the grid.
	 */
	public final int[][] move = new int[Constants.MAP_TILE_HEIGHT][Constants.MAP_TILE_WIDTH];
	/**
	 * An ordered array with initial capacity 32. clear empties it while holding this array's
	 * monitor, so code that touches it from other threads must lock the same instance.
	 */
	public final Array<ApiDetail> apiDetails = new Array<>(true, 32, ApiDetail.class);
	public RubyHolder rubyHolder = new RubyHolder();
	public final ObjectMap<String, String> priceStrings = new ObjectMap<>(16);
	public boolean shouldShowGrokeEvent;

	/**
	 * Starts as FarmMode.NORAML and is not reset by clear. Changes go through setFarmMode so that
	 * they are logged.
	 */
	private FarmMode farmMode = FarmMode.NORAML;

	public void setFarmMode(FarmMode farmMode){
		this.farmMode = farmMode;
		Logger.debug("farm mode:" +farmMode);
	}
	public FarmMode getFarmMode(){
		return farmMode;
	}


	public int saveMode;
	public final Array<Mailbox> mailList = new Array<>();
	public int updateIntervalSec = 30;
	public int shopTab = 0;
	public IntFloatMap shopScroll = new IntFloatMap(6);
	public long lastMillisToSendSavedataSuccess = 0;
	public Array<Roulette> rouletteList = new Array<>(true, 4, Roulette.class);
	public boolean isModifySaveData;
	public boolean isSuspensionSaveData;
	public boolean hasReceivableEventPoint;
	public SaleRes sale = new SaleRes();
	public BonusRes purchaseBonus = new BonusRes();
	public byte[] purchaceBonusImage;
	public boolean isUsingPartyCompornent = false;
	public EventRes eventData = new EventRes();
	public boolean isRankingEventPopup;
	public boolean rankingEventReceived;
	public RankingEventRes rankingEvent = new RankingEventRes();
	public int rankingEventRank = 0;
	public int rankingEventResultPoint = 0;
	public byte[] eventImage;

	public Array<Friend> friendList = new Array<>();
	public Array<Friend> friendRequestList = new Array<>();
	public int newFriendRequestCount = 0;
	public Array<String> followerCodeArray;
	public Array<String> followerCodeArray2;
	public Array<String> followingCodeArray;
	public long lastFollowedTimeInCurrentFetchedUsers;

	public int tokenStatus = -1;
	public float homeScale = 1.0f;
	public float farmScale = 1.0f;
	/**
	 * clear restores 0.58 here, whereas homeScale and farmScale keep whatever value they had.
	 */
	public float nyoroIslandScale = 0.58f;
	public float homeCreateScroll;
	/**
	 * Null until setupNyoroMove runs, which is what hasSetupNyoroMove checks. clear leaves it as
	 * it is.
	 */
	public int[][] nyoroMove;
	public boolean sceneAdventure = false;
	public int homeStorageTab = 0;
	public IntFloatMap homeStorageScroll = new IntFloatMap(5);
	public Array<AssetInfo> assetInfoList = new Array<>(false, 8, AssetInfo.class);
	public boolean isShowDecoTypeWindow = false;

	/**
	 * ランキングでのフレンドランキングのデータ
	 */
	public Ranker[] rankersFriend;
	/**
	 * ランキングでの全体ランキングのデータ
	 */
	public Ranker[] rankers;
	/**
	 * ランキングのボーダーのデータ
	 */
	public BorderRanker[] rankersBorder;


	public int rankingEventShellMilestoneCheckCount;
	public WelcomePackageRes welcomePackageData = new WelcomePackageRes();

	public Array<CoordinatePack> coordinatePacks = new Array<>(true, 4, CoordinatePack.class);

	/**
	 * GroKeイベント
	 */
	public GrokeEventRes grokeEvent = new GrokeEventRes();
	public Cargo grokeRequiringCargo = null;
	public byte[] grokeEventImage = null;

	/**
	 * ソーシャル：　取得したユーザーのキャッシュ
	 */
	public ObjectMap<String, SocialUser> userCache = new ObjectMap<String, SocialUser>();
	/**
	 * ソーシャル：　ユーザーのヘルプの状態
	 */
	public GrokeEventHelp[] socialUserHelpState = null;
	public Social2UserDBProxy social2UserDBProxy;
	/**
	 * login bonus
	 **/
	public Array<LoginBonus> loginBonuses = new Array<>();
	public LongMap<byte[]> loginBonusImages = new LongMap<>();
	/**
	 * Null at construction. After clear it is a new response whose limitedPackageList is an empty
	 * ArrayList, so callers can then iterate it without a null check.
	 */
	public LimitedPackageListRes limitedTimePackageData;
	public LongMap<byte[]> limitedTimePackageBannerImages = new LongMap<>();
	/**
	 * ゲーム開始時に期間限定パッケージを告知する必要があるか
	 */
	public boolean shouldAnnounceLimitedTimePackage = true;
	public SPTicketsModel spTicketsModel = new SPTicketsModel();

	/**
	 * ムーミン谷のレイアウトデータ
	 */
	public Array<MoominValleyLayoutSaveDataManager.MoominValleyLayoutSaveData> moominValleylayoutDatas = null;

	/**
	 * ニョロ島で使用するレイアウトデータ
	 */
	public Array<NyoroIslandLayoutSaveDataManager.NyoroIslandLayoutSaveData> nyoroIslandLayoutDatas = null;


	public long pauseTime = -1;
	public boolean rewardBannerShown;


	/**
	 * Collections such as mailList, friendList and apiDetails are emptied in place. grokeEvent,
	 * loginBonuses, loginBonusImages, limitedTimePackageData, limitedTimePackageBannerImages and
	 * spTicketsModel get new instances, so any reference kept elsewhere still sees the old
	 * contents. sessionId, cryptoKey, lang, rubyHolder, sale, eventData, rankingEvent, the ranker
	 * arrays and both move grids are left untouched.
	 */
	public void clear() {
		lastMillisToSendSavedataSuccess = 0;
		isSuspensionSaveData = false;
		saveMode = 0;
		mailList.clear();
		rouletteList.clear();
		hasReceivableEventPoint = false;
		shopTab = 0;
		shopScroll.clear();
		isUsingPartyCompornent = false;
		tokenStatus = -1;

		nyoroIslandScale = 0.58f;

		friendList.clear();
		friendRequestList.clear();
		newFriendRequestCount = 0;

		homeStorageTab = 0;
		homeStorageScroll.clear();
		// Clearing under the array's own lock keeps this from racing with other code that
		// synchronizes on apiDetails.
		synchronized(apiDetails) {
			apiDetails.clear();
		}
		// Drops the downloaded bonus image together with the bonus response.
		clearPurchaseBonus();
		assetInfoList.clear();
		rankingEventShellMilestoneCheckCount = 0;
		grokeEvent = new GrokeEventRes();
		grokeRequiringCargo = null;
		grokeEventImage = null;
		socialUserHelpState = null;
		social2UserDBProxy = null;
		shouldShowGrokeEvent = false;
		minimumVersion = "";
		loginBonuses = new Array<>();
		loginBonusImages = new LongMap<>();
		limitedTimePackageData = new LimitedPackageListRes();
		limitedTimePackageData.limitedPackageList = new ArrayList<>();
		limitedTimePackageBannerImages = new LongMap<>();
		shouldAnnounceLimitedTimePackage = true;
		spTicketsModel = new SPTicketsModel();
	}

	/**
	 * Writes placement_type from each MapData record into move[y][x]. Records outside the
	 * MAP_TILE_WIDTH by MAP_TILE_HEIGHT grid are skipped instead of throwing. The grid is not
	 * zeroed first, so on a repeat call, cells without a record keep their earlier values.
	 */
	public void setupMove() {
		Iterator<MapData> ite = MapDataHolder.INSTANCE.findAll().iterator();
		while(ite.hasNext()) {
			MapData map = ite.next();
			int y = map.y_position;
			int x = map.x_position;
			// For example, a record at x = -1 or at y = MAP_TILE_HEIGHT fails this test and is
			// ignored.
			if(x >= 0 && x < Constants.MAP_TILE_WIDTH && y >= 0 && y < Constants.MAP_TILE_HEIGHT) {
				move[y][x] = map.placement_type;
			}
		}
	}

	public boolean hasSetupNyoroMove() {
		return nyoroMove != null;
	}

	/**
	 * Allocates a new 132-row by 168-column grid on every call and discards any earlier one. It
	 * then fills the grid from NyoroMapData the same way setupMove fills move, and cells without a
	 * record stay 0.
	 */
	public void setupNyoroMove() {
		nyoroMove = new int[132][168];
		Iterator<NyoroMapData> ite = NyoroMapDataHolder.INSTANCE.findAll().iterator();
		while(ite.hasNext()) {
			NyoroMapData map = ite.next();
			int y = map.y_position;
			int x = map.x_position;
			// These bounds must match the allocation above. A larger bound would throw
			// ArrayIndexOutOfBoundsException, and a smaller one would silently drop records.
			if(x >= 0 && x < 168 && y >= 0 && y < 132) {
				nyoroMove[y][x] = map.placement_type;
			}
		}
	}

	/**
	 * Replaces the response rather than mutating it, so holders of the old BonusRes keep its
	 * contents.
	 */
	public void clearPurchaseBonus() {
		purchaceBonusImage = null;
		purchaseBonus = new BonusRes();
	}

}
