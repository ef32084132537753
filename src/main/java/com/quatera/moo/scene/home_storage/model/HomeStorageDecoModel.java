/*
 * Base for one entry in the home storage list. It holds the owned and deployed counts, the root
 * stage and the storage scene, and declares what subclasses report about their record. Tap
 * handling lives in inner callback classes. The shared base shows info on the info icon and closes
 * the storage scene on a deco tap. Each subclass closes first and then starts one placement flow
 * in HomeBgDecoModel or HomeDecoModel. Being inner classes, the callbacks read rootStage and
 * homeStorageScene from the model that created them in getDecoCallBack.
 */
package com.quatera.moo.scene.home_storage.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.scene.home_storage.HomeStorageDecoCallback;
import com.quatera.moo.scene.home_storage.HomeStorageScene;
import com.quatera.moo.scene.home_storage.layout.HomeStorageDeco;
import com.quatera.moo.scene.home_storage.model.HomeStorageTabModel.HomeStorageTabType;

public abstract class HomeStorageDecoModel {
	protected RootStage rootStage;
	/**
	 * 所持デコ数
	 */
	public int ownStorage;

	/**
	 * 配置しているデコの数
	 */
	public int ownDeployed;

	public HomeStorageScene homeStorageScene;

	public HomeStorageDecoModel(HomeStorageScene homeStorageScene, RootStage rootStage, int ownStorage, int ownDeployed) {
		this.rootStage = rootStage;
		this.ownStorage = ownStorage;
		this.ownDeployed = ownDeployed;
		this.homeStorageScene = homeStorageScene;
	}

	abstract public int getId();

	abstract public String getName(Lang lang);

	abstract public String getPopupText(Lang lang);

	abstract public HomeStorageTabType getTabType();

	abstract public int getOrders();

	abstract public boolean isShow();

	abstract public boolean isFunctional();

	abstract public boolean isNew(GameData gameData);

	/**
	 * Subclasses call this first and then clear their own new mark; here it only logs.
	 */
	public void onRemoveNewIcon() {
		Logger.debug("New icon was removed");
	}

	abstract public HomeStorageDecoCallback getDecoCallBack();

	/**
	 * Every callback below inherits onClickInfoIcon from here, so the info icon behaves the same
	 * for all kinds.
	 */
	private abstract class HomeStorageDecoCallbackImpl implements HomeStorageDecoCallback {
		public void onClickInfoIcon(HomeStorageDeco deco) {
			homeStorageScene.showDecoInfo(deco);
		}

		public void onClickDeco(HomeStorageDeco deco) {
			homeStorageScene.closeScene();
		}
	}

	/**
	 * 内装タブ・壁紙／床デコの配置
	 */
	class HomeStorageDecoCallbackWallPaperImpl extends HomeStorageDecoCallbackImpl {
		@Override
		public void onClickDeco(HomeStorageDeco deco) {
			// Calling super first closes the storage scene before placement starts; every callback
			// below keeps this order, with the desktop one checking its table condition first.
			super.onClickDeco(deco);
			Logger.debug("内装収納から配置 壁紙／床デコ");
			HomeBgDecoModel.startDeployWallpaperDeco(rootStage, homeStorageScene.homeScene, deco.model.getId());
		}
	}

	/**
	 * 内装タブ・吊り下げデコの配置
	 */
	class HomeStorageDecoCallbackHangingImpl extends HomeStorageDecoCallbackImpl {
		@Override
		public void onClickDeco(HomeStorageDeco deco) {
			super.onClickDeco(deco);
			Logger.debug("内装収納から配置 吊り下げデコ");
			HomeBgDecoModel.startDeployHangingDeco(rootStage, homeStorageScene.homeScene, deco.model.getId());
		}
	}

	/**
	 * 内装タブ・カーテンデコの配置
	 */
	class HomeStorageDecoCallbackCurtainImpl extends HomeStorageDecoCallbackImpl {
		@Override
		public void onClickDeco(HomeStorageDeco deco) {
			super.onClickDeco(deco);
			Logger.debug("内装収納から配置 カーテンデコ");
			HomeBgDecoModel.startDeployWindowDeco(rootStage, homeStorageScene.homeScene, deco.model.getId());
		}
	}

	/**
	 * 内装タブ・壁掛けデコの配置
	 */
	class HomeStorageDecoCallbackBgDecoImpl extends HomeStorageDecoCallbackImpl {
		@Override
		public void onClickDeco(HomeStorageDeco deco) {
			super.onClickDeco(deco);
			Logger.debug("内装収納から配置 壁掛けデコ");
			HomeBgDecoModel.startDeployBgDeco(rootStage, homeStorageScene.homeScene, deco.model.getId());
		}
	}


	/**
	 * 家具タブ・卓上デコの配置
	 */
	class HomeStorageDecoCallbackDeskTopImpl extends HomeStorageDecoCallbackImpl {
		@Override
		public void onClickDeco(HomeStorageDeco deco) {
			// Desktop items need a table in the current room; without one the storage scene stays
			// open and shows the info panel with the home_box7 text instead of placing.
			if (!HomeDataManager.containsTableDeco(homeStorageScene.homeScene.currentRoom)) {
				homeStorageScene.showDecoInfo(deco, LocalizeHolder.INSTANCE.getText("home_box7"));
				return;
			}
			super.onClickDeco(deco);
			Logger.debug("内装収納から配置 卓上デコ");
			HomeDecoModel.startDeployDesktopDeco(rootStage, homeStorageScene.homeScene, deco.model.getId());
		}
	}

	/**
	 * 家具タブ・床デコの配置
	 */
	class HomeStorageDecoCallbackFloorModeImpl extends HomeStorageDecoCallbackImpl {
		@Override
		public void onClickDeco(HomeStorageDeco deco) {
			super.onClickDeco(deco);
			Logger.debug("内装収納から配置_壁床配置モード");
			// Floor and normal placement take the game data, while the other flows take the root
			// stage.
			HomeDecoModel.startDeployFloorMode(rootStage.gameData, homeStorageScene.homeScene, deco.model.getId());
		}
	}

	/**
	 * 家具タブ・通常デコの配置
	 */
	class HomeStorageDecoCallbackDecoModeImpl extends HomeStorageDecoCallbackImpl {
		@Override
		public void onClickDeco(HomeStorageDeco deco) {
			super.onClickDeco(deco);
			Logger.debug("内装収納から配置_通常配置モード");
			HomeDecoModel.startDeployDecoMode(rootStage.gameData, homeStorageScene.homeScene, deco.model.getId());
		}
	}
}
