/*
 * Fetches the current purchase bonus campaign from the server, keeps the response and its
 * language-specific image in session data, and decides when the farm screen should show the bonus
 * dialog. fetch posts the request through the connection manager. On success it switches to the
 * game thread, stores the response, starts the image download when the id is positive, and then
 * runs the caller's success callback. The image arrives later and on its own, so
 * purchaceBonusImage may not be set yet when that callback runs. The updateLastShow methods record
 * the shown campaign id and time, and mark the save data as modified.
 */
package com.quatera.moo.logic;

import com.quatera.moo.api.OnMemoryDownloader;
import com.quatera.moo.api.campaign.Bonus;
import com.quatera.moo.api.campaign.model.BonusReq;
import com.quatera.moo.api.campaign.model.BonusRes;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PurchaseBonusManager {
	public static boolean hasPurchaseBonus(GameData gameData, long currentMillis) {
		long start = TimeUnit.SECONDS.toMillis(gameData.sessionData.purchaseBonus.startDate);
		// The end is pushed back by one minute. For example, startDate 1000 and endDate 2000
		// seconds give the window [1,000,000, 2,060,000) ms.
		long end = TimeUnit.SECONDS.toMillis(gameData.sessionData.purchaseBonus.endDate) + TimeUnit.MINUTES.toMillis(1);
		return start <= currentMillis && currentMillis < end;
	}

	public static void fetch(final RootStage rootStage,final Runnable onSuccess,final Runnable onFailure) {
		BonusReq req = new BonusReq();
		req.code = rootStage.gameData.coreData.code;
		req.targetType = rootStage.environment.getOS();
		req.clientVersion = rootStage.environment.getAppVersion();
		String url = "https://api.example/c/campaign/bonus";
		Bonus api = new Bonus(url,req,rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(final BonusRes response) {
				super.onSuccess(response);
				// Session state is written only on the game thread. The caller's onSuccess runs
				// after the response is stored, so it can read the response.
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.gameData.sessionData.purchaseBonus = response;

						if(response.id > 0) {
							String url = response.getImgUrl(rootStage.gameData.sessionData.lang);
							downloadImage(rootStage,url);
						}

						onSuccess.run();
					}
				});
			}

			@Override
			public void onFailure(int status, byte[] response) {
				super.onFailure(status, response);
				// The caller's failure callback runs here directly, without switching to the game
				// thread.
				onFailure.run();
			}
		};
		rootStage.connectionManager.post(api);
	}
	private static void downloadImage(final RootStage rootStage,final String urlStr) {
		// A URL that fails validation skips the download and leaves any previously held image in
		// place.
		if(!HttpUtil.isValidUrl(urlStr)) return;
		OnMemoryDownloader client = new OnMemoryDownloader(urlStr) {
			@Override
			public void onSuccess(final byte[] bytes) {
				// An empty or null body goes through onFailure, which clears the held image.
				if(bytes == null || bytes.length == 0) {
					Logger.debug("PurchaseBonus: Content is empty. " + urlStr);
					this.onFailure(-1001,null);
					return;
				}
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						Logger.debug("Hold purchase bonus image " + urlStr);
						rootStage.gameData.sessionData.purchaceBonusImage = bytes;
					}
				});
			}

			@Override
			public void onFailure(final int status, byte[] response) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						Logger.debug(String.format("Failed to download purchase bonus image. from %s status:%d",urlStr,status));
						rootStage.gameData.sessionData.purchaceBonusImage = null;
					}
				});
			}
		};
		rootStage.connectionManager.post(client);
	}

	/**
	 * ショップでは表示しない
	 */
	@Deprecated
	public static boolean shouldShowPurchaseBonusDialogInShop(GameData gameData, long currentMillis,TimeZone timeZone) {
		return false;
	}

	public static boolean shouldShowPurchaseBonusDialogInFarm(GameData gameData, long currentMillis, TimeZone timeZone) {
		// Players whose tutorial_progress is below 100 never see the dialog.
		if(gameData.coreData.tutorial_progress < 100) return false;

		if(!hasPurchaseBonus(gameData,currentMillis)) return false;

		// The once-per-day decision is left to UserDataManager.isAnnouncement, using key 3 and the
		// integer date of currentMillis in the given time zone.
		int date = DatetimeUtils.formatDateInt(timeZone,currentMillis);
		return UserDataManager.isAnnouncement(gameData,3,date);
	}

	public static void updateLastShowDialogInShop(GameData gameData,long currentMillis) {
		gameData.userData.purchaseBonus.lastShowIdInShop = gameData.sessionData.purchaseBonus.id;
		gameData.userData.purchaseBonus.lastShowDialogInShop = currentMillis;
		gameData.sessionData.isModifySaveData = true;
	}
	public static void updateLastShowDialogInFarm(GameData gameData,long currentMillis) {
		gameData.userData.purchaseBonus.lastShowIdInFarm = gameData.sessionData.purchaseBonus.id;
		gameData.userData.purchaseBonus.lastShowDialogInFarm = currentMillis;
		gameData.sessionData.isModifySaveData = true;
	}
}
