/*
 * A travel-scene group that shows a letter button until the model reports a sent character, then
 * swaps it for a letter icon and a localized message naming that character. The constructor only
 * builds the actors. initAfter must be called next to size, place and attach them, and it installs
 * a forever action that polls the model on every act and calls update only when the sent character
 * changes. Subclasses react through onUpdate and onClickLetterButton. Text objects made here and
 * in the button are collected in autoDisposables and released together by dispose.
 */
package com.quatera.moo.scene.travel.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.shader.ShaderProgramHolder;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.travel.model.TravelLetterModel;

public abstract class TravelLetterGroup extends AbstractComponent {
	/**
	 * Holds the text objects owned by this group and its button so dispose can free them in one
	 * loop; the button adds its label during its own init, so entries can arrive after
	 * construction.
	 */
	private final Array<Disposable> autoDisposables = new Array<>(false, 8, Disposable.class);
	private final RootStage rootStage;
	private final TravelLetterModel model;
	private final EdgingTextObject sentMessage;
	private final AtlasImage icon;
	private final LetterButton button;
	/**
	 * Last character seen by the polling action; null means no letter has been sent, so the first
	 * update shows the button.
	 */
	private Chara sentChara;

	public TravelLetterGroup(RootStage rootStage, TravelLetterModel model) {
		this.rootStage = rootStage;
		this.model = model;

		this.sentMessage = new EdgingTextObject(rootStage, 256, 64);
		autoDisposables.add(sentMessage);

		TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		// Starts on the first region of the common atlas; initAfter replaces it with the letter
		// icon region.
		icon = new AtlasImage(commonAtlas.getRegions().first()) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 2f, -2f);
				super.draw(batch, parentAlpha);
			}
		};
		button = new LetterButton(rootStage);
		button.se = null;
	}

	void initAfter() {
		this.setSize(180, 70);
		addActor(icon);
		TextureAtlas travelAtlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
		icon.updateAtlasRegion(travelAtlas.findRegion("travel_icon_letter"));
		icon.setScale(icon.getScaleX() * 0.7f);
		PositionUtil.setAnchor(icon, 8, 0, 0);
		icon.setVisible(false);

		sentMessage.setFont(1);
		sentMessage.setColor(new Color(0f, 103f / 255f, 190f / 255f, 1f));
		sentMessage.setEdgeColor(Color.WHITE);
		addActor(sentMessage);
		PositionUtil.setAnchor(sentMessage, 8, 65, -6);
		sentMessage.setVisible(false);

		addActor(button);
		button.setDefaultScale(1.15f);
		PositionUtil.setCenter(button, 0, 0);
		button.setVisible(false);

		// Runs once right away so visibility matches the null starting state before the first
		// poll.
		update();

		// poll the model and refresh whenever the sent character changes
		this.addAction(Actions.forever(Actions.run(new Runnable() {
			@Override
			public void run() {
				Chara sentChara = model.getSentChara();
				// Compares references, so a different Chara object for the same character still
				// triggers a refresh.
				if (sentChara != TravelLetterGroup.this.sentChara) {
					TravelLetterGroup.this.sentChara = sentChara;
					update();
				}
			}
		})));
	}

	private void update() {
		boolean sent = sentChara != null;
		icon.setVisible(sent);
		button.setVisible(!sent);
		sentMessage.setVisible(sent);
		onUpdate(sent);

		if (sent) {
			String msg = LocalizeHolder.INSTANCE.getText("ep_text17", sentChara.getName(rootStage.gameData.sessionData.lang));
			TravelLayoutUtil.fitTo(sentMessage, msg, 22, 4, Color.WHITE, -1, 218);
			// The blue is set again because fitTo was passed white as its colour argument.
			sentMessage.setColor(new Color(0f, 103f / 255f, 190f / 255f, 1f));
		}
	}

	@Override
	public void init() {
	}

	@Override
	public void dispose() {
		// Frees only what was collected; actors added to the stage are not disposed here.
		for (Disposable disposable : autoDisposables) {
			disposable.dispose();
		}
	}

	public abstract void onUpdate(boolean sent);

	public abstract void onClickLetterButton();

	private class LetterButton extends CommonButton {
		private final AtlasImage white;

		public LetterButton(RootStage rootStage) {
			super(rootStage);

			TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			white = new AtlasImage(commonAtlas.findRegion("common_button_halfsquare2")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// Passing null afterwards restores the batch's default shader so later actors
					// in the same batch draw normally.
					batch.setShader(ShaderProgramHolder.getSingleColorShader());
					super.draw(batch, parentAlpha);
					batch.setShader(null);
				}
			};
			// setEnabled is overridden to touch white, so white must be assigned before this call
			// or it would throw.
			setEnabled(model.charas.size > 0);
		}

		@Override
		public void init() {
			super.init();
			touchArea.setScale(touchArea.getScaleY() * 1.3f);

			TextureAtlas commonAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

			AtlasImage baseIcon = new AtlasImage(commonAtlas.findRegion("common_icon_base4")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			imageGroup.addActor(baseIcon);
			PositionUtil.setCenter(baseIcon, 0, 3);

			TextureAtlas travelAtlas = rootStage.assetManager.get(TextureAtlasConstants.TRAVEL, TextureAtlas.class);
			AtlasImage icon = new AtlasImage(travelAtlas.findRegion("travel_icon_letter"));
			imageGroup.addActor(icon);
			PositionUtil.setAnchor(icon, 8, 10, 11);

			EdgingTextObject to = new EdgingTextObject(rootStage, 128, 32);
			autoDisposables.add(to);
			to.setFont(1);
			String msg = LocalizeHolder.INSTANCE.getText("ep_text13", "");
			Color color = new Color(20f / 255f, 100f / 255f, 175f / 255f, 1f);
			to.setText(msg, 16, 0, color, -1);
			to.setEdgeColor(Color.WHITE);
			// Divides out the button's and image group's scales so the label keeps its own size;
			// with a button scale of 2 and a group scale of 1 the label gets 0.5.
			to.setScale(to.getScaleX() / this.getScaleX() / imageGroup.getScaleX());
			imageGroup.addActor(to);
			PositionUtil.setAnchor(to, 1, 30, 0);

			// Added last so the grey overlay covers the icon and label when the button is
			// disabled.
			imageGroup.addActor(white);
			white.setColor(0.8f, 0.8f, 0.8f, 0.64f);
			white.setScale(white.getScaleX() * 1.01f);
			PositionUtil.setCenter(white, 0, 0);

			addAction(Actions.forever(Actions.run(new Runnable() {
				@Override
				public void run() {
					boolean oldEnabled = isEnabled();
					boolean enabled = model.charas.size > 0;
					// Calls setEnabled only on a change, so the overlay is toggled once per change
					// instead of on every act.
					if (oldEnabled != enabled) {
						setEnabled(enabled);
					}
				}
			})));
		}

		@Override
		public final void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			white.setVisible(!enabled);
		}

		@Override
		public void onClick() {
			onClickLetterButton();
		}
	}
}
