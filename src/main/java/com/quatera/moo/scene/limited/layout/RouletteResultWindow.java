/*
 * Builds a modal popup showing the decorations won from a roulette spin: one result card for the
 * two single types, or two rows of three cards for MULTIPLE. init assembles the shadowed window
 * frame, the result cards, a localized caption and a close button, then shrinks the window when it
 * is taller than the game area. Closing removes the parent's block layer and, outside the
 * tutorial, may grant event points with an effect starting at the spin button used. It then
 * refreshes the parent with the matching session roulette, or closes the scene when none matches.
 */
package com.quatera.moo.scene.limited.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup2;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.DecoImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.RankingEventManager;
import com.quatera.moo.logic.RouletteManager;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.collection.layout.Star;
import com.quatera.moo.scene.limited.LimitedLotScene;
import com.quatera.moo.scene.limited.LimitedScene;
import com.quatera.moo.scene.limited.model.LimitedModelInterface;

public class RouletteResultWindow extends AbstractComponent {
	/**
	 * SINGLE_TICKET shares the single-card layout with SINGLE_RUBY, but showRankingPointEffect
	 * starts no effect for it.
	 */
	public enum ROULETTE_TYPE {SINGLE_RUBY, SINGLE_TICKET, MULTIPLE,}

	private TextureAtlas rouletteAtlas;

	/**
	 * Scale applied to every result card frame; 70/60 is about 1.167, and the popup background
	 * uses BASE * 0.65, about 0.758.
	 */
	private final float BASE = 70f / 60f;

	/**
	 * Holds every visible part of the popup, so adjustScaleToGameHeight can shrink them all as one
	 * unit.
	 */
	private final Group window = new Group();
	private final RootStage rootStage;
	private final LimitedLotScene parent;
	private final ROULETTE_TYPE type;
	private final RouletteManager.EventType currentEvent;
	private final LimitedModelInterface model;

	/**
	 * Caption text object, created with a 512 by 64 size in the constructor and released in
	 * dispose.
	 */
	private final TextObject to;

	/**
	 * Only stores references taken from the parent scene; no actors exist until init runs.
	 */
	public RouletteResultWindow(LimitedLotScene parent, ROULETTE_TYPE type, RouletteManager.EventType currentEvent) {
		super();
		this.rootStage = parent.rootStage;
		this.parent = parent;
		this.type = type;
		this.currentEvent = currentEvent;
		model = parent.model;
		to = new TextObject(rootStage, 512, 64);
	}

	@Override
	public void init() {
		TextureAtlas.AtlasRegion ar = rootStage.assetManager.get(TextureAtlasConstants.COMMON_POP, TextureAtlas.class).findRegion("common_pop");
		AtlasImage image = new AtlasImage(ar) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 10f, -10f);
				super.draw(batch, parentAlpha);
			}
		};
		// Dividing by COMMON_POP_SCALE normalizes the atlas scale, and 0.95 shrinks the frame
		// slightly; window is then sized to the scaled frame so later anchors refer to the visible
		// frame.
		image.setScale(image.getScaleX() * 0.95f / TextureAtlasConstants.COMMON_POP_SCALE);
		window.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
		addActor(window);
		PositionUtil.setCenter(window, 0, -26);
		window.addActor(image);
		PositionUtil.setCenter(image, 0, 0);

		// Blocks until every queued asset is loaded, since AssetManager.get throws for an asset
		// that is not loaded yet; rouletteAtlas must be set before setResultContent, which builds
		// cards from it.
		rootStage.assetManager.finishLoading();
		this.rouletteAtlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);

		Group g = new Group();
		AtlasImage bgImage = new AtlasImage(rouletteAtlas.findRegion("roulette_popup_bg"));
		bgImage.setScale(BASE * 0.65f);
		g.setSize(bgImage.getWidth() * bgImage.getScaleX(), bgImage.getHeight() * bgImage.getScaleY());
		g.addActor(bgImage);
		PositionUtil.setCenter(bgImage, 0, 0);
		setResultContent(g);
		window.addActor(g);
		PositionUtil.setCenter(g, 0, 0);

		to.setFont(1);
		String text;
		// Single results name the first decoration in the caption; MULTIPLE uses a generic text
		// with an empty argument.
		switch (type) {
			case SINGLE_RUBY:
			case SINGLE_TICKET:
				String name = model.getRouletteDecos().first().getName(rootStage.gameData.sessionData.lang);
				text = LocalizeHolder.INSTANCE.getText("roulette_text34", name);
				break;
			default:
				text = LocalizeHolder.INSTANCE.getText("roulette_text29", "");
		}
		to.setText(text, 22f, 0, Color.BLACK, -1);
		window.addActor(to);
		PositionUtil.setAnchor(to, Align.bottom, 0, 20);

		CloseButton btn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				RouletteResultWindow.this.close();
			}
		};
		btn.setScale(btn.getScaleX() * 0.79f);
		window.addActor(btn);
		PositionUtil.setAnchor(btn, Align.topRight, 5, 5);

		// In the tutorial an untouchable wrapper, sized to the scaled close button, scaled 1.5 and
		// turned 180 degrees, is added inside the button so the story arrow follows it; the arrow
		// appears only after 2.5 seconds.
		if (LimitedScene.isLimitedTutorial(rootStage)) {
			Group wrapper = new Group();
			wrapper.setTouchable(Touchable.disabled);
			wrapper.setSize(btn.getWidth() * btn.getScaleX(), btn.getHeight() * btn.getScaleY());
			btn.addActor(wrapper);
			wrapper.setScale(1.5f);
			PositionUtil.setCenter(wrapper, 0, 0);
			wrapper.setRotation(180f);
			parent.farmScene.storyManager.addArrow(wrapper);
			PositionUtil.setCenter(parent.farmScene.storyManager.currentArrow, 0, 100);
			parent.farmScene.storyManager.currentArrow.setVisible(false);
			parent.farmScene.storyManager.currentArrow.addAction(Actions.delay(2.5f, Actions.visible(true)));
		}

		adjustScaleToGameHeight();
	}

	/**
	 * Compares the unscaled height with the limit; for example with a limit of 728.5 and a height
	 * of 800 the scale becomes about 0.911, applied around the centre, and the window is moved 10
	 * down.
	 */
	private void adjustScaleToGameHeight() {
		float windowMaxViewHeight = RootStage.GAME_HEIGHT - 71.5f;
		if (window.getHeight() > windowMaxViewHeight) {
			window.setScale(windowMaxViewHeight / window.getHeight());
			window.setOrigin(Align.center);
			window.moveBy(0f, -10f);
		}
	}

	/**
	 * The block layer is removed first, and remove() runs last, after the parent has been
	 * refreshed or closed.
	 */
	private void close() {
		parent.removeBlockLayer();
		if (!LimitedScene.isLimitedTutorial(rootStage)) {
			boolean isOver = true;
			showRankingPointEffect();
			// Looks up the shown roulette by id in the session list; the first match replaces the
			// model's roulette and the scene refreshes, while no match means the roulette is used
			// up and the scene closes.
			for (Roulette roulette : rootStage.gameData.sessionData.rouletteList) {
				if (roulette.id.equals(model.getRoulette().id)) {
					isOver = false;
					parent.model.setRoulette(roulette);
					break;
				}
			}
			if (isOver) {
				parent.closeScene();
			} else {
				parent.refresh();
			}
		} else {
			parent.showTutorialCloseButton();
		}
		remove();
	}

	/**
	 * Returns early unless a ranking event is running or a receivable point exists.
	 */
	private void showRankingPointEffect() {
		if (RankingEventManager.getEventStatus(
			rootStage.gameData, System.currentTimeMillis()
		) != RankingEventManager.RankingEventStatus.EVENT &&
			!RouletteManager.hasReceivableGrokeEventPoint(rootStage.gameData)) {

			return;
		}

		if (type == null) {
			return;
		}

		// Points are received for any non-null type, including SINGLE_TICKET, although an effect
		// is shown only for MULTIPLE and SINGLE_RUBY.
		RouletteManager.receiveGrokeEventPoint(rootStage.gameData);

		if (type == ROULETTE_TYPE.MULTIPLE) {
			showRankingPointEffectFrom(parent.getMultipleRunButton(), currentEvent.getEventPointsByRunningMultile());
		} else if (type == ROULETTE_TYPE.SINGLE_RUBY) {
			showRankingPointEffectFrom(parent.getSingleRunButton(), currentEvent.getEventPointsByRunningSingle());
		}
	}

	/**
	 * Converts the centre of the start actor into stage coordinates, truncated to int, for the
	 * point effect; a null actor shows nothing.
	 */
	private void showRankingPointEffectFrom(Actor startPositionActor, int points) {
		if (startPositionActor != null) {
			Vector2 startPosition = startPositionActor.localToStageCoordinates(
				new Vector2(
					startPositionActor.getWidth() / 2f,
					startPositionActor.getHeight() / 2f
				)
			);
			rootStage.effectLayer.showGetEventPoint(
				parent.farmScene,
				points,
				(int) startPosition.x,
				(int) startPosition.y,
				0.1f
			);
		}
	}

	/**
	 * Single types show card 0 at scale 0.65; MULTIPLE reads decorations 0 to 5, so the model must
	 * hold at least six, and lays them out in two rows scaled 0.3, anchored to the top and bottom
	 * of g.
	 */
	private void setResultContent(Group g) {
		if (type == ROULETTE_TYPE.SINGLE_RUBY || type == ROULETTE_TYPE.SINGLE_TICKET) {
			Group item = getResultItem(0);
			final String key = model.getRareIconImageKey(rootStage, model.getRouletteDecos().first());
			// A rare icon is added only when the model returns a non-empty key.
			if (!key.isEmpty()) {
				AtlasImage rareIcon = getRareIcon(key);
				item.addActor(rareIcon);
				PositionUtil.setAnchor(rareIcon, Align.top, 0, 80);
			}
			g.addActor(item);
			item.setScale(0.65f);
			PositionUtil.setCenter(item, 0, 0);
		} else {
			//上段
			HorizontalGroup2 row = new HorizontalGroup2();
			row.space(100);

			for (int i = 0; i < 3; i++) {
				Group item = getResultItem(i);
				final String key = model.getRareIconImageKey(rootStage, model.getRouletteDecos().get(i));
				if (!key.isEmpty()) {
					AtlasImage rareIcon = getRareIcon(key);
					// In the rows the icon is made 1.5 times larger than in the single card.
					rareIcon.setScale(rareIcon.getScaleX() * 1.5f);
					item.addActor(rareIcon);
					PositionUtil.setAnchor(rareIcon, Align.top, 0, 80);
				}
				row.addActor(item);
			}
			row.setSize(row.getPrefWidth(), row.getPrefHeight());
			row.setScale(0.3f);
			g.addActor(row);
			PositionUtil.setAnchor(row, Align.top, 0, -25);

			//下段
			HorizontalGroup2 row1 = new HorizontalGroup2();
			row1.space(100);

			for (int i = 3; i < 6; i++) {
				Group item = getResultItem(i);

				final String key = model.getRareIconImageKey(rootStage, model.getRouletteDecos().get(i));
				if (!key.isEmpty()) {
					AtlasImage rareIcon = getRareIcon(key);
					rareIcon.setScale(rareIcon.getScaleX() * 1.5f);
					item.addActor(rareIcon);
					PositionUtil.setAnchor(rareIcon, Align.top, 0, 80);
				}
				row1.addActor(item);
			}
			row1.setSize(row1.getPrefWidth(), row1.getPrefHeight());
			row1.setScale(0.3f);
			g.addActor(row1);
			PositionUtil.setAnchor(row1, Align.bottom, 0, 25);
		}
	}


	/**
	 * Builds one card for the decoration at index: the shadowed frame, a sparkle effect, the
	 * decoration with a shadow copy, a get badge at the top left and one to three stars below.
	 */
	private Group getResultItem(int index) {
		Group item = new Group();

		AtlasImage waku = new AtlasImage(rouletteAtlas.findRegion("roulette_popup_base")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5f, -5f);
				super.draw(batch, parentAlpha);
			}
		};
		waku.setScale(BASE);
		item.setSize(waku.getWidth() * BASE, waku.getHeight() * BASE);

		item.addActor(waku);

		PositionUtil.setAnchor(waku, Align.center, 0, 0);

		KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
		kira.setScale(1.5f);
		item.addActor(kira);
		PositionUtil.setCenter(kira, 0, 0);

		DecoImage deco = DecoImage.create(rootStage.assetManager, model.getRouletteDecos().get(index).id);
		DecoImage decoShadow = DecoImage.create(rootStage.assetManager, model.getRouletteDecos().get(index).id);
		decoShadow.setColor(new Color(0.0f, 0.0f, 0.0f, 0.5f));
		// Dividing by the scale makes width times scale equal the old width value, so the fit
		// checks below compare the displayed size with the card.
		deco.setSize(deco.getWidth() / deco.getScaleX(), deco.getHeight() / deco.getScaleY());
		decoShadow.setSize(decoShadow.getWidth() / decoShadow.getScaleX(), decoShadow.getHeight() / decoShadow.getScaleY());

		// If the decoration is wider than the card, the scale becomes card width over unscaled
		// width. With a 100-wide card and a 200-wide decoration, that gives 0.5. The height check
		// then uses the reduced scale and can only lower it further, so both sides fit.
		if (item.getWidth() < deco.getWidth() * deco.getScaleX()) {
			float scale = (item.getWidth() / (deco.getWidth()));
			deco.setScale(scale);
			decoShadow.setScale(scale);
		}
		if (item.getHeight() < deco.getHeight() * deco.getScaleY()) {
			float scale = (item.getHeight() / deco.getHeight());
			deco.setScale(scale);
			decoShadow.setScale(scale);
		}

		// The shadow is a black, half-transparent copy added before the decoration so it draws
		// underneath, offset 5 right and 5 down.
		item.addActor(decoShadow);
		PositionUtil.setCenter(decoShadow, 5, -5);
		item.addActor(deco);
		PositionUtil.setCenter(deco, 0, 0);

		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage getIcon = new AtlasImage(atlas.findRegion("firstcamp_pop_deco_get")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5f, -5f);
				super.draw(batch, parentAlpha);
			}
		};
		item.addActor(getIcon);
		PositionUtil.setAnchor(getIcon, Align.topLeft, 0, 0);

		//☆表示
		HorizontalGroup2 hg = new HorizontalGroup2();
		hg.space(20);
		Star starLeft = Star.largeYellow(rootStage);
		Star starCenter = Star.largeYellow(rootStage);
		Star starRight = Star.largeYellow(rootStage);
		hg.addActor(starLeft);
		hg.addActor(starCenter);
		hg.addActor(starRight);
		hg.setSize(hg.getPrefWidth(), hg.getPrefHeight());
		int rare = model.getRouletteDecos().get(index).rare;
		// Rare 3 shows all three stars and rare 2 shows two; any other value leaves only the left
		// star.
		if (rare != 3) {
			starRight.setVisible(false);
		}
		if (rare != 3 && rare != 2) {
			starCenter.setVisible(false);
		}

		item.addActor(hg);
		PositionUtil.setAnchor(hg, Align.bottom, 0, -30);

		return item;
	}

	/**
	 * Draws the icon's shadow before the icon itself, so the shadow sits underneath.
	 */
	private AtlasImage getRareIcon(String iconKey) {
		AtlasImage rareIcon = new AtlasImage(rouletteAtlas.findRegion(iconKey)) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5f, -5f);
				super.draw(batch, parentAlpha);
			}
		};
		return rareIcon;
	}

	@Override
	public void dispose() {
		// Only the caption text object is released here.
		to.dispose();
	}

}
