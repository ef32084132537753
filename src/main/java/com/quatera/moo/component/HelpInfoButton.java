/*
 * A round button with an enlarged help icon. Clicking it opens the given URL in a
 * FramedWebViewScene, shown over the group passed in.
 */
package com.quatera.moo.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class HelpInfoButton extends RoundButton {
	private final String url;
	private final Group parent;

	public HelpInfoButton(RootStage rootStage, Group parent, String url) {
		super(rootStage);
		this.parent = parent;
		this.url = url;
	}

	@Override
	public void init() {
		super.init();
		TextureAtlas atlas = rootStage.assetManager.get("image/layout.txt", TextureAtlas.class);
		AtlasImage icon = new AtlasImage(atlas.findRegion("layout_icon_help"));
		icon.setScale(1.75f);
		imageGroup.addActor(icon);
		PositionUtil.setCenter(icon, 5, 0);
		setDefaultScale(0.75f);
	}

	@Override
	public void onClick() {
		// true asks the scene to undo its parents' scaling so the page keeps its own size. A new
		// scene is created on every click.
		FramedWebViewScene webView = new FramedWebViewScene(rootStage, url, true);
		webView.showScene(parent);
	}

}
