/*
 * Builds one tile of the icon grid: a round button holding the icon image, a shadowed check mark
 * when the model says the icon is in use, and a blinking badge when it is new. Button clicks are
 * forwarded to the abstract onClicked, which the owning list supplies. The owner can also show or
 * hide a gray backdrop, which is created on first request and stretched to the tile size. init
 * builds the children once, and later calls return immediately.
 */
package com.quatera.moo.scene.icon.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.icon.IconModel;

public abstract class AvailableIconComponent extends AbstractComponent {
	/**
	 * The list also uses these sizes for the empty filler cells in the last row, so changing them
	 * resizes those cells too.
	 */
	public static float WIDTH = 182;
	public static float HEIGHT = 186.5f;

	private final RootStage rootStage;
	protected final IconModel iconModel;

	private AtlasImage backgroundGray;

	public AvailableIconComponent(RootStage rootStage, IconModel iconModel) {
		this.rootStage = rootStage;
		this.iconModel = iconModel;
	}

	/**
	 * Set only at the end of init, so a second call adds no duplicate children.
	 */
	private boolean inited = false;
	@Override
	public void init() {
		if(inited)return;
		setSize(WIDTH, HEIGHT);

		RoundButton iconButton = new RoundButton(rootStage) {
			@Override
			public void onClick() {
				AvailableIconComponent.this.onClicked();
			}
		};
		// Multiplies the button's current scale rather than replacing it.
		iconButton.setScale(iconButton.getScaleX() * 1.95f);
		iconButton.shadow.setVisible(false);
		addActor(iconButton);
		PositionUtil.setAnchor(iconButton, Align.center, 0, 0);

		int iconId = iconModel.mainInfo.id;
		GeneralIcon iconImage = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, iconId, 2.3f, true);
		iconButton.imageGroup.addActor(iconImage);
		PositionUtil.setCenter(iconImage, 0, 3);

		final TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		// The mark goes into the button's image group, so it moves and scales with the button.
		if(iconModel.isUsingIcon) {
			AtlasImage checkMark = new AtlasImage(commonAtlas.findRegion("common_icon_ok")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2, -2);
					super.draw(batch, parentAlpha);
				}
			};
			iconButton.imageGroup.addActor(checkMark);
			checkMark.setScale(0.97f);
			PositionUtil.setAnchor(checkMark, Align.bottomRight, 7, -11);
		}

		if(iconModel.isNew) {
			AtlasImage newMark = new AtlasImage(commonAtlas.findRegion("shop_icon_new1"));
			addActor(newMark);
			newMark.setScale(0.94f);
			// Blink cycle of 2.3 s: 0.2 s fade out, 0.5 s hidden, 0.2 s fade in and 1.4 s visible,
			// repeated forever.
			newMark.addAction(Actions.forever(Actions.sequence(
					Actions.fadeOut(0.2f), Actions.delay(0.5f), Actions.fadeIn(0.2f), Actions.delay(1.4f)
			)));
			PositionUtil.setAnchor(newMark, Align.topRight, -5, -7);
		}

		inited = true;
	}

	protected abstract void onClicked();

	public void showBackgroundGray() {
		// Created on the first call only, and reused afterwards.
		if (backgroundGray == null) {
			final TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
			backgroundGray = new AtlasImage(atlas.findRegion("collection_window_box"));
			// Non-uniform scale stretches the region to exactly WIDTH × HEIGHT, whatever the
			// region's own size is.
			backgroundGray.setScale(WIDTH/backgroundGray.getWidth(), HEIGHT/backgroundGray.getHeight());
			// Index 0 keeps the backdrop behind the button and badges added in init.
			addActorAt(0, backgroundGray);
			PositionUtil.setCenter(backgroundGray, 0, 0);
		}
		backgroundGray.setVisible(true);
	}

	public void hideBackgroundGray() {
		// Does nothing if the backdrop was never created.
		if (backgroundGray != null) {
			backgroundGray.setVisible(false);
		}
	}
}
