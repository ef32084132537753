/*
 * A message dialog on CommonWindow whose title and body text objects are created and faded in
 * shortly after the window opens. The constructor builds a timed action, init starts it, and
 * dispose removes it so that its pending steps are dropped.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class CommonMessageDialog extends CommonWindow {
	protected TextObject title;
	protected TextObject content;

	protected static final float OFFSETX_MINI = 80f;
	protected static final float OFFSETY_MINI = 15f;

	private final Action showTextAction;

	public CommonMessageDialog(final RootStage rootStage, final String titleText, final String contentText) {
		this(rootStage, titleText, contentText, false);
	}

	public CommonMessageDialog(final RootStage rootStage, final String titleText, final String contentText, boolean isMiniWindow) {
		super(rootStage, isMiniWindow);
		// The title appears 0.4 s after init and the body 0.41 s after, in parallel; the strings
		// are captured here and used only when each step runs.
		showTextAction = Actions.parallel(Actions.delay(0.4f, Actions.run(new Runnable() {
			@Override
			public void run() {
				showTitle(titleText);
			}
		})), Actions.delay(0.41f, Actions.run(new Runnable() {
			@Override
			public void run() {
				showContent(contentText);
			}
		})));
	}

	@Override
	protected void init(final Group contentLayer) {
		super.init(contentLayer);
		addAction(showTextAction);
	}

	@Override
	public void dispose() {
		removeAction(showTextAction);
		super.dispose();
	}

	protected void showTitle(final String text) {
		title = new TextObject(rootStage, 1024, 64);
		title.setFont(1);
		title.setText(text, 32, 0, Color.BLACK, 650);
		autoDisposables.add(title);
		// Starts transparent so the 0.3 s fadeIn can reveal it.
		title.getColor().a = 0;
		window.addActor(title);
		// In the mini window the title sits 15 higher, at -35 from the top.
		float miniOffset = isMiniWindow ? OFFSETY_MINI : 0;
		PositionUtil.setAnchor(title, Align.top, 0, -50f + miniOffset);
		title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	protected void showContent(final String text) {
		content = new TextObject(rootStage, 1024, 256);
		content.setFont(1);
		int width = 630;
		float offsetX = 0;
		float offsetY = 0;
		// The mini window narrows the wrap width to 480 and moves the body's anchor offset to
		// (280, -95) instead of (200, -110).
		if (isMiniWindow) {
			width = 480;
			offsetX = OFFSETX_MINI;
			offsetY = OFFSETY_MINI;
		}
		content.setText(text, 27, 5, Color.BLACK, width);
		autoDisposables.add(content);
		content.getColor().a = 0;
		window.addActor(content);
		PositionUtil.setAnchor(content, Align.top, 200 + offsetX, -110 + offsetY);
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}
}
