/*
 * Shows a full-screen storage scene with one horizontally scrolling decoration list per tab, tab
 * buttons along the bottom, a title taken from the current tab, an optional recycle button and a
 * popup that describes a decoration. The constructor requests the atlas and builds one tab per tab
 * model, and init then lays out the actors and attaches the current tab's scroll pane. Each tab's
 * callback swaps that pane and its arrows in place. On every tab switch and on close, the scroll
 * offset is saved per tab into session data. Story state decides whether a close button appears
 * and whether closing advances the story.
 */
package com.quatera.moo.scene.home_storage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.constant.ColorConstants;
import com.quatera.moo.constant.StoryId;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.HomeDataManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.farm.home.HomeScene;
import com.quatera.moo.scene.home_storage.layout.HomeStorageDeco;
import com.quatera.moo.scene.home_storage.layout.HomeStorageTab;
import com.quatera.moo.scene.home_storage.model.HomeStorageModel;
import com.quatera.moo.scene.home_storage.model.HomeStorageTabModel;
import com.quatera.moo.scene.purchase.PurchaseScene;
import com.quatera.moo.scene.purchase.model.tab.PurchaseTabModel;
import com.quatera.moo.scene.purchase.recycle.RecycleDataManager;

public class HomeStorageScene extends SceneObject {
	private TextObject title = null;
	private InfoWindow infoWindow = null;
	/**
	 * Keyed by the tab type index, which also sets each tab's slot along the bottom and the key
	 * for its saved scroll offset.
	 */
	private final IntMap<HomeStorageTab> tabs = new IntMap<>(5);
	private ScrollPaneH decoScroll;
	private AtlasImage[] arrows;

	private CommonSmallButton recycleButton;

	public final HomeScene homeScene;
	private final HomeStorageModel model;

	public HomeStorageScene(final RootStage rootStage, final HomeScene homeScene) {
		super(rootStage);
		this.homeScene = homeScene;
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_STORAGE);

		// The model owns the current-tab selection, and the title, scroll saving and tab switching
		// all read it from here.
		model = new HomeStorageModel(rootStage, homeScene.currentRoom, this);

		for (IntMap.Entry<HomeStorageTabModel> entry : model.tabs) {
			final HomeStorageTabModel tabModel = entry.value;
			final HomeStorageTabCallback tabCallback = new HomeStorageTabCallbackImpl(rootStage, tabModel);
			final HomeStorageTab tab = new HomeStorageTab(rootStage, homeScene, tabModel, tabCallback);
			autoDisposables.add(tab);
			// Scales are multiplied, so 0.66 applies on top of the tab's own scale, and the layout
			// in init multiplies by this scaled value.
			tab.setScale(tab.getScaleX() * 0.66f);

			// Two tab models with the same index leave only the later tab in the map, though both
			// stay in autoDisposables.
			tabs.put(tab.model.type.index, tab);
		}
	}

	@Override
	protected void init(final Group contentLayer) {
		// Blocks until queued assets are loaded, including the atlas requested in the constructor,
		// because the get calls below need them.
		rootStage.assetManager.finishLoading();

		/* 背景 */
		initBg(contentLayer);

		/* タイトル */
		title = new TextObject(rootStage, 512, 32);
		title.setFont(1);
		setTitleText();
		contentLayer.addActor(title);
		PositionUtil.setAnchor(title, Align.top, 110f, -20f);
		autoDisposables.add(title);

		/* タブボタン */
		int size = tabs.size;
		for (IntMap.Entry<HomeStorageTab> entry : tabs) {
			final HomeStorageTab tab = entry.value;
			contentLayer.addActor(tab);
			int i = tab.model.type.index;
			// Centers the row if indices run from 0 to size-1. With size 4 the offsets are -1.5,
			// -0.5, 0.5 and 1.5 steps; with size 3 they are -1, 0 and 1 steps. One step is (width
			// + 15) * scale.
			if (size % 2 == 0) {
				PositionUtil.setAnchor(tab, Align.bottom, (i - size / 2 + 0.5f) * (tab.getWidth() + 15f) * tab.getScaleX(), 7f);
			} else {
				PositionUtil.setAnchor(tab, Align.bottom, (i - size / 2) * (tab.getWidth() + 15f) * tab.getScaleX(), 7f);
			}
		}

		/* タブごとのスクロール本体 */
		final HomeStorageTab tab = tabs.get(model.getCurrentTab().type.index); // 最初に選択状態を作る
		decoScroll = tab.getDecoScroll();
		contentLayer.addActor(decoScroll);
		PositionUtil.setAnchor(decoScroll, Align.bottom, 0, 100);
		tab.select();

		/* スクロール用の矢印 */
		addArrows(contentLayer);

		/* リサイクルボタン */
		if (!RecycleDataManager.hasNotFinishedRecycleTutorial(rootStage.gameData)) {
			recycleButton = new CommonSmallButton(rootStage) {
				@Override
				public void init() {
					super.init();
					final TextureAtlas atlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
					final AtlasImage img = new AtlasImage(atlas.findRegion("shop_icon_recycle")) {
						@Override
						public void draw(final Batch batch, final float parentAlpha) {
							ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2e0f, -3e0f);
							super.draw(batch, parentAlpha);
						}
					};
					imageGroup.addActor(img);
					PositionUtil.setAnchor(img, Align.center, 0f, 0f);
				}

				@Override
				public void onClick() {
					// Clicks are ignored while either the farm or the home story is running.
					if (!HomeStorageScene.this.homeScene.farmScene.storyManager.isActive()
							&& !HomeStorageScene.this.homeScene.storyManager.isActive()) {
						// This scene closes without animation, and then a purchase scene is queued
						// that opens straight on its recycle tab.
						HomeStorageScene.this.useAnimation = false;
						HomeStorageScene.this.closeScene();
						final PurchaseScene purchaseScene = new PurchaseScene(rootStage, HomeStorageScene.this.homeScene.farmScene) {
							@Override
							protected void init(final Group contentLayer) {
								super.init(contentLayer);
								showTab(PurchaseTabModel.TabType.RECYCLE);
							}

							@Override
							public void onCloseAnimation() {
								super.onCloseAnimation();
								// When the purchase scene closes and the popup queue size is
								// exactly 1, a fresh storage scene is queued without animation.
								if (rootStage.popupLayer.getQueueSize() == 1) {
									final HomeStorageScene shopScene = new HomeStorageScene(rootStage, HomeStorageScene.this.homeScene);
									shopScene.useAnimation = false;
									shopScene.showQueue();
								}
							}
						};
						purchaseScene.useAnimation = false;
						purchaseScene.showQueue();
					}
				}
			};
			contentLayer.addActor(recycleButton);
			recycleButton.setScale(0.66f);
			PositionUtil.setAnchor(recycleButton, Align.topRight, -20e0f - PositionUtil.IPhoneX.getSensorHousingOffset(), -95e0f);
		}

		/* アイテムの情報を表示するためのコンポーネント */
		infoWindow = new InfoWindow();
		autoDisposables.add(infoWindow);

		/* ストーリー進行or閉じるボタン */
		if (homeScene.storyManager.isActive()) {
			homeScene.storyManager.nextAction();
		} else {
			final CloseButton btn = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					HomeStorageScene.this.closeScene();
				}
			};
			// 0.79 multiplies the button's existing scale rather than replacing it.
			final float scale = btn.getScaleX() * 0.79f;
			btn.setScale(scale);
			contentLayer.addActor(btn);
			final float xPos = -5.0f - PositionUtil.IPhoneX.getCornerOffsetX();
			final float yPos = -5.0f - PositionUtil.IPhoneX.getCornerOffsetY();
			PositionUtil.setAnchor(btn, Align.topRight, xPos, yPos);
		}
	}

	@Override
	protected void dispose() {
		// Only the map is emptied; the tabs themselves were registered in autoDisposables.
		tabs.clear();
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.HOME_STORAGE);
	}

	@Override
	public void closeScene() {
		super.closeScene();
		// Stores the offset of the pane now shown, which belongs to the current tab, then
		// refreshes the badge with the count of new decorations.
		saveScroll(model.getCurrentTab());
		homeScene.farmScene.iconLayer.showHomeStorageBadge(HomeDataManager.getNewDecoSize(rootStage.gameData));

		if (homeScene.storyManager.isActive()) {
			Integer progress = rootStage.gameData.userData.storyProgress.get(StoryId.HOME);
			if (progress == null) {
				progress = 0;
			}
			// During the story, closing advances it only at home story progress 15, and missing
			// progress counts as 0.
			if (progress == 15) {
				homeScene.storyManager.nextAction();
			}
		}
	}

	private void initBg(final Group contentLayer) {
		final TextureAtlas atlas = rootStage.assetManager.get("image/home_ui.txt", TextureAtlas.class);

		/* 完全な塗りつぶし */
		Color color = ColorConstants.HOME_STORAGE_BG;
		final FillRectObject bgcolor = new FillRectObject(color.r, color.g, color.b, 1.0f);
		// Fills the parent's size, so the scene must already have a parent when init runs.
		bgcolor.setSize(getParent().getWidth(), getParent().getHeight());
		contentLayer.addActor(bgcolor);

		/* ストア背景 */
		final AtlasImage img = new AtlasImage(rootStage.assetManager.get("image/store_illust_background.txt", TextureAtlas.class).findRegion("store_illust_background"));
		// Scales the image so its drawn width equals GAME_WIDTH. For example, a 512-wide image at
		// scale 1 with GAME_WIDTH 1024 gets scale 2.
		float bgScale = img.getScaleX() * RootStage.GAME_WIDTH / img.getWidth();
		color = img.getColor();
		// Keeps the image's color but cuts its alpha to 40%.
		img.setColor(color.r, color.g, color.b, color.a * 0.4f);
		img.setScale(bgScale);
		contentLayer.addActor(img);
		PositionUtil.setCenter(img, 0, 0);

		final WavyBorderObject wbo = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79f) ;
		wbo.setColor(0.0f, 0.0f, 0.0f, 0.2f);
		// Flipped vertically and anchored to the top edge; the second border below keeps its
		// default position and color.
		wbo.setFlip(false, true);
		contentLayer.addActor(wbo);
		PositionUtil.setAnchor(wbo, Align.top, 0f, 0f);

		final WavyBorderObject wbo1 = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, 79f) ;
		contentLayer.addActor(wbo1);

		/* キャラクターイラスト */
		final AtlasImage img1 = new AtlasImage(atlas.findRegion("store_illust_chara1"));
		// Setting the origin to the anchored corner keeps that corner in place when scaled to 0.7.
		img1.setOrigin(Align.bottomLeft);
		img1.setScale(img1.getScaleX() * 0.7f);
		contentLayer.addActor(img1);
		PositionUtil.setAnchor(img1, Align.bottomLeft, 20f, 0f);

		final AtlasImage img2 = new AtlasImage(atlas.findRegion("store_illust_chara2"));
		img2.setOrigin(Align.bottomRight);
		img2.setScale(img2.getScaleX() * 0.7f);
		contentLayer.addActor(img2);
		PositionUtil.setAnchor(img2, Align.bottomRight, -20f, 0f);
	}

	private void setTitleText() {
		title.setText(model.getCurrentTab().title, 30f, 4, Color.WHITE, -1);
	}

	private void saveScroll(final HomeStorageTabModel tabModel) {
		// Reads decoScroll, so during a tab switch it must run before decoScroll is replaced by
		// the next tab's pane.
		rootStage.gameData.sessionData.homeStorageScroll.put(tabModel.type.index, decoScroll.getScrollX());
	}

	private void addArrows(final Group contentLayer) {
		// The arrows are fetched from the current pane, so each tab switch must call this again
		// after swapping panes.
		arrows = decoScroll.getAtlasImageArrows();
		contentLayer.addActor(arrows[0]);
		contentLayer.addActor(arrows[1]);
		float offset = PositionUtil.IPhoneX.getSensorHousingOffset();
		PositionUtil.setAnchor(arrows[0], Align.left, 8f + offset, 0f);
		PositionUtil.setAnchor(arrows[1], Align.right, -8f - offset, 0f);
	}

	/**
	 * Any open popup is first removed and its decoration's info icon is made white and touchable
	 * again. A null argument just leaves it closed. Otherwise the popup is attached inside the
	 * decoration 30 units above center, and that icon fades out over 0.1s and stops taking
	 * touches.
	 */
	public void showDecoInfo(final HomeStorageDeco deco) {
		if (infoWindow.currentDeco != null) {
			infoWindow.remove();
			if (infoWindow.currentDeco.infoIcon != null) {
				infoWindow.currentDeco.infoIcon.setColor(Color.WHITE);
				infoWindow.currentDeco.infoIcon.setTouchable(Touchable.enabled);
			}
		}
		if (deco == null) {
			infoWindow.currentDeco = null;
		} else {
			infoWindow.currentDeco = deco;
			deco.addActor(infoWindow);
			PositionUtil.setCenter(infoWindow, 0, 30f);
			if (infoWindow.currentDeco.infoIcon != null) {
				deco.infoIcon.setTouchable(Touchable.disabled);
				deco.infoIcon.addAction(Actions.fadeOut(0.1f));
			}
		}
	}

	public void showDecoInfo(final HomeStorageDeco deco, final String text) {
		showDecoInfo(deco);
		// Sets the given text after the popup is attached, replacing the description.
		infoWindow.desc.setText(text, 21f, 0, Color.BLACK, 250);
	}

	@Override
	protected void onBack() {
		// Back is ignored while the home story is active.
		if (!homeScene.storyManager.isActive()) {
			super.onBack();
		}
	}

	/** タブ切り替え時に呼ばれるコールバック。 */
	public class HomeStorageTabCallbackImpl implements HomeStorageTabCallback {
		/** タブの生成に使ったモデル */
		private final HomeStorageTabModel tabModel;
		private final RootStage rootStage;

		public HomeStorageTabCallbackImpl(final RootStage rootStage, final HomeStorageTabModel tabModel) {
			this.rootStage = rootStage;
			this.tabModel = tabModel;
		}

		@Override
		public void onTabSwitch(final HomeStorageTab nextTab) {
			// Looked up before the model is updated, so this is the outgoing tab.
			final HomeStorageTab prevTab = tabs.get(model.getCurrentTab().type.index);
			prevTab.unselect();
			// タブ変更前に現在のタイミングのスクロールを確保
			saveScroll(prevTab.model);

			// These arrows belong to the outgoing pane; addArrows below fetches the incoming
			// pane's pair.
			arrows[0].remove();
			arrows[1].remove();

			// 紐づくデータモデルも更新する
			model.setCurrentTab(tabModel);
			nextTab.select();
			setTitleText();
			final Group contentLayer = decoScroll.getParent();
			final ScrollPaneH oldScroll = decoScroll;
			decoScroll = nextTab.getDecoScroll();
			// The new pane is inserted just before the old one, so it keeps the same draw order
			// among the other actors.
			contentLayer.addActorBefore(oldScroll, decoScroll);
			oldScroll.remove();
			PositionUtil.setAnchor(decoScroll, Align.bottom, 0, 100);
			addArrows(contentLayer);

		}
	}

	/** アイコンをクリックした時に出てくる説明コンポーネント */
	private class InfoWindow extends AbstractComponent {
		public final TextObject desc = new TextObject(HomeStorageScene.this.rootStage, 256, 256);
		private HomeStorageDeco currentDeco;

		public InfoWindow() {
			/* 装飾物説明ウインドウ */
			final TextureAtlas atlas = HomeStorageScene.this.rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			final AtlasImage img = new AtlasImage(atlas.findRegion("common_window_info")) {
				@Override
				public void draw(final Batch batch, final float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 5e0f, -5e0f);
					super.draw(batch, parentAlpha);
				}
			};
			setSize(img.getWidth(), img.getHeight());

			addActor(img);
			PositionUtil.setCenter(img, 0, 0);

			addActor(desc);
			PositionUtil.setCenter(desc, 0, 25f);

			// A click anywhere on the popup closes it.
			addListener(new ClickListener() {
				@Override
				public void clicked(final InputEvent event, final float x, final float y) {
					HomeStorageScene.this.showDecoInfo(null);
				}
			});
		}

		@Override
		public void init() {
			desc.setFont(1);
			// Reads currentDeco, which showDecoInfo sets before attaching the popup, and wraps the
			// text in the session language at width 250.
			desc.setText(currentDeco.model.getPopupText(HomeStorageScene.this.rootStage.gameData.sessionData.lang), 21f, 0, Color.BLACK, 250);
		}

		@Override
		public void dispose() {
			desc.dispose();
		}
	}
}
