/*
 * Base for a confirm window that shows a ruby amount on its OK button. init builds a title, an OK
 * button (icon base, ruby icon, amount and button text), an icon area sized to the space left in
 * the window, and a close button. Subclasses supply the title, the button text, the icon actor and
 * the action. OK runs onOK and then closes the window, while the close button only closes it.
 */
package com.quatera.moo.scene.home_create;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public abstract class AbstractConfirmDialog extends CommonWindow {
	/**
	 * Used only as the number printed on the button; this class neither checks nor deducts it.
	 */
	private final int ruby;

	public AbstractConfirmDialog(RootStage rootStage, int ruby) {
		super(rootStage, true);
		this.ruby = ruby;
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);
		TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);

		{
			String text = getTitleText();
			TextObject to = new TextObject(rootStage, 512, 128);
			to.setFont(1);
			autoDisposables.add(to);
			// Wrapped at 480 inside a 512-wide texture, leaving margin for longer titles.
			to.setText(text, 28, 0, Color.BLACK, 480);
			contentLayer.addActor(to);
			PositionUtil.setCenter(to, 0, 90);

		}

		CommonSmallButton btn = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				// onOK runs before closeScene, so the subclass acts while the dialog is still
				// open.
				onOK();
				closeScene();
			}
		};
		contentLayer.addActor(btn);
		PositionUtil.setAnchor(btn, Align.center, 0, -150);
		btn.setScale(0.9f);
		{
			AtlasImage btnImage = new AtlasImage(common.findRegion("common_icon_base6"));
			btn.imageGroup.addActor(btnImage);
			PositionUtil.setCenter(btnImage, 0, 0);
			btnImage.setScale(0.75f);
		}

		String text;
		{
			TextureAtlas.AtlasRegion ar = common.findRegion("common_icon_money2");
			AtlasImage image = new AtlasImage(ar);
			image.setScale(0.4f);
			btn.imageGroup.addActor(image);
			PositionUtil.setAnchor(image, Align.center, -25, 15);
			{
				// Rendered as plain digits, e.g. 300 becomes "300".
				text = Integer.toString(ruby);
				TextObject to = new TextObject(rootStage, 128, 32);
				to.setFont(2);
				autoDisposables.add(to);
				to.setText(text, 24, Align.bottom, Color.BLACK, -1);
				btn.imageGroup.addActor(to);
				to.setScale(1.25f);
				PositionUtil.setCenter(to, 80, 12);
			}
		}

		{
			text = getButtonText();
			TextObject to = new TextObject(rootStage, 128, 32);
			to.setFont(1);
			autoDisposables.add(to);
			to.setText(text, 24, 0, Color.BLACK, -1);
			btn.imageGroup.addActor(to);
			to.setScale(1);
			PositionUtil.setCenter(to, 0, -18);
		}

		Group g = new Group();
		// The icon area is the window less 120 in width and less 116 plus the button height in
		// height; e.g. a 600x400 window with a 100-tall button gives 480x184.
		g.setSize(window.getWidth() - 120, window.getHeight() - (116 + btn.getHeight()));
		window.addActor(g);
		PositionUtil.setAnchor(g, Align.center, 0, 0);

		Actor actor = getIconImage();
		// The scale is the area height minus 10 divided by the actor's current scaled height; e.g.
		// a 200-tall actor at scaleY 1 in a 184-tall area gets about 0.87 and shows 174 tall.
		actor.setScale((g.getHeight() - 10) / (actor.getHeight() * actor.getScaleY()));
		g.addActor(actor);
		PositionUtil.setAnchor(actor, Align.center, 0, 5);

		CloseButton close = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				closeScene();
			}
		};
		// Multiplying keeps any scale the button already has, then shrinks it to three quarters.
		close.setScale(close.getScaleX() * 0.75f);
		contentLayer.addActor(close);
		PositionUtil.setAnchor(close, Align.center, 275, 150);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Supplies the title text, wrapped at 480.
	 */
	protected abstract String getTitleText();

	protected abstract String getButtonText();

	/**
	 * The returned actor is rescaled to fit the icon area, so any size works.
	 */
	protected abstract Actor getIconImage();

	/**
	 * Called on OK before the dialog closes; the close button never calls it.
	 */
	public abstract void onOK();
}
