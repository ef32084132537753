/*
 * Builds one card for a pack item: a decoration picture chosen by item type, the item name under
 * it, an optional info button, an amount label when more than one is included, and a blinking
 * rarity badge. init lays these out in a box of fixed height ITEM_HEIGHT whose width fits the
 * wider of the picture and the name row. The info button opens an InfoWindow supplied by the
 * caller, and that window is moved onto whichever card was clicked last.
 */
package com.quatera.moo.scene.home_limited.layout;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.EdgingTextObject;
import com.quatera.moo.component.RoundButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.effect.KiraEffectObject;
import com.quatera.moo.component.home.HomeBgDecoImage;
import com.quatera.moo.component.home.HomeDecoImage;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.home_limited.model.PackItemModel;

public class PackItem extends AbstractComponent {
	private static final float NAME_HEIGHT = 70f;
	public static final float ITEM_HEIGHT = RootStage.GAME_HEIGHT - 200;
	private static final float MAX_DECO_HEIGHT = ITEM_HEIGHT - NAME_HEIGHT;

	private final RootStage rootStage;
	private final InfoWindow infoWindow;
	private final PackItemModel model;

	private final TextObject name;
	private final EdgingTextObject amount;

	public PackItem(RootStage rootStage, InfoWindow infoWindow, PackItemModel model) {
		this.rootStage = rootStage;
		this.infoWindow = infoWindow;
		this.model = model;

		name = new TextObject(rootStage, 256, 64);
		// Both branches leave amount non-null, so dispose can always release it; the 2 by 2 object
		// is never added to the card.
		if (model.item.amount > 1) {
			amount = new EdgingTextObject(rootStage, 128, 32);
		} else {
			amount = new EdgingTextObject(rootStage, 2, 2);
		}
	}

	@Override
	public void init() {
		Actor deco;
		// Types 1 and 2 use different decoration factories. Any other type gets an empty zero-size
		// Actor, so the card width then comes from the name row alone.
		switch (model.item.type) {
			case 1:
				deco = HomeDecoImage.createHomeDecoImage(rootStage.assetManager, model.item.id);
				break;
			case 2:
				deco = HomeBgDecoImage.createHomeDecoImage(rootStage.assetManager, model.item.id);
				break;
			default:
				deco = new Actor();
				break;
		}
		addActor(deco);

		// デコ画像をスケール
		if (MAX_DECO_HEIGHT < deco.getHeight() * deco.getScaleY()) {
			// This replaces any existing scale so the scaled height equals MAX_DECO_HEIGHT. For
			// example, with a limit of 500 and a picture 800 tall, the scale becomes 0.625.
			deco.setScale(MAX_DECO_HEIGHT / deco.getHeight());
		}

		// アイテム名
		addActor(name);
		name.setFont(1);
		name.setColor(Color.WHITE);
		int size = 24;
		String text = model.getName();
		int nameW = name.setText(text, size, 0, -1)[0];
		// Element 0 of setText's result is the measured width. The font shrinks one step at a time
		// until that width fits the 256-wide text object; if size reaches 0, the width measured at
		// size 1 is kept.
		while (256 < nameW) {
			size--;
			if (size <= 0) break;
			nameW = name.setText(text, size, 0, -1)[0];
		}

		// インフォボタン
		final Actor infoButton;
		// Non-functional items get an empty zero-width Actor, so the offsets below reduce to
		// centring the name alone.
		if (model.isFunctional()) {
			infoButton = new InfoButton();
		} else {
			infoButton = new Actor();
		}
		addActor(infoButton);
		infoButton.setScale(1);

		setSize(Math.max(deco.getWidth() * deco.getScaleX(), nameW + infoButton.getWidth()), ITEM_HEIGHT);
		// アイテム画像
		PositionUtil.setAnchor(deco, Align.bottom, 0, NAME_HEIGHT);
		// アイテム名
		PositionUtil.setAnchor(name, Align.bottom, -infoButton.getWidth() / 2, 10);
		// インフォボタン
		PositionUtil.setAnchor(infoButton, Align.bottom, nameW / 2f, 20);

		// アイテム数
		if (model.item.amount > 1) {
			addActor(amount);
			amount.setFont(2);
			amount.setColor(Color.WHITE);
			amount.setEdgeColor(Color.BLACK);
			text = String.format("×%d", model.item.amount);
			int w = amount.setText(text, 27, 0, -1)[0];
			// Moves the label right by half the gap between the picture width and the text width,
			// at the height where the picture starts.
			PositionUtil.setAnchor(amount, Align.bottom, (deco.getWidth() * deco.getScaleX() - w) / 2, NAME_HEIGHT);
		}

		// レアリティに応じてエフェクトを付ける
		final Group icon = new Group();
		addActor(icon);
		TextureAtlas.AtlasRegion region = null;
		TextureAtlas roulette = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);
		final String suffix = rootStage.gameData.sessionData.lang == Lang.JA ? "ja" : "en";
		switch (model.getRarity()) {
			case NORMAL:
				// Normal items get no badge; returning here skips everything below and leaves icon
				// as an empty group.
				return;
			case RARE:
				region = roulette.findRegion("roulette_popup_rare_" + suffix);
				break;
			case SUPER_RARE:
				region = roulette.findRegion("roulette_popup_superrare_" + suffix);
				break;
		}
		if (region != null) {
			AtlasImage img = new AtlasImage(region);
			icon.addActor(img);
			icon.setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
			PositionUtil.setCenter(img, 0, 0);
			icon.setScale(0.66f);
			icon.setRotation(15);
			PositionUtil.setAnchor(icon, Align.topLeft, -25, -38);
			// One blink cycle lasts 2 s: 0.8 s shown, 0.4 s fading out, 0.4 s hidden and 0.4 s
			// fading in.
			img.addAction(forever(sequence(delay(0.8f), fadeOut(0.4f), delay(0.4f), fadeIn(0.4f))));
			KiraEffectObject kira = new KiraEffectObject(rootStage.assetManager);
			kira.setScale(0.7f);
			icon.addActor(kira);
			PositionUtil.setCenter(kira, 0, 0);
		}
	}

	@Override
	public void dispose() {
		name.dispose();
		amount.dispose();
	}

	private void onClickInfoButton(InfoButton infoButton) {
		// The window is shared by the cards, so it is first detached from wherever it was. With an
		// empty description it stays closed.
		if (infoWindow.hasParent()) infoWindow.remove();
		final String desc = model.getDescription();
		if (!desc.isEmpty()) {
			infoWindow.setButton(infoButton);
			infoWindow.setDescriptionText(desc);
			addActor(infoWindow);
			PositionUtil.setCenter(infoWindow, 0, 0);
		}
	}

	private class InfoButton extends RoundButton {
		public InfoButton() {
			super(PackItem.this.rootStage);
			se = "se/ok_mes.wav";
		}

		@Override
		public void init() {
			super.init();
			image.setScale(0.33f);

			shadow.setScale(image.getScaleX());
			// The touch area is 10% larger than the scaled image that is drawn.
			touchArea.setScale(image.getScaleX() * 1.1f);

			imageGroup.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());
			this.setSize(imageGroup.getWidth(), imageGroup.getHeight());
			PositionUtil.setCenter(image, 0, 0);
			// The shadow is offset 7 units right and down, scaled with the image.
			PositionUtil.setCenter(shadow, 7 * shadow.getScaleX(), -7 * shadow.getScaleY());
			PositionUtil.setCenter(imageGroup, 0, 0);
			PositionUtil.setCenter(touchArea, 0, 0);

			TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

			// アイコン
			AtlasImage img = new AtlasImage(common.findRegion("common_icon_info")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 1, -2);
					super.draw(batch, parentAlpha);
				}
			};
			img.setScale(img.getScaleX() * 0.7f * 0.96f);
			imageGroup.addActor(img);
			PositionUtil.setCenter(img, 0, 3);
			// アイコン(i)
			img = new AtlasImage(common.findRegion("common_icon_i"));
			img.setScale(img.getScaleX() * 0.68f * 0.96f);
			imageGroup.addActor(img);
			PositionUtil.setCenter(img, 4, 2);
		}

		@Override
		public void onClick() {
			onClickInfoButton(this);
		}
	}
}
