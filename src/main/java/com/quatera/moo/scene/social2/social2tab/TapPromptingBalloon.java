/*
 * A speech-balloon component sized to its window image, with a localized prompt drawn on top of
 * it. Touch is disabled and the origin is the bottom edge, so the scale pulse SearchTab adds grows
 * the balloon upward from the point it is anchored to.
 */
package com.quatera.moo.scene.social2.social2tab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AbstractComponent;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class TapPromptingBalloon extends AbstractComponent {
	private final RootStage rootStage;
	private TextObject textObject;

	public TapPromptingBalloon(RootStage rootStage) {
		this.rootStage = rootStage;
	}

	@Override
	public void init() {
		// With touch disabled, taps go through to the user card beneath the balloon.
		setTouchable(Touchable.disabled);
		final TextureAtlas mainAtlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage window = new AtlasImage(mainAtlas.findRegion("common_window_info"));
		addActor(window);
		setSize(window.getWidth(), window.getHeight());
		setOrigin(Align.bottom);
		{
			textObject = new TextObject(rootStage, 512, 128);
			textObject.setFont(1);
			textObject.setText(LocalizeHolder.INSTANCE.getText("s_text13"), 28, 0, Color.BLACK, 320);
			addActor(textObject);
			PositionUtil.setAnchor(textObject, Align.center, 0, 30);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// The text object exists only after init, so init must run before dispose.
		textObject.dispose();
	}
}
