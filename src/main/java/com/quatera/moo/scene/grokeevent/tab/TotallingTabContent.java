/*
 * Builds a static event tab that lays out three sections when init runs, in this order: a ranking
 * row, a banner and map block, and bottom decorations. The ranking row is split into two wavy
 * panels. The left panel holds a label and the ranking text, and the right panel holds an icon and
 * the event model's point total. Every text object is registered in autoDisposables. onShowScene
 * does nothing, so the point total shown is the value read during init.
 */
package com.quatera.moo.scene.grokeevent.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.grokeevent.AbstractTabContent;
import com.quatera.moo.scene.grokeevent.GrokeEventConstants;
import com.quatera.moo.scene.grokeevent.GrokeEventScene;

public class TotallingTabContent extends AbstractTabContent {

	CharaImage charaImage;
	/**
	 * Kept as fields, unlike the other text objects, so they stay reachable after init;
	 * initRanking assigns both this and rankingPoint.
	 */
	BoldEdgingTextObject rankingText;
	BoldEdgingTextObject rankingPoint;

	public TotallingTabContent(GrokeEventScene parent) {
		super(parent);
	}

	@Override
	public void init() {
		// scene2d draws children in the order they are added, so the map section draws over the
		// ranking row where they overlap, and the bottom decorations draw over both.
		initRanking();
		initMap();
		initUnder();
	}

	@Override
	public String getTabName() {
		return LocalizeHolder.INSTANCE.getText("groke_event1");
	}

	/**
	 * Nothing is refreshed when the tab is shown; the ranking and point texts keep what
	 * initRanking set.
	 */
	@Override
	public void onShowScene() {

	}

	private void initRanking() {
		RootStage rootStage = parent.rootStage;
		TextureAtlas common = rootStage.assetManager.get("image/common.txt");
		{
			WavyRectObject wavy = new WavyRectObject(rootStage);
			// A 640x100 rect at scale 0.5 displays as 320x50, which is one half of the row's
			// 640-wide span.
			wavy.setSize(640, 100);
			addActor(wavy);
			PositionUtil.setCenter(wavy, -170, 80);
			wavy.setScale(0.5f);

			String text = LocalizeHolder.INSTANCE.getText("groke_event2");
			TextObject rankingLabel = new TextObject(rootStage, 256, 32);
			autoDisposables.add(rankingLabel);
			rankingLabel.setColor(Color.BLACK);
			rankingLabel.setFont(1);
			rankingLabel.setText(text, 24, Align.bottom, -1);
			addActor(rankingLabel);
			// Left-aligned at 320 left of centre, while rankingText below is right-aligned at 20
			// left of centre, so both texts fit inside the left panel's span.
			rankingLabel.setPosition(getWidth() / 2 - 320, getHeight() / 2 + 80, Align.left);

			rankingText = new BoldEdgingTextObject(rootStage, 256, 32);
			autoDisposables.add(rankingText);
			rankingText.setColor(GrokeEventConstants.TEXT_RED_COLOR);
			rankingText.setEdgeColor(Color.WHITE);
			rankingText.setFont(1);
			rankingText.setText(LocalizeHolder.INSTANCE.getText("groke_event35"), 24, Align.left, -1);
			addActor(rankingText);
			rankingText.setPosition(getWidth() / 2 - 20, getHeight() / 2 + 80, Align.right);
		}

		{
			WavyRectObject wavy = new WavyRectObject(rootStage);
			wavy.setSize(640, 100);
			addActor(wavy);
			// Channels are written on a 0–255 scale and divided by 255 to give libGDX's 0–1 range;
			// this tint sets the right panel apart from the left one.
			wavy.setColor(250 / 255f, 200 / 255f, 200 / 255f, 1);
			PositionUtil.setCenter(wavy, 170, 80);
			wavy.setScale(0.5f);

			AtlasImage icon = new AtlasImage(common.findRegion("top_button_event"));
			addActor(icon);
			PositionUtil.setCenter(icon, 50, 80);
			icon.setScale(0.5f);

			rankingPoint = new BoldEdgingTextObject(rootStage, 256, 32);
			autoDisposables.add(rankingPoint);
			rankingPoint.setColor(GrokeEventConstants.TEXT_RED_COLOR);
			rankingPoint.setEdgeColor(Color.WHITE);
			rankingPoint.setFont(1);
			// The point total is read from the event model once, here, and formatted into the
			// localized string.
			rankingPoint.setText(LocalizeHolder.INSTANCE.getText("groke_event19", getEventModel().getPoint()), 28, Align.left, -1);
			addActor(rankingPoint);
			// The right edge sits 320 right of centre, mirroring the label's left edge on the
			// other side.
			rankingPoint.setPosition(getWidth() / 2 + 320, getHeight() / 2 + 80, Align.right);
		}

	}

	private void initMap() {
		TextureAtlas atlas = parent.rootStage.assetManager.get("image/event.txt");
		{
			AtlasImage bg = new AtlasImage(atlas.findRegion("limiteve_banner01"));
			addActor(bg);
			PositionUtil.setCenter(bg, 0, 180);
			// Scaling by 770 over the region width makes the banner 770 wide whatever its source
			// size, e.g. a 1540-wide region gives scale 0.5.
			bg.setScale(770f / bg.getWidth());
		}

		{
			// Unlike the other regions, this name is passed through getLangResourceName before the
			// lookup.
			AtlasImage bg = new AtlasImage(atlas.findRegion(getLangResourceName("limiteve_tex02")));
			addActor(bg);
			PositionUtil.setCenter(bg, 0, 170);
			bg.setScale(0.8f);
		}
		{
			AtlasImage bg = new AtlasImage(atlas.findRegion("limiteve_map"));
			addActor(bg);
			PositionUtil.setCenter(bg, 0, -50);
			// Fits the map to 720 wide in the same way as the banner.
			bg.setScale(720f / bg.getWidth());
		}
		{
			BoldEdgingTextObject textObject = new BoldEdgingTextObject(parent.rootStage, 1024, 64);
			autoDisposables.add(textObject);
			textObject.setColor(GrokeEventConstants.TEXT_BLUE_COLOR);
			textObject.setEdgeColor(Color.WHITE);
			textObject.setFont(1);
			textObject.setText(LocalizeHolder.INSTANCE.getText("groke_event30"), 22, 0, -1);
			addActor(textObject);
			// Centred on the same point as the map (0, -50), so the caption sits over the map's
			// middle.
			PositionUtil.setCenter(textObject, 0, -50f);
		}
	}

	private void initUnder() {
		TextureAtlas atlas = parent.rootStage.assetManager.get("image/event.txt");
		{
			AtlasImage bg = new AtlasImage(atlas.findRegion("limiteve_deco01"));
			addActor(bg);
			// The two decorations mirror each other at ±250 from the bottom anchor, 10 up.
			PositionUtil.setAnchor(bg, Align.bottom, -250, 10);
			bg.setScale(0.8f);
		}

		{
			AtlasImage bg = new AtlasImage(atlas.findRegion("limiteve_deco02"));
			addActor(bg);
			PositionUtil.setAnchor(bg, Align.bottom, 250, 10);
			bg.setScale(0.8f);
		}
	}
}
