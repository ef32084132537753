/*
 * Shows the currently selected island treasure as a framed icon with a localized number label, the
 * treasure's number and, only when the player owns it, its name. init builds the background and
 * the two text objects, and the component's size comes from the background, so it must run before
 * updates for the texts to be written and sized. updateSelectingTreasure swaps the image and texts
 * whenever a different treasure is passed, and getSelectingIconId returns the one last shown.
 * dispose releases both text objects.
 */
package com.quatera.moo.scene.nyoroisland.treasure.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.IslandTreasureImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.IslandTreasure;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.IslandTreasureManager;

/**
 * アイランド宝アイコンの選択時に見かけるアイコン
 * 宝アイコン、宝番号、宝名の表示・更新
 */
public class SelectingTreasureIconDisplay extends AbstractComponent {
	private IslandTreasureImage selectingTreasureImage;
	/**
	 * Null until the first update; it is compared by reference to skip redundant updates.
	 */
	private IslandTreasure selectingTreasure = null;
	private TextObject treasureNumberText;
	private TextObject treasureNameText;

	private final RootStage rootStage;

	public SelectingTreasureIconDisplay(final RootStage rootStage) {
		this.rootStage = rootStage;
	}

	@Override
	public void init() {
		final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ICON_EDIT, TextureAtlas.class);
		final AtlasImage bg = new AtlasImage(atlas.findRegion("icon_base"));
		// The component's size is the background size times this scale, so the text anchors and
		// the text widths used in updates depend on it.
		final float scale = 0.75f / TextureAtlasConstants.ICON_EDIT_SCALE;
		bg.setScale(scale);
		setSize(bg.getWidth() * scale, bg.getHeight() * scale);
		addActor(bg);
		PositionUtil.setCenter(bg, 0, 0);

		final TextObject numberSign = new TextObject(rootStage, 256, 64);
		numberSign.setFont(2);
		numberSign.setColor(Color.BLACK);
		// The label comes from a localization key, with an empty string as the fallback.
		numberSign.setText(LocalizeHolder.INSTANCE.getText("treasurelist_text3", ""), 28, 4, -1);
		addActor(numberSign);
		PositionUtil.setAnchor(numberSign, Align.topLeft, 25, 2);

		treasureNumberText = new TextObject(rootStage, 128, 64);
		treasureNumberText.setFont(2);
		treasureNumberText.setColor(Color.BLACK);
		addActor(treasureNumberText);
		PositionUtil.setAnchor(treasureNumberText, Align.topLeft, 70, 0);

		treasureNameText = new TextObject(rootStage, 256, 64);
		treasureNameText.setFont(1);
		treasureNameText.setColor(Color.BLACK);
		addActor(treasureNameText);
		PositionUtil.setAnchor(treasureNameText, Align.bottom, 0, 5);

	}

	public IslandTreasure getSelectingIconId() {
		return selectingTreasure;
	}

	/**
	 * アイランド宝が選択された時に
	 * 宝を取得していれば宝アイコン、未取得なら?アイコンを表示
	 * 宝番号、取得なら宝名、未取得なら""を表示
	 * @param islandTreasure 選択されたIslandTreasure
	 */
	public void updateSelectingTreasure(final IslandTreasure islandTreasure) {
		// Only a different instance triggers a rebuild, so reselecting the same treasure keeps the
		// current image and texts. Once init has run, the treasure must be non-null, because its
		// number is read below.
		if (selectingTreasure != islandTreasure) {
			// The old image is removed first, so that only one treasure image sits on top of the
			// background at a time.
			if (selectingTreasureImage != null) {
				selectingTreasureImage.remove();
			}
			if (treasureNumberText != null) {
				treasureNumberText.setText(Integer.toString(islandTreasure.treasure_number), 25, 4, (int)getWidth());
			}

			// Ownership drives both the name text and the image, which IslandTreasureImage
			// receives as a flag to draw the owned or unowned form.
			boolean hasIslandTreasure = IslandTreasureManager.hasIslandTreasure(rootStage.gameData, islandTreasure);
			if (treasureNameText != null) {
				if (hasIslandTreasure) {
					treasureNameText.setText(islandTreasure.getName(rootStage.gameData.sessionData.lang), 19, 0, (int) getWidth());
				} else {
					treasureNameText.setText("", 19, 0, (int) getWidth());
				}
			}

			// A new image is built on each change and centered 12 units above the middle, leaving
			// room for the name text anchored at the bottom.
			selectingTreasureImage = new IslandTreasureImage(islandTreasure, rootStage.assetManager, hasIslandTreasure);
			selectingTreasureImage.setScale(1.3f / TextureAtlasConstants.ISLAND_TREASURE_SCALE);
			this.addActor(selectingTreasureImage);
			PositionUtil.setCenter(selectingTreasureImage, 0, 12);
			// Recorded last, so that the next call with this same treasure is a no-op.
			selectingTreasure = islandTreasure;
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		if(treasureNumberText != null) { treasureNumberText.dispose(); }
		if(treasureNameText != null) { treasureNameText.dispose(); }
	}
}
