/*
 * Lays out the shared frame for party windows. init loads the party atlases synchronously and
 * draws a bubble background, a time label with a countdown, a hidden reward group and a grid of
 * PartyItem, one per required item id and four per row. Subclasses supply the time label, the
 * remaining time and the reward amounts through abstract methods that init already calls. Every
 * text object made through makeTextObject and every PartyItem goes into disposeItem. dispose
 * releases them, unloads the atlas set, stops actions and clears the session flag that init set.
 */
package com.quatera.moo.scene.party.window;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BubbleObject;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.ItemInformationBalloon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.ItemHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.ResourceManager;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.party.PartyManager;
import com.quatera.moo.scene.party.PartyUtil;

public abstract class PartyWindowBase extends AbstractComponent {

	static final float FONT_SIZE_L = 28;
	static final float FONT_SIZE_LL = 32;
	static final float FONT_SIZE_M = 22;
	static final float FONT_SIZE_S = 16;

	static final float OFFSET_L = 0;
	static final float OFFSET_LL = 2;
	static final float OFFSET_M = 3;
	static final float OFFSET_NUMBER = 1;
	static final float OFFSET_S = 6;

	static final float ROW_1 = 7;
	static final float ROW_2 = 130;

	private static final Color BG_COLOR_NORMAL = Color.WHITE;
	/**
	 * The subclass applies this color to bo during events.
	 */
	static final Color BG_COLOR_EVENT = new Color(1.0f, 0.9764706f, 0.8745098f, 1.0f);

	/**
	 * Holds the items in creation order for subclasses to refresh, for example in decorate.
	 */
	final Array<PartyItem> items = new Array<>();

	/**
	 * Everything here is disposed in dispose; add any new disposable child here.
	 */
	private final Array<Disposable> disposeItem = new Array<>();
	final RootStage rootStage;
	public ItemInformationBalloon balloon;

	Group rewardComp;
	private TextObject toLeft;
	TextObject toShell;
	private TextObject toXp;

	protected BubbleObject bo;
	protected CloseButton closeButton;
	/**
	 * Holds the last value the countdown read, starting at 0. It is compared in whole seconds to
	 * decide when to redraw.
	 */
	private long leftMillis;

	TextureAtlas commonAtlas;
	TextureAtlas dinnerAtlas;

	PartyWindowBase(final RootStage rootStage) {
		this.rootStage = rootStage;
	}

	@Override
	public void init() {
		// Set true here and reset to false in dispose, so the flag spans the window's lifetime.
		rootStage.gameData.sessionData.isUsingPartyCompornent = true;
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.PARTY_BASE);
		// Blocks until the queued atlases finish loading, so the get calls below find them.
		rootStage.assetManager.finishLoading();
		commonAtlas = rootStage.assetManager.get("image/common.txt");
		dinnerAtlas = rootStage.assetManager.get("image/dinner.txt");

		setSize(410, 400);

		bo = new BubbleObject(rootStage);
		bo.setScale(bo.getScaleX() * 0.65f);
		bo.setColor(BG_COLOR_NORMAL);
		bo.setRotation(-90);
		bo.setShadowOffset(5, 5);
		// bo is scaled by 0.65, so its size is divided by 0.65 to cover the window's 410x400 on
		// screen, about 630.8 by 615.4 before scaling.
		bo.setSize(getWidth() / 0.65f, getHeight() / 0.65f);
		bo.setPointerPosition(50);
		addActor(bo);
		PositionUtil.setCenter(bo, 0, 0);

		// 時間表示
		String text = getTimeLabel();
		TextObject textObject = makeTextObject(128, 64);
		textObject.setFont(1);
		textObject.setText(text, FONT_SIZE_S, 8, Color.BLACK, -1);
		addActor(textObject);
		PositionUtil.setAnchor(textObject, 2, 15, 1);

		toLeft = makeTextObject(128, 64);
		toLeft.setFont(1);
		addActor(toLeft);
		PositionUtil.setAnchor(toLeft, 2, 105, 3);
		// 残り時間は秒が変わった時だけ再描画する
		Action countDownAction = Actions.forever(Actions.sequence(
				Actions.run(new Runnable() {
					@Override
					public void run() {
						long before = leftMillis;
						leftMillis = getLeft();

						// The action polls every 0.25 s but redraws only when the whole-second
						// count changes. For example, going from 5300 to 5050 leaves 5 equal to 5,
						// so nothing is drawn, while 5050 to 4800 goes from 5 to 4 and redraws.
						if (before / 1000 != leftMillis / 1000) {
							Color color = Color.BLACK;
							// At or below zero the time is drawn in red.
							if (leftMillis <= 0) {
								color = Color.RED;
							}
							toLeft.setText(PartyUtil.toTimeFormat(leftMillis), FONT_SIZE_M, 8, color, -1);
						}
					}
				}), Actions.delay(0.25f)));
		addAction(countDownAction);

		TextureAtlas.AtlasRegion ar = ((TextureAtlas) rootStage.assetManager.get("image/product.txt")).findRegion("product_window_infomation3");
		AtlasImage image = new AtlasImage(ar);
		image.setScale(0.84f);
		addActor(image);
		PositionUtil.setAnchor(image, 2, 0, -45);

		rewardComp = makeRewardComp();
		// Hidden here; subclasses decide whether to show it.
		rewardComp.setVisible(false);
		addActor(rewardComp);
		PositionUtil.setAnchor(rewardComp, 12, 25, 10);

		VerticalGroup2 verticalGroup = new VerticalGroup2();
		verticalGroup.setWidth(406);
		verticalGroup.left();
		addActor(verticalGroup);
		PositionUtil.setCenter(verticalGroup, 0, 110);
		HorizontalGroup2 horizontalGroup = null;
		Array<Integer> itemIds = PartyManager.getAllRequiredItemId(rootStage.gameData);
		int index = 0;
		for (Integer id : itemIds) {
			// A new row starts at index 0, 4, 8 and so on. Nine items give rows of 4, 4 and 1.
			if (horizontalGroup == null || (index % 4 == 0)) {
				horizontalGroup = new HorizontalGroup2();
				horizontalGroup.padLeft(30.3f);
				horizontalGroup.padRight(35.3f);
				horizontalGroup.padTop(-50);
				horizontalGroup.space(-40);
				verticalGroup.addActor(horizontalGroup);
			}
			Item data = ItemHolder.INSTANCE.findById(id);
			PartyItem item = new PartyItem(rootStage, data, this);
			horizontalGroup.addActor(item);
			item.setScale(0.59f);
			// The size is set to the scaled size so the horizontal group lays items out by their
			// visible size rather than their unscaled one.
			item.setSize(item.getWidth() * item.getScaleX(), item.getHeight() * item.getScaleY());
			items.add(item);
			disposeItem.add(item);
			index++;
		}
	}

	long getLeftUntilEndTime() {
		return PartyManager.getLeftUntilEndTime(rootStage.gameData);
	}

	long getLeftUntilStartTime() {
		return PartyManager.getLeftUntilOpenTime(rootStage.gameData);
	}

	TextObject makeTextObject(int w, int h) {
		// Registering each text object here is what lets dispose free it, including the ones
		// subclasses create.
		TextObject to = new TextObject(rootStage, w, h);
		disposeItem.add(to);
		return to;
	}

	@Override
	public void dispose() {
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.PARTY_BASE);
		for (Disposable item : disposeItem) {
			item.dispose();
		}
		clearActions();
		rootStage.gameData.sessionData.isUsingPartyCompornent = false;
	}

	void updateRewardShell() {
		String text = Integer.toString(getRewardShell());
		toShell.setText(text, FONT_SIZE_L, 4, Color.BLACK, -1);
	}

	void updateRewardXp() {
		String text = Integer.toString(getRewardXp());
		toXp.setText(text, FONT_SIZE_L, 4, Color.BLACK, -1);
	}

	private Group makeRewardComp() {
		final Group result = new Group();
		result.setSize(150, 100);
		TextureAtlas.AtlasRegion ar = commonAtlas.findRegion("common_icon_money1");
		AtlasImage image = new AtlasImage(ar) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		image.setScale(0.3f);
		result.addActor(image);
		PositionUtil.setAnchor(image, 1, -60, 30);
		toShell = makeTextObject(128, 64);
		toShell.setFont(2);
		result.addActor(toShell);
		PositionUtil.setAnchor(toShell, 1, 25, 25);
		// These update calls are virtual, so a subclass override runs here during base init,
		// before the subclass's own init code has run.
		updateRewardShell();
		ar = commonAtlas.findRegion("common_icon_XP");
		AtlasImage xpImage = new AtlasImage(ar) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		xpImage.setScale(0.3f);
		result.addActor(xpImage);
		PositionUtil.setAnchor(xpImage, 1, -60, -10);
		toXp = makeTextObject(128, 64);
		toXp.setFont(2);
		result.addActor(toXp);
		PositionUtil.setAnchor(toXp, 1, 25, -15);
		updateRewardXp();
		return result;
	}

	/**
	 * The balloon is not attached to any parent here, and showInformation and closeInformation
	 * need it to exist first.
	 */
	public void deployItemInformationBalloon(RootStage rootStage) {
		balloon = new ItemInformationBalloon(rootStage);
		balloon.setVisible(false);
		PositionUtil.setCenter(balloon, 0, 0);
	}

	public void showInformation(float x, float y, Item data) {
		// The right bound is pulled in by 1.4 times the sensor housing offset so the balloon keeps
		// clear of that screen area.
		float right = RootStage.GAME_WIDTH - PositionUtil.IPhoneX.getSensorHousingOffset() * 1.4f;
		balloon.show(x, y, data, RootStage.GAME_HEIGHT, right, 0);
	}

	public void closeInformation() {
		balloon.close();
	}

	abstract long getLeft();

	abstract int getRewardShell();

	abstract int getRewardXp();

	abstract String getTimeLabel();

}
