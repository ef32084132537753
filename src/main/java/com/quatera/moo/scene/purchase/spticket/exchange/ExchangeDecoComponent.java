/*
 * Draws one tradeable decoration tile for the exchange screen at a fixed 184 by 217 size. The
 * constructor only stores the stage and model; the background, decoration image, owned-count
 * badge, exchange-amount badge, new mark and click listener are built later by initImages, which
 * runs at most once and never after dispose. check and uncheck show or hide a selection overlay
 * that is created on first use. Clicks are forwarded to the subclass's onClicked, and update
 * refreshes the owned-count badge and new mark from the model. Text objects built for the badges
 * are collected and disposed together in dispose.
 */
package com.quatera.moo.scene.purchase.spticket.exchange;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.purchase.spticket.model.SPTicketTradeItemModel;

abstract public class ExchangeDecoComponent extends AbstractComponent {
	/**
	 * ExchangeDecoList uses these unscaled tile dimensions for its grid layout, scaling and
	 * empty-slot placeholders.
	 */
	public static final float WIDTH = 184f;
	public static final float HEIGHT = 217f;

	private final RootStage rootStage;
	private final SPTicketTradeItemModel model;

	/**
	 * Holds the TextObject instances made by initDecoCount and initDecoAmount, so dispose can
	 * release them.
	 */
	private final Array<Disposable> disposables = new Array<>();

	private Actor decoImage;
	private AtlasImage bgImage;
	private TextObject countText;
	private AtlasImage checkImage;
	private NewIcon newIcon;

	/**
	 * Kept so that setFillBackground may be called before initImages; initBackgroundImage applies
	 * the stored value when it creates bgImage.
	 */
	private boolean fillBackground;
	private boolean isAlreadyInitedImages;
	private boolean isDisposed;

	public ExchangeDecoComponent(RootStage rootStage, SPTicketTradeItemModel model) {
		this.rootStage = rootStage;
		this.model = model;
		setSize(WIDTH, HEIGHT);
	}

	public SPTicketTradeItemModel getTradeItemModel() {
		return model;
	}

	public String getDecoName() {
		return model.getName(rootStage.gameData.sessionData.lang);
	}

	public boolean isAlreadyInitedImages() {
		return isAlreadyInitedImages;
	}

	/**
	 * Safe to call before or after the images exist: the flag is always stored and only applied to
	 * bgImage if it was already created.
	 */
	public void setFillBackground(boolean fill) {
		if (bgImage != null) {
			bgImage.setVisible(fill);
		}
		this.fillBackground = fill;
	}

	@Override
	public void init() {
		// 画像は initImages で遅延生成する
	}

	/**
	 * Children are added in drawing order, so the background sits below everything. check may have
	 * been called before this method ran, so the check overlay is brought back to the front after
	 * all other children are added.
	 */
	public void initImages() {
		if (isAlreadyInitedImages || isDisposed) return;

		initBackgroundImage();
		initDecoImage();
		initDecoCount();
		initDecoAmount();
		initNewMark();
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only pointer 0, or a negative pointer, triggers the click, so extra fingers in a
				// multi-touch do not select a tile.
				if (event.getPointer() <= 0) {
					onClicked();
				}
			}
		});
		if (checkImage != null) {
			checkImage.toFront();
		}

		isAlreadyInitedImages = true;
	}

	private void initBackgroundImage() {
		TextureAtlas collectionAtlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
		bgImage = new AtlasImage(collectionAtlas.findRegion("collection_window_box"));
		addActor(bgImage);
		PositionUtil.setCenter(bgImage, 0, 0);
		bgImage.setVisible(fillBackground);
	}

	private void initDecoImage() {
		decoImage = createDecoImage();
		// Fits the image into 174 by 207, which leaves 5 px on each side of the tile, and caps the
		// enlargement at 2. For an 87x100 image the two scales are 2.0 and 2.07, so the scale is
		// 2. For a 348x207 image they are 0.5 and 1.0, so the scale is 0.5.
		float maxScaleFromX = 174 / decoImage.getWidth();
		float maxScaleFromY = 207 / decoImage.getHeight();
		float scale = Math.min(Math.min(maxScaleFromX, maxScaleFromY), 2);
		decoImage.setScale(scale);
		decoImage.setTouchable(Touchable.disabled);
		addActor(decoImage);
		PositionUtil.setAnchor(decoImage, Align.bottom, 0, 0);
	}

	private Actor createDecoImage() {
		final DecoImage deco = DecoImage.create(rootStage.assetManager, model.decoId);

		// The wrapper passes setColor through to the inner DecoImage, so a tint applied to the
		// returned actor also reaches the image itself.
		Group wrapper = new Group() {
			@Override
			public void setColor(Color color) {
				super.setColor(color);
				deco.setColor(color);
			}
		};
		wrapper.setSize(deco.getWidth(), deco.getHeight());
		wrapper.addActor(deco);
		PositionUtil.setAnchor(deco, Align.bottom, 0, 0);

		return wrapper;
	}

	private void initDecoCount() {
		final int decoCount = model.getCount(rootStage);

		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		// 所持数を背景などと一緒にグループ化して1つのオブジェクトとして扱う
		Group decoCountGroup = new Group();
		// The owned-count badge is shown only when at least one is owned. initNewMark uses the
		// opposite condition, so exactly one of the two is visible.
		decoCountGroup.setVisible(decoCount > 0);

		// 背景
		AtlasImage background = new AtlasImage(commonAtlas.findRegion("common_icon_base7"));
		decoCountGroup.setSize(background.getWidth(), background.getHeight());
		decoCountGroup.addActor(background);
		PositionUtil.setCenter(background, 0, 0);

		// 所持数
		countText = new TextObject(rootStage, 256, 256);
		disposables.add(countText);
		countText.setFont(1);
		countText.setText(String.valueOf(decoCount), 25, 0, Color.BLACK, -1);
		// The 2.5 text scale combined with the group's 0.4 scale below gives a net text scale of
		// 1.0.
		countText.setScale(2.5f);
		decoCountGroup.addActor(countText);
		PositionUtil.setCenter(countText, 0, 0);

		// グループを配置
		addActor(decoCountGroup);
		decoCountGroup.setScale(0.4f);
		PositionUtil.setAnchor(decoCountGroup, Align.topRight, -10, -14);
	}

	private void initDecoAmount() {
		final int decoCount = model.amount;

		// An amount of 0 or 1 shows no badge. An amount of 3 shows "x3", drawn at a net scale of
		// 1.25 × 0.8 = 1.0.
		if (decoCount > 1) {
			TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

			// 交換個数を背景などと一緒にグループ化して1つのオブジェクトとして扱う
			Group decoCountGroup = new Group();

			// 背景
			AtlasImage background = new AtlasImage(commonAtlas.findRegion("common_minipop"));
			decoCountGroup.setSize(background.getWidth(), background.getHeight());
			decoCountGroup.addActor(background);
			PositionUtil.setCenter(background, 0, 0);

			// 交換個数
			TextObject countText = new TextObject(rootStage, 256, 256);
			disposables.add(countText);
			countText.setFont(1);
			String text = "x"+String.valueOf(decoCount);
			countText.setText(text, 25, 0, Color.BLACK, -1);
			countText.setScale(1.25f);
			decoCountGroup.addActor(countText);
			PositionUtil.setCenter(countText, 0, 0);

			// グループを配置
			addActor(decoCountGroup);
			decoCountGroup.setScale(0.8f);
			PositionUtil.setAnchor(decoCountGroup, Align.bottomRight, -10, 0);
		}
	}

	private void initNewMark() {
		newIcon = new NewIcon(rootStage);
		newIcon.setVisible(model.getCount(rootStage) <= 0);
		addActor(newIcon);
		newIcon.setScale(0.9f);
		PositionUtil.setAnchor(newIcon, Align.topLeft, 4, -7.5f);
	}

	/**
	 * The overlay is created on the first check, so tiles that are never selected do not build it.
	 */
	public void check() {
		if (checkImage == null) {
			initCheckImage();
		}
		checkImage.setVisible(true);
	}

	private void initCheckImage() {
		TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
		checkImage = new AtlasImage(atlas.findRegion("collection_choice"));
		addActor(checkImage);
		checkImage.setScale(1.0075f);
		PositionUtil.setCenter(checkImage, 0, -3.2f);
	}

	/**
	 * Does nothing if check was never called.
	 */
	public void uncheck() {
		if (checkImage != null) {
			checkImage.setVisible(false);
		}
	}

	abstract void onClicked();

	@Override
	public void dispose() {
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
		isDisposed = true;
	}

	/**
	 * Reads countText and newIcon, which initImages creates. The parent of countText is the badge
	 * group, so the whole badge is hidden together with the number.
	 */
	public void update() {
		final int decoCount = model.getCount(rootStage);
		countText.setText(String.valueOf(decoCount), 25, 0, Color.BLACK, -1);
		countText.getParent().setVisible(decoCount > 0);
		newIcon.setVisible(decoCount <= 0);
	}
}
