/*
 * Shows one horizontally paged reward window per collection tab and, when animation is requested,
 * plays the reveal of stars earned since they were last displayed. The constructor records the tab
 * types and builds per-star models. Then init builds the windows, the paging scroll pane, the
 * arrows and an input-blocking layer; in non-animated mode the other tabs' windows are built one
 * per frame afterwards. Paging by arrow or fling goes through scrollWithIndex, which moves the
 * pane and later tells the collection scene to switch tabs. The star animation is one long action
 * sequence that blocks input and back, may page to each affected tab, shows bonus stars and a
 * bonus dialog, then stores the new display count.
 */
package com.quatera.moo.scene.collection.component.reward;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.ArrowButton;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.ScrollPaneV;
import com.quatera.moo.component.dialog.BonusDialog;
import com.quatera.moo.component.dialog.BonusItemRow;
import com.quatera.moo.component.effect.KiraKiraEffectObject;
import com.quatera.moo.entity.staticdata.CollectionData;
import com.quatera.moo.entity.staticdata.CollectionDataHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.scene.collection.CollectionLogic;
import com.quatera.moo.scene.collection.CollectionModel;
import com.quatera.moo.scene.collection.CollectionScene;
import com.quatera.moo.scene.collection.layout.CollectionTab;
import com.quatera.moo.scene.collection.layout.Star;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RewardScene extends SceneObject {
	/**
	 * The tab whose page is shown; scrollWithIndex updates it, and the arrows and the collection
	 * scene follow it.
	 */
	private CollectionTab.Type currentType = CollectionTab.Type.CHARA;
	private ScrollPaneH scroll;
	/**
	 * Set while the star animation sequence runs so onBack ignores the back button.
	 */
	private boolean killBackButton = false;
	private ArrowButton leftArrow;
	private ArrowButton rightArrow;

	/**
	 * In animated mode init fills this for every tab; in non-animated mode only the current tab is
	 * present until the delayed actions add the rest.
	 */
	private final Map<CollectionTab.Type, RewardWindow> windows = new HashMap<>();
	/**
	 * Added last to the content layer, above the pane and arrows, and sized to the whole screen so
	 * that while visible it takes touches meant for them.
	 */
	private final Group blockLayer = new Group();
	public final Map<CollectionTab.Type, BitmapTextObject> starCountTexts = new HashMap<>();
	/**
	 * Per tab, one model per star position from 1 to the tab's max star, built in the constructor
	 * before init runs.
	 */
	public final Map<CollectionTab.Type, Array<RewardItemModel>> modelsMap = new HashMap<>();
	/**
	 * Order follows iteration over the collection scene's tabs; the index in this list is the page
	 * number used for scroll offsets and arrow visibility.
	 */
	private final List<CollectionTab.Type> enabledTabTypes = new ArrayList<>();
	/**
	 * Items of newly earned reward stars, collected in initAnimation and turned into the bonus
	 * dialog rows.
	 */
	private final Array<RewardItem> bonusItems = new Array<>();

	private final CollectionScene collectionScene;
	private final CollectionLogic logic;
	public final CollectionModel model;
	private final boolean animation;

	public RewardScene(CollectionScene _collectionScene, CollectionTab.Type _currentType, CollectionModel _model, boolean _animation) {
		super(_collectionScene.rootStage);
		this.collectionScene = _collectionScene;
		this.currentType = _currentType;
		this.logic = new CollectionLogic(this.rootStage);
		this.model = _model;
		this.animation = _animation;

		// One entry per tab of the collection scene, each with its own star count label registered
		// for automatic disposal.
		for (Map.Entry<CollectionTab.Type, CollectionTab> entry : _collectionScene.tabs.entrySet()) {
			final CollectionTab.Type type = entry.getKey();
			this.enabledTabTypes.add(type);
			final BitmapTextObject starCountText = new BitmapTextObject(this.rootStage, 128, 64);
			starCountText.setFont(2);
			this.autoDisposables.add(starCountText);
			this.starCountTexts.put(type, starCountText);
		}

		// Needs enabledTabTypes, which the loop above fills.
		this.initModels();
	}

	@Override
	protected void init(Group contentLayer) {
		final HorizontalGroup2 hg = new HorizontalGroup2();
		if(this.animation) {
			for (CollectionTab.Type type : this.enabledTabTypes) {
				RewardWindow window = new RewardWindow(this.rootStage, type, this);
				this.autoDisposables.add(window);
				this.windows.put(type, window);
				// Windows are inserted at the index each tab type reports from game data, not in
				// list order.
				hg.addActorAt(type.getOrders(this.rootStage.gameData), window);
			}
		} else {
			this.setupScrollWithDelay(hg);
		}

		hg.setSize(hg.getPrefWidth(), hg.getPrefHeight());
		this.scroll = new ScrollPaneH(this.rootStage, hg);
		this.scroll.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		// Built-in flick scrolling is off; the listener below handles flings, so each gesture
		// moves by one page.
		this.scroll.setFlickScroll(false);
		this.scroll.addListener(new ActorGestureListener() {
			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				// Flings slower than 150 horizontally are ignored; a leftward fling, which has
				// negative velocity, goes to the next page.
				if (Math.abs(velocityX) > 150f) {
					if (velocityX < 0) {
						// right
						toRight();
					} else {
						// left
						toLeft();
					}
				}
			}
		});
		contentLayer.addActor(this.scroll);
		PositionUtil.setCenter(this.scroll, 0, 0);
		// Layout comes first so the pane knows its content width before the starting offset is
		// set; one page is GAME_WIDTH wide, so the tab at list index 2 starts at 2 * GAME_WIDTH.
		this.scroll.layout();
		this.scroll.setScrollX(RootStage.GAME_WIDTH * this.enabledTabTypes.indexOf(this.currentType));
		this.scroll.updateVisualScroll();

		this.leftArrow = new ArrowButton(this.rootStage) {
			@Override
			public void onClick() {
				toLeft();
			}
		};
		this.leftArrow.setScale(0.3f);
		contentLayer.addActor(this.leftArrow);
		PositionUtil.setAnchor(this.leftArrow, 8, 80, 0);

		this.rightArrow = new ArrowButton(this.rootStage) {
			@Override
			public void onClick() {
				toRight();
			}
		};
		this.rightArrow.setFlip(true);
		this.rightArrow.setScale(0.3f);
		contentLayer.addActor(this.rightArrow);
		PositionUtil.setAnchor(this.rightArrow, 16, -90, 0);
		this.setVisibleArrows();

		this.blockLayer.setVisible(false);
		this.blockLayer.addListener(new InputListener(){});
		this.blockLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		contentLayer.addActor(this.blockLayer);
		PositionUtil.setCenter(this.blockLayer, 0, 0);

		if(this.animation) {
			this.initAnimation();
		} else {
			// In non-animated mode the scene stays hidden for 0.05 seconds after init and then
			// becomes visible.
			this.setVisible(false);
			this.addAction(Actions.delay(0.05f, Actions.visible(true)));
		}
	}

	/**
	 * Builds only the current tab's window now and fills the other pages with blank screen-sized
	 * placeholders, so page offsets are right from the start. Each remaining window is then built
	 * by its own run action within one sequence; a sequence moves to its next action only on a
	 * later frame, so the windows are created one per frame.
	 */
	private void setupScrollWithDelay(final HorizontalGroup2 hg) {
		for (CollectionTab.Type type : this.enabledTabTypes) {
			if(type == this.currentType) {
				RewardWindow window = new RewardWindow(this.rootStage, type, this);
				this.autoDisposables.add(window);
				this.windows.put(type, window);
				hg.addActorAt(type.getOrders(this.rootStage.gameData), window);
			} else {
				Actor space = new Actor();
				space.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
				hg.addActorAt(type.getOrders(this.rootStage.gameData), space);
			}
		}
		final Array<Action> putWindowActions = Array.of(true, 3, Action.class);
		for(final CollectionTab.Type type : this.enabledTabTypes) {
			if(type != this.currentType) {
				Action action = Actions.run(new Runnable() {
					@Override
					public void run() {
						RewardWindow window = new RewardWindow(RewardScene.this.rootStage, type, RewardScene.this);
						RewardScene.this.autoDisposables.add(window);
						RewardScene.this.windows.put(type, window);
						// The placeholder sits at the order index the window is about to take, so
						// removing that child before adding keeps the row's count and order.
						hg.removeActor(hg.getChildren().get(type.getOrders(RewardScene.this.rootStage.gameData)));
						hg.addActorAt(type.getOrders(RewardScene.this.rootStage.gameData), window);
					}
				});
				putWindowActions.add(action);
			}
		}
		this.addAction(Actions.sequence(putWindowActions.toArray()));
	}

	/**
	 * Builds a single action sequence covering every tab whose earned star count exceeds its
	 * displayed count, and starts it only if at least one such tab exists. Relies on init having
	 * created every window, since this runs only in animated mode.
	 */
	private void initAnimation() {
		final Array<Action> actions = Array.of(true, 64, Action.class);

		boolean startAction = false;
		actions.add(Actions.delay(0.1f));

		for (final CollectionTab.Type type : this.enabledTabTypes) {
			final int star = type.getStarCount(this.rootStage.gameData);
			final int starDisplay = type.getStarDisplayCount(this.rootStage.gameData);

			if(starDisplay < star) {
				startAction = true;
				if(type != this.currentType) {
					actions.add(Actions.run(new Runnable() {
						@Override
						public void run() {
							// scrollWithIndex adds its own action to the scene, so the page change
							// runs alongside this sequence rather than holding it up.
							scrollWithIndex(enabledTabTypes.indexOf(type));
						}
					}));
				}

				// スクロールさせる
				final RewardComponent component = this.windows.get(type).getComponent();
				final Array<RewardItem> items = component.getAnimeItems();
				final int displayCount = type.getStarDisplayCount(this.rootStage.gameData);
				// 表示済みの星が15個以上なら最後の行が見える位置まで先にスクロールしておく
				if(15 <= displayCount) {
					// Rows hold five stars. For example, 17 displayed stars give lastRow 4 and a
					// scroll of (4 - 3) * 180 = 180, with each row counted as 180.
					int lastRow = (displayCount / 5) + 1;
					final ScrollPaneV scroll = component.getScroll();
					scroll.layout();
					scroll.setScrollY((lastRow - 3) * 180f);
					scroll.updateVisualScroll();
					actions.add(this.getStarActionsOverOnePage(items, type));
				} else {
					actions.add(this.getStarActions(items, type));
				}
				actions.add(Actions.delay(1.0f));

				// ボーナスアイテムが存在した場合回収する
				final Array<Integer> rewardStarNumbers = new Array<>();
				// Collects the star numbers in this tab that carry a reward.
				for(final CollectionData collection : CollectionDataHolder.INSTANCE.findAll()) {
					if(collection.tab_id == type.index) {
						rewardStarNumbers.add(collection.star_number);
					}
				}

				// Runs from the first undisplayed star up to the earned count; for example, 12
				// displayed and 15 earned checks stars 13, 14 and 15.
				for(int i = starDisplay + 1; i <= star; i++) {
					if(rewardStarNumbers.contains(i, false)) {
						// 元々星表示済みの個数以上の数の星を最新と見なす
						this.bonusItems.add(component.getItemWithPosition(i));
					}
				}
			}
		}

		// Blocking starts as soon as the sequence is queued; the last run action clears both flags
		// only after all stars and the dialog action have run.
		if(startAction) {
			this.blockLayer.setVisible(true);
			this.killBackButton = true;

			if(this.bonusItems.size > 0) {
				actions.add(this.getBonusDialogAction());
			}

			actions.add(Actions.run(new Runnable() {
				@Override
				public void run() {
					// Saves the new displayed count and refreshes the farm's status window.
					RewardScene.this.logic.updateStarDisplay();
					RewardScene.this.collectionScene.farmScene.iconLayer.refreshStatusWindow();
					RewardScene.this.blockLayer.setVisible(false);
					RewardScene.this.killBackButton = false;
				}
			}));

			this.addAction(Actions.sequence(actions.toArray()));
		}
	}

	/**
	 * Does nothing on the last page.
	 */
	private void toRight() {
		final int nextIndex = this.enabledTabTypes.indexOf(this.currentType) + 1;
		if(this.enabledTabTypes.size() > nextIndex) {
			scrollWithIndex(nextIndex);
		}
	}

	/**
	 * Does nothing on the first page.
	 */
	private void toLeft() {
		final int prevIndex = this.enabledTabTypes.indexOf(this.currentType) - 1;
		if(prevIndex >= 0) {
			scrollWithIndex(prevIndex);
		}
	}

	/**
	 * Hides the left arrow on the first page and the right arrow on the last; with a single tab
	 * both are hidden.
	 */
	private void setVisibleArrows() {
		this.leftArrow.setVisible(true);
		this.rightArrow.setVisible(true);
		if(this.enabledTabTypes.indexOf(this.currentType) <= 0) {
			this.leftArrow.setVisible(false);
		}
		if(this.enabledTabTypes.indexOf(this.currentType) >= this.enabledTabTypes.size() - 1) {
			this.rightArrow.setVisible(false);
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	protected void onBack() {
		if(this.killBackButton) {
			return;
		}
		super.onBack();
	}

	/**
	 * Star positions with no collection data still get a model, with null data, so every position
	 * from 1 to maxStar has one.
	 */
	private void initModels() {
		for (CollectionTab.Type type : this.enabledTabTypes) {
			final Array<RewardItemModel> models = new Array<>();
			final Map<Integer, CollectionData> collectionMap = getCollectionDataByTabId(type.index);
			int maxStar = type.getMaxStar(this.model);
			for (int i = 1; i <= maxStar; i++) {
				if(collectionMap.containsKey(Integer.valueOf(i))) {
					models.add(new RewardItemModel(collectionMap.get(Integer.valueOf(i)), this.rootStage.gameData, type, i));
				} else {
					models.add(new RewardItemModel(null, this.rootStage.gameData, type, i));
				}
			}
			this.modelsMap.put(type, models);
		}
	}

	/**
	 * If two entries share a star number, the later one in findAll order wins.
	 */
	private Map<Integer, CollectionData> getCollectionDataByTabId(int tabId) {
		final Map<Integer, CollectionData> map = new HashMap<>();
		for(CollectionData collection : CollectionDataHolder.INSTANCE.findAll()) {
			if(collection.tab_id == tabId) {
				map.put(Integer.valueOf(collection.star_number), collection);
			}
		}
		return map;
	}

	private void scrollWithIndex(final int index) {
		// Returns early for a negative index.
		if(index < 0 || this.enabledTabTypes.size() <= index - 1) {
			return;
		}

		// currentType and the arrows change at once; the pane moves on the next frame and the
		// collection scene follows a second later.
		this.currentType = this.enabledTabTypes.get(index);
		this.setVisibleArrows();
		this.addAction(Actions.sequence(Actions.run(new Runnable() {
			@Override
			public void run() {
				RewardScene.this.scroll.setScrollX(RootStage.GAME_WIDTH * index);
			}
		}), Actions.delay(1.0f), Actions.run(new Runnable() {
			@Override
			public void run() {
				// 画面更新
				RewardScene.this.collectionScene.setVisible(false);
				// Reads currentType when the action runs, so if another page change happened
				// during the delay, the latest tab is used.
				RewardScene.this.collectionScene.switchComponent(RewardScene.this.currentType);
				RewardScene.this.collectionScene.setVisible(true);
			}
		})));
	}

	/**
	 * Used when fewer than 15 stars were shown before. A scroll action is inserted before the star
	 * that brings the total to a positive multiple of 15; with 13 displayed, for example, the
	 * third new star makes 15 and gets a scroll first. Reward stars use the longer bonus effect,
	 * and normal stars are followed by a 0.15 second pause.
	 */
	private Action getStarActions(Array<RewardItem> items, CollectionTab.Type type) {
		final Array<Action> actions = Array.of(true, 128, Action.class);
		final int displayCount = type.getStarDisplayCount(this.rootStage.gameData);
		actions.add(Actions.delay(0.4f));

		int putStarCount = 0;
		for(final RewardItem item : items) {
			if(displayCount + putStarCount > 0 && (displayCount + putStarCount) % 15 == 0) {
				final RewardComponent component = this.windows.get(type).getComponent();
				actions.add(component.getScrollAction(item));
			}
			// 星が付きました的なやつ
			if(item.getModel().isReward()) {
				actions.add(this.getBonusStarAction(type, item));
			} else {
				actions.add(this.getNormalStarAction(type, item));
				actions.add(Actions.delay(0.15f));
			}
			putStarCount++;
		}
		return Actions.sequence(actions.toArray());
	}

	/**
	 * Used when the pane was first scrolled to the last row. The first page scroll comes when the
	 * partly filled last row is complete: with 17 displayed, 17 % 5 = 2, so it comes after three
	 * new stars. The counter then restarts, and another page scroll comes after each further 15
	 * stars.
	 */
	private Action getStarActionsOverOnePage(Array<RewardItem> items, CollectionTab.Type type) {
		final Array<Action> actions = Array.of(true, 128, Action.class);
		final int displayCount = type.getStarDisplayCount(this.rootStage.gameData);
		actions.add(Actions.delay(0.4f));

		int putStarCount = 0;
		boolean findSizeInOnePage = false;
		for(final RewardItem item : items) {
			if(displayCount % 5 + putStarCount == 5 && !findSizeInOnePage) {
				final RewardComponent component = this.windows.get(type).getComponent();
				actions.add(component.getOnePageScrollAction());
				findSizeInOnePage = true;
				putStarCount = 0;
			}
			// The putStarCount > 0 test keeps this from adding a second scroll right after the
			// reset above.
			if(putStarCount > 0 && putStarCount % 15 == 0 && findSizeInOnePage) {
				final RewardComponent component = this.windows.get(type).getComponent();
				actions.add(component.getOnePageScrollAction());
			}
			// 星が付きました的なやつ
			if(item.getModel().isReward()) {
				actions.add(this.getBonusStarAction(type, item));
			} else {
				actions.add(this.getNormalStarAction(type, item));
				actions.add(Actions.delay(0.15f));
			}
			putStarCount++;
		}
		return Actions.sequence(actions.toArray());
	}

	/**
	 * The effect object is created when the action is built, but everything visible happens when
	 * it runs. The label shows the item's position over the tab's max star, e.g. "16/30", and the
	 * new star shrinks from 1.5 to 1.0 scale over 0.7 seconds with a bounce.
	 */
	private Action getNormalStarAction(final CollectionTab.Type type, final RewardItem item) {
		final BitmapTextObject starNumberText = this.starCountTexts.get(type);
		final KiraKiraEffectObject kira = new KiraKiraEffectObject(this.rootStage);
		kira.setScale(0.5f);
		final Runnable change = new Runnable() {
			@Override
			public void run() {
				int starCount = type.getMaxStar(model);
				String format = String.format("%d/%d", item.getPosition(), starCount);
				starNumberText.setText(format, 40, 0, Color.BLACK, -1);
				rootStage.seManager.play("se/kira.wav");
				item.addActor(kira);
				PositionUtil.setCenter(kira, 0, 0);
				item.outerEdgeImage.setVisible(true);
				final Star newStar = item.getNewStar();
				newStar.setScale(1.5f);
				newStar.addAction(Actions.sequence(Actions.show(), Actions.scaleTo(1.0f, 1.0F, 0.7f, new Interpolation.BounceOut(3))));
			}
		};

		return Actions.run(change);
	}

	/**
	 * Shows an enlarged copy of the reward item over an overlay inside the window, then removes
	 * the overlay. The overlay and the layer are added to the window, hidden, when the action is
	 * built and are shown only when it runs.
	 */
	private Action getBonusStarAction(final CollectionTab.Type type, final RewardItem item) {
		final RewardWindow window = this.windows.get(type);
		final RewardItem bonusItem = item.copy();
		final RewardComponent component = window.getComponent();
		// The copy will sit in a layer placed directly on the window, outside the component, so it
		// takes the component's scale to match the original's size.
		bonusItem.setScale(component.getScaleX(), component.getScaleY());
		// ここで表示用のorderみたいなの用意しておく
		final FillRectObject fillLayer = new FillRectObject(0, 0, 0, 0.5f);
		fillLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		window.addActor(fillLayer);
		// Undoes the window's scale so the overlay still covers the whole screen.
		fillLayer.setScale(1 / window.getScaleX());
		fillLayer.setVisible(false);
		PositionUtil.setCenter(fillLayer, 0, 0);

		final Group bonusItemLayer = new Group();
		bonusItemLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		window.addActor(bonusItemLayer);
		bonusItemLayer.setVisible(false);
		PositionUtil.setCenter(bonusItemLayer, 0, 0);

		final KiraKiraEffectObject kira = new KiraKiraEffectObject(this.rootStage);
		kira.setScale(0.5f);

		return Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
			@Override
			public void run() {
				fillLayer.setVisible(true);
				bonusItemLayer.setVisible(true);
			}
		}), Actions.delay(0.5f), Actions.parallel(Actions.run(new Runnable() {
			@Override
			public void run() {
				bonusItem.addActor(kira);
				PositionUtil.setCenter(kira, 0, 0);
				rootStage.seManager.play("se/success2.mp3");

				int starCount = type.getMaxStar(model);
				String format = String.format("%d/%d", item.getPosition(), starCount);
				final BitmapTextObject starNumberText = starCountTexts.get(type);
				starNumberText.setText(format, 40, 0, Color.BLACK, -1);
			}
		}), Actions.run(new Runnable() {
			@Override
			public void run() {
				// The position is converted when the action runs, after any earlier scroll actions
				// have moved the item, going from the item's origin through stage coordinates into
				// the window's space.
				final Vector2 v = new Vector2(0, 0);
				item.localToStageCoordinates(v);
				window.stageToLocalCoordinates(v);
				bonusItemLayer.addActor(bonusItem);
				bonusItem.setPosition(v.x, v.y);
				bonusItem.outerEdgeImage.setVisible(true);
				final Star star = bonusItem.getNewStar();
				star.setScale(1.7f);
				star.addAction(Actions.sequence(Actions.show(), Actions.scaleTo(1.0f, 1.0F, 0.5f, new Interpolation.BounceOut(3))));
				// The original item's star and edge are shown as well, so they remain after the
				// overlay and the copy are removed.
				item.getNewStar().setVisible(true);
				item.outerEdgeImage.setVisible(true);
			}
		})), Actions.delay(1.0f), Actions.run(new Runnable() {
			@Override
			public void run() {
				// Removing the layer also removes the copy and its effect from the window.
				fillLayer.remove();
				bonusItemLayer.remove();
			}
		}));
	}

	/**
	 * Must be called after bonusItems is complete, because the rows are copied into a new array
	 * when the action is built. After a one second delay the dialog is shown over this scene, and
	 * the logic stores the bonus rows.
	 */
	private Action getBonusDialogAction() {
		final Array<BonusItemRow> bonusItemModels = new Array<>();
		for(RewardItem item : this.bonusItems) {
			bonusItemModels.add(item.getModel());
		}
		return Actions.sequence(Actions.delay(1.0f), Actions.run(new Runnable() {
			@Override
			public void run() {
				final BonusDialog dialog = new BonusDialog(RewardScene.this.rootStage, bonusItemModels, collectionScene.farmScene);
				dialog.showScene(RewardScene.this);
				RewardScene.this.logic.updateInfoData(bonusItemModels);
			}
		}));
	}
}
