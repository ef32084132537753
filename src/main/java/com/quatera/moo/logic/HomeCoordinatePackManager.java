/*
 * Keeps the session's list of home coordinate packs in step with the server and buys packs with
 * rubies. Both fetch and purchase build a request from RootStage game data and post it through the
 * connection manager. On success, each hands the returned pack list to updateCoordinateList on the
 * game thread, which replaces and sorts sessionData.coordinatePacks. purchase deducts the price
 * locally before sending a snapshot of core, user, tile and home data, and the response's coupons
 * pass through InfoManager before the caller hears back. The static checks at the end read that
 * pack list and user flags to decide whether packs are active, unlocked or not yet seen.
 */
package com.quatera.moo.logic;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.HttpClient;
import com.quatera.moo.api.coordinate.CoordinateList;
import com.quatera.moo.api.coordinate.CoordinatePurchase;
import com.quatera.moo.api.coordinate.model.CoordinateItem;
import com.quatera.moo.api.coordinate.model.CoordinateListReq;
import com.quatera.moo.api.coordinate.model.CoordinateListRes;
import com.quatera.moo.api.coordinate.model.CoordinatePack;
import com.quatera.moo.api.coordinate.model.CoordinatePurchaseReq;
import com.quatera.moo.api.coordinate.model.CoordinatePurchaseRes;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.entity.CoreData;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;

import java.io.IOException;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

public class HomeCoordinatePackManager {
	/**
	 * Result of purchase: onSuccess receives the response's home items only after the coupon decos
	 * are received, and onFailure fires on a serialization error, a failed request or a failed
	 * coupon step.
	 */
	public interface CoordinatePackCallback {
		void onSuccess(CoordinateItem[] homeItems);

		void onFailure();
	}

	public interface ItemType {
		int HOME = 1;
		int HOME_BG = 2;
	}

	/**
	 * The list update and onSuccess run on the game thread, while onFailure runs directly inside
	 * the network callback without that hop.
	 */
	public static void fetch(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
		final CoordinateListReq req = new CoordinateListReq();
		req.code = rootStage.gameData.coreData.code;
		req.clientVersion = rootStage.environment.getAppVersion();
		req.targetType = rootStage.environment.getOS();
		final String url = "https://api.example/c/coordinate/list";
		final CoordinateList api = new CoordinateList(url, req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(final CoordinateListRes response) {
				super.onSuccess(response);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						updateCoordinateList(rootStage, response.coordinateList);
						onSuccess.run();
					}
				});
			}

			@Override
			public void onFailure(final int responseCode, final byte[] responseBody) {
				super.onFailure(responseCode, responseBody);
				onFailure.run();
			}
		};
		rootStage.connectionManager.post(api);
	}

	public static void purchase(final RootStage rootStage, final CoordinatePack pack, final CoordinatePackCallback callback) {
		final ApiCause cause = new ApiCause(ApiCause.CauseType.COORDINATE, "coordinate_pack_id=" + pack.id);
		cause.id = pack.id;
		// The deduction happens before the request is built, so the coreData copy and userData
		// sent below already carry the lower balance; for example 500 rubies and price 120 means
		// the server receives 380.
		UserDataManager.addRuby(rootStage.gameData, -pack.price, cause);
		// Stamped before the coreData copy below so that the copy carries this time.
		rootStage.gameData.coreData.device_time = System.currentTimeMillis();
		final CoordinatePurchaseReq req = new CoordinatePurchaseReq();
		req.code = rootStage.gameData.coreData.code;
		req.uuid = rootStage.gameData.localSaveData.uuid;
		req.coordinatePackId = pack.id;
		req.clientVersion = rootStage.environment.getAppVersion();
		req.targetType = rootStage.environment.getOS();
		req.coreData = new CoreData(rootStage.gameData.coreData);

		final ObjectMapper objectMapper = new ObjectMapper();
		try {
			// Set before serializing so the JSON sent reflects the current app version.
			rootStage.gameData.userData.save_version = rootStage.environment.getAppVersion();
			final String userDataStr = objectMapper.writeValueAsString(rootStage.gameData.userData);
			req.userData = ZlibUtils.deflate(userDataStr.getBytes(ApiConstants.UTF8));
		} catch (final IOException e) {
			Logger.debug("userData parse error:", e);
			callback.onFailure();
			return;
		}

		try {
			final String tiles = rootStage.saveDataManager.tileDataToJson(rootStage.saveDataManager.getCurrentSaveTargetTiles(rootStage.gameData));
			final int saveMode = rootStage.saveDataManager.getCurrentSaveMode(rootStage.gameData);
			final int SAVE_NORMAL = 0;
			final int SAVE_COORDINATE = 1;
			// The save mode chooses the request field: 0 fills tiles and 1 fills islandTiles. Any
			// other value throws IllegalStateException, which the IOException handler does not
			// catch, so it leaves purchase without calling the callback.
			switch (saveMode) {
			case SAVE_NORMAL:
				req.tiles = ZlibUtils.deflate(tiles.getBytes(ApiConstants.UTF8));
				break;
			case SAVE_COORDINATE:
				req.islandTiles = ZlibUtils.deflate(tiles.getBytes(ApiConstants.UTF8));
				break;
			default:
				throw new IllegalStateException("HomeCoordinatePackManager:不正なセーブモード");
			}
			req.saveMode = saveMode;
			Logger.debug("CoordinatePurchase:saveMode=" + saveMode);
		} catch (final IOException e) {
			Logger.debug("tiles parse error:", e);
			callback.onFailure();
			return;
		}

		// homeData is optional; when it is null, req.homeData stays unset.
		if (rootStage.gameData.homeData != null) {
			try {
				final String homeDataStr = rootStage.saveDataManager.homeDataToJson(rootStage.gameData.homeData);
				req.homeData = ZlibUtils.deflate(homeDataStr.getBytes(ApiConstants.UTF8));
			} catch (final IOException e) {
				Logger.debug("homeData parse error:", e);
				callback.onFailure();
				return;
			}
		}

		req.details = SaveDataManager.getApiDetailsCopy(rootStage.gameData);

		final String url = "https://api.example/c/coordinate/purchase";
		final CoordinatePurchase api = new CoordinatePurchase(url, req, rootStage.gameData.sessionData) {
			// Once onFailure has run, getResultState reports a network error even if the base
			// state did not.
			private boolean error = false;

			@Override
			public HttpClient.ResultState getResultState() {
				// Rebuilds the state with only the network-error flag changed; maintenance info,
				// retry flag and retry count pass through as they are.
				final HttpClient.ResultState r = super.getResultState();
				return new HttpClient.ResultState(r.isNetworkError() || error, r.getMaintenanceRes(), r.isRetry(),
						r.getRetryCount());
			}

			@Override
			public void onSuccess(final CoordinatePurchaseRes response) {
				super.onSuccess(response);
				receive(rootStage, response, callback);
			}

			@Override
			public void onFailure(final int responseCode, final byte[] responseBody) {
				super.onFailure(responseCode, responseBody);
				error = true;
				callback.onFailure();
			}
		};
		rootStage.connectionManager.post(api);
	}

	private static void receive(final RootStage rootStage, final CoordinatePurchaseRes response,
								final CoordinatePackCallback callback) {
		rootStage.environment.runGameThread(new Runnable() {
			@Override
			public void run() {
				updateCoordinateList(rootStage, response.coordinateList);
				// The caller's onSuccess waits until the coupons are received, so a coupon failure
				// reports the whole purchase as failed even though the server accepted it.
				InfoManager.receiveCoordinatePackDecos(rootStage, response.coupons, new InfoManager.InfoCallback() {
					@Override
					public void onSuccess() {
						callback.onSuccess(response.homeItems);
					}

					@Override
					public void onFailure() {
						callback.onFailure();
					}
				});
			}
		});
	}

	/**
	 * Replaces the session list wholesale rather than merging, then sorts ascending by priority;
	 * for example priorities 3, 1, 2 end up ordered 1, 2, 3.
	 */
	private static void updateCoordinateList(final RootStage rootStage, final CoordinatePack[] coordinatePacks) {
		rootStage.gameData.sessionData.coordinatePacks.clear();
		rootStage.gameData.sessionData.coordinatePacks.addAll(coordinatePacks);
		rootStage.gameData.sessionData.coordinatePacks.sort(new Comparator<CoordinatePack>() {
			@Override
			public int compare(final CoordinatePack o1, final CoordinatePack o2) {
				return o1.priority - o2.priority;
			}
		});
		Logger.debug("CoordinatePacks:" + rootStage.gameData.sessionData.coordinatePacks.toString());
	}

	/**
	 * ホームコーディネートパックが有効かチェックする
	 * @param time 時刻
	 */
	public static boolean hasCoordinatePack(final GameData gameData, final long time) {
		for (final CoordinatePack coordinatePack : gameData.sessionData.coordinatePacks) {
			// startDate and endDate are in seconds and are converted to milliseconds to compare
			// with time. The end gets one extra minute and is exclusive, so endDate 1000 keeps the
			// pack active while time is below 1,060,000.
			final long start = TimeUnit.SECONDS.toMillis(coordinatePack.startDate);
			final long end = TimeUnit.SECONDS.toMillis(coordinatePack.endDate) + 60000L;
			if (start <= time && time < end) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ホームへの帰宅時にホームコーディネートパックの告知ポップアップの表示判定をする
	 * @param time 時刻
	 */
	public static boolean shouldShowHomeCoordinatePackDialogInHome(final GameData gameData, final long time) {
		// Checks run in order and stop at the first false; the dialog stops showing once
		// saveHomeCoordinatePackDialogAnnouncement sets the flag.
		return !gameData.userData.home_coordinate_pack_announcement
				&& isUnlocked(gameData)
				&& hasCoordinatePack(gameData, time);
	}

	/**
	 * ホームコーディネートパックが解禁されているか
	 */
	public static boolean isUnlocked(final GameData gameData) {
		// Both story lines must reach progress 100 or more; either one alone is not enough.
		return UserDataManager.getStoryProgress(gameData, StoryId.TRAVEL_MATERIAL_ITEM) >= 100
				&& UserDataManager.getStoryProgress(gameData, StoryId.PARTY_MATERIAL_ITEM) >= 100;
	}

	/**
	 * ホームコーディネートパックの告知を表示済みにする
	 */
	public static void saveHomeCoordinatePackDialogAnnouncement(final GameData gameData) {
		gameData.userData.home_coordinate_pack_announcement = true;
		// Marks the save data as changed so the new flag gets persisted.
		gameData.sessionData.isModifySaveData = true;
	}

	/**
	 * 未表示のコーディネートパックが存在するかどうか
	 */
	public static boolean hasNewCoordinatePacks(final GameData gameData) {
		for (final CoordinatePack coordinatePack : gameData.sessionData.coordinatePacks) {
			// A pack counts as new when its id is absent from displayed_coordinate_packs; an empty
			// pack list yields false.
			if (!gameData.userData.displayed_coordinate_packs.contains(coordinatePack.id)) {
				return true;
			}
		}
		return false;
	}
}
