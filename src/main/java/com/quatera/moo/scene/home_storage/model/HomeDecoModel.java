/*
 * Wraps one Home furniture record as a storage-list entry and turns a tap on it into a placement
 * flow. HomeDecoType, chosen by the record's tab_number, sets the storage tab and which callback
 * getDecoCallBack returns. Each callback closes the storage scene and calls one of the static
 * startDeploy methods here. Normal, table and chair items are placed in deco move mode and carpets
 * in floor mode. Desktop items go through a table selection whose pick opens
 * DesktopDecoSelectScene.
 */
package com.quatera.moo.scene.home_storage.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeTileData;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.home.homelayer.HomeLayer;
import com.quatera.moo.scene.farm.home.select.desktopselect.DesktopDecoSelectScene;
import com.quatera.moo.scene.home_storage.HomeStorageDecoCallback;
import com.quatera.moo.scene.home_storage.HomeStorageScene;
import com.quatera.moo.scene.home_storage.model.HomeStorageTabModel.HomeStorageTabType;

public class HomeDecoModel extends HomeStorageDecoModel {
	/**
	 * Null when tab_number is outside 1 to 5; getTabType reads this cached value rather than
	 * looking it up again.
	 */
	public HomeDecoType decoType;
	public Home home;

	public HomeDecoModel(HomeStorageScene homeStorageScene, RootStage rootStage, int ownStorage, int ownDeployed, Home home) {
		super(homeStorageScene, rootStage, ownStorage, ownDeployed);
		this.home = home;
		decoType = HomeDecoType.valueOf(home);
	}

	@Override
	public int getId() {
		return this.home.id;
	}

	@Override
	public String getName(Lang lang) {
		return this.home.getName(lang) + this.home.getSubName(lang);
	}

	@Override
	public String getPopupText(Lang lang) {
		return this.home.getPopupText(lang);
	}

	@Override
	public HomeStorageTabType getTabType() {
		return decoType == null ? null : decoType.tabType;
	}

	@Override
	public int getOrders() {
		return this.home.orders;
	}

	@Override
	public boolean isShow() {
		return HomeDecoType.valueOf(this.home) != null;
	}

	@Override
	public boolean isFunctional() {
		// Items with any non-zero effect count as functional, and so does every table (tab_number
		// 2), even with effect 0.
		return this.home.effect != 0 || this.home.tab_number == 2;
	}

	@Override
	public boolean isNew(GameData gameData) {
		return gameData.homeData.new_home_deco.contains(this.home.id);
	}

	@Override
	public void onRemoveNewIcon() {
		super.onRemoveNewIcon();
		HomeDataManager.HomeDecoStrage.removeNewDeco(rootStage.gameData, this.home.id);
	}

	@Override
	public HomeStorageDecoCallback getDecoCallBack() {
		HomeStorageDecoCallback callback = null;
		// A null decoType makes this switch throw NullPointerException, so call it only for shown
		// entries; NORMAL, TABLE and CHAIR share one callback, and each of the five types has a
		// case.
		switch (decoType) {
			case NORMAL:
			case TABLE:
			case CHAIR:
				callback = new HomeStorageDecoCallbackDecoModeImpl(); // 通常配置モード
				break;
			case DESKTOP:
				callback = new HomeStorageDecoCallbackDeskTopImpl(); // 卓上
				break;
			case CARPET:
				callback = new HomeStorageDecoCallbackFloorModeImpl(); // 壁床配置モード
				break;
		}
		return callback;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{id=" + this.home.id + "}";
	}

	/**
	 * 通常デコの配置
	 */
	public static void startDeployDecoMode(
			final GameData gameData,
			final HomeScene homeScene,
			final int homeId) {

		// On a successful placement, -1 is passed to addStorage for this id, adjusting the stored
		// count down by one; cancel only logs.
		Runnable onSuccess = new Runnable() {
			@Override
			public void run() {
				HomeDataManager.HomeDecoStrage.addStorage(gameData, homeId, -1);
				Logger.debug("配置完了");
			}
		};

		Runnable onCancel = new Runnable() {
			@Override
			public void run() {
				Logger.debug("配置キャンセル");
			}
		};

		// The move mode is set before startDeployDeco, so placement begins in DECO_MODE.
		homeScene.homeLayer.setHomeMoveMode(HomeLayer.HomeMoveMode.DECO_MODE);

		homeScene.startDeployDeco(homeId, onSuccess, onCancel);
	}

	/**
	 * 床デコの配置
	 */
	public static void startDeployFloorMode(
			final GameData gameData,
			final HomeScene homeScene,
			final int homeId) {

		Runnable onSuccess = new Runnable() {
			@Override
			public void run() {
				HomeDataManager.HomeDecoStrage.addStorage(gameData, homeId, -1);
				Logger.debug("配置完了");
			}
		};

		Runnable onCancel = new Runnable() {
			@Override
			public void run() {
				Logger.debug("配置キャンセル");
			}
		};

		// Differs from startDeployDecoMode only in setting FLOOR_MODE.
		homeScene.homeLayer.setHomeMoveMode(HomeLayer.HomeMoveMode.FLOOR_MODE);

		homeScene.startDeployDeco(homeId, onSuccess, onCancel);
	}

	/**
	 * 卓上デコの配置
	 */
	public static void startDeployDesktopDeco(
			final RootStage rootStage,
			final HomeScene homeScene,
			final int homeId) {
		// Looked up once and captured by the listener, so the select scene gets the same record
		// used for the table size check below.
		final Home home = HomeHolder.INSTANCE.findById(homeId);
		HomeLayer.DecoSelectListener listener = new HomeLayer.DecoSelectListener() {
			@Override
			public void onSelect(HomeTileData tileData) {
				DesktopDecoSelectScene desktopDecoSelectScene = new DesktopDecoSelectScene(rootStage, homeScene, homeScene.currentRoom, tileData, home);
				desktopDecoSelectScene.showQueue();
			}

			@Override
			public void onCancel() {
			}
		};
		// table_size 2 sets the table flag; startSelectTableDeco gets the flag, the record and the
		// listener, whose onSelect opens DesktopDecoSelectScene for the chosen tile.
		boolean isTableDeco = home.table_size == 2;
		homeScene.homeLayer.startSelectTableDeco(listener, isTableDeco, home);
	}

	public static boolean isFloorDeco(Home home) {
		// True only when tab_number is 5.
		return HomeDecoType.CARPET.tab_number == home.tab_number;
	}

	/**
	 * Maps tab_number 1 to 5 onto storage tabs, with normal items, tables and chairs all sharing
	 * the NORMAL tab.
	 */
	public enum HomeDecoType {
		// 通常
		NORMAL(1, HomeStorageTabType.NORMAL),
		// テーブル
		TABLE(2, HomeStorageTabType.NORMAL),
		// 椅子
		CHAIR(3, HomeStorageTabType.NORMAL),
		//　卓上
		DESKTOP(4, HomeStorageTabType.DESKTOP),
		//　壁床
		CARPET(5, HomeStorageTabType.CARPET);

		private int tab_number;

		public HomeStorageTabType tabType;
		public Class<HomeStorageDecoCallback> callback;

		HomeDecoType(int tab_number, HomeStorageTabType tabType) {
			this.tab_number = tab_number;
			this.tabType = tabType;
		}

		/**
		 * Returns the first constant with a matching tab_number, or null; for example 4 gives
		 * DESKTOP and 6 gives null.
		 */
		public static HomeDecoType valueOf(Home home) {
			for (HomeDecoType decoType : HomeDecoType.values()) {
				if (decoType.tab_number == home.tab_number) {
					return decoType;
				}
			}
			return null;
		}
	}
}
