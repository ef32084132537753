/*
 * Builds one pack tile from a CellModel: a cell frame scaled to the stage height, then one of two
 * contents. If the pack isn't held, the tile shows a localized label with a drop shadow. If it is
 * held, the tile shows the pack's icon deco with a shadow, a remaining-time badge, a character
 * picture chosen by the cell's index, a full-tile tap area and a title button, plus a new-icon
 * when the model says so. Both the tap area and the button call onClick, which opens a
 * CoordinatePackScene for the pack over the parent scene. TextObjects made here and in the inner
 * classes are collected in autoDisposables and released by dispose.
 */
package com.quatera.moo.scene.home_limited.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.NewIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.home_limited.CoordinatePackScene;
import com.quatera.moo.scene.home_limited.HomeLimitedLogic;
import com.quatera.moo.scene.home_limited.HomeLimitedScene;
import com.quatera.moo.scene.home_limited.model.CellModel;

public class Cell extends AbstractComponent {
	private static final int BASE_HEIGHT = 576;

	private final Array<Disposable> autoDisposables = new Array<>();
	private final RootStage rootStage;
	private final HomeLimitedScene parent;
	public final CellModel model;
	private final int index;
	private final Cell.CellButton button;

	public Cell(final RootStage rootStage, final HomeLimitedScene parent, final CellModel model, final int index) {
		this.rootStage = rootStage;
		this.parent = parent;
		this.model = model;
		this.index = index;
		this.button = new CellButton();
	}

	@Override
	public void init() {
		TextureAtlas atlas = rootStage.assetManager.get("image/home_ui.txt", TextureAtlas.class);
		AtlasImage cellImage = new AtlasImage(atlas.findRegion("set_cel"));
		// The frame scales with the stage height relative to 576. With GAME_HEIGHT 640 the scale
		// is 0.66 × 640 / 576 ≈ 0.733, and 90% of that on iPhone X.
		cellImage.setScale(0.66f * RootStage.GAME_HEIGHT / BASE_HEIGHT);
		if (RootStage.isIPhoneX) {
			cellImage.setScale(cellImage.getScaleX() * 0.9f);
		}
		this.addActor(cellImage);
		// The cell takes the frame's scaled size. The deco fit, the tap area and the anchors below
		// all depend on this being set first.
		this.setSize(cellImage.getWidth() * cellImage.getScaleX(), cellImage.getHeight() * cellImage.getScaleY());
		PositionUtil.setCenter(cellImage, 0, 0);

		if (!model.isHeld()) {
			{
				TextObject to = new TextObject(rootStage, 256, 64);
				autoDisposables.add(to);
				to.setFont(1);
				String text = LocalizeHolder.INSTANCE.getText("roulette_text6");
				Color color = new Color(0, 0, 0, 0.55f);
				to.setText(text, 22, 0, color, -1);
				this.addActor(to);
				PositionUtil.setCenter(to, 2, -2);
			}
			{
				TextObject to = new TextObject(rootStage, 256, 64);
				autoDisposables.add(to);
				to.setFont(1);
				String text = LocalizeHolder.INSTANCE.getText("roulette_text6");
				to.setText(text, 22, 0, Color.WHITE, -1);
				this.addActor(to);
				PositionUtil.setCenter(to, 0, 0);
			}
		} else {
			final Actor deco;
			final Actor decoShadow;
			// Type 1 uses a home deco image and type 2 a background deco image. Any other type
			// gets empty actors so the layout below still runs. Two instances are made so one can
			// be tinted as the shadow.
			switch (model.getIconDecoType()) {
			case 1:
				deco = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, model.getIconDecoId());
				decoShadow = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, model.getIconDecoId());
				break;
			case 2:
				deco = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, model.getIconDecoId());
				decoShadow = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, model.getIconDecoId());
				break;
			default:
				deco = new Actor();
				decoShadow = new Actor();
			}
			this.addActor(decoShadow);
			this.addActor(deco);
			decoShadow.setColor(0, 0, 0, 0.5f);

			// The deco is shrunk only when its scaled width would exceed 90% of the cell width.
			// For a deco 100 wide, scale 2 and cell width 150: maxSize is 135 and less than 200,
			// so the rate is 0.675 and the scale becomes 1.35, giving exactly 135.
			float scale = 6f / TextureAtlasConstants.SCALE;
			float maxSize = getWidth() * 0.9f;
			if (maxSize < deco.getWidth() * scale) {
				float rate = Math.min(1f, maxSize / deco.getWidth() / scale);
				scale *= rate;
			}
			decoShadow.setScale(scale);
			deco.setScale(scale);
			// Added before the deco so it draws beneath it. It sits 7 px right and 7 px lower than
			// the deco.
			PositionUtil.setAnchor(decoShadow, Align.bottom, 7, 28);
			PositionUtil.setAnchor(deco, Align.bottom, 0, 35);

			TimeIcon t = new TimeIcon();
			this.addActor(t);

			PositionUtil.setAnchor(t, Align.left, -40, 15);

			LimitedChara imageChara = new LimitedChara(rootStage, HomeLimitedLogic.getCharaImageKey(index));
			this.addActor(imageChara);
			PositionUtil.setAnchor(imageChara, Align.bottomLeft, 0, 30);

			//押す
			Actor actor = new Actor();
			addActor(actor);
			// The actor has no image. It covers the whole cell and catches taps, and pointer <= 0
			// limits it to the first touch or the mouse.
			actor.setSize(getWidth(), getHeight());
			PositionUtil.setCenter(actor, 0, 0);

			actor.addListener(new ClickListener() {
				@Override public void clicked(final InputEvent event, final float x, final float y) {
					if (event.getPointer() <= 0) {
						onClick();
					}
				}
			});

			button.setScale(button.getScaleX() * 1.2f);
			this.addActor(button);
			// The enlarged button hangs 20 px below the cell's bottom edge.
			PositionUtil.setAnchor(button, Align.bottom, 0, -20);

			if (model.isNew()) {
				NewIcon newIcon = new NewIcon(rootStage);
				newIcon.setScale(0.7f);
				this.addActor(newIcon);
				PositionUtil.setAnchor(newIcon, Align.bottom, 0, 25);
			}
		}

	}

	@Override
	public void dispose() {
		super.dispose();
		for (Disposable disposable : autoDisposables) {
			disposable.dispose();
		}
	}

	/**
	 * Each tap creates a new CoordinatePackScene and shows it on top of the parent scene.
	 */
	private void onClick() {
		final CoordinatePackScene scene = new CoordinatePackScene(rootStage, parent, model.pack);
		scene.showScene(parent);
	}

	/**
	 * Badge on a LIMIT-atlas base image: a "remaining" label, the count in red bitmap digits, then
	 * the unit. The unit is placed from the count's measured width w; with the count centred at x
	 * 30 and w 20 it goes at 30 + 10 + 4 = 44.
	 */
	private class TimeIcon extends AbstractComponent {
		@Override
		public void init() {
			TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.LIMIT, TextureAtlas.class);
			AtlasImage img = new AtlasImage(atlas.findRegion("limit_time_base01"));
			img.setScale(0.66f);
			this.setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
			this.addActor(img);
			PositionUtil.setAnchor(img, Align.left, 0, 0);
			{
				TextObject to = new TextObject(rootStage, 64, 32);
				autoDisposables.add(to);
				to.setFont(1);
				String text = LocalizeHolder.INSTANCE.getText("w_remaining");
				to.setText(text, 13, 4, Color.BLACK, -1);
				this.addActor(to);
				PositionUtil.setAnchor(to, Align.topLeft, 18, -10);
			}
			BitmapTextObject cost = new BitmapTextObject(rootStage, 32, 32);
			cost.setFont(2);
			CellModel.RemainingTime remainingTime = model.getRemainingTime();
			int w = cost.setText(remainingTime.getCountText(), 20, 0, Color.RED, -1)[0];
			addActor(cost);
			PositionUtil.setAnchor(cost, Align.left, 18, -6);
			{
				TextObject to = new TextObject(rootStage, 64, 32);
				autoDisposables.add(to);
				to.setFont(1);
				to.setText(remainingTime.unit, 15, 4, Color.BLACK, -1);
				this.addActor(to);
				PositionUtil.setAnchor(to, Align.left, cost.getX(Align.center) + w / 2f + 4, -8);
			}

		}
	}

	private class CellButton extends CommonButton {
		public CellButton() {
			super(Cell.this.rootStage);
		}

		@Override
		public void init() {
			super.init();

			TextureAtlas.AtlasRegion cursor = rootStage.assetManager.get("image/common.txt", TextureAtlas.class).findRegion("common_icon_base3");
			AtlasImage ai = new AtlasImage(cursor) {
				@Override public void draw(final Batch batch, final float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f, 5, -5);
					super.draw(batch, parentAlpha);
				}

			};
			imageGroup.addActor(ai);
			PositionUtil.setCenter(ai, 0, 0);
			{
				TextObject label = new TextObject(rootStage, 256, 64);
				Cell.this.autoDisposables.add(label);
				label.setFont(1);
				imageGroup.addActor(label);
				int fontSize = 36;
				// The title follows the session language.
				String text = Cell.this.model.pack.getTitle(rootStage.gameData.sessionData.lang);
				float textWidth = label.setText(text, fontSize, 0, Color.BLACK, -1)[0];
				// shrink the font until the title fits the label
				while (textWidth > label.getWidth()) {
					fontSize--;
					// The loop stops at font size 0, so a title that still doesn't fit is left at
					// size 1.
					if (fontSize <= 0) {
						break;
					}
					textWidth = label.setText(text, fontSize, 0, Color.BLACK, -1)[0];
				}
				PositionUtil.setCenter(label, 0, 0);
			}
			// Enlarges the tap area by 1.2× and recentres it so the button is easier to hit than
			// its drawn size.
			touchArea.setSize(touchArea.getWidth() * 1.2f, touchArea.getHeight() * 1.2f);
			PositionUtil.setAnchor(touchArea, Align.center, 0, 0);
		}

		@Override
		public void onClick() {
			Cell.this.onClick();
		}

	}

}
