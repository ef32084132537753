/*
 * Builds a level badge: a shadowed icon image, with a localized label in white and a brown edge
 * anchored to the group's bottom-right corner. The group takes its size from the image's scaled
 * width and height, so both children are placed inside a box that matches the icon.
 */
package com.quatera.moo.scene.home_create.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BoldEdgingTextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class CreateLvIcon extends Group {
	/**
	 * This brown edge color is also used for the level number in HomeCreateCategory, so the badge
	 * and the number next to it match.
	 */
	static final Color CREATE_LV_ICON_COLOR = new Color(0.47058824f, 0.2627451f, 0.02745098f, 1);

	public CreateLvIcon(final RootStage rootStage) {
		TextureAtlas atlas = rootStage.assetManager.get("image/home_create/home_create.txt", TextureAtlas.class);
		AtlasImage mark = new AtlasImage(atlas.findRegion("create_lv_icon")){
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn before super.draw, so the image is painted over its own
				// shadow.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.4f, 3, -3);
				super.draw(batch, parentAlpha);
			}
		};
		{ setSize(mark.getWidth() * mark.getScaleX(), mark.getHeight() * mark.getScaleY()); }
		// The group was already given the image's scaled bounds, so centring the mark fills the
		// whole group.
		addActor(mark);
		PositionUtil.setAnchor(mark, Align.center, 0 , 0);

		BoldEdgingTextObject to = new BoldEdgingTextObject(rootStage, 16, 16);
		to.setFont(2);
		to.setEdgeColor(CREATE_LV_ICON_COLOR);
		// The "w_lv" text is drawn at size 10 into a 16x16 text object and then pulled into the
		// bottom-right corner, 5 units lower.
		to.setText(LocalizeHolder.INSTANCE.getText("w_lv"), 10, 0, Color.WHITE, -1);
		addActor(to);
		PositionUtil.setAnchor(to, Align.bottomRight, 0, -5);
	}
}
