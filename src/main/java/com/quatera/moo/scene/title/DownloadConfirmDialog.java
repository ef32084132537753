/*
 * Builds a confirmation dialog that asks before a download of a given byte size starts, on top of
 * the shared message dialog. The constructor turns the size into localized title and body text.
 * init adds a shrunken "next" button and a shrunken close button to the window. Both buttons, and
 * the back action, hand off to the two abstract callbacks that subclasses supply.
 */
package com.quatera.moo.scene.title;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

abstract class DownloadConfirmDialog extends CommonMessageDialog {
	public DownloadConfirmDialog(RootStage rootStage, long totalSize) {
		super(rootStage, getTitle(), getContent(totalSize));
	}

	private static String getTitle() {
		return LocalizeHolder.INSTANCE.getText("system_11");
	}

	private static String getContent(long totalSize) {
		// Integer division truncates to whole mebibytes. For example, 5,500,000 bytes gives 5,371,
		// then 5, and any size under 1,048,576 bytes shows as 0.
		return LocalizeHolder.INSTANCE.getText("system_12", totalSize / 1024 / 1024);
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);

		CommonSmallButton button = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				DownloadConfirmDialog.this.onClick();
			}
		};
		window.addActor(button);
		// Shrinks the button to 70% of whatever scale it already had.
		button.setScale(button.getScaleX() * 0.7f);
		PositionUtil.setAnchor(button, 1, 0, -150);
		TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage img = new AtlasImage(common.findRegion("common_icon_base1")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// Draws a shadow first so that the icon itself is painted over it.
				ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.66f, 2.0f, -2.0f);
				super.draw(batch, parentAlpha);
			}
		};
		button.imageGroup.addActor(img);
		PositionUtil.setCenter(img, 0, 2);

		TextObject to = new TextObject(rootStage, 128, 32);
		// Registered so the text object is disposed along with the dialog.
		autoDisposables.add(to);
		button.imageGroup.addActor(to);
		to.setFont(1);
		String text = LocalizeHolder.INSTANCE.getText("w_next", "");
		to.setText(text, 24.8f, 0, -1);
		to.setColor(Color.BLACK);
		// Divides by the same 0.7 applied to the button, so the label inside the button's image
		// group keeps roughly its unscaled size.
		to.setScale(to.getScaleX() / 0.7f);
		PositionUtil.setCenter(to, 0, 0);

		CloseButton btn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				DownloadConfirmDialog.this.onCancel();
			}
		};
		btn.setScale(btn.getScaleX() * 0.79f);
		btn.se = null;
		window.addActor(btn);
		PositionUtil.setAnchor(btn, 18, 5, 5);
	}

	@Override
	protected void showContent(String text) {
		content = new TextObject(rootStage, 1024, 256);
		content.setFont(1);
		content.setText(text, 25.0f, 5, Color.BLACK, 630);
		autoDisposables.add(content);
		// Starts fully transparent so the fadeIn below animates alpha from 0 to 1 over 0.3
		// seconds.
		content.getColor().a = 0;
		window.addActor(content);
		PositionUtil.setAnchor(content, 2, 200, -110);
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	@Override
	protected void onBack() {
		// The back action is handled exactly like the close button.
		onCancel();
	}

	protected abstract void onCancel();

	protected abstract void onClick();
}
