/*
 * Builds the warehouse screen. It loads the warehouse atlas and splits the player's stored items
 * into crop, processed and special lists plus a combined list. It then shows one horizontally
 * scrolling shelf view at a time, chosen by four tab buttons. getItems, getShelfCount,
 * isFitedOneScreen and getScrollPane all read currentType, so it must be set before
 * setupScrollPane runs. Each tab's pane is built the first time it is shown, kept, and then
 * detached and reattached on tab switches, while item details appear in one shared information
 * balloon.
 */
package com.quatera.moo.scene.warehouse;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.FillRectObject;
import com.quatera.moo.component.ItemInformationBalloon;
import com.quatera.moo.component.ScrollPaneH;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyBorderObject;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.QuestManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.warehouse.layout.Pole;
import com.quatera.moo.scene.warehouse.model.ItemData;

import java.util.HashMap;
import java.util.Map;

public class WarehouseScene extends SceneObject {

	/**
	 * Number of shelf boards stacked in each column built by makeShelf, and also the column count
	 * used when all items fit on one screen.
	 */
	private static final int NUMBER_OF_SHELF_ON_1SCREEN = 4;
	/**
	 * Items counted per shelf column when getShelfCount works out how many columns a long list
	 * needs.
	 */
	private static final int NUMBER_OF_ITEM_ON_SHELF = 12;
	/**
	 * Item capacity of one screen at fitScale 1; isFitedOneScreen divides it by fitScale, so a
	 * smaller scale raises the limit.
	 */
	private static final int MAX_NUMBER_OF_ITEM_ON_1SCREEN = 36;

	/**
	 * Selected tab; changed only by a tab click, and read by every method that picks or builds the
	 * visible list.
	 */
	private Type currentType = Type.ALL;
	/**
	 * Filled once by initData; the ItemData objects here are the same instances held in the
	 * matching category list.
	 */
	private final Array<ItemData> allData = new Array<>();
	private final Array<ItemData> cropsData = new Array<>();
	private final Array<ItemData> processData = new Array<>();
	private final Array<ItemData> specialData = new Array<>();
	/**
	 * One pane per tab, created the first time that tab is shown and reused afterwards, so
	 * switching back does not rebuild its actors.
	 */
	private final Map<Type, ScrollPaneH> scrollPanes = new HashMap<>();
	private final Map<Type, CommonSmallButton> tabButtons = new HashMap<>();
	private TextureAtlas keepAtlas;
	/**
	 * Uniform scale mapping the 576-unit-high layout to the stage height; a stage 720 high, for
	 * example, gives 1.25. BASE_HEIGHT is a compile-time constant, so reading it before its
	 * declaration is allowed.
	 */
	private final float fitScale = RootStage.GAME_HEIGHT / BASE_HEIGHT;
	private TextObject title;
	ItemInformationBalloon baloon;
	/**
	 * Left and right arrow images taken from the current pane; null until setupScrollPane first
	 * runs.
	 */
	AtlasImage[] arrows;

	public WarehouseScene(RootStage rootStage) {
		super(rootStage);
	}

	@Override
	protected void init(Group contentLayer) {
		// finishLoading blocks until the queued atlas is loaded, so the get call that follows can
		// return it.
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.WAREHOUSE);
		rootStage.assetManager.finishLoading();
		keepAtlas = rootStage.assetManager.get("image/keep.txt", TextureAtlas.class);

		Group bg = makeBackground();
		contentLayer.addActor(bg);
		PositionUtil.setCenter(bg, 0, 0);

		WavyBorderObject st = new WavyBorderObject(rootStage, getWidth(), 79 * fitScale);
		st.setFlip(false, true);
		st.setColor(0.0f, 0.0f, 0.0f, 0.2f);
		contentLayer.addActor(st);
		PositionUtil.setAnchor(st, Align.top, 0, 0);

		title = new TextObject(rootStage, 512, 64);
		title.setScale(fitScale);
		title.setFont(1);
		title.setText(currentType.getTitle(), 40f, 0, Color.WHITE, -1);
		contentLayer.addActor(title);
		PositionUtil.setAnchor(title, Align.top, 0, -20);
		// Registered so it is disposed along with the scene; the balloon is registered the same
		// way below.
		autoDisposables.add(title);

		WavyBorderObject st2 = new WavyBorderObject(rootStage, getWidth(), 79 * fitScale);
		st2.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		contentLayer.addActor(st2);
		PositionUtil.setAnchor(st2, Align.bottom, 0, 0);

		TextureAtlas.AtlasRegion ar = keepAtlas.findRegion("keep_illust_chara1");
		AtlasImage ai = new AtlasImage(ar);
		contentLayer.addActor(ai);
		// Multiplies the existing scale so the 0.66 art scale and fitScale stack; the two figures
		// sit at roughly mirrored offsets from bottom centre.
		ai.setScale(ai.getScaleX() * 0.66f * fitScale);
		PositionUtil.setAnchor(ai, Align.bottom, -330 * fitScale, 0);

		ar = keepAtlas.findRegion("keep_illust_chara2");
		AtlasImage ai2 = new AtlasImage(ar);
		contentLayer.addActor(ai2);
		ai2.setScale(ai2.getScaleX() * 0.66f * fitScale);
		PositionUtil.setAnchor(ai2, Align.bottom, 300 * fitScale, 0);

		// init data
		this.initData();

		// create a scroll pane
		this.setupScrollPane();

		HorizontalGroup2 hg = new HorizontalGroup2();
		// Buttons must exist in tabButtons before they are looked up below.
		initTabButtons();
		hg.addActor(tabButtons.get(Type.ALL));
		hg.addActor(tabButtons.get(Type.CROPS));
		hg.addActor(tabButtons.get(Type.PROCESS));
		hg.addActor(tabButtons.get(Type.SPECIAL));
		hg.space(10);
		hg.bottom();
		hg.setScale(0.66f * fitScale);
		// Size is taken from the preferred size so the anchor call below places the row by its
		// laid-out bounds.
		hg.setSize(hg.getPrefWidth(), hg.getPrefHeight());
		contentLayer.addActor(hg);
		PositionUtil.setAnchor(hg, Align.bottom, 0, 10);
		// Marks the starting tab; later selections are handled in each button's onClick.
		tabButtons.get(currentType).select();

		CloseButton btn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		contentLayer.addActor(btn);
		btn.setScale(0.375f * fitScale);
		// Pulls the button in from the top-right corner by 10 plus the device corner offsets.
		float xPos = -10 - PositionUtil.IPhoneX.getCornerOffsetX();
		float yPos = -10 - PositionUtil.IPhoneX.getCornerOffsetY();
		PositionUtil.setAnchor(btn, Align.topRight, xPos, yPos);

		baloon = new ItemInformationBalloon(rootStage);
		baloon.setVisible(false);
		contentLayer.addActor(baloon);
		PositionUtil.setCenter(baloon, 0, 0);
		autoDisposables.add(baloon);

		// quest
		QuestManager.progressQuestType27(rootStage.gameData);
	}

	@Override
	protected void dispose() {
		// Releases the atlas set loaded at the start of init.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.WAREHOUSE);
	}

	private static final float BASE_WIDTH = 1024f;
	private static final float BASE_HEIGHT = 576f;

	/**
	 * Builds a full-stage group holding a solid fill, a wallpaper tiled from one atlas image, and
	 * two decorations at the top corners.
	 */
	private Group makeBackground() {
		Group result = new Group();
		result.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

		FillRectObject fo = new FillRectObject(0.972549f, 0.8627451f, 0.43529412f, 1.0f);
		fo.setSize(result.getWidth(), result.getHeight());
		result.addActor(fo);
		PositionUtil.setCenter(fo, 0, 0);

		float spaceY = 2.5f;
		float spaceX = 2.5f;
		TextureAtlas.AtlasRegion ar = keepAtlas.findRegion("keep_illust_background1");
		VerticalGroup2 vg = new VerticalGroup2();
		vg.space(spaceY);
		vg.center();
		float imageScale = 0.66f;
		// Rows are added while h stays non-negative, and each row subtracts its scaled tile height
		// plus spacing, so the rows together end up taller than the base height.
		float h = BASE_HEIGHT + spaceY;
		while (0 <= h) {
			float w = BASE_WIDTH + spaceX;

			HorizontalGroup2 hg = new HorizontalGroup2();
			hg.space(spaceX);
			// every other row is shifted right
			if (vg.getChildren().size % 2 != 0) {
				hg.padLeft(84);
			}
			// Same countdown across the width; one more tile is added after the loop, so each row
			// runs past the base width.
			while (0 <= w) {
				AtlasImage image = new AtlasImage(ar);
				hg.addActor(image);
				image.setScale(imageScale);
				// Width and height are set to the scaled size so the horizontal group lays tiles
				// out by their drawn size, not the unscaled region size.
				image.setWidth(image.getWidth() * image.getScaleX());
				image.setHeight(image.getHeight() * image.getScaleY());
				w -= ar.getRegionWidth() * imageScale + spaceX;
			}
			AtlasImage image = new AtlasImage(ar);
			hg.addActor(image);
			image.setScale(imageScale);
			image.setWidth(image.getWidth() * image.getScaleX());
			image.setHeight(image.getHeight() * image.getScaleY());
			hg.setSize(hg.getPrefWidth(), hg.getPrefHeight());
			vg.addActor(hg);
			h -= ar.getRegionHeight() * imageScale + spaceY;
		}
		// Origin at top so scaling by fitScale keeps the wallpaper pinned to the top edge.
		vg.setOrigin(Align.top);
		vg.setScale(fitScale);
		vg.setSize(vg.getPrefWidth(), vg.getPrefHeight());
		result.addActor(vg);
		PositionUtil.setAnchor(vg, Align.top, 0, -15);

		ar = keepAtlas.findRegion("keep_illust_background3");
		AtlasImage ai = new AtlasImage(ar);
		ai.setScale(ai.getScaleX() * 0.66f * fitScale);
		result.addActor(ai);
		PositionUtil.setAnchor(ai, Align.topLeft, 0, 5);
		AtlasImage ai2 = new AtlasImage(ar);
		ai2.setScale(ai2.getScaleX() * 0.66f * fitScale);
		result.addActor(ai2);
		PositionUtil.setAnchor(ai2, Align.topRight, 0, 5);

		return result;
	}

	private void initTabButtons() {
		// One button per enum constant; each anonymous button captures its own type for init and
		// onClick.
		for (final Type type : Type.values()) {
			CommonSmallButton button = new CommonSmallButton(rootStage) {
				@Override
				public void init() {
					super.init();
					// Assigned after super.init, so this sound is the value left in place.
					se = "se/select.wav";
					TextureAtlas.AtlasRegion ar = keepAtlas.findRegion(type.getTabIconName());
					AtlasImage image = new AtlasImage(ar);
					imageGroup.addActor(image);
					PositionUtil.setCenter(image, 0, 0);
				}

				@Override
				public void onClick() {
					// Clicking the active tab does nothing. Otherwise the old pane is only
					// detached and stays cached in scrollPanes; then currentType changes and
					// setupScrollPane attaches the new type's pane and arrows.
					if (!currentType.equals(type)) {
						tabButtons.get(currentType).unselect();
						scrollPanes.get(currentType).remove();
						currentType = type;
						tabButtons.get(currentType).select();
						title.setText(currentType.getTitle(), 40f, 0, Color.WHITE, -1);
						setupScrollPane();
					}
				}
			};
			tabButtons.put(type, button);
		}
	}

	/**
	 * One shelf column: four copies of the shelf image stacked 58 units apart, sized to its
	 * preferred size.
	 */
	private VerticalGroup2 makeShelf() {
		VerticalGroup2 result = new VerticalGroup2();
		//棚
		TextureAtlas.AtlasRegion ar = keepAtlas.findRegion("keep_illust_background6");
		for (int i = 0; i < NUMBER_OF_SHELF_ON_1SCREEN; i++) {
			AtlasImage image = new AtlasImage(ar);
			result.addActor(image);
			image.setOrigin(Align.bottomLeft);
		}
		result.space(58);
		result.setSize(result.getPrefWidth(), result.getPrefHeight());
		return result;
	}

	/**
	 * Picks the list for currentType; ALL falls through the default case to allData.
	 */
	private Array<ItemData> getItems() {
		Array<ItemData> itemData = this.allData;
		switch (currentType) {
		case CROPS:
			itemData = this.cropsData;
			break;
		case PROCESS:
			itemData = this.processData;
			break;
		case SPECIAL:
			itemData = this.specialData;
			break;
		default:
			break;
		}
		return itemData;
	}


	private void setDammy() {
		int[] ids = { 101, 102, 103, 104, 105, 106, 107, 201, 202,203, 301, 302, 303,304, 305,
				306, 307, 401, 402,403, 501, 502, 503, 601, 602, 603, 604, 701, 702, 801, 802, 803,
				901, 902, 903, 904, 1001, 1002, 1003, 1101, 1102, 1201, 1202, 1203, 1204, 1205, 1301, 1302,
				1303, 1304, 1401, 1402, 1403, 1404, 1501, 1502, 1503, 1504, 1601, 1602, 1603, 10001, 10002, 10003,
				10011, 10012, 10013, 10014 
		};
		for (int id : ids) {
			int count = MathUtils.random(0, 999);
			WarehouseManager.addWarehouse(rootStage.gameData, id, count);
		}
	}

	/**
	 * データを作る
	 */
	private void initData() {
		// Map from item id to owned count.
		Map<Integer, Integer> assets = WarehouseManager.findAll(rootStage.gameData);
		for (Map.Entry<Integer, Integer> e : assets.entrySet()) {
			int id = e.getKey();
			int count = e.getValue();
			if (count < 0) { continue; } // 0個での保有は認める
			// Ids unknown to ItemHolder are logged and left out.
			Item data = ItemHolder.INSTANCE.findById(id);
			if (data == null) {
				Logger.debug("不正なアイテムID " + id);
				continue;
			}
			//隠しアイテムは除外
			if (data.isHiddenItem()) {
				continue;
			}
			GameData gameData = rootStage.gameData;
			ItemData itemData = new ItemData(data, count);
			// Categories are tried in the order CROPS, PROCESS, SPECIAL and only the first match
			// counts. An item therefore lands in at most one category list, and it reaches allData
			// only through a category match. ALL.is is not consulted here, and an item matching no
			// category appears in no tab.
			if (Type.CROPS.is(gameData, data)) {
				cropsData.add(itemData);
				allData.add(itemData);
			} else if (Type.PROCESS.is(gameData, data)) {
				processData.add(itemData);
				allData.add(itemData);
			} else if (Type.SPECIAL.is(gameData, data)) {
				specialData.add(itemData);
				allData.add(itemData);
			}

		}


		// Each list is sorted on its own with the same comparator, after every item has been
		// added.
		allData.sort(ItemData.decendingNumberOwned);
		cropsData.sort(ItemData.decendingNumberOwned);
		processData.sort(ItemData.decendingNumberOwned);
		specialData.sort(ItemData.decendingNumberOwned);
	}

	private void setupScrollPane() {
		ScrollPaneH sp = getScrollPane();
		// Index 1 puts the pane just above the background, the first actor init added, and beneath
		// the borders, title and figures.
		contentLayer.addActorAt(1, sp);
		PositionUtil.setAnchor(sp, Align.center, 0, 0);

		// The existing arrows belong to the previous pane, so they are removed before the new
		// pane's pair is added on top of everything.
		if (arrows != null) {
			arrows[0].remove();
			arrows[1].remove();
		}
		arrows = sp.getAtlasImageArrows();
		contentLayer.addActor(arrows[0]);
		contentLayer.addActor(arrows[1]);
		float offset = PositionUtil.IPhoneX.getSensorHousingOffset();
		// Arrows sit 8 units in from each side plus the sensor housing offset.
		PositionUtil.setAnchor(arrows[0], Align.left, 8f + offset, 0);
		PositionUtil.setAnchor(arrows[1], Align.right, -8f - offset, 0);
	}

	/** スクロールペイン生成 */
	public ScrollPaneH getScrollPane() {
		// Returns the cached pane for currentType or builds one, placing poles behind the shelf
		// row and the item layer on top inside one group. That group is wrapped in a ScrollPaneH
		// and stored in the cache.
		ScrollPaneH result;
		if (scrollPanes.containsKey(currentType)) {
			result = scrollPanes.get(currentType);
		} else {
			Group sp = new Group();
			HorizontalGroup2 hg = new HorizontalGroup2();
			for (int i = 0, shelfCount = getShelfCount(); i < shelfCount; i++) {
				VerticalGroup2 shelf = makeShelf();
				hg.addActor(shelf);
			}
			hg.bottom();
			// Negative spacing overlaps neighbouring shelf columns by one unit.
			hg.space(-1);
			final float BACKGROUND_SCALE = 0.64f;
			hg.setScale(BACKGROUND_SCALE);
			float revise = RootStage.isIPhoneX ? 40f : 0;
			// Turns 40 on-screen units into layout units before the 0.64 and fitScale scales
			// apply; with fitScale 1 that is 40 / 0.64 = 62.5 on each side, and it is zero unless
			// isIPhoneX.
			revise = (1.0f * revise / (hg.getScaleX() * fitScale));
			hg.padLeft(revise);
			hg.padRight(revise);
			hg.setWidth(hg.getPrefWidth());//padを反映させる
			hg.setHeight(hg.getPrefHeight());
			// Content width is the scaled shelf row; its height is the full stage height.
			sp.setSize(hg.getWidth() * hg.getScaleX(), RootStage.GAME_HEIGHT);
			sp.addActor(hg);
			PositionUtil.setAnchor(hg, Align.topLeft, 0, -130);

			// Pole styles repeat Lamp, Nomal, Rope by column index, so index 3 gets Lamp again.
			final Pole.Type[] types = new Pole.Type[] { Pole.Type.Lamp, Pole.Type.Nomal, Pole.Type.Rope };
			//柱
			HorizontalGroup2 hg2 = new HorizontalGroup2();
			// One pole per shelf column; hg2 is inserted as child 0 so the poles draw behind the
			// shelves.
			for (int i = 0; i < getShelfCount(); i++) {
				Pole pole = new Pole(rootStage, types[i % types.length]);
				hg2.addActor(pole);
			}

			hg2.top();
			hg2.space(194);
			hg2.padLeft(25);
			hg2.padTop(13);
			hg2.setScale(0.66f);
			hg2.setHeight(RootStage.GAME_HEIGHT);
			hg2.setWidth(hg2.getPrefWidth());
			sp.addActorAt(0, hg2);
			PositionUtil.setAnchor(hg2, Align.topLeft, 0, 0);

			final Group itemLayer = getItemLayer();
			sp.addActor(itemLayer);
			PositionUtil.setAnchor(itemLayer, Align.topLeft, 0, -90);

			// Scaling from top-left keeps the content anchored at the pane's start. The size is
			// then multiplied by fitScale, plus 90 extra width when isIPhoneX, so the group's
			// reported size matches its scaled drawing.
			sp.setOrigin(Align.topLeft);
			sp.setScale(fitScale);
			float extraWidth = RootStage.isIPhoneX ? 90f : 0;
			sp.setSize((sp.getWidth() + extraWidth) * fitScale, sp.getHeight() * fitScale);

			result = new ScrollPaneH(rootStage, sp);
			result.setOverscroll(false, false);
			// Horizontal scrolling is off when everything fits on one screen; vertical scrolling
			// is always off.
			result.setScrollingDisabled(this.isFitedOneScreen(), true);
			result.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

			scrollPanes.put(currentType, result);
		}
		return result;
	}

	/**
	 * On one screen the count is fixed at four columns; otherwise the loop gives size / 12 rounded
	 * down, plus one. For 40 items it visits 40, 28, 16, 4 and returns 4; for 48 it visits 48, 36,
	 * 24, 12, 0 and returns 5.
	 */
	private int getShelfCount() {
		int result;
		if (isFitedOneScreen()) {
			result = NUMBER_OF_SHELF_ON_1SCREEN;
		} else {
			result = 0;
			for (int i = getItems().size; 0 <= i; i -= NUMBER_OF_ITEM_ON_SHELF) {
				result++;
			}
		}
		return result;
	}

	/**
	 * アイテムが一面に収まっているかを調べる
	 * @return 収まっている場合true
	 */
	private boolean isFitedOneScreen() {
		// With fitScale 0.75, ceil(36 / 0.75) = 48, which is already a multiple of 4, so up to 48
		// items fit; at fitScale 1 the limit is 36.
		final int itemsPerScreen = (int) Math.ceil(MAX_NUMBER_OF_ITEM_ON_1SCREEN /fitScale);
		return getItems().size <= ceiling(itemsPerScreen, NUMBER_OF_SHELF_ON_1SCREEN);
	}

	/** ItemLayer部分を生成 */
	private HorizontalGroup2 getItemLayer() {
		// The builder gets this scene and the current list; the padding below uses the same
		// 40-unit conversion as the shelf row, so items keep in line with the shelves when
		// isIPhoneX.
		ItemLayerBuilder ib = new ItemLayerBuilder(rootStage, this, getItems());
		HorizontalGroup2 result = ib.create();
		if(RootStage.isIPhoneX) {
			float revise = 40f;
			result.padLeft(revise / (result.getScaleX()* fitScale));
			result.padRight(revise /(result.getScaleX()*fitScale));
		}
		return result;
	}

	/**
	 * Rounds val up to the next multiple of base and leaves exact multiples unchanged. For
	 * ceiling(37, 4) the loop runs for i = 37, 33, ..., 1, ten times, giving 40. base must not be
	 * zero, since the modulo would throw.
	 */
	static int ceiling(int val, int base) {
		if (val % base != 0) {
			int result = 0;
			for (int i = val; 0 <= i; i -= base) {
				result += base;
			}
			return result;
		}
		return val;
	}

	public void showInformation(float x, float y, Item data) {
		// The width argument is reduced and the last argument raised by 1.4 times the sensor
		// housing offset; with a zero offset they are the plain stage width and 0.
		float offsetX = PositionUtil.IPhoneX.getSensorHousingOffset() * 1.4f;
		baloon.show(x, y, data, RootStage.GAME_HEIGHT, RootStage.GAME_WIDTH - offsetX, 0 + offsetX);
	}

	public void closeInformation() {
		baloon.close();
	}

	/**
	 * Lets other code register resources to be disposed together with this scene's other
	 * auto-disposables.
	 */
	public void addAutoDisposable(Disposable target) {
		this.autoDisposables.add(target);
	}

	/**
	 * 倉庫の表示タイプ
	 */
	private enum Type {
		/**
		 * Each tab type supplies its localised title, its tab icon region name in the keep atlas,
		 * and a test for whether an item belongs to that tab.
		 */
		ALL {
			@Override
			String getTitle() {
				return LocalizeHolder.INSTANCE.getText("pt_inventory");
			}

			@Override
			String getTabIconName() {
				return "keep_icon_all";
			}

			@Override
			boolean is(GameData gameData, Item item) {
				boolean result = false;
				// Item type 12 counts only when WarehouseManager.isEnabledSPTicket accepts it for
				// this game data; SPECIAL applies the same check.
				switch (item.item_type) {
				case Item.ItemType.CROP:
				case Item.ItemType.FOOD:
				case Item.ItemType.OHTERS:
				case Item.ItemType.EXPANSION:
				case Item.ItemType.DINNER:
				case Item.ItemType.MATERIAL:
				case Item.ItemType.ISLAND_EXPANSION:
					result = true;
					break;
				case 12:
					result = WarehouseManager.isEnabledSPTicket(gameData, item);
					break;
				default:
					break;
				}
				return result;
			}
		},
		CROPS {
			@Override
			String getTitle() {
				return LocalizeHolder.INSTANCE.getText("pt_crop");
			}

			@Override
			String getTabIconName() {
				return "keep_icon_crops";
			}

			@Override
			boolean is(GameData gameData, Item item) {
				boolean result = false;
				// Only CROP items belong here.
				switch (item.item_type) {
				case Item.ItemType.CROP:
					result = true;
					break;
				default:
					break;
				}
				return result;
			}
		},
		PROCESS {
			@Override
			String getTitle() {
				return LocalizeHolder.INSTANCE.getText("pt_product");
			}

			@Override
			String getTabIconName() {
				return "keep_icon_process";
			}

			@Override
			boolean is(GameData gameData, Item item) {
				boolean result = false;
				// FOOD and OHTERS items belong here.
				switch (item.item_type) {
				case Item.ItemType.FOOD:
				case Item.ItemType.OHTERS:
					result = true;
					break;
				default:
					break;
				}
				return result;
			}
		},
		SPECIAL {
			@Override
			String getTitle() {
				return LocalizeHolder.INSTANCE.getText("pt_other_item");
			}

			@Override
			String getTabIconName() {
				return "keep_icon_special";
			}

			@Override
			boolean is(GameData gameData, Item item) {
				boolean result = false;
				// Covers the egg types as well as the expansion, dinner and material types, plus
				// the conditional type-12 case.
				switch (item.item_type) {
				case Item.ItemType.EXPANSION:
				case Item.ItemType.DINNER:
				case Item.ItemType.EGG:
				case Item.ItemType.GOLDEN_EGG:
				case Item.ItemType.MATERIAL:
				case Item.ItemType.ISLAND_EXPANSION:
					result = true;
					break;
				case 12:
					result = WarehouseManager.isEnabledSPTicket(gameData, item);
					break;
				default:
					break;
				}
				return result;
			}
		};

		abstract String getTitle();

		abstract String getTabIconName();

		abstract boolean is(GameData gameData, Item item);
	}
}
