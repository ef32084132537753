/*
 * Builds a fixed information tab for the event: a banner with a language-specific title image over
 * it, a map with the event's start time written across it, and two decorations along the bottom
 * edge. init lays out the upper part first and the bottom decorations second. onShowScene adds
 * nothing, so the content stays as init built it.
 */
package com.quatera.moo.scene.grokeevent.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.scene.grokeevent.AbstractTabContent;
import com.quatera.moo.scene.grokeevent.GrokeEventConstants;
import com.quatera.moo.scene.grokeevent.GrokeEventScene;

import java.util.TimeZone;

public class InfoTabContent extends AbstractTabContent {

	public InfoTabContent(GrokeEventScene parent) {
		super(parent);
	}

	CharaImage charaImage;
	BoldEdgingTextObject rankingText;
	BoldEdgingTextObject rankingPoint;

	@Override
	public void init() {
		initMap();
		initUnder();
	}

	@Override
	public String getTabName() {
		return LocalizeHolder.INSTANCE.getText("groke_event1");
	}

	@Override
	public void onShowScene() {
		// do nothing
	}

	private void initMap() {
		final TextureAtlas event = parent.rootStage.assetManager.get("image/event.txt");
		final AtlasImage banner = new AtlasImage(event.findRegion("limiteve_banner01"));
		addActor(banner);
		PositionUtil.setCenter(banner, 0, 180);
		// Scales the banner uniformly so its drawn width becomes 770; a 1540-wide region gets
		// scale 0.5.
		banner.setScale(770 / banner.getWidth());

		final AtlasImage banner2 = new AtlasImage(event.findRegion(getLangResourceName("limiteve_tex06")));
		addActor(banner2);
		PositionUtil.setCenter(banner2, 0, 170);
		banner2.setScale(0.8f);

		final AtlasImage map = new AtlasImage(event.findRegion("limiteve_map"));
		addActor(map);
		PositionUtil.setCenter(map, 0, -50);
		// Same fit-to-width step for the map, aiming at 720 so the map ends up narrower than the
		// banner.
		map.setScale(720 / map.getWidth());

		TimeZone timeZone = parent.rootStage.environment.getTimeZone();
		// The start date is held in seconds, hence the * 1000L conversion to the milliseconds the
		// formatter takes.
		final String dateStr = DatetimeUtils.formatDateAsMilliSec("MM/dd HH:mm", timeZone, getEventModel().getStartDate() * 1000L);
		final String desc = LocalizeHolder.INSTANCE.getText("groke_event37", dateStr);

		final BoldEdgingTextObject textObject = new BoldEdgingTextObject(parent.rootStage, 1024, 32);
		// Only the generated text object is put in autoDisposables; the atlas images are not.
		autoDisposables.add(textObject);
		textObject.setColor(GrokeEventConstants.TEXT_BLUE_COLOR);
		textObject.setEdgeColor(Color.WHITE);
		textObject.setFont(1);
		textObject.setText(desc, 22, 0, -1);
		addActor(textObject);
		PositionUtil.setCenter(textObject, 0, -50);
	}

	private void initUnder() {
		final TextureAtlas event = parent.rootStage.assetManager.get("image/event.txt");
		final AtlasImage chara = new AtlasImage(event.findRegion("limiteve_deco03"));
		addActor(chara);
		// The two decorations mirror each other 250 units either side of the bottom centre, both
		// raised 10 units and shrunk to 0.8.
		PositionUtil.setAnchor(chara, Align.bottom, -250, 10);
		chara.setScale(0.8f);
		final AtlasImage bird = new AtlasImage(event.findRegion("limiteve_deco02"));
		addActor(bird);
		PositionUtil.setAnchor(bird, Align.bottom, 250, 10);
		bird.setScale(0.8f);
	}
}
