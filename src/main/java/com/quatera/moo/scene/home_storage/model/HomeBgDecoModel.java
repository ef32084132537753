/*
 * Wraps one HomeBg record as a storage-list entry and turns a tap on it into one of four placement
 * flows. The record's tab_number picks a HomeBgDecoType. That type fixes both the storage tab the
 * entry is listed under and the callback getDecoCallBack returns. The callback closes the storage
 * scene and then calls the matching static startDeploy method here. Three of those methods open
 * the background guide layer on a tab equal to the enum's tab_number, and a set picked there
 * queues a select scene. Wallpaper placement goes straight to the home scene.
 */
package com.quatera.moo.scene.home_storage.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.RoomBgSet;
import com.quatera.moo.entity.staticdata.RoomBgSetHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.farm.home.homelayer.HomeBgGuideLayer;
import com.quatera.moo.scene.farm.home.select.bgselect.BgDecoSelectScene;
import com.quatera.moo.scene.farm.home.select.windowselect.WindowSelectScene;
import com.quatera.moo.scene.home_storage.HomeStorageDecoCallback;
import com.quatera.moo.scene.home_storage.HomeStorageScene;
import com.quatera.moo.scene.home_storage.model.HomeStorageTabModel.HomeStorageTabType;

public class HomeBgDecoModel extends HomeStorageDecoModel {

	/**
	 * Resolved once in the constructor; it is null when tab_number is none of 2, 3, 7 or 10.
	 */
	public HomeBgDecoType decoType;
	public HomeBg homeBg;

	public HomeBgDecoModel(HomeStorageScene homeStorageScene, RootStage rootStage, int ownStorage, int ownDeployed, HomeBg homeBg) {
		super(homeStorageScene, rootStage, ownStorage, ownDeployed);
		this.homeBg = homeBg;
		decoType = HomeBgDecoType.valueOf(homeBg);
	}

	@Override
	public int getId() {
		return this.homeBg.id;
	}

	@Override
	public String getName(Lang lang) {
		// Name and sub-name are joined with no separator between them.
		return this.homeBg.getName(lang) + this.homeBg.getSubName(lang);
	}

	@Override
	public String getPopupText(Lang lang) {
		return this.homeBg.getPopupText(lang);
	}

	@Override
	public HomeStorageTabType getTabType() {
		// Looks the type up again from homeBg rather than reading decoType, so the result follows
		// the current homeBg field; an unmatched tab_number gives a null tab.
		HomeBgDecoType decoType = HomeBgDecoType.valueOf(this.homeBg);
		return decoType == null ? null : decoType.tabType;
	}

	@Override
	public int getOrders() {
		return this.homeBg.orders;
	}

	@Override
	public boolean isShow() {
		// Entries whose tab_number has no HomeBgDecoType are hidden, which keeps getDecoCallBack
		// from being reached with a null type for listed entries.
		return HomeBgDecoType.valueOf(this.homeBg) != null;
	}

	@Override
	public boolean isFunctional() {
		return this.homeBg.effect != 0;
	}

	@Override
	public boolean isNew(GameData gameData) {
		return gameData.homeData.new_home_bg_deco.contains(this.homeBg.id);
	}

	@Override
	public void onRemoveNewIcon() {
		super.onRemoveNewIcon();
		HomeDataManager.HomeBgStrage.removeNewDeco(rootStage.gameData, this.homeBg.id);
	}

	@Override
	public HomeStorageDecoCallback getDecoCallBack() {
		HomeStorageDecoCallback callback = null;
		// Switching on a null decoType throws NullPointerException, so call this only where
		// isShow() is true; each of the four constants has a case, so a non-null type always
		// yields a callback. Example: tab_number 7 gives HANGING and the hanging callback.
		switch (decoType) {
			case WALL_PAPER:
				callback = new HomeStorageDecoCallbackWallPaperImpl(); // 壁紙・床
				break;
			case CURTAIN:
				callback = new HomeStorageDecoCallbackCurtainImpl(); // カーテン
				break;
			case HANGING:
				callback = new HomeStorageDecoCallbackHangingImpl(); // 吊り下げ
				break;
			case WALL_ORNAMENT:
				callback = new HomeStorageDecoCallbackBgDecoImpl(); // 壁掛け
				break;
		}
		return callback;
	}

	/**
	 * 壁紙・床デコの配置
	 */
	public static void startDeployWallpaperDeco(final RootStage rootStage,
												final HomeScene homeScene,
												final int homeBgId) {
		// Wallpaper and floor items skip the set selection step used by the other three kinds.
		homeScene.startDeployWallpaperDeco(homeBgId);
	}

	/**
	 * 壁掛けデコの配置
	 */
	public static void startDeployBgDeco(final RootStage rootStage,
										 final HomeScene homeScene,
										 final int homeBgId) {
		int roomId = homeScene.currentRoom.id;
		RoomBgSetHolder.INSTANCE.findByRoomId(roomId);

		HomeBgGuideLayer.BgSetSelectListener listener = new HomeBgGuideLayer.BgSetSelectListener() {
			@Override
			public void onSelect(RoomBgSet roomBgSet) {
				BgDecoSelectScene bgDecoSelectScene = new BgDecoSelectScene(rootStage, homeScene, homeScene.currentRoom, roomBgSet.id, homeBgId);
				bgDecoSelectScene.showQueue();
			}

			@Override
			public void onCancel() {
			}
		};
		// Tab 10 equals WALL_ORNAMENT.tab_number; picking a set opens BgDecoSelectScene for that
		// set id and this item in the current room, and cancel does nothing.
		homeScene.homeLayer.homeBgGuideLayer.showTabNum(10, listener, homeBgId);
	}

	/**
	 * 吊り下げデコの配置
	 */
	public static void startDeployHangingDeco(final RootStage rootStage,
											  final HomeScene homeScene,
											  final int homeBgId) {
		int roomId = homeScene.currentRoom.id;
		RoomBgSetHolder.INSTANCE.findByRoomId(roomId);

		HomeBgGuideLayer.BgSetSelectListener listener = new HomeBgGuideLayer.BgSetSelectListener() {
			@Override
			public void onSelect(RoomBgSet roomBgSet) {
				BgDecoSelectScene bgDecoSelectScene = new BgDecoSelectScene(rootStage, homeScene, homeScene.currentRoom, roomBgSet.id, homeBgId);
				bgDecoSelectScene.showQueue();
			}

			@Override
			public void onCancel() {
			}
		};
		// Same flow as wall ornaments, opened on tab 7, the HANGING tab number.
		homeScene.homeLayer.homeBgGuideLayer.showTabNum(7, listener, homeBgId);
	}

	/**
	 * カーテンデコの配置
	 */
	public static void startDeployWindowDeco(final RootStage rootStage,
											 final HomeScene homeScene,
											 final int homeBgId) {
		int roomId = homeScene.currentRoom.id;
		RoomBgSetHolder.INSTANCE.findByRoomId(roomId);

		HomeBgGuideLayer.BgSetSelectListener listener = new HomeBgGuideLayer.BgSetSelectListener() {
			@Override
			public void onSelect(RoomBgSet roomBgSet) {
				// Curtains use WindowSelectScene, which receives the whole RoomBgSet rather than
				// only its id.
				WindowSelectScene wallpaperSelectScene = new WindowSelectScene(rootStage, homeScene, homeScene.currentRoom, roomBgSet, homeBgId);
				wallpaperSelectScene.showQueue();
			}

			@Override
			public void onCancel() {
			}
		};
		// Tab 3 is CURTAIN.tab_number.
		homeScene.homeLayer.homeBgGuideLayer.showTabNum(3, listener, homeBgId);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "{id=" + this.homeBg.id + "}";
	}

	/**
	 * Maps a HomeBg tab_number to a storage tab: 2 gets the WALL_PAPER tab, while curtains,
	 * hanging and wall ornaments share the WALL_ORNAMENT tab.
	 */
	public enum HomeBgDecoType {
		// デコ(壁紙／床)
		WALL_PAPER(2, HomeStorageTabType.WALL_PAPER),
		// カーテン
		CURTAIN(3, HomeStorageTabType.WALL_ORNAMENT),
		// 吊り下げ
		HANGING(7, HomeStorageTabType.WALL_ORNAMENT),
		// 壁掛け
		WALL_ORNAMENT(10, HomeStorageTabType.WALL_ORNAMENT);


		public int tab_number;

		private HomeStorageTabType tabType;

		HomeBgDecoType(int tab_number, HomeStorageTabType tabType) {
			this.tab_number = tab_number;
			this.tabType = tabType;
		}

		/**
		 * Scans the four constants in order and returns the first whose tab_number equals the
		 * record's, or null when none does; for example 10 gives WALL_ORNAMENT and 5 gives null.
		 */
		public static HomeBgDecoType valueOf(HomeBg homeBg) {
			for (HomeBgDecoType decoType : HomeBgDecoType.values()) {
				if (decoType.tab_number == homeBg.tab_number) {
					return decoType;
				}
			}
			return null;
		}
	}
}
