/*
 * Shows the farm's shop as a scene with one tab per shop category, a horizontally scrolling item
 * list for the selected tab, a title and a close button, plus reward buttons outside the tutorial
 * and layout mode. The constructor picks and loads a texture atlas for the platform and chooses
 * the starting tab. init then builds every tab, places the current tab's scroll pane and lays the
 * tab buttons out. Each tab gets a ShopCallbackImpl, through which item taps come back here to
 * switch tabs, show info balloons or mini popups, open shortfall dialogs, or close the shop and
 * hand off to the farm's deploy mode. The ShopModel's current tab decides which scroll pane,
 * title, arrows and buttons are shown, and scroll positions are saved per tab in session data when
 * switching or closing.
 */
package com.quatera.moo.scene.shop;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonBackground;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.MiniPopup;
import com.quatera.moo.component.RewardButtons;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.ShortDialog;
import com.quatera.moo.component.dialog.ShortEggDialog;
import com.quatera.moo.component.dialog.ShortEggDialog.EggType;
import com.quatera.moo.component.dialog.ShortRubyDialog;
import com.quatera.moo.component.dialog.ShortShellDialog;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SquareExpansion;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PackageType;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.SquareDecoManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.farm.LayoutModeLayer;
import com.quatera.moo.scene.farm.farmlayer.sdeco.SquareDecoObject;
import com.quatera.moo.scene.shop.model.ShopItemModel;
import com.quatera.moo.scene.shop.model.ShopModel;
import com.quatera.moo.scene.shop.model.ShopTabModel;
import com.quatera.moo.scene.shop.model.ShopTabModel.TabType;
import com.quatera.moo.scene.squareshop.SquareShopScene;

import java.util.Comparator;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class ShopScene extends SceneObject {
	/**
	 * Built tabs keyed by their TabType index; filled in init, so lookups made before init find
	 * nothing.
	 */
	private final IntMap<ShopTab> tabs = new IntMap<>(8);
	private final TextObject title = new TextObject(rootStage, 512, 32);
	/**
	 * One info balloon shared by all items; its close button clears it through showItemInfo(null).
	 */
	private final ShopItemInfoWindow infoWindow = new ShopItemInfoWindow(rootStage, new Runnable() {
		@Override
		public void run() {
			showItemInfo(null);
		}
	});

	private AtlasImage[] arrows;
	/**
	 * Scroll pane of the tab now shown; replaced on each tab switch and read when closing to save
	 * the scroll position.
	 */
	private ScrollPaneH scroll;
	private RewardButtons rewardButtons;

	public final ShopModel model;
	private final FarmScene farmScene;
	private final ResourceManager.TextureAtlasSet atlasSet;
	/**
	 * At most one mini popup is kept; opening a new one closes the previous one first.
	 */
	private MiniPopup popup;
	private CommonSmallButton searchButton;

	public ShopScene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage);
		this.farmScene = farmScene;
		this.model = new ShopModel(rootStage.gameData);

		autoDisposables.add(title);
		// In any layout mode other than NORMAL the shop opens on the storage tab.
		if (farmScene.layoutModeLayer.getMode() != LayoutModeLayer.Mode.NORMAL) {
			model.setCurrentTab(model.tabs.get(ShopTabModel.TabType.storage.tabNumber));
		}
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			atlasSet = ResourceManager.TextureAtlasSet.SHOP_IOS;
		} else {
			atlasSet = ResourceManager.TextureAtlasSet.SHOP_ANDROID;
		}
		// Released again in dispose, so each ShopScene instance loads and unloads its own atlas
		// set.
		ResourceManager.INSTANCE.loadTextureAtlas(atlasSet);
		autoDisposables.add(infoWindow);
	}

	@Override
	protected void init(Group contentLayer) {
		// Completes queued asset loading before any tab, image or background is created.
		rootStage.assetManager.finishLoading();

		for (IntMap.Entry<ShopTabModel> e : model.tabs) {
			ShopTabModel tabModel = e.value;
			// The debug tab is built only in debug packages; elsewhere it gets no ShopTab and no
			// button in the row.
			if (!PackageType.isDebugModePackage()) {
				if (tabModel.type == ShopTabModel.TabType.debug) {
					continue;
				}
			}

			ShopTab tab = new ShopTab(rootStage, farmScene, tabModel, createShopCallback(tabModel));
			autoDisposables.add(tab);

			// Shrinks each tab button to 66% of its scale; the row spacing below multiplies by
			// this scale.
			tab.setScale(tab.getScaleX() * 0.66f);

			// During the tutorial the tabs ignore touches, so the player stays on the tab the
			// story points at.
			if (farmScene.isTutorial()) {
				tab.setTouchable(Touchable.disabled);
			}

			tabs.put(tab.model.type.index, tab);
		}

		initBg(contentLayer);

		title.setFont(1);
		title.setText(model.getCurrentTab().title, 23, 0, Color.WHITE, -1);
		contentLayer.addActor(title);
		PositionUtil.setAnchor(title, 2, 0, -23);

		// Only the current tab's scroll pane is added here; other tabs' panes are swapped in by
		// onTabSwitch.
		final ShopTab tab = tabs.get(model.getCurrentTab().type.index);
		scroll = tab.getScroll();

		contentLayer.addActor(scroll);
		PositionUtil.setAnchor(scroll, 1, 0, 0);

		tab.select();
		addArrowsIfNecessaryTab(contentLayer);

		// The tutorial arrow targets the first item; for storage-style layouts it is turned 180
		// degrees and placed with a different vertical offset than for normal tabs.
		if (farmScene.isTutorial()) {
			ShopTab currentTab = tabs.get(model.getCurrentTab().type.index);
			farmScene.storyManager.addArrow(currentTab.getFirstShopItem());
			if (currentTab.showsContentsWithStorageLayout()) {
				farmScene.storyManager.currentArrow.setRotation(180);
				PositionUtil.setAnchor(farmScene.storyManager.currentArrow, 1, 0, -150);
			} else {
				PositionUtil.setAnchor(farmScene.storyManager.currentArrow, 1, 0, 50);
			}
		}

		// Sorted by type index because IntMap iteration gives no key order, and the row must
		// follow index order.
		final Array<ShopTab> tabArray = tabs.values().toArray();
		tabArray.sort(new Comparator<ShopTab>() {
			@Override
			public int compare(ShopTab o1, ShopTab o2) {
				return o1.model.type.index - o2.model.type.index;
			}
		});

		// Lay the tabs out in a row centred along the bottom edge
		final int size = tabArray.size;
		for (int i = 0; i < tabArray.size; i++) {
			ShopTab shopTab = tabArray.get(i);
			contentLayer.addActor(shopTab);
			// Offsets are counted in tab widths from the centre: with 4 tabs, size / 2 is 2 and
			// (size % 2 - 1) / 2F is -0.5, giving -1.5, -0.5, 0.5, 1.5; with 3 tabs they are -1,
			// 0, 1. Each step is (width + 15) times the tab scale.
			final float x = (i - (size / 2) - (size % 2 - 1) / 2F) * (shopTab.getWidth() + 15) * shopTab.getScaleX();
			PositionUtil.setAnchor(shopTab, 4, x, 7);
		}

		CloseButton btn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				ShopScene.this.closeScene();
			}
		};
		btn.setScale(btn.getScaleX() * 0.79f);
		contentLayer.addActor(btn);
		// Pulls the close button in by the device corner offset on top of the 5-unit margin.
		float xPos = -5 - PositionUtil.IPhoneX.getCornerOffsetX();
		float yPos = -5 - PositionUtil.IPhoneX.getCornerOffsetY();
		PositionUtil.setAnchor(btn, 18, xPos, yPos);
		// Hidden in the tutorial; onBack is also blocked there, so the scene cannot be left before
		// the story moves on.
		if (farmScene.isTutorial()) {
			btn.setVisible(false);
		}

		// Reward buttons exist only outside the tutorial and in normal layout mode; otherwise
		// rewardButtons stays null and refreshButtonsVisible skips it.
		if (!farmScene.isTutorial() && farmScene.layoutModeLayer.getMode() == LayoutModeLayer.Mode.NORMAL) {
			rewardButtons = RewardButtons.create(rootStage, farmScene, this);
			contentLayer.addActor(rewardButtons);
			PositionUtil.setAnchor(rewardButtons, 18, -PositionUtil.IPhoneX.getSensorHousingOffset(), 0);
			refreshButtonsVisible();

			// When the model says the banner is due for the device time zone, the dialog opens 0.1
			// s later on top of this scene and makes the reward buttons blink once its show
			// animation ends.
			if (model.shouldShowRewardBannerDialog(rootStage.environment.getTimeZone())) {
				final RewardBannerDialog dialog = new RewardBannerDialog(rootStage) {
					@Override
					public void onShowAnimationComplete() {
						super.onShowAnimationComplete();
						rewardButtons.blink();
					}
				};
				addAction(delay(0.1f, run(new Runnable() {
					@Override
					public void run() {
						dialog.showScene(ShopScene.this);
					}
				})));
			}
		}

		// Debug-only button that runs the current tab's search; its parts are shrunk to about half
		// size.
		if (PackageType.isDebugModePackage()) {
			searchButton = new CommonSmallButton(rootStage) {
				@Override
				public void onClick() {
					tabs.get(model.getCurrentTab().type.index).search();
				}
			};
			contentLayer.addActor(searchButton);
			searchButton.setSize(searchButton.getWidth() / 2, searchButton.getHeight() / 2);
			searchButton.imageGroup.setSize(searchButton.imageGroup.getWidth() / 2, searchButton.imageGroup.getHeight() / 2);
			PositionUtil.setCenter(searchButton.imageGroup, 0, 0);
			BitmapTextObject bto = new BitmapTextObject(rootStage, 128, 64);
			searchButton.imageGroup.addActor(bto);
			bto.setText("Search deco", 20, 0, -1);
			bto.setColor(Color.BLACK);
			PositionUtil.setCenter(bto, 0, 0);
			searchButton.image.setScale(searchButton.image.getScaleX() * 0.5f);
			PositionUtil.setCenter(searchButton.image, 0, 0);
			searchButton.shadow.setScale(searchButton.shadow.getScaleX() * 0.5f);
			PositionUtil.setCenter(searchButton.shadow, 5, -5);
			searchButton.touchArea.setScale(searchButton.touchArea.getScaleX() * 0.6f);
			PositionUtil.setCenter(searchButton.touchArea, 0, 0);
			PositionUtil.setAnchor(searchButton, 10, 10, -80);
			refreshButtonsVisible();
		}
	}

	/**
	 * Square tabs get a callback whose tab switch leaves the shop for the square shop; every other
	 * tab type uses the plain callback.
	 */
	private ShopCallbackImpl createShopCallback(ShopTabModel tabModel) {
		final ShopCallbackImpl impl;
		switch (tabModel.type) {
			case square:
				impl = new ShopCallbackImpl(rootStage, tabModel, farmScene) {
					@Override
					public void onTabSwitch(ShopTab tab) {
						final GameData gameData = ShopScene.this.rootStage.gameData;
						SquareDecoObject targetSquareDeco = null;
						// Takes the first square deco, in layer order, whose expansion is
						// unlocked; if none is, the switch only logs and the shop stays on its
						// current tab.
						final SquareDecoObject[] sdecos = ShopScene.this.farmScene.farmLayer.squareDecoLayer.getSquareDecoObjects();
						for (SquareDecoObject sdeco : sdecos) {
							SquareExpansion expansion = sdeco.getSquareExpansion();
							if (SquareDecoManager.isUnlocked(gameData, expansion.id)) {
								targetSquareDeco = sdeco;
								break;
							}
						}
						if (targetSquareDeco == null) {
							Logger.debug("Available square is not found.");
						} else {
							targetSquareDeco.cancelImmediateAnimation();
							targetSquareDeco.focus();
							ShopScene.this.farmScene.farmLayer.farmScene.scroll.updateVisualScroll();
							// Opens the square shop without animation; its next-scene creator
							// builds a fresh ShopScene, also without animation, so leaving the
							// square shop leads to a new shop rather than this closed one.
							SquareShopScene scene = new SquareShopScene(ShopScene.this.rootStage, ShopScene.this.farmScene, targetSquareDeco);
							scene.useAnimation = false;
							scene.nextSceneCreator = new SquareShopScene.NextSceneCreator() {
								@Override
								public SceneObject create() {
									ShopScene shopScene = new ShopScene(ShopScene.this.rootStage, ShopScene.this.farmScene);
									shopScene.useAnimation = false;
									return shopScene;
								}
							};
							scene.showQueue();
							// This scene closes without animation so the hand-off looks immediate.
							ShopScene.this.useAnimation = false;
							ShopScene.this.closeScene();
						}
					}
				};
				break;
			default:
				impl = new ShopCallbackImpl(rootStage, tabModel, farmScene);
				break;
		}
		return impl;
	}

	private void initBg(final Group contentLayer) {
		final CommonBackground bg = new CommonBackground(rootStage, CommonBackground.Type.SHOP);
		autoDisposables.add(bg);
		this.contentLayer.addActor(bg);
		PositionUtil.setCenter(bg, 0, 0);
	}

	private RepeatAction createCloudAction(final AtlasImage img, final float duration, final int yOffset) {
		return forever(sequence(moveTo(-img.getWidth() * img.getScaleX(), img.getY(), duration, Interpolation.linear), run(new Runnable() {
			@Override
			public void run() {
				PositionUtil.setAnchor(img, 16, img.getWidth() * img.getScaleY(), yOffset);
			}
		}), delay(1)));
	}

	/**
	 * Reward buttons are hidden on the storage and debug tabs; called again after each tab switch.
	 */
	void refreshButtonsVisible() {
		final TabType currentTabType = model.getCurrentTab().type;
		if (rewardButtons != null) {
			rewardButtons.setVisible(currentTabType != TabType.storage && currentTabType != TabType.debug);
		}
	}

	@Override
	protected void dispose() {
		// The tabs themselves are disposed through autoDisposables; this only drops the map
		// entries.
		tabs.clear();
		ResourceManager.INSTANCE.unloadTextureAtlas(atlasSet);
	}

	@Override
	public void closeScene() {
		super.closeScene();
		// Saved after super.closeScene, keyed by the current tab's index, in the same session map
		// that onTabSwitch writes for the tab being left.
		rootStage.gameData.sessionData.shopScroll.put(model.getCurrentTab().type.index, scroll.getScrollX());
		farmScene.iconLayer.showShopBadge();
	}

	@Override
	protected void onBack() {
		// The back action is ignored during the tutorial.
		if (!farmScene.isTutorial()) {
			super.onBack();
		}
	}

	/**
	 * お金で購入して配置しようとした時に使う。
	 */
	private void deployNewDeco(final ShopItem item) {
		// The shop closes first and the deco is placed in the farm's deploy mode; payment waits
		// for onSuccess, so cancelling costs nothing.
		closeScene();

		final int shopId = item.model.shop.id;
		final Runnable onSuccess = new Runnable() {
			@Override
			public void run() {
				Logger.debug("配置完了");
				// The cost is paid only after placement succeeds, followed by quest progress,
				// collection updates and, in the tutorial, the next story step.
				item.model.status.payCost(rootStage.gameData, item.model.shop);
				item.model.status.showEffect(rootStage.effectLayer, farmScene, item.model.shop);

				QuestManager.progressQuestType1(rootStage.gameData);
				QuestManager.progressQuestType28(rootStage.gameData, item.model.shop.id);
				checkDecoCollection(item);
				checkShellCollection(item);

				if (farmScene.isTutorial()) {
					farmScene.storyManager.nextAction();
				}
			}
		};
		final Runnable onCancel = new Runnable() {
			@Override
			public void run() {
				Logger.debug("配置キャンセル");
				// Cancelling reopens a new shop that hides the farm while it is shown and shows
				// the farm again when it starts closing.
				final ShopScene shop = new ShopScene(rootStage, farmScene) {
					@Override
					public void onCloseAnimation() {
						ShopScene.this.farmScene.setVisible(true);
					}

					@Override
					public void onShowAnimationComplete() {
						ShopScene.this.farmScene.setVisible(false);
					}
				};
				shop.showQueue();
			}
		};

		farmScene.farmLayer.moveDecoLayer.resetLastDeployXy();
		farmScene.startDeployDeco(shopId, onSuccess, onCancel);
	}

	private void checkDecoCollection(ShopItem item) {
		// isDecoPurchased is read before setDecoPurchased, so the menu badge is raised only the
		// first time a collection deco is bought.
		if (CollectionManager.isDecoForCollection(item.model.shop)) {
			farmScene.iconLayer.showMenuBadge(!CollectionManager.isDecoPurchased(rootStage.gameData, item.model.shop));
			CollectionManager.setDecoPurchased(rootStage.gameData, item.model.shop);
		}
		// Runs for every placed deco, whether it belongs to a collection or not.
		CollectionManager.setRouletteDecoCollected(rootStage.gameData, item.model.shop.id);
	}

	private void checkShellCollection(final ShopItem item) {
		if (item.model.status == ShopItemModel.Status.shell) {
			// Shell purchases add the item's price as progress to the award found by this type
			// lookup, if one exists.
			Award award = AwardHolder.INSTANCE.findByType(5, 0);
			if (award != null) {
				CollectionManager.addAwardProgress(rootStage.gameData, award.id, item.model.shop.price);
			}
		}
	}

	/**
	 * 倉庫から配置しようとした時に使う。
	 */
	private void deployFromStorage(ShopItem item) {
		Logger.debug("収納から配置");
		closeScene();

		final int id = item.model.shop.id;
		final Runnable onSuccess = new Runnable() {
			@Override
			public void run() {
				// Taking a deco out of storage lowers its stored count by one; nothing is paid.
				UserDataManager.addStorage(rootStage.gameData, id, -1);
				if (farmScene.isTutorial()) {
					farmScene.storyManager.nextAction();
				}
				// Boxing with Integer.valueOf makes this a removal of the id value; a plain int
				// could pick a remove-by-index overload on a list.
				rootStage.gameData.userData.new_decos.remove(Integer.valueOf(id));
				farmScene.iconLayer.showShopBadge();
			}
		};
		final Runnable onCancel = new Runnable() {
			@Override
			public void run() {
				final ShopScene shop = new ShopScene(rootStage, farmScene) {
					@Override
					public void onCloseAnimation() {
						ShopScene.this.farmScene.setVisible(true);
					}

					@Override
					public void onShowAnimationComplete() {
						ShopScene.this.farmScene.setVisible(false);
					}
				};
				shop.showQueue();
			}
		};

		farmScene.farmLayer.moveDecoLayer.resetLastDeployXy();
		farmScene.startDeployDeco(id, onSuccess, onCancel);
	}

	private void addArrowsIfNecessaryTab(Group contentLayer) {
		final TabType currentTabType = model.getCurrentTab().type;
		// Paging arrows are added only for tabs other than storage and debug; the arrows field
		// keeps the last pair, which onTabSwitch removes before calling this again.
		if (currentTabType != TabType.storage && currentTabType != TabType.debug) {
			arrows = scroll.getAtlasImageArrows();
			contentLayer.addActor(arrows[0]);
			contentLayer.addActor(arrows[1]);
			// Both arrows move inward by the sensor housing offset on top of the 8-unit margin.
			final float offset = PositionUtil.IPhoneX.getSensorHousingOffset();
			PositionUtil.setAnchor(arrows[0], 8, 8 + offset, 0);
			PositionUtil.setAnchor(arrows[1], 16, -8 - offset, 0);
		}
	}

	private void showItemInfo(ShopItem item) {
		showItemInfo(item, null);
	}

	private void showItemInfo(ShopItem item, String forcedMessage) {
		// The item that had the window gets its info icon back, white and touchable, before the
		// window moves.
		final ShopItem currentItem = infoWindow.getCurrentShopItem();
		if (currentItem != null) {
			currentItem.infoIcon.setColor(Color.WHITE);
			currentItem.infoIcon.setTouchable(Touchable.enabled);
			infoWindow.remove();
		}

		// Passing null only hides the window; otherwise the window is attached to the item so it
		// scrolls with it.
		if (item == null) {
			infoWindow.setCurrentShopItem(null);
		} else {
			infoWindow.setCurrentShopItem(item);
			item.addActor(infoWindow);

			// A forced message, such as the text from onClickButtonForShowingMessageOnBalloon,
			// replaces the shop's popup text in the session language.
			if (forcedMessage == null) {
				final String popupText = infoWindow.getCurrentShopItem().model.shop.getPopupText(rootStage.gameData.sessionData.lang);
				infoWindow.updateText(popupText);
			} else {
				infoWindow.updateText(forcedMessage);
			}
			PositionUtil.setCenter(infoWindow, 0, 0);

			// The item's own info icon fades out and is disabled while its window is open.
			item.infoIcon.setTouchable(Touchable.disabled);
			item.infoIcon.addAction(fadeOut(0.1f));
		}
	}

	private void showMiniPopup(ShopItem item, String text) {
		if (popup != null) {
			popup.closeRightNow();
		}
		popup = new MiniPopup(rootStage, null, null, text, Color.BLACK, 30);
		final float startX = scroll.getScrollX();
		final float startY = scroll.getScrollY();
		// Checked every frame: the popup closes once the pane moves more than 1 unit from where it
		// was opened; with startX 200 it stays at 201 and closes at 201.5.
		popup.addAction(forever(run(new Runnable() {
			@Override
			public void run() {
				if (!MathUtils.isEqual(scroll.getScrollX(), startX, 1) || !MathUtils.isEqual(scroll.getScrollY(), startY, 1)) {
					popup.closeRightNow();
				}
			}
		})));
		item.addActor(popup);
		popup.setScale(popup.getScaleX() * 0.75f);
		PositionUtil.setCenter(popup, 0, 0);
	}

	/**
	 * Sends one tab's item and tab-button events back to this scene; tabModel is the tab it was
	 * created for.
	 */
	private class ShopCallbackImpl implements ShopCallback {
		private final RootStage rootStage;
		private final ShopTabModel tabModel;
		private final FarmScene farmScene;

		public ShopCallbackImpl(RootStage rootStage, ShopTabModel tabModel, FarmScene farmScene) {
			this.rootStage = rootStage;
			this.tabModel = tabModel;
			this.farmScene = farmScene;
		}

		@Override
		public void onTabSwitch(ShopTab tab) {
			// Must be read before setCurrentTab below, since after that the model names the new
			// tab.
			final ShopTab prevTab = tabs.get(model.getCurrentTab().type.index);
			if (popup != null) {
				popup.closeRightNow();
			}

			prevTab.unselect();
			// The outgoing tab's scroll position is stored under its index before its pane is
			// swapped out.
			rootStage.gameData.sessionData.shopScroll.put(prevTab.model.type.index, scroll.getScrollX());

			model.setCurrentTab(tabModel);
			tab.select();
			for (ShopItem item : tab.items) {
				item.refresh();
			}
			if (arrows != null) {
				arrows[0].remove();
				arrows[1].remove();
			}

			final Group contentLayer = scroll.getParent();
			final ScrollPaneH oldScroll = scroll;
			scroll = tab.getScroll();
			// The new pane is put just before the old one, keeping its place in the drawing order,
			// and then the old pane is detached.
			contentLayer.addActorBefore(oldScroll, scroll);
			oldScroll.remove();
			PositionUtil.setAnchor(scroll, 1, 0, 0);

			addArrowsIfNecessaryTab(contentLayer);
			title.setText(tabModel.title, 23, 0, Color.WHITE, -1);
			refreshButtonsVisible();
		}

		@Override
		public void onDeployNewDeco(ShopItem item) {
			deployNewDeco(item);
		}

		@Override
		public void onClickInfoIcon(ShopItem item) {
			showItemInfo(item);
		}

		@Override
		public void onDeployFromStorage(ShopItem item) {
			deployFromStorage(item);
		}

		@Override
		public void onClickShort(final ShopItem item) {
			// Shortfall is price minus what the player holds; a price of 500 with 320 held gives
			// 180.
			final int shortAmount = item.model.shop.price - item.model.status.getPossession(rootStage.gameData);
			switch (item.model.status) {
				// Shell, egg and golden egg shortfalls each open a purchase dialog; after payment
				// the dialog closes without animation and afterPaid tries the item again.
				case shell: {
					final ApiCause cause = new ApiCause(ApiCause.CauseType.SHOP, "shop_id=" + item.model.shop.id);
					final ShortShellDialog scene = new ShortShellDialog(rootStage, farmScene, shortAmount, cause) {
						@Override
						protected void afterPaid() {
							super.afterPaid();
							useAnimation = false;
							ShopCallbackImpl.this.afterPaid(item);
						}
					};
					scene.showScene(ShopScene.this);
					break;
				}
				case egg: {
					ApiCause cause = new ApiCause(ApiCause.CauseType.SHOP, "shop_id=" + item.model.shop.id);
					final ShortEggDialog scene = new ShortEggDialog(rootStage, farmScene, EggType.EGG, shortAmount, cause) {
						@Override
						protected void afterPaid() {
							super.afterPaid();
							useAnimation = false;
							ShopCallbackImpl.this.afterPaid(item);
						}
					};
					scene.showScene(ShopScene.this);
					break;
				}
				case goldenEgg: {
					ApiCause cause = new ApiCause(ApiCause.CauseType.SHOP, "shop_id=" + item.model.shop.id);
					final ShortEggDialog scene = new ShortEggDialog(rootStage, farmScene, EggType.GOLDEN_EGG, shortAmount, cause) {
						@Override
						protected void afterPaid() {
							super.afterPaid();
							useAnimation = false;
							ShopCallbackImpl.this.afterPaid(item);
						}
					};
					scene.showScene(ShopScene.this);
					break;
				}
				// Any other currency shows a generic shortfall dialog with its icon and amount; it
				// has no afterPaid hook, so nothing is retried.
				default: {
					String title = LocalizeHolder.INSTANCE.getText("sh_text1", "");
					final ObjectMap<TextureAtlas.AtlasRegion, Integer> map = new ObjectMap<>();
					map.put(item.model.status.getIconRegion(rootStage.assetManager), shortAmount);
					final ShortDialog scene = new ShortDialog(rootStage, farmScene, title, "", map) {
						@Override
						protected boolean canPay() {
							return true;
						}

						@Override
						public void onCloseAnimation() {
							useAnimation = false;
						}
					};
					scene.showScene(ShopScene.this);
					break;
				}
			}
		}

		/**
		 * Refreshes every item on the bought item's own tab, found from its tab_number rather than
		 * the current tab, then 0.1 s later runs the item status's click handling again.
		 */
		private void afterPaid(ShopItem item) {
			final TabType tabType = TabType.findByTabNumber(item.model.shop.tab_number);
			final ShopTab tab = tabs.get(tabType.index);
			for (ShopItem i : tab.items) {
				i.refresh();
			}

			item.addAction(delay(0.1f, run(new Runnable() {
				@Override
				public void run() {
					item.model.status.onClicked(rootStage.gameData, item, ShopCallbackImpl.this);
				}
			})));
		}

		@Override
		public void onClickRubyShort(final ShopItem item) {
			final int shortAmount = item.model.shop.price - item.model.status.getPossession(rootStage.gameData);
			// The items of the item's tab are refreshed whenever the ruby dialog closes, whether
			// or not rubies were bought.
			final ShortRubyDialog dialog = new ShortRubyDialog(rootStage, farmScene, shortAmount) {
				@Override
				public void closeScene() {
					super.closeScene();
					final TabType tabType = TabType.findByTabNumber(item.model.shop.tab_number);
					final ShopTab tab = tabs.get(tabType.index);
					for (ShopItem tabItem : tab.items) {
						tabItem.refresh();
					}
				}
			};
			dialog.showScene(ShopScene.this);
		}

		/**
		 * Locked and sold-out items show a localized mini popup over the item.
		 */
		@Override
		public void onClickLocked(ShopItem item) {
			String text = LocalizeHolder.INSTANCE.getText("sh_text4", "");
			showMiniPopup(item, text);
		}

		@Override
		public void onClickSoldOut(ShopItem item) {
			String text = LocalizeHolder.INSTANCE.getText("sh_text5", "");
			showMiniPopup(item, text);
		}

		@Override
		public void onClickButtonForShowingMessageOnBalloon(final ShopItem item, final String message) {
			showItemInfo(item, message);
		}
	}

	/**
	 * Remembers which ShopItem the shared info window is attached to, so showItemInfo can restore
	 * that item's icon.
	 */
	private static class ShopItemInfoWindow extends ShopInfoWindow {
		private ShopItem currentItem;

		public ShopItemInfoWindow(RootStage rootStage, Runnable onCloseButtonTapped) {
			super(rootStage, onCloseButtonTapped);
		}

		public ShopItem getCurrentShopItem() {
			return currentItem;
		}

		public void setCurrentShopItem(ShopItem shopItem) {
			this.currentItem = shopItem;
		}
	}
}
