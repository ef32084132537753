/*
 * Shows a ribbon banner carrying up to three lines of text produced by RibbonModel. The three text
 * objects are created once and reused. init draws the shadowed ribbon and sizes the component to
 * it. reset depends on that size; it rebuilds the text lines and centres them on the ribbon.
 */
package com.quatera.moo.scene.home_limited.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.home_limited.model.RibbonModel;

public class Ribbon extends AbstractComponent {
	private final RootStage rootStage;
	private final RibbonModel model;

	/**
	 * This is a fixed pool of three labels indexed by line number in reset, so createTexts must
	 * return no more than three strings.
	 */
	private final Array<TextObject> labels = new Array<>(true, 3, TextObject.class);
	private final VerticalGroup2 labelGroup = new VerticalGroup2();

	public Ribbon(RootStage rootStage) {
		this.rootStage = rootStage;
		this.model = new RibbonModel(rootStage.gameData);

		for (int i = 0; i < 3; i++) {
			TextObject label = new TextObject(rootStage, 512, 32);
			labels.add(label);
			label.setFont(1);
			label.setColor(Color.BLACK);
		}
	}

	@Override
	public void init() {
		TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage img = new AtlasImage(common.findRegion("common_window_ribon")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5f, -5f);
				super.draw(batch, parentAlpha);
			}
		};
		img.setScale(0.5f * 1.25f);
		setSize(img.getWidth() * img.getScaleX(), img.getHeight() * img.getScaleY());
		addActor(img);
		PositionUtil.setAnchor(img, Align.center, 0, 0);

		addActor(labelGroup);

		labelGroup.space(-6);
	}

	public void reset() {
		labelGroup.clear();
		labelGroup.setOrigin(Align.top);
		labelGroup.setSize(getWidth(), 0);
		Array<String> texts = model.createTexts(rootStage.environment.getTimeZone());
		for (int i = 0; i < texts.size; i++) {
			String text = texts.get(i);
			TextObject label = labels.get(i);
			int size = 20;
			int w = label.setText(text, size, 0, -1)[0];
			// Each line starts at size 20 and shrinks until it fits within 70% of the ribbon
			// width; a 400-unit ribbon, for example, allows 280.
			while (getWidth() * 0.7f < w) {
				size--;
				if (size <= 0) break;
				w = label.setText(text, size, 0, -1)[0];
			}
			labelGroup.addActor(label);
		}
		// Sizing the group to its laid-out content lets setCenter place the text block 3 units
		// above the ribbon's middle.
		labelGroup.setSize(labelGroup.getPrefWidth(), labelGroup.getPrefHeight());
		PositionUtil.setCenter(labelGroup, 0, 3f);
	}

	@Override
	public void dispose() {
		super.dispose();
		for (TextObject label : labels) {
			label.dispose();
		}
	}
}
