/*
 * Shows the selected icon enlarged on a base panel, with a number label and the icon's localized
 * name. init builds the panel and the empty text fields, and updateSelectingIconId then swaps in
 * the icon image and fills the texts from IconHolder. Starting at -1, the stored id lets the first
 * update always proceed. An id missing from IconHolder removes the old image but leaves the texts
 * and the stored id as they were. dispose also releases both text objects.
 */
package com.quatera.moo.scene.icon.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.GeneralIcon;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Icon;
import com.quatera.moo.entity.staticdata.IconHolder;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class SelectingIconDisplay extends AbstractComponent {
	private final RootStage rootStage;
	private GeneralIcon selectingIconImage;
	private TextObject iconNumberText;
	private TextObject iconNameText;

	/**
	 * -1 means no icon has been shown yet.
	 */
	private int selectingIconId = -1;

	public SelectingIconDisplay(RootStage rootStage) {
		this.rootStage = rootStage;
	}

	@Override
	public void init() {
		final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ICON_EDIT, TextureAtlas.class);
		AtlasImage iconBase = new AtlasImage(atlas.findRegion("icon_base"));
		final float scale = 0.75f / TextureAtlasConstants.ICON_EDIT_SCALE;
		iconBase.setScale(scale);
		setSize(iconBase.getWidth() * scale, iconBase.getHeight() * scale);
		addActor(iconBase);
		PositionUtil.setCenter(iconBase, 0, 0);

		TextObject numberDescText = new TextObject(rootStage, 256, 64);
		numberDescText.setFont(2);
		numberDescText.setColor(Color.BLACK);
		numberDescText.setText(LocalizeHolder.INSTANCE.getText("icon_text3", ""), 28, 4, -1);
		addActor(numberDescText);
		PositionUtil.setAnchor(numberDescText, Align.topLeft, 25, 2);

		iconNumberText = new TextObject(rootStage, 128, 64);
		iconNumberText.setFont(2);
		iconNumberText.setColor(Color.BLACK);
		addActor(iconNumberText);
		PositionUtil.setAnchor(iconNumberText, Align.topLeft, 70, 0);

		iconNameText = new TextObject(rootStage, 256, 64);
		iconNameText.setFont(1);
		iconNameText.setColor(Color.BLACK);
		addActor(iconNameText);
		PositionUtil.setAnchor(iconNameText, Align.bottom, 0, 5);
	}

	public int getSelectingIconId() {
		return selectingIconId;
	}

	public void updateSelectingIconId(int iconId) {
		if (selectingIconId == iconId) {
			return;
		}

		// The old image is removed before the lookup, so an unknown id leaves the panel without an
		// icon.
		if (selectingIconImage != null) {
			selectingIconImage.remove();
		}
		Icon icon = IconHolder.INSTANCE.findById(iconId);
		if (icon != null) {
			// These null checks let the method run before init without failing on the texts.
			if (iconNumberText != null) {
				// The label shows the icon's priority value rather than its id.
				iconNumberText.setText(Integer.toString(icon.icon_priority), 25, 4, (int)getWidth());
			}
			if (iconNameText != null) {
				iconNameText.setText(icon.getName(rootStage.gameData.sessionData.lang), 19, 0, (int) getWidth());
			}
			selectingIconImage = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, icon.id, 2.2f, true);
			addActor(selectingIconImage);
			PositionUtil.setCenter(selectingIconImage, 0, 15);
			// The id is stored only after a successful lookup, so a failed id is looked up again
			// on the next call.
			selectingIconId = iconId;
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		if (iconNumberText != null) {
			iconNumberText.dispose();
		}
		if (iconNameText != null) {
			iconNameText.dispose();
		}
	}
}
