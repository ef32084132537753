/*
 * Window with a ribbon image and a title grouped together and anchored in the window. The title
 * text object is created and registered for disposal in the constructor, so callers can set its
 * text before init places it.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class RibbonWindow extends CommonWindow {
	public TextObject title;

	public AtlasImage ribbon;

	public RibbonWindow(RootStage rootStage) {
		super(rootStage);
		title = new TextObject(rootStage, 512, 128);
		autoDisposables.add(title);
		title.setFont(1);
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);

		final Group gp = new Group();
		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		TextureAtlas.AtlasRegion r = atlas.findRegion("common_window_ribon");
		ribbon = new AtlasImage(r) {
		};
		ribbon.setScale(0.45f);
		// An actor's scale does not change its getWidth, so the group is sized from the scaled
		// ribbon. For example, an 800x200 region at 0.45 gives a 360x90 group for anchoring.
		gp.setSize(ribbon.getWidth() * ribbon.getScaleX(), ribbon.getHeight() * ribbon.getScaleY());
		gp.addActor(ribbon);
		PositionUtil.setAnchor(ribbon, 1, 0, -15);
		gp.addActor(title);
		PositionUtil.setCenter(title, 0, -20 + 10);
		window.addActor(gp);
		PositionUtil.setAnchor(gp, 2, 0, -70 + 96);
	}

	@Override
	public void dispose() {

	}
}
