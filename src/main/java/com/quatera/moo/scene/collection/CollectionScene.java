/*
 * Builds the collection screen shown over the farm: a backdrop with wavy edges and illustrations,
 * a header with title, star and count, a row of tabs, and one main panel per tab that is built on
 * first use and then cached. init must run before anything else, because it creates the header
 * text objects and tabs that switchComponent and setHeaderGroup rely on. When characters to
 * upgrade are passed in, a curtain animation shows an upgrade window for each, followed by
 * scripted status changes and optional star flights; otherwise only a reward-page popup may be
 * queued. blockLayer and killBackButton are shared by these sequences to absorb touches and ignore
 * back presses while they run.
 */
package com.quatera.moo.scene.collection;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CharaStatusIcon;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonBackground;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.component.action.ItemMoveAction;
import com.quatera.moo.component.curtain.CurtainAnimation;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.collection.component.award.AwardComponent;
import com.quatera.moo.scene.collection.component.chara.CharaComponent;
import com.quatera.moo.scene.collection.component.chara.UpgradeCharaWindow;
import com.quatera.moo.scene.collection.component.deco.DecoComponent;
import com.quatera.moo.scene.collection.component.deco.DecoItemModel;
import com.quatera.moo.scene.collection.component.deco.DecoWindow;
import com.quatera.moo.scene.collection.component.home.HomeDecoComponent;
import com.quatera.moo.scene.collection.component.home.HomeDecoItemModel;
import com.quatera.moo.scene.collection.component.home.HomeDecoWindow;
import com.quatera.moo.scene.collection.component.reward.RewardScene;
import com.quatera.moo.scene.collection.component.roulette.RouletteComponent;
import com.quatera.moo.scene.collection.layout.CollectionTab;
import com.quatera.moo.scene.collection.layout.PlayGameServiceButton;
import com.quatera.moo.scene.collection.layout.Star;
import com.quatera.moo.scene.farm.FarmScene;

import java.util.LinkedHashMap;
import java.util.Map;

public class CollectionScene extends SceneObject {
	/**
	 * Height of both wavy borders and of the header group, which is anchored to the same edge as
	 * the top border.
	 */
	public static final float EDGE_HEIGHT = 79;
	private static final String ILLUSTRATION_BOTTOM_LEFT = "shop_illust_chara1";
	private static final String ILLUSTRATION_BOTTOM_RIGHT = "shop_illust_chara2";

	private final CollectionModel model;

	private final Group headerGroup = new Group();
	private TextureAtlas shopAtlas;
	private TextObject headerTitle;
	private BitmapTextObject headerCount;
	private CloseButton closeButton;
	private CommonButton rewardButton;
	private AbstractComponent main;
	/**
	 * Panels keyed by tab, filled lazily by createMainComponent; every entry is also registered in
	 * autoDisposables, so switching tabs reuses a panel rather than rebuilding it.
	 */
	private final ObjectMap<CollectionTab.Type, AbstractComponent> mainComponents = new ObjectMap<>(4);

	/**
	 * Full-screen overlay that is hidden by default; while visible, its game-sized bounds make it
	 * the hit target for touches, so the buttons beneath it do not receive them.
	 */
	private final Group blockLayer = new Group();
	/**
	 * True while a queued animation sequence runs; onBack does nothing while it is set.
	 */
	private boolean killBackButton = false;
	private PlayGameServiceButton googlePlayService = null;

	/**
	 * Insertion order follows the findByOrders loop in init; HOME is absent when the player's
	 * level is below the room unlock level.
	 */
	public final Map<CollectionTab.Type, CollectionTab> tabs = new LinkedHashMap<>();
	private CollectionTab.Type currentType;
	private final Group base = new Group();
	/**
	 * Defaults to an empty array, so init takes the plain branch unless an upgrade constructor
	 * replaces it.
	 */
	private Array<Chara> charasForUpgrade = new Array<>();
	/**
	 * When true, every upgrade step also flies a star toward the reward button and then waits 2
	 * seconds.
	 */
	private boolean moveStar;
	public final FarmScene farmScene;

	/**
	 * Receives the index of the tapped item within the model list the panel was built from; the
	 * deco, roulette and home panels use it to open a detail window.
	 */
	public interface CollectionCallback {
		void onDecoItemTapped(int position);
	}

	/**
	 * The model is built here from the game data and is shared by every panel and every
	 * RewardScene.
	 */
	public CollectionScene(RootStage rootStage, CollectionTab.Type type, FarmScene farmScene, boolean moveStar) {
		super(rootStage);
		this.currentType = type;
		this.farmScene = farmScene;
		this.moveStar = moveStar;
		model = new CollectionModel(rootStage.gameData);
	}

	/**
	 * Always opens on the CHARA tab, which is what lets init treat main as a CharaComponent for
	 * the upgrade animation.
	 */
	public CollectionScene(RootStage rootStage, Array<Chara> charas, FarmScene farmScene, boolean moveStar) {
		this(rootStage, CollectionTab.Type.CHARA, farmScene, moveStar);
		this.charasForUpgrade = charas;
	}

	public CollectionScene(RootStage rootStage, Array<Chara> charas, FarmScene farmScene) {
		this(rootStage, CollectionTab.Type.CHARA, farmScene, false);
		this.charasForUpgrade = charas;
	}

	public CollectionScene(RootStage rootStage, CollectionTab.Type type, FarmScene farmScene) {
		this(rootStage, type, farmScene, false);
	}

	@Override
	protected void init(Group contentLayer) {
		// Paired with the unload in dispose.
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.COLLECTION);

		headerTitle = new TextObject(rootStage, 256, 64);
		headerTitle.setFont(1);
		autoDisposables.add(headerTitle);
		headerCount = new BitmapTextObject(rootStage, 256, 64);
		headerCount.setFont(2);
		autoDisposables.add(headerCount);

		// Clears the farm menu badge only when there are no pending friend requests.
		if (rootStage.gameData.sessionData.newFriendRequestCount == 0) {
			farmScene.iconLayer.showMenuBadge(false);
		}

		// Blocks until the asset manager's queued loads finish, so the get on the next line can
		// return the shop atlas.
		rootStage.assetManager.finishLoading();
		shopAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);

		base.setSize(contentLayer.getWidth(), contentLayer.getHeight());
		contentLayer.addActor(base);
		PositionUtil.setCenter(base, 0, 0);

		// 背景
		CommonBackground bg = new CommonBackground(rootStage);
		base.addActor(bg);
		PositionUtil.setCenter(bg, 0, 0);

		// 上端の淵
		topEdge(base);
		// 下端の淵
		bottomEdge(base);
		// Also creates rewardButton, which getMoveStarAction later uses as the star's target and
		// the tutorial check near the end of init hides.
		topLeftButton(base);

		// タブ
		HorizontalGroup2 tabGroup = new HorizontalGroup2();
		// Tabs are added in display order 0 through n-1; HOME is skipped when the player's level
		// is below the room unlock level.
		for (int i = 0; i < CollectionTab.Type.values().length; i++) {
			CollectionTab.Type type = CollectionTab.Type.findByOrders(i);
			if(type == CollectionTab.Type.HOME) {
				if(rootStage.gameData.coreData.lv < SettingHolder.INSTANCE.getSetting().room_unlock_lv) continue;
			}
			CollectionTab tab = new CollectionTab(rootStage, type, this);
			tabGroup.addActor(tab);
			tabs.put(type, tab);
		}
		// Selecting here is harmless because switchComponent first unselects
		// tabs.get(currentType), which at this point is the same tab, and then selects it again.
		tabs.get(currentType).select();
		// The negative spacing makes neighbouring tabs overlap by 135 units.
		tabGroup.space(-135);
		tabGroup.setSize(tabGroup.getPrefWidth(), tabGroup.getPrefHeight());
		base.addActor(tabGroup);
		PositionUtil.setAnchor(tabGroup, 4, 0, -10);

		// Builds the header and adds the starting panel; it must follow the tab loop because it
		// reads tabs.get(currentType).
		switchComponent(currentType);
		setHeaderGroup(currentType);

		// google play service button
		if (rootStage.environment.getOS() == 1) {
			googlePlayService = new PlayGameServiceButton(rootStage);
			autoDisposables.add(googlePlayService);

			updateGooglePlayService();
			contentLayer.addActor(googlePlayService);
			PositionUtil.setAnchor(googlePlayService, 18, -100, -5);
		}

		closeButton(base);

		// The empty InputListener adds no behaviour; it is the overlay's bounds that catch
		// touches.
		blockLayer.setVisible(false);
		blockLayer.addListener(new InputListener());
		blockLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		contentLayer.addActor(blockLayer);
		PositionUtil.setCenter(blockLayer, 0, 0);

		// Upgrade path: the curtain plays the popup windows, and its Runnable starts the
		// status-change steps through initAnimations. If main is not a CharaComponent, no
		// animation runs and base stays visible.
		if (charasForUpgrade.size > 0) {
			if (main instanceof CharaComponent) {
				final CharaComponent charaComponent = (CharaComponent) main;
				CurtainAnimation animationLayer = CurtainAnimation.withoutMy(rootStage, 2000, getPopupCharaActions(charaComponent), new Runnable() {
					@Override
					public void run() {
						initAnimations(getUpgradeAction(charaComponent));
					}
				});
				// Stays hidden until the first popup step makes it visible again.
				base.setVisible(false);

				contentLayer.addActor(animationLayer);
				PositionUtil.setCenter(animationLayer, 0, 0);
			}
		} else {
			// Starts with no steps; initAnimations may still add a reward popup, and if it does
			// not, nothing runs.
			Array<Action> actions = Array.of(true, 64, Action.class);
			initAnimations(actions);
		}

		// チュートリアル中はアワードボタンとタブを隠す
		if (farmScene.isTutorial()) {
			rewardButton.setVisible(false);
			tabGroup.setVisible(false);
		}

		QuestManager.progressQuestType26(rootStage.gameData);
	}

	/**
	 * Appends a reward popup for the first tab, in order, whose displayed star count is lower than
	 * its earned count; the break ensures only one is added. If there is any step at all, the
	 * whole list runs as one sequence on the scene, with blockLayer shown and back disabled until
	 * the final step clears both. For example, with no upgrades and every tab up to date, the list
	 * stays empty and the overlay is never shown.
	 */
	private void initAnimations(Array<Action> actions) {
		// 新たに表示するアイテムがあるタブ
		for (int i = 0; i < CollectionTab.Type.values().length; i++) {
			CollectionTab.Type type = CollectionTab.Type.findByOrders(i);
			int star = type.getStarCount(rootStage.gameData);
			int starDisplay = type.getStarDisplayCount(rootStage.gameData);
			if (starDisplay < star) {
				actions.add(getRewardPageAction(type));
				break;
			}
		}

		if (actions.size > 0) {
			blockLayer.setVisible(true);
			killBackButton = true;

			// Tutorial timing: after 0.5 seconds the story advances, then after 1.2 seconds an
			// arrow is attached to the close button.
			if (farmScene.isTutorial()) {
				actions.add(Actions.delay(0.5f));
				actions.add(Actions.run(new Runnable() {
					@Override
					public void run() {
						farmScene.storyManager.nextAction();
					}
				}));
				actions.add(Actions.delay(1.2f));
				actions.add(getSetTutorialArrowAction());
			}
			actions.add(Actions.run(new Runnable() {
				@Override
				public void run() {
					blockLayer.setVisible(false);
					killBackButton = false;
				}
			}));
			addAction(Actions.sequence(actions.toArray()));
		}

	}

	private void topEdge(Group group) {
		WavyBorderObject top = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, EDGE_HEIGHT);
		// Black at 15% alpha and flipped on the y axis.
		top.setColor(0, 0, 0, 0.15f);
		top.setFlip(false, true);
		group.addActor(top);
		PositionUtil.setAnchor(top, 2, 0, 0);
	}

	private void bottomEdge(Group group) {
		WavyBorderObject bottom = new WavyBorderObject(rootStage, RootStage.GAME_WIDTH, EDGE_HEIGHT);
		group.addActor(bottom);

		AtlasImage left = new AtlasImage(shopAtlas.findRegion(ILLUSTRATION_BOTTOM_LEFT));
		// The illustrations are shrunk to 5/8 and 21/32 of their current scale.
		left.setScale(left.getScaleX() * 5f / 8f);
		group.addActor(left);
		PositionUtil.setAnchor(left, 12, 0, 0);

		AtlasImage right = new AtlasImage(shopAtlas.findRegion(ILLUSTRATION_BOTTOM_RIGHT));
		right.setScale(right.getScaleX() * 21f / 32f);
		group.addActor(right);
		PositionUtil.setAnchor(right, 20, 0, 0);
	}

	private void closeButton(Group group) {
		// Makes the farm visible again before the scene closes, matching onBack.
		closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				farmScene.setVisible(true);
				CollectionScene.this.closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 3f / 4f);
		group.addActor(closeButton);

		// The corner offsets push the button inward from the screen corner; with zero offsets it
		// sits at (-5, -5) from its anchor.
		float xPos = -5 - PositionUtil.IPhoneX.getCornerOffsetX();
		float yPos = -5 - PositionUtil.IPhoneX.getCornerOffsetY();
		PositionUtil.setAnchor(closeButton, 18, xPos, yPos);
	}

	private void topLeftButton(Group group) {
		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		// Its init draws a shadowed base image stretched 1.1 by 0.8 with a localized label. The
		// label is registered in the scene's autoDisposables because it is created inside the
		// button.
		rewardButton = new CommonButton(rootStage) {

			@Override
			public void init() {
				super.init();

				TextureAtlas.AtlasRegion region = commonAtlas.findRegion("common_icon_base6");
				AtlasImage img = new AtlasImage(region) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 3f, -3f);
						super.draw(batch, parentAlpha);
					}
				};

				img.setScale(1.1f, 0.8f);
				imageGroup.addActor(img);
				PositionUtil.setCenter(img, 0, 3);

				TextObject title = new TextObject(rootStage, 256, 32);
				title.setFont(1);
				CollectionScene.this.autoDisposables.add(title);

				String text = LocalizeHolder.INSTANCE.getText("in_award", "");
				title.setText(text, 25, 0, Color.BLACK, -1);
				imageGroup.addActor(title);
				PositionUtil.setCenter(title, 0, 0);

			}

			@Override
			public void onClick() {
				// The overlay blocks further taps during the 0.3-second delay and while the
				// RewardScene is open; it is hidden again in that scene's onCloseAnimation.
				CollectionScene.this.blockLayer.setVisible(true);
				Action action = Actions.delay(0.3f, Actions.run(new Runnable() {
					@Override
					public void run() {
						// Passing false here, unlike the true in getRewardPageAction, opens the
						// reward page on a manual tap; the popup is shown without animation.
						final RewardScene window = new RewardScene(CollectionScene.this, currentType, model, false){
							@Override
							public void onCloseAnimation() {
								CollectionScene.this.blockLayer.setVisible(false);
							}
						};
						window.useAnimation = false;
						window.showScene(CollectionScene.this);
					}
				}));
				addAction(action);
			}
		};
		rewardButton.setScale(rewardButton.getScaleX() * 1.3f);
		group.addActor(rewardButton);

		// This mirrors the close button's offsets on the left side: 5 plus the corner offset.
		float xPos = 5 + PositionUtil.IPhoneX.getCornerOffsetX();
		float yPos = -5 - PositionUtil.IPhoneX.getCornerOffsetY();
		PositionUtil.setAnchor(rewardButton, 10, xPos, yPos);
	}

	/**
	 * The old panel is only detached, not disposed, because it stays cached in mainComponents. The
	 * header, tab selection and play-services button are updated before the new or cached panel is
	 * added and centered.
	 */
	public void switchComponent(CollectionTab.Type type) {
		if (main != null) {
			main.remove();
		}

		setHeaderGroup(type);

		tabs.get(currentType).unselect();
		currentType = type;
		tabs.get(currentType).select();

		updateGooglePlayService();

		main = createMainComponent(currentType);
		base.addActor(main);
		PositionUtil.setCenter(main, 0, 0);
	}

	/**
	 * Returns the cached panel if there is one; otherwise it builds the panel, caches it and reads
	 * it back from the map, so a type not handled by the switch yields null.
	 */
	private AbstractComponent createMainComponent(CollectionTab.Type type) {
		if (mainComponents.containsKey(type)) {
			return mainComponents.get(type);
		}

		switch (type) {
		case CHARA:
			cacheComponent(type, new CharaComponent(rootStage, model.charaModels));
			break;
		case DECO:
			cacheComponent(type, new DecoComponent(rootStage, model.decoModels, new CollectionCallback() {
				@Override
				public void onDecoItemTapped(int position) {
					showDecoWindow(model.decoModels, position);
				}
			}));
			break;
		case AWARD:
			cacheComponent(type, new AwardComponent(rootStage, model.awardModels));
			break;
		case ROULETTE:
			// The roulette panel gets two callbacks: the first opens windows over
			// rouletteItemModels, and the second over collectedRouletteItemModels, which is also
			// the list the panel itself was given.
			cacheComponent(type,
					new RouletteComponent(rootStage, model.rouletteModels, model.collectedRouletteItemModels,
							new CollectionCallback() {
								@Override
								public void onDecoItemTapped(int position) {
									showDecoWindow(model.rouletteItemModels, position);
								}
							}, new CollectionCallback() {
								@Override
								public void onDecoItemTapped(int position) {
									showDecoWindow(model.collectedRouletteItemModels, position);
								}
							}));
			break;
		case HOME:
			cacheComponent(type, new HomeDecoComponent(rootStage, model.homeDecoModels, new CollectionCallback() {
				@Override
				public void onDecoItemTapped(int position) {
					showHomeDecoWindow(model.homeDecoModels, position);
				}
			}));
			break;
		}
		return mainComponents.get(type);
	}

	/**
	 * Registering the panel in autoDisposables ties its disposal to the scene's, since cached
	 * panels are never disposed when the tab changes.
	 */
	private void cacheComponent(CollectionTab.Type type, AbstractComponent compo) {
		mainComponents.put(type, compo);
		autoDisposables.add(compo);
	}

	@Override
	public void dispose() {
		// Balances the load made in init.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.COLLECTION);
		tabs.clear();

	}

	@Override
	protected void onBack() {
		// Back is ignored during the tutorial and while a queued sequence runs; otherwise the farm
		// is shown again before the default back handling.
		if (!farmScene.isTutorial() && !killBackButton) {
			farmScene.setVisible(true);
			super.onBack();
		}
	}

	/**
	 * The header is rebuilt from scratch, with its width growing as each part is added and each
	 * part anchored at the width reached so far. For example, with a title 200 wide, a star 100
	 * wide scaled to 35, and a count 60 wide, the title adds 20 padding to give 220, the star sits
	 * at x 220 for a total of 255, and the count sits at 315 - 60 + 5 = 260.
	 */
	private void setHeaderGroup(CollectionTab.Type type) {
		if (headerGroup != null) {
			// headerTitle and headerCount are reused across rebuilds, so clearing only detaches
			// them before they are re-added.
			headerGroup.clear();
		}

		headerGroup.setSize(0, EDGE_HEIGHT);

		String title = LocalizeHolder.INSTANCE.getText(type.getLocalizeKey());
		int[] size = headerTitle.setText(title, 30, 4, Color.WHITE, -1);
		int titleWidth = size[0];
		headerGroup.addActor(headerTitle);
		headerGroup.sizeBy(titleWidth + 20, 0);
		PositionUtil.setAnchor(headerTitle, 8, 0, 0);

		Star star = type.getStar(rootStage);
		headerGroup.addActor(star);
		star.setScale(0.35f);
		headerGroup.sizeBy(star.getWidth() * star.getScaleX(), 0);
		PositionUtil.setAnchor(star, 8, headerGroup.getWidth() - star.getWidth() * star.getScaleX(), 2);

		int currentStar = type.getStarCount(rootStage.gameData);
		int maxStar = type.getMaxStar(model);

		String count;
		// Roulette shows only the current count, without a maximum.
		if (type == CollectionTab.Type.ROULETTE) {
			count = String.format("%d", currentStar);
		} else {
			count = String.format("%d/%d", currentStar, maxStar);
		}

		size = headerCount.setText(count, 35, 4, Color.WHITE, -1);
		int countWidth = size[0];
		headerGroup.addActor(headerCount);
		headerGroup.sizeBy(countWidth, 0);
		PositionUtil.setAnchor(headerCount, 8, headerGroup.getWidth() - countWidth + 5, 0);

		// addActor detaches the group from its current parent and appends it, so after every
		// rebuild the header is drawn above the other content.
		contentLayer.addActor(headerGroup);
		PositionUtil.setAnchor(headerGroup, 2, 0, 0);
	}

	private void showDecoWindow(Array<DecoItemModel> models, int position) {
		DecoWindow window = new DecoWindow(rootStage, models, position);
		window.showScene(this);
	}

	private void showHomeDecoWindow(Array<HomeDecoItemModel> models, int position) {
		HomeDecoWindow window = new HomeDecoWindow(rootStage, models, position);
		window.showScene(this);
	}

	/**
	 * After 1 second, opens the reward page for the given tab; once its show animation finishes,
	 * the scene switches to that tab so the panel behind matches.
	 */
	private Action getRewardPageAction(final CollectionTab.Type type) {
		return Actions.sequence(Actions.delay(1.0f), Actions.run(new Runnable() {
			@Override
			public void run() {
				final RewardScene window = new RewardScene(CollectionScene.this, type, model, true) {
					@Override
					public void onShowAnimationComplete() {
						super.onShowAnimationComplete();
						CollectionScene.this.switchComponent(type);
					}
				};
				window.showScene(CollectionScene.this);
			}
		}));
	}

	/**
	 * Each character gets a status-change step of about 2.5 seconds; with moveStar, a star flight
	 * and a 2-second wait are added.
	 */
	private Array<Action> getUpgradeAction(final CharaComponent charaComponent) {
		Array<Action> actions = Array.of(true, 64, Action.class);
		for (final Chara chara : charasForUpgrade) {
			actions.add(getChangeCharaStatusAction(charaComponent, chara.id));
			if (moveStar) {
				actions.add(getMoveStarAction(charaComponent));
				actions.add(Actions.delay(2.0f));
			}

		}
		return actions;
	}

	/**
	 * Builds one window per character up front. Each step waits 1 second, reveals base, hides the
	 * farm, shows the window for 2.5 seconds and then closes it, so two characters take 7 seconds.
	 * Only the first character's step preselects it on the left panel with its previous status,
	 * which is why getChangeCharaStatusAction skips that character.
	 */
	private Action getPopupCharaActions(final CharaComponent charaComponent) {
		Array<Action> actions = Array.of(true, 32, Action.class);
		for (final Chara chara : charasForUpgrade) {
			final UpgradeCharaWindow window = new UpgradeCharaWindow(rootStage, chara);
			window.useKiraEffect = true;
			Action action = Actions.sequence(Actions.delay(1.0f), Actions.run(new Runnable() {
				@Override
				public void run() {
					base.setVisible(true);
					farmScene.setVisible(false);

					if (chara.id == charasForUpgrade.first().id) {
						charaComponent.changeLeftCharaById(charasForUpgrade.first().id);
						charaComponent.leftChara.setCurrentStatusOff();
						charaComponent.leftChara.setPrevStatusOn();
					}

					window.showScene(CollectionScene.this);
				}
			}), Actions.delay(2.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					window.closeScene();
				}
			}));
			actions.add(action);
		}
		return Actions.sequence(actions.toArray());
	}

	private Action getMoveStarAction(final CharaComponent charaComponent) {
		/* 星のアニメーション */
		final float toX = rewardButton.getX() + rewardButton.getWidth() / 2 - 30;
		final float toY = rewardButton.getY() + rewardButton.getHeight() / 2;
		final ItemMoveAction move = new ItemMoveAction(toX, toY);
		move.setAlignment(Align.center);

		final Star star = Star.smallYellow(rootStage);
		star.setOrigin(Align.center);

		return Actions.run(new Runnable() {
			@Override
			public void run() {
				// The start point is resolved when the step runs, from the resident icon of
				// whichever character is currently on the left.
				final CharaStatusIcon residentIcon = charaComponent.leftChara.getResidentIcon();

				final Vector2 from = new Vector2(residentIcon.getWidth() / 2 - 30, 0);
				residentIcon.localToStageCoordinates(from);

				contentLayer.addActor(star);
				star.setPosition(from.x, from.y);
				// The star grows by 0.3 over 0.3 seconds, flies to the target, triggers a sparkle
				// and a sound there, and then removes itself.
				star.addAction(Actions.sequence(Actions.scaleBy(0.3f, 0.3f, 0.3f, Interpolation.linear), move, Actions.run(new Runnable() {
					@Override
					public void run() {
						showKirakira(toX, toY, 0.3f);
						rootStage.seManager.play("se/kira.wav");
					}
				}), Actions.removeActor()));
			}
		});
	}

	private Action getSetTutorialArrowAction() {
		return Actions.run(new Runnable() {
			@Override
			public void run() {
				Group wrapper = new Group();
				// Disabling touch keeps the wrapper from intercepting taps meant for the close
				// button beneath it.
				wrapper.setTouchable(Touchable.disabled);
				wrapper.setSize(closeButton.getWidth(), closeButton.getHeight());

				closeButton.addActor(wrapper);
				PositionUtil.setCenter(wrapper, 0, 0);
				farmScene.storyManager.addArrow(wrapper);
				// The arrow is placed 100 units above the wrapper's centre; rotating the wrapper
				// by 180 degrees then turns the arrow along with it.
				PositionUtil.setCenter(farmScene.storyManager.currentArrow, 0, 100);
				wrapper.setRotation(180);
			}
		});
	}

	public void showKirakira(float x, float y, float scale) {
		KiraKiraEffectObject kirakira = new KiraKiraEffectObject(rootStage);
		kirakira.setScale(scale);
		contentLayer.addActor(kirakira);
		kirakira.setPosition(x, y, Align.center);
	}

	/**
	 * The sparkle is created once, when the action is built. The character is first swapped in
	 * with its previous status (except the first, which the popup step already set); after 1
	 * second the status flips to current and the sparkle is attached to the current-status icon,
	 * followed by a 1.5-second pause.
	 */
	private Action getChangeCharaStatusAction(final CharaComponent charaComponent, final int charaId) {
		final KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
		kira.setScale(0.3f);

		return Actions.sequence(Actions.run(new Runnable() {
			@Override
			public void run() {
				if (charaId != charasForUpgrade.first().id) {
					charaComponent.changeLeftCharaById(charaId);
					charaComponent.leftChara.setCurrentStatusOff();
					charaComponent.leftChara.setPrevStatusOn();
				}
			}
		}), Actions.delay(1.0f), Actions.run(new Runnable() {
			@Override
			public void run() {
				charaComponent.leftChara.setCurrentStatusOn();
				charaComponent.leftChara.setPrevStatusOff();
				final CharaStatusIcon icon = charaComponent.leftChara.getCurrentStatusIcon();
				icon.addActor(kira);
				PositionUtil.setCenter(kira, 0, 0);
			}
		}), Actions.delay(1.5f));
	}

	/**
	 * The play-services button exists only when it was created in init, and it is shown only on
	 * the AWARD tab.
	 */
	private void updateGooglePlayService() {
		if (googlePlayService != null) {
			googlePlayService.setVisible(currentType == CollectionTab.Type.AWARD);
		}
	}
}
