/*
 * Builds the event information tab: a scaled banner, a language-specific title image, the event
 * map with the localized start date printed over it, and two decorative images near the bottom.
 * init runs the two builders in order, map first, then calls refresh. Assets come from the
 * "image/event.txt" atlas, which must already be loaded in the stage's asset manager. Only the
 * date label is registered in autoDisposables.
 */
package com.quatera.moo.scene.ranking.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.scene.ranking.AbstractTabContent;
import com.quatera.moo.scene.ranking.RankingEventScene;

import java.util.TimeZone;

public class InfoTabObject extends AbstractTabContent {

	CharaImage charaImage;

	BoldEdgingTextObject rankingPoint;
	BoldEdgingTextObject rankingText;

	public InfoTabObject(RankingEventScene scene, Group group) {
		super(scene, group);
	}

	@Override
	public void init() {
		initMap();
		initUnder();
		refresh();
	}

	@Override
	public String getTabName() {
		return LocalizeHolder.INSTANCE.getText("ranking_event07", "");
	}

	private void initMap() {
		TextureAtlas ta = scene.rootStage.assetManager.get("image/event.txt");

		AtlasImage banner = new AtlasImage(ta.findRegion("limiteve_banner01"));
		addActor(banner);
		PositionUtil.setCenter(banner, 0, 180);

		// The banner is scaled to 770 units wide whatever its source size; a 1540-wide region, for
		// example, gets scale 0.5.
		banner.setScale(770f / banner.getWidth());

		// The region name comes from getLangResourceName, so this image varies by language while
		// the banner and map do not.
		AtlasImage font = new AtlasImage(ta.findRegion(getLangResourceName("limiteve_tex06")));
		addActor(font);
		PositionUtil.setCenter(font, 0, 170);
		font.setScale(0.8f);

		AtlasImage mapImage = new AtlasImage(ta.findRegion("limiteve_map"));
		addActor(mapImage);
		PositionUtil.setCenter(mapImage, 0, -50);

		// The same width-fitting rule as the banner, with a target width of 720.
		mapImage.setScale(720f / mapImage.getWidth());

		TimeZone timeZone = scene.rootStage.environment.getTimeZone();
		// The event start time is formatted the same way as the end time in EventEndTime: "MM/dd
		// HH:mm" in the environment's time zone.
		String text = DatetimeUtils.formatDateAsMilliSec("MM/dd HH:mm", timeZone, scene.rankingEventInfo.start);
		String date = LocalizeHolder.INSTANCE.getText("ranking_event17", text);
		BoldEdgingTextObject textObject = new BoldEdgingTextObject(scene.rootStage, 1024, 32);
		// Registering the label in autoDisposables ties its disposal to this tab's.
		autoDisposables.add(textObject);
		textObject.setColor(TEXT_BLUE_COLOR);
		textObject.setEdgeColor(Color.WHITE);
		textObject.setFont(1);
		textObject.setText(date, 22, 0, -1);
		addActor(textObject);
		// The date is centred at the same offset as the map, so it is drawn over the map image. It
		// was added later, so it renders on top.
		PositionUtil.setCenter(textObject, 0, -50);
	}

	private void initUnder() {
		TextureAtlas ta = scene.rootStage.assetManager.get("image/event.txt");

		AtlasImage back_left = new AtlasImage(ta.findRegion("limiteve_deco03"));
		addActor(back_left);
		// Both decorations use anchor 4 with mirrored x offsets of -250 and 250 and the same y
		// offset, so they sit symmetrically about the centre.
		PositionUtil.setAnchor(back_left, 4, -250, 10);
		back_left.setScale(0.8f);

		AtlasImage back_right = new AtlasImage(ta.findRegion("limiteve_deco02"));
		addActor(back_right);
		PositionUtil.setAnchor(back_right, 4, 250, 10);
		back_right.setScale(0.8f);
	}

	public void refresh() {
	}

	@Override
	public void onShowScene() {
	}
}
