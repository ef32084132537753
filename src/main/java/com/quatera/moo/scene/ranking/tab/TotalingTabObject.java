/*
 * Builds the totaling tab of the ranking event screen. The top strip pairs a label with the rank
 * text on one panel, and an event icon with the player's event points on a pink-tinted panel.
 * Below these sit an event banner with localized title art, the event map with a caption over it,
 * and two bottom decorations. init builds these three sections in that order and then calls
 * refresh. Each text object is registered in the inherited autoDisposables list, and the rank and
 * point texts are also kept as fields.
 */
package com.quatera.moo.scene.ranking.tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CharaImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.WavyRectObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.scene.ranking.AbstractTabContent;
import com.quatera.moo.scene.ranking.RankingEventScene;

public class TotalingTabObject extends AbstractTabContent {
	BoldEdgingTextObject rankingText;
	BoldEdgingTextObject rankingPoint;
	CharaImage charaImage;

	public TotalingTabObject(RankingEventScene scene, Group contentLayer) {
		super(scene, contentLayer);
	}

	/**
	 * Scene2d draws children in the order they were added. The map section's actors are therefore
	 * drawn above the ranking section, and later actors within a section are drawn above earlier
	 * ones.
	 */
	@Override
	public void init() {
		initRanking();
		initMap();
		initUnder();

		refresh();
	}

	@Override
	public String getTabName() {
		return LocalizeHolder.INSTANCE.getText("ranking_event07", "");
	}

	@Override
	public void onShowScene() {
	}

	private void initRanking() {
		TextureAtlas assetCommon = scene.rootStage.assetManager.get("image/common.txt");

		WavyRectObject bg;

		// Each 640 by 100 panel is scaled to half, so it shows as 320 by 50. The two panels are
		// centred at x -170 and +170, both at y 80.
		bg = new WavyRectObject(scene.rootStage);
		bg.setSize(640f, 100f);
		addActor(bg);
		PositionUtil.setCenter(bg, -170f, 80f);
		bg.setScale(0.5f);

		String label = LocalizeHolder.INSTANCE.getText("ranking_event02");
		TextObject rankingLabel = new TextObject(scene.rootStage, 256, 32);
		autoDisposables.add(rankingLabel);
		rankingLabel.setColor(Color.BLACK);
		rankingLabel.setFont(1);
		rankingLabel.setText(label, 24f, 4, -1);
		addActor(rankingLabel);
		// The label is left-aligned at 320 units left of the tab's centre, and the rank text is
		// right-aligned at 20 units left of it, so both share the left half of the strip.
		rankingLabel.setPosition(getWidth() / 2f - 320f, getHeight() / 2f + 80f, Align.left);

		label = LocalizeHolder.INSTANCE.getText("ranking_event14");
		rankingText = new BoldEdgingTextObject(scene.rootStage, 256, 32);
		autoDisposables.add(rankingText);
		rankingText.setColor(TEXT_RED_COLOR);
		rankingText.setEdgeColor(Color.WHITE);
		rankingText.setFont(1);
		rankingText.setText(label, 24f, 8, -1);
		addActor(rankingText);
		rankingText.setPosition(getWidth() / 2f - 20f, getHeight() / 2f + 80f, Align.right);

		bg = new WavyRectObject(scene.rootStage);
		bg.setSize(640f, 100f);
		addActor(bg);
		// Pink tint that tells the points panel apart from the plain rank panel.
		bg.setColor(250f / 255f, 200f / 255f, 200f / 255f, 1f);
		PositionUtil.setCenter(bg, 170f, 80f);
		bg.setScale(0.5f);

		AtlasImage img = new AtlasImage(assetCommon.findRegion("top_button_event"));
		addActor(img);
		PositionUtil.setCenter(img, 50f, 80f);
		img.setScale(0.5f);

		// Read once when the tab is built and formatted through the ranking_event18 text. Nothing
		// in this class updates rankingPoint afterwards.
		int point = scene.rootStage.gameData.userData.ranking_event_data.point;
		label = LocalizeHolder.INSTANCE.getText("ranking_event18", point);
		rankingPoint = new BoldEdgingTextObject(scene.rootStage, 256, 32);
		autoDisposables.add(rankingPoint);
		rankingPoint.setColor(TEXT_RED_COLOR);
		rankingPoint.setEdgeColor(Color.WHITE);
		rankingPoint.setFont(1);
		rankingPoint.setText(label, 28f, 8, -1);
		addActor(rankingPoint);
		// Right-aligned at 320 units right of centre, which mirrors the label's left edge on the
		// other side.
		rankingPoint.setPosition(getWidth() / 2f + 320f, getHeight() / 2f + 80f, Align.right);
	}

	private void initMap() {
		TextureAtlas assetEvent = scene.rootStage.assetManager.get("image/event.txt");

		AtlasRegion atlas;
		AtlasImage img;

		atlas = assetEvent.findRegion("limiteve_banner01");
		img = new AtlasImage(atlas);
		addActor(img);
		PositionUtil.setCenter(img, 0f, 180f);
		// Scaling by 770 divided by the region width makes the banner 770 units wide whatever its
		// pixel size; a 385-pixel region would get scale 2.
		img.setScale(770f / img.getWidth());

		// The region name goes through getLangResourceName before lookup, unlike the other regions
		// here.
		atlas = assetEvent.findRegion(getLangResourceName("limiteve_tex02"));
		img = new AtlasImage(atlas);
		addActor(img);
		PositionUtil.setCenter(img, 0f, 170f);
		img.setScale(0.8f);

		atlas = assetEvent.findRegion("limiteve_map");
		img = new AtlasImage(atlas);
		addActor(img);
		PositionUtil.setCenter(img, 0f, -50f);
		// Scaled the same way as the banner, to 720 units wide.
		img.setScale(720f / img.getWidth());

		final String text = LocalizeHolder.INSTANCE.getText("ranking_event15");
		// A 1024-wide text surface gives the caption more room than the 256-wide ranking texts.
		final BoldEdgingTextObject textObject = new BoldEdgingTextObject(scene.rootStage, 1024, 32);
		autoDisposables.add(textObject);
		textObject.setColor(TEXT_BLUE_COLOR);
		textObject.setEdgeColor(Color.WHITE);
		textObject.setFont(1);
		textObject.setText(text, 22f, 0, -1);
		addActor(textObject);
		// Same centre as the map and added after it, so the caption is drawn on top of the map.
		PositionUtil.setCenter(textObject, 0f, -50f);
	}

	/**
	 * Two decoration images placed mirror-wise at x -250 and +250 along the bottom edge, 10 units
	 * up.
	 */
	private void initUnder() {
		TextureAtlas assetEvent = scene.rootStage.assetManager.get("image/event.txt");

		AtlasRegion atlas;
		AtlasImage img;

		atlas = assetEvent.findRegion("limiteve_deco01");
		img = new AtlasImage(atlas);
		addActor(img);
		PositionUtil.setAnchor(img, Align.bottom, -250f, 10f);
		img.setScale(0.8f);

		atlas = assetEvent.findRegion("limiteve_deco02");
		img = new AtlasImage(atlas);
		addActor(img);
		PositionUtil.setAnchor(img, Align.bottom, 250f, 10f);
		img.setScale(0.8f);
	}

	public void refresh() {

	}

}
