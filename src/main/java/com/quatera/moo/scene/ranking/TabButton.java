/*
 * A tab button on the ranking scene, tied to one AbstractTabContent. Clicking an unselected tab
 * asks the scene to select it, and setSelected then disables or enables the button, shows or hides
 * its content and recolors it. init must run before setSelected, because refresh uses the bg and
 * text that init creates. Disposing the button also disposes its tab content.
 */
package com.quatera.moo.scene.ranking;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

/**
 * ランキング画面タブボタン
 */
public class TabButton extends CommonSmallButton {

	AtlasImage bg;
	BoldEdgingTextObject text;

	private final RankingEventScene scene;
	private final AbstractTabContent tab;
	private boolean selected;

	public TabButton(RootStage rootStage, RankingEventScene scene, AbstractTabContent tab) {
		super(rootStage);
		this.scene = scene;
		this.tab = tab;
		// Shrinks the button to 90% of its inherited scale.
		setScale(getScaleX() * 0.9f);
	}

	@Override
	public void init() {
		super.init();
		TextureAtlas.AtlasRegion ar = ((TextureAtlas) rootStage.assetManager.get("image/common.txt")).findRegion("common_icon_base7");
		bg = new AtlasImage(ar);
		imageGroup.addActor(bg);
		PositionUtil.setCenter(bg, 0, 0);

		text = new BoldEdgingTextObject(rootStage, 256, 32);
		text.setFont(1);
		imageGroup.addActor(text);
		PositionUtil.setCenter(text, 0, 10);
		text.setScale(0.66f);
		refresh();
	}

	@Override
	public void onClick() {
		Logger.debug("TabButton.click:" + getTabContent().getTabName());
		// Clicks on the tab that is already selected are ignored.
		if (!selected) {
			scene.selectTab(this);
		}
	}

	public AbstractTabContent getTabContent() {
		return tab;
	}

	public void setSelected(boolean selected) {
		Logger.debug("select tab:" + getTabContent().getTabName() + "/" + selected);
		this.selected = selected;
		// The selected tab is disabled, so only the other tabs respond to input.
		setEnabled(!selected);
		getTabContent().setVisible(selected);
		refresh();
	}

	@Override
	public void dispose() {
		super.dispose();
		text.dispose();
		getTabContent().dispose();
	}

	/**
	 * A selected tab has white text with a blue edge on a light-blue base; an unselected tab has
	 * black text with a white edge on a white base. The tab name is set again on every call.
	 */
	private void refresh() {
		if (selected) {
			text.setColor(Color.WHITE);
			text.setEdgeColor(new Color(0.24313726f, 0.53333336f, 0.7764706f, 1.0f));
			bg.setColor(0.7058824f, 0.91764706f, 1.0f, 1.0f);
		} else {
			text.setColor(0, 0, 0, 1.0f);
			text.setEdgeColor(Color.WHITE);
			bg.setColor(Color.WHITE);
		}
		text.setText(tab.getTabName(), 31, 0, -1);
	}
}
