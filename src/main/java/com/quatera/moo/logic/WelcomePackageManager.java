/*
 * Decides which level-gated welcome package (one of the Type constants) is unlocked, active or
 * purchasable, and fetches, buys and caches server-driven limited-time packages. The Type flow
 * reads server data that fetch stores in sessionData.welcomePackageData and timing stored in
 * userData. checkUnlock writes the start time and type into userData, and getActiveType later
 * measures the time window from those fields. The limited-time flow runs fetchLimitedTime, then
 * optionally downloadBannerImage, then purchaseLimitedTimePackage. Every network callback except
 * fetch's onFailure hands its work to the game thread before it touches session data or runs the
 * caller's Runnable.
 */
package com.quatera.moo.logic;

import com.badlogic.gdx.utils.Array;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.OnMemoryDownloader;
import com.quatera.moo.api.limitedpackage.LimitedPackageList;
import com.quatera.moo.api.limitedpackage.LimitedPackagePurchase;
import com.quatera.moo.api.limitedpackage.model.LimitedPackage;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageItem;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageListReq;
import com.quatera.moo.api.limitedpackage.model.LimitedPackageListRes;
import com.quatera.moo.api.limitedpackage.model.LimitedPackagePurchaseReq;
import com.quatera.moo.api.limitedpackage.model.LimitedPackagePurchaseRes;
import com.quatera.moo.api.user.WelcomePackage;
import com.quatera.moo.api.user.model.WelcomePackageReq;
import com.quatera.moo.api.user.model.WelcomePackageRes;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.entity.Receipt;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.framework.iap.IapManager;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketModel;

import java.io.IOException;
import java.util.Arrays;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * A holder for static methods only; all state lives in the GameData, SessionData and RootStage
 * objects passed in.
 */
public class WelcomePackageManager {
	private WelcomePackageManager() {
	}

	/**
	 * Each package kind maps to a numeric value, which is matched against package_type in server
	 * data and stored in userData.welcome_package_type; its unlock level and duration are read
	 * from settings on every call.
	 */
	public enum Type {
		/**
		 * A placeholder meaning "no package"; its product id is always empty and its level and
		 * duration are 0.
		 */
		none(0) {
			@Override
			public String getProductId(final SessionData session) {
				return "";
			}

			@Override
			public int getStartLv() {
				return 0;
			}

			@Override
			public int getDuration() {
				return 0;
			}
		},
		welcome(1) {
			@Override
			public int getStartLv() {
				return SettingHolder.INSTANCE.getSetting().specialpack1_start_lv;
			}

			@Override
			public int getDuration() {
				return SettingHolder.INSTANCE.getSetting().specialpack1_limit_time;
			}
		},
		limited1(2) {
			@Override
			public int getStartLv() {
				return SettingHolder.INSTANCE.getSetting().specialpack2_start_lv;
			}

			@Override
			public int getDuration() {
				return SettingHolder.INSTANCE.getSetting().specialpack2_limit_time;
			}
		},
		limited2(3) {
			@Override
			public int getStartLv() {
				return SettingHolder.INSTANCE.getSetting().specialpack3_start_lv;
			}

			@Override
			public int getDuration() {
				return SettingHolder.INSTANCE.getSetting().specialpack3_limit_time;
			}
		};

		/**
		 * The numeric key shared with server package_type and the saved welcome_package_type.
		 */
		public final int value;

		Type(final int value) {
			this.value = value;
		}

		/**
		 * A per-constant cache. Because enum constants are process-wide singletons, a product id
		 * found once is kept for every later SessionData.
		 */
		private String productId = "";

		/**
		 * Looks up the product id lazily from the first server item whose package_type equals
		 * value. While no item matches, the field stays empty and the scan is repeated on the next
		 * call; once it is set, the session argument is ignored.
		 */
		public String getProductId(final SessionData session) {
			if (productId.isEmpty()) {
				for (final com.quatera.moo.entity.remotedata.WelcomePackage wp : session.welcomePackageData.welcomePackageItems) {
					if (wp.package_type == value) {
						productId = wp.product_id;
						break;
					}
				}
				return productId;
			} else {
				return productId;
			}
		}

		/**
		 * An int overload beside the implicit valueOf(String); an unknown value such as 9 yields
		 * none instead of throwing.
		 */
		public static Type valueOf(final int value) {
			for (final Type type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return none;
		}

		public abstract int getStartLv();

		public abstract int getDuration();
	}

	/**
	 * Posts the welcome-package request for this user's code. On success the response replaces
	 * sessionData.welcomePackageData on the game thread before onSuccess runs, so that callback
	 * can read the new data.
	 */
	public static void fetch(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
		final WelcomePackageReq req = new WelcomePackageReq();
		req.code = rootStage.gameData.coreData.code;
		final WelcomePackage api = new WelcomePackage("https://api.farm-game.example/c/user/welcome_package2", req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(final WelcomePackageRes response) {
				super.onSuccess(response);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.gameData.sessionData.welcomePackageData = response;
						onSuccess.run();
					}
				});
			}

			// Unlike onSuccess, this runs the caller's onFailure directly on the thread that
			// delivers the failure, without posting it to the game thread.
			@Override
			public void onFailure(final int statusCode, final byte[] errorBody) {
				super.onFailure(statusCode, errorBody);
				onFailure.run();
			}
		};
		rootStage.connectionManager.post(api);
	}

	/**
	 * Collects the non-empty product ids of all types; none always contributes nothing, so the
	 * result holds at most three ids.
	 */
	public static Array<String> getProductIds(final GameData gameData) {
		final Array<String> productIds = Array.of(false, 2, String.class);
		for (final Type type : Type.values()) {
			final String productId = type.getProductId(gameData.sessionData);
			if (!productId.isEmpty()) {
				productIds.add(productId);
			}
		}
		return productIds;
	}

	/**
	 * A reverse lookup by product id. An empty productId matches none first, because none is
	 * declared first and its id is always empty.
	 */
	public static Type getType(final GameData gameData, final String productId) {
		for (final Type type : Type.values()) {
			if (type.getProductId(gameData.sessionData).equals(productId)) {
				return type;
			}
		}
		return Type.none;
	}

	/**
	 * Returns every server item of the given type, keeping server order; the result is a new
	 * Array, so callers can change it freely.
	 */
	public static Array<com.quatera.moo.entity.remotedata.WelcomePackage> getPackages(final GameData gameData, final Type type) {
		final WelcomePackageRes remoteData = gameData.sessionData.welcomePackageData;
		final com.quatera.moo.entity.remotedata.WelcomePackage[] items = remoteData.welcomePackageItems;
		final Array<com.quatera.moo.entity.remotedata.WelcomePackage> packages = Array.of(true, 5, com.quatera.moo.entity.remotedata.WelcomePackage.class);
		for (final com.quatera.moo.entity.remotedata.WelcomePackage item : items) {
			if (item.package_type == type.value) {
				packages.add(item);
			}
		}
		return packages;
	}

	/**
	 * Maps the saved welcome_package_type to a Type; an unknown value gives none.
	 */
	static Type getLastType(final GameData gameData) {
		final int typeValue = gameData.userData.welcome_package_type;
		// Saved data with type 0 but a positive start time is treated as the welcome package,
		// since a start time exists only after something was unlocked.
		if (typeValue == Type.none.value && gameData.userData.welcome_package_start > 0) {
			return Type.welcome;
		}
		for (final Type type : Type.values()) {
			if (type.value == typeValue) {
				return type;
			}
		}
		return Type.none;
	}

	/**
	 * A package is active only inside its time window and only while it has not been purchased;
	 * otherwise the result is none.
	 */
	public static Type getActiveType(final GameData gameData, final long currentTime, final IapManager iapManager) {
		final Type type = getLastType(gameData);
		if (type == Type.none) {
			return Type.none;
		}
		final long start = gameData.userData.welcome_package_start;
		// Duration is in hours. Example: start 1,000,000 ms with a 24 h duration gives end =
		// 1,000,000 + 86,400,000 = 87,400,000 ms.
		final long end = start + TimeUnit.HOURS.toMillis(type.getDuration());

		// The window is half-open: currentTime equal to start counts as active, and currentTime
		// equal to end does not.
		if (currentTime >= start && end > currentTime) {
			if (isPurchased(gameData, type, iapManager)) {
				return Type.none;
			} else {
				return type;
			}
		} else {
			return Type.none;
		}
	}

	/**
	 * Picks the type with the smallest start level strictly above the last type's level. Example:
	 * last welcome at level 10, limited1 at 20, limited2 at 30 gives limited1. When last is none,
	 * the base is 0.
	 */
	static Type getNextType(final GameData gameData) {
		final Type lastType = getLastType(gameData);
		final int lastStartLv = lastType.getStartLv();
		Type nextType = Type.none;
		for (final Type t : Type.values()) {
			final int startLv = t.getStartLv();
			if (startLv > lastStartLv) {
				// The strict comparison keeps the earlier-declared type when two types share a
				// start level.
				if (nextType == Type.none || startLv < nextType.getStartLv()) {
					nextType = t;
				}
			}
		}
		return nextType;
	}

	/**
	 * Counts as purchased if the server list, a locally saved receipt, or an in-flight store
	 * transaction holds the product id, so a package being bought is not shown again.
	 */
	private static boolean isPurchased(final GameData gameData, final Type type, final IapManager iapManager) {
		final String productId = type.getProductId(gameData.sessionData);
		if (!productId.isEmpty()) {
			final WelcomePackageRes welcomePackageRes = gameData.sessionData.welcomePackageData;
			for (final String id : welcomePackageRes.purchasedPackages) {
				if (productId.equals(id)) {
					return true;
				}
			}
			for (final Receipt receipt : gameData.localSaveData.receipts) {
				if (productId.equals(receipt.productId)) {
					return true;
				}
			}
			return iapManager.isProcessing(productId);
		} else {
			// With no product id there is nothing to sell, so this reports true and getActiveType
			// then returns none.
			return true;
		}
	}

	/**
	 * Unlocks the next package only when none is active (which includes an expired or purchased
	 * one), a next type exists, and the player's level has reached that type's start level;
	 * otherwise it returns none and writes nothing.
	 */
	public static Type checkUnlock(final GameData gameData, final long currentTime, final IapManager iapManager) {
		final Type activeType = getActiveType(gameData, currentTime, iapManager);
		if (activeType != Type.none) {
			// 既に有効なパッケージがある
			return Type.none;
		}
		final Type opendType = getNextType(gameData);
		if (opendType == Type.none) {
			// unlockするものが存在しない
			return Type.none;
		}

		if (gameData.coreData.lv < opendType.getStartLv()) {
			// Lv条件に到達していない
			return Type.none;
		}

		// Writing start and type here is what later makes getActiveType measure the new window
		// from currentTime.
		gameData.userData.welcome_package_start = currentTime;
		gameData.userData.welcome_package_type = opendType.value;

		UserDataManager.updateAnnouncement(gameData, 2, false, 0);
		// Marks the save data as changed so the new unlock is persisted.
		gameData.sessionData.isModifySaveData = true;

		return opendType;
	}

	/**
	 * Purchase is offered only while getActiveType reports a package, so expired and
	 * already-bought packages are refused.
	 */
	public static boolean canPurchase(final GameData gameData, final IapManager iapManager, final long now) {
		return getActiveType(gameData, now, iapManager) != Type.none;
	}

	/**
	 * Returns a freshly unlocked type if there is one. Otherwise it returns the currently active
	 * type, but only when the day-based announcement check for today's date integer passes; that
	 * active type may still be none.
	 */
	static Type checkAnnouncing(final GameData gameData, final IapManager iapManager, final TimeZone timeZone, final long now) {
		Type type = checkUnlock(gameData, now, iapManager);
		if (type == Type.none) {
			final int nowInt = DatetimeUtils.formatDateInt(timeZone, now);
			if (!UserDataManager.isAnnouncement(gameData, 2, nowInt)) {
				return Type.none;
			} else {
				type = getActiveType(gameData, now, iapManager);
			}
		}
		return type;
	}

	/**
	 * Appends one product id to the server purchased list, which isPurchased reads, so the package
	 * stops being active before the next fetch; purchasedPackages must be non-null.
	 */
	public static void addPurchased(final GameData gameData, final String productId) {
		final String[] purchasedPackages = gameData.sessionData.welcomePackageData.purchasedPackages;
		// Arrays.copyOf pads the new last slot with null, and the following line fills it.
		// Example: length 2 becomes 3 and the id goes to index 2.
		final String[] newArray = Arrays.copyOf(purchasedPackages, purchasedPackages.length + 1);
		gameData.sessionData.welcomePackageData.purchasedPackages = newArray;
		gameData.sessionData.welcomePackageData.purchasedPackages[newArray.length - 1] = productId;
	}

	/**
	 * Posts the limited-package list request; see newLimitedPackageList for how results reach the
	 * session.
	 */
	public static void fetchLimitedTime(final RootStage rootStage,
	                                    final Runnable onSuccess,
	                                    final Runnable onFailure) {
		LimitedPackageList limitedApi = newLimitedPackageList(rootStage, onSuccess, onFailure);
		rootStage.connectionManager.post(limitedApi);
	}

	/**
	 * On success the response replaces sessionData.limitedTimePackageData on the game thread
	 * before onSuccess runs. On failure only the callback runs, also on the game thread.
	 */
	private static LimitedPackageList newLimitedPackageList(final RootStage rootStage,
	                                                        final Runnable onSuccess,
	                                                        final Runnable onFailure) {
		final LimitedPackageListReq req = newLimitedPackageListReq(rootStage);
		final LimitedPackageList api = new LimitedPackageList("https://api.farm-game.example/c/limited_package/list",
				req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(final LimitedPackageListRes response) {
				super.onSuccess(response);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.gameData.sessionData.limitedTimePackageData = response;
						onSuccess.run();
					}
				});
			}

			@Override
			public void onFailure(final int statusCode, final byte[] errorBody) {
				super.onFailure(statusCode, errorBody);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						onFailure.run();
					}
				});
			}
		};
		return api;
	}

	/**
	 * The request carries the user code and the running app version.
	 */
	private static LimitedPackageListReq newLimitedPackageListReq(RootStage rootStage) {
		final LimitedPackageListReq req = new LimitedPackageListReq();
		req.code = rootStage.gameData.coreData.code;
		req.clientVersion = rootStage.environment.getAppVersion();
		return req;
	}

	/**
	 * Fetches the banner for the session language into memory and caches it under the package id.
	 * A missing or invalid URL fails at once on the caller's thread, without any request.
	 */
	public static void downloadBannerImage(
			final RootStage rootStage,
			final LimitedPackage limitedTimePackage,
			final Runnable onSuccess,
			final Runnable onFailure) {

		final GameData gameData = rootStage.gameData;
		final Environment environment = rootStage.environment;
		final String url = limitedTimePackage.getBannerImgUrl(gameData.sessionData.lang);
		if (url == null || url.length() == 0) {
			onFailure.run();
			return;
		}

		if (!HttpUtil.isValidUrl(url)) {
			Logger.debug(String.format("Invalid banner image url for limited time package was dectected: %s", url));
			onFailure.run();
			return;
		}

		final OnMemoryDownloader downloader = new OnMemoryDownloader(url) {
			@Override
			public void onSuccess(final byte[] data) {
				// An empty or null body is sent into this downloader's own onFailure with the
				// status -1001 and no body, so it takes the same game-thread failure path.
				if (data == null || data.length == 0) {
					onFailure(-1001, null);
					return;
				}

				environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						Logger.debug(String.format("期間限定パッケージタイトルバナーダウンロード 成功: %s", url));
						addLimitedTimePackageBannerImage(gameData.sessionData, limitedTimePackage.id, data);
						onSuccess.run();
					}
				});
			}

			@Override
			public void onFailure(final int statusCode, final byte[] errorBody) {
				environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						Logger.debug(String.format("期間限定パッケージタイトルバナーダウンロード 失敗: %s", url));
						onFailure.run();
					}
				});
			}
		};
		rootStage.connectionManager.post(downloader);
	}

	/**
	 * Stores the bytes keyed by package id, replacing any earlier image for that id.
	 */
	public static void addLimitedTimePackageBannerImage(final SessionData sessionData, final long limitedTimePackageId, final byte[] imageBytes) {
		sessionData.limitedTimePackageBannerImages.put(limitedTimePackageId, imageBytes);
	}

	public static void removeLimitedTimePackageBannerImage(final SessionData sessionData, final long limitedTimePackageId) {
		sessionData.limitedTimePackageBannerImages.remove(limitedTimePackageId);
	}

	public static byte[] getLimitedTimePackageBannerImage(final SessionData sessionData, final long limitedTimePackageId) {
		return sessionData.limitedTimePackageBannerImages.get(limitedTimePackageId);
	}

	/**
	 * Copies the session list into a new Array, so callers can change the result without touching
	 * session data.
	 */
	public static Array<LimitedPackage> getLimitedTimePackages(SessionData sessionData) {
		Array<LimitedPackage> packages = new Array<LimitedPackage>();
		for (LimitedPackage limitedPackage : sessionData.limitedTimePackageData.limitedPackageList) {
			packages.add(limitedPackage);
		}
		return packages;
	}

	public static Array<LimitedPackage> getPurchasableLimitedTimePackages(SessionData sessionData) {
		long currentTime = System.currentTimeMillis();
		return getPurchasableLimitedTimePackages(sessionData, currentTime);
	}

	/**
	 * Skips packages flagged as purchased and keeps those not yet past their end.
	 */
	static Array<LimitedPackage> getPurchasableLimitedTimePackages(SessionData sessionData, long currentTime) {
		Array<LimitedPackage> packages = new Array<LimitedPackage>();

		for (LimitedPackage limitedPackage : sessionData.limitedTimePackageData.limitedPackageList) {
			if (limitedPackage.isPurchased) continue;

			// 終了日時(秒)に60秒の猶予を加えてミリ秒で比較する
			final long expireTime = (limitedPackage.endDate + 60L) * 1000L;
			// Example: endDate 1000 s gives expireTime (1000 + 60) × 1000 = 1,060,000 ms; a
			// currentTime of exactly 1,060,000 is still included because of >=.
			if (expireTime >= currentTime) {
				packages.add(limitedPackage);
			}
		}

		return packages;
	}

	/**
	 * Empty if nothing should be announced.
	 */
	public static Array<LimitedPackage> getLimitedTimePackagesThatShouldAnnounce(GameData gameData, TimeZone timeZone, long currentTime) {
		// Narrows the purchasable packages to those whose per-package announcement check passes
		// for today's date integer in the given time zone.
		Array<LimitedPackage> result = new Array<LimitedPackage>();
		Array<LimitedPackage> purchasablePackages = getPurchasableLimitedTimePackages(gameData.sessionData, currentTime);
		final int nowInt = DatetimeUtils.formatDateInt(timeZone, currentTime);
		for (LimitedPackage limitedPackage : purchasablePackages) {
			if (UserDataManager.isLimitedTimePackageAnnouncement(gameData, limitedPackage.id, nowInt)) {
				result.add(limitedPackage);
			}
		}
		return result;
	}

	/**
	 * A linear search by id over the fetched list; returns null when no package matches.
	 */
	public static LimitedPackage findLimitedPackage(final GameData gameData, int packageId) {
		for (LimitedPackage limitedPackage : gameData.sessionData.limitedTimePackageData.limitedPackageList) {
			if (limitedPackage.id == packageId) {
				return limitedPackage;
			}
		}

		return null;
	}

	/**
	 * Grants locally first: each item goes to the inbox, the package is flagged purchased, and its
	 * banner is dropped, all before the request is built. Nothing here undoes those steps when
	 * onFailure later runs.
	 */
	public static void purchaseLimitedTimePackage(final RootStage rootStage,
	                                              final LimitedPackage limitedTimePackage,
	                                              final Runnable onSuccess,
	                                              final Runnable onFailure) {
		// 基本的にJSONを作って送る
		// 送信前にInboxに追加して購入済みにする
		addLimitedTimePackageIntoInbox(rootStage.gameData, limitedTimePackage);
		// This flag is what getPurchasableLimitedTimePackages checks, so the package disappears
		// from purchasable lists right away.
		limitedTimePackage.isPurchased = true;
		removeLimitedTimePackageBannerImage(rootStage.gameData.sessionData, limitedTimePackage.id);

		callLimitedPackagePurchaseApi(rootStage, limitedTimePackage, onSuccess, onFailure);
	}

	private static void addLimitedTimePackageIntoInbox(final GameData gameData, final LimitedPackage limitedTimePackage) {
		for (final LimitedPackageItem item : limitedTimePackage.items) {
			addLimitedTimePackageItemIntoInbox(gameData, limitedTimePackage, item);
		}
	}

	/**
	 * Builds one inbox entry per item, all sharing an id string derived from the package id.
	 */
	private static void addLimitedTimePackageItemIntoInbox(GameData gameData, LimitedPackage limitedTimePackage, LimitedPackageItem item) {
		// 1パッケージに複数アイテムがあっても、1アイテム1メールにする
		InfoData info = new InfoData();
		info.type = 14;
		info.id = "limited_time_package_id=" + limitedTimePackage.id;
		info.title = limitedTimePackage.getName(gameData.sessionData.lang);
		info.note = item.getMessage(gameData.sessionData.lang);
		info.rewardType = item.presentType;

		// A null or empty presentCode becomes reward id 0. Any other value must be numeric, or
		// Integer.parseInt throws NumberFormatException.
		if (item.presentCode == null || item.presentCode.isEmpty()) {
			info.rewardId = 0;
		} else {
			info.rewardId = Integer.parseInt(item.presentCode);
		}
		info.rewardCount = item.getValue();
		// Creation time is stored in seconds, and a limitDateTime of 0 is written for every entry.
		info.createDateTime = System.currentTimeMillis() / 1000;
		info.limitDateTime = 0;
		InfoManager.addLocalInfoData(gameData, info);
	}

	/**
	 * A null request means building the save snapshot failed. onFailure is then posted to the game
	 * thread, matching the thread used by the network callbacks.
	 */
	private static void callLimitedPackagePurchaseApi(final RootStage rootStage,
	                                                  final LimitedPackage limitedTimePackage,
	                                                  final Runnable onSuccess,
	                                                  final Runnable onFailure) {
		final LimitedPackagePurchase api = newLimitedPackagePurchase(rootStage, limitedTimePackage, onSuccess, onFailure);
		if (api == null) {
			rootStage.environment.runGameThread(new Runnable() {
				@Override
				public void run() {
					onFailure.run();
				}
			});
		} else {
			rootStage.connectionManager.post(api);
		}
	}

	/**
	 * Returns null when the request cannot be built; otherwise it wraps the request so that both
	 * outcomes run the caller's Runnable on the game thread.
	 */
	private static LimitedPackagePurchase newLimitedPackagePurchase(final RootStage rootStage,
	                                                                final LimitedPackage limitedTimePackage,
	                                                                final Runnable onSuccess,
	                                                                final Runnable onFailure) {
		final LimitedPackagePurchaseReq req = newLimitedPackagePurchaseReq(rootStage, limitedTimePackage);
		if (req == null) {
			return null;
		} else {
			final LimitedPackagePurchase api = new LimitedPackagePurchase("https://api.farm-game.example/c/limited_package/purchase",
					req, rootStage.gameData.sessionData) {
				@Override
				public void onSuccess(final LimitedPackagePurchaseRes response) {
					super.onSuccess(response);
					rootStage.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							onSuccess.run();
						}
					});
				}

				@Override
				public void onFailure(final int statusCode, final byte[] errorBody) {
					super.onFailure(statusCode, errorBody);
					rootStage.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							onFailure.run();
						}
					});
				}
			};

			return api;
		}
	}

	/**
	 * Builds a purchase request that also carries a full save snapshot: compressed userData, tiles
	 * for the current save mode, optional homeData, and details.
	 */
	private static LimitedPackagePurchaseReq newLimitedPackagePurchaseReq(final RootStage rootStage, final LimitedPackage limitedTimePackage) {
		final LimitedPackagePurchaseReq req = new LimitedPackagePurchaseReq();
		final GameData gameData = rootStage.gameData;
		req.code = gameData.coreData.code;
		req.packageId = limitedTimePackage.id;

		final ApiCause cause = new ApiCause(ApiCause.CauseType.LIMITED_TIME_PURCHASED, "limited_time_package_id=" + limitedTimePackage.id);
		cause.id = String.valueOf(limitedTimePackage.id);
		// Subtracts the package price in rubies. Because this happens before coreData is copied
		// and userData is serialized, those snapshots are taken after the deduction.
		UserDataManager.addRuby(rootStage.gameData, -Integer.valueOf(limitedTimePackage.value).intValue(), cause);
		req.uuid = gameData.localSaveData.uuid;
		req.clientVersion = rootStage.environment.getAppVersion();
		req.targetType = rootStage.environment.getOS();

		// device_time is refreshed just before the copy, so the copied coreData carries the send
		// time.
		gameData.coreData.device_time = System.currentTimeMillis();
		req.coreData = new CoreData(gameData.coreData);

		/** userData */
		final ObjectMapper o = new ObjectMapper();

		try {
			gameData.userData.save_version = rootStage.environment.getAppVersion();
			// save_version is set first, so the serialized userData records the running app
			// version; the JSON is zlib-compressed as UTF-8 bytes.
			final String userDataStr = o.writeValueAsString(gameData.userData);
			req.userData = ZlibUtils.deflate(userDataStr.getBytes(ApiConstants.UTF8));
		} catch (IOException e) {
			Logger.debug("userData parse error:", e);
			return null;
		}

		/** tile */
		try {
			final String tileJson = rootStage.saveDataManager.tileDataToJson(
					rootStage.saveDataManager.getCurrentSaveTargetTiles(rootStage.gameData));

			final int saveMode = rootStage.saveDataManager.getCurrentSaveMode(rootStage.gameData);
			// Mode 0 fills tiles and mode 1 fills islandTiles. Any other mode throws
			// IllegalStateException, which is not caught by the IOException handler and so leaves
			// this method.
			switch (saveMode) {
			case 0:
				req.tiles = ZlibUtils.deflate(tileJson.getBytes(ApiConstants.UTF8));
				break;
			case 1:
				req.islandTiles = ZlibUtils.deflate(tileJson.getBytes(ApiConstants.UTF8));
				break;
			default:
				throw new IllegalStateException("WelcomePackageManager:不正なセーブモード");
			}
			req.saveMode = saveMode;
			Logger.debug("LimitedPackagePurchase:saveMode=" + saveMode);
		} catch (IOException e) {
			Logger.debug(e.toString());
			return null;
		}

		/** homeData */
		if (gameData.homeData != null) {
			// homeData is optional. When it is present, a failure to convert it aborts the request
			// with null.
			try {
				final String homeDataJson = rootStage.saveDataManager.homeDataToJson(gameData.homeData);
				req.homeData = ZlibUtils.deflate(homeDataJson.getBytes(ApiConstants.UTF8));
			} catch (IOException e) {
				Logger.debug("convert error homeData:", e);
				return null;
			}
		}
		/** details */
		req.details = SaveDataManager.getApiDetailsCopy(gameData);
		return req;
	}

	/**
	 * Reads the session flag that setLimitedPackageAnnouncing writes.
	 */
	public static boolean shouldAnnounceLimitedPackage(final SessionData sessionData) {
		return sessionData.shouldAnnounceLimitedTimePackage;
	}

	public static void setLimitedPackageAnnouncing(final SessionData sessionData, final boolean shouldAnnounce) {
		sessionData.shouldAnnounceLimitedTimePackage = shouldAnnounce;
	}

	/**
	 * Suspends save-data sending for the announcement dialog. Calling it again only logs a
	 * different message, so repeated calls are harmless; pair it with completePackagePurchase to
	 * resume.
	 */
	public static void startLimitedTimePackagePurchase(RootStage rootStage) {
		if (rootStage.gameData.sessionData.isSuspensionSaveData == false) {
			rootStage.gameData.sessionData.isSuspensionSaveData = true;
			final String logMesage = "期間限定パッケージの告知ダイアログ表示開始。セーブデータ送信停止";
			Logger.debug(logMesage);
		} else {
			final String logMesage = "期間限定パッケージの告知ダイアログ表示開始。すでにセーブデータ送信停止済み";
			Logger.debug(logMesage);
		}
	}

	/**
	 * Resumes save-data sending. Like its counterpart it is idempotent, and only the log line
	 * shows whether the state changed.
	 */
	public static void completePackagePurchase(RootStage rootStage) {
		if (rootStage.gameData.sessionData.isSuspensionSaveData) {
			rootStage.gameData.sessionData.isSuspensionSaveData = false;
			final String logMesage = "期間限定パッケージの告知ダイアログ表示終了。セーブデータ送信再開";
			Logger.debug(logMesage);
		} else {
			final String logMesage = "期間限定パッケージの告知ダイアログ表示終了。すでにセーブデータ送信再開済み";
			Logger.debug(logMesage);
		}
	}

	/**
	 * Uses the wall-clock time; the overload taking unixMilliSec allows a fixed time.
	 */
	public static Array<SPTicketModel> getEnabledSPTickets(GameData gameData, int limitedTimePackageId) {
		final long timeNow = System.currentTimeMillis();
		return getEnabledSPTickets(gameData, limitedTimePackageId, timeNow);
	}

	/**
	 * Keeps the currently enabled SP tickets that the given package grants; an unknown package id
	 * gives an empty list.
	 */
	public static Array<SPTicketModel> getEnabledSPTickets(GameData gameData, int limitedTimePackageId, final long unixMilliSec) {
		final LimitedPackage limitedPackage = findLimitedPackage(gameData, limitedTimePackageId);
		if (limitedPackage == null) {
			return new Array<SPTicketModel>();
		}

		final Array<SPTicketModel> tickets = SPTicketManager.getEnabledSPTickets(gameData.sessionData, unixMilliSec);
		// With no enabled tickets, the manager's own array is returned as is, with no filtering.
		if (tickets.size == 0) {
			return tickets;
		}
		Array<SPTicketModel> result = new Array<SPTicketModel>();
		for (SPTicketModel ticket : tickets) {
			if (containsSPTicket(limitedPackage, ticket)) {
				result.add(ticket);
			}
		}

		return result;
	}

	/**
	 * True when an SP-ticket item's presentCode names this ticket's itemId with a non-zero value.
	 * A null or non-numeric presentCode on such an item makes parseInt throw.
	 */
	private static boolean containsSPTicket(LimitedPackage limitedPackage, SPTicketModel ticket) {
		for (LimitedPackageItem item : limitedPackage.items) {
			// presentType 19: SPチケット
			if (item.presentType == 19) {
				if (Integer.parseInt(item.presentCode) == ticket.itemId) {
					if (item.value != 0) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
