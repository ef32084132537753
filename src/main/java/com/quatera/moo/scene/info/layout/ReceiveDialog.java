/*
 * Abstract base for the reward receive windows. init adds a localized title anchored at the top
 * and a receive button anchored at the bottom, then calls setUp so subclasses add their body to
 * the same window. The button's click is routed to tapped, which subclasses implement. onBack is
 * empty, so the back action does nothing for these windows.
 */
package com.quatera.moo.scene.info.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.info.InfoScene;

public abstract class ReceiveDialog extends CommonWindow {
	private static final float ROW_HEIGHT = 128.0F;
	private final InfoScene infoScene;

	public ReceiveDialog(final RootStage rootStage, final InfoScene infoScene) {
		super(rootStage, true);
		this.infoScene = infoScene;
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);
		String text = LocalizeHolder.INSTANCE.getText("in_reward");
		TextObject to = new TextObject(rootStage, 512, 256);
		to.setFont(1);
		to.setText(text, 32, 0, Color.BLACK, -1);
		autoDisposables.add(to);
		window.addActor(to);
		PositionUtil.setAnchor(to, Align.top, 0, 60);

		// The button is built with no row and no info data. onClick is overridden, so its own
		// receive flow, which uses both, does not run for this instance.
		SingleReceiveButton singleReceiveButton = new SingleReceiveButton(rootStage, infoScene, null, null) {
			@Override
			public void onClick() {
				tapped();
			}
		};
		window.addActor(singleReceiveButton);
		PositionUtil.setAnchor(singleReceiveButton, Align.bottom, 0, 60);
		setUp(window);
	}

	protected static float rowHeight() {
		return ROW_HEIGHT;
	}

	protected abstract void setUp(Group window);

	@Override
	protected void onBack() {
	}

	protected abstract void tapped();
}
