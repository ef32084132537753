/*
 * A mini-window confirmation with body text, an optional title and an OK button whose click runs
 * onClickOK, which closes the scene unless a subclass overrides it. An empty title string selects
 * the content-only layout, with the body raised to 40 and no title object; otherwise the body sits
 * at 20 and the title at 130.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class ConfirmationDialog extends CommonWindow {
	private final String titleText;
	private final String contentText;

	protected CommonButton okButton;

	/**
	 * Passes an empty title, which selects the layout without a title.
	 */
	public ConfirmationDialog(RootStage rootStage, String text) {
		this(rootStage, "", text);
	}


	public ConfirmationDialog(RootStage rootStage, String titleText, String contentText) {
		super(rootStage, true);

		this.titleText = titleText;
		this.contentText = contentText;
	}


	@Override
	protected void init(final Group contentLayer) {
		super.init(contentLayer);

		/*-----------------------------
		  内容表示
		-----------------------------*/
		TextObject contentTextObject = new TextObject(rootStage, 512, 512);
		contentTextObject.setFont(1);
		contentTextObject.setText(contentText, 30, 0, Color.BLACK, 512);
		window.addActor(contentTextObject);
		autoDisposables.add(contentTextObject);

		if ("".equals(titleText)) {
			PositionUtil.setCenter(contentTextObject, 0, 40);
		} else {
			PositionUtil.setCenter(contentTextObject, 0, 20);

			TextObject titleTextObject = new TextObject(rootStage, 512, 256);
			titleTextObject.setFont(1);
			titleTextObject.setText(titleText, 29, 0, Color.BLACK, 512);
			window.addActor(titleTextObject);
			autoDisposables.add(titleTextObject);
			PositionUtil.setCenter(titleTextObject, 0, 130);

		}

		/*-----------------------------
		  OKボタン
		-----------------------------*/
		okButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				onClickOK();
			}
		};
		autoDisposables.add(okButton);
		window.addActor(okButton);
		okButton.setScale(0.66f);
		PositionUtil.setAnchor(okButton, Align.bottom, 0, 50);
		// Expects image/common.txt to be loaded already, since AssetManager.get throws for assets
		// that are not loaded.
		final TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
		// The button face draws its own shadow through ShadowUtils, passing 0.75 and an offset of
		// (2, -2), beneath the OK label added next.
		AtlasImage base = new AtlasImage(atlas.findRegion("common_icon_base4")) {
			@Override
			public void draw(final Batch batch, final float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		base.setScale(0.95f);
		okButton.imageGroup.addActor(base);
		PositionUtil.setCenter(base, 0, 3);

		TextObject okLabel = new TextObject(rootStage, 256, 64);
		autoDisposables.add(okLabel);
		okLabel.setFont(2);
		okLabel.setText(LocalizeHolder.INSTANCE.getText("w_ok"), 30, 0, Color.BLACK, -1);
		okButton.imageGroup.addActor(okLabel);
		PositionUtil.setCenter(okLabel, 0, 0);
	}

	/**
	 * A hook for subclasses to act on OK; this default only closes the scene, which also plays the
	 * CommonWindow close sound.
	 */
	protected void onClickOK() {
		closeScene();
	}
}
