/*
 * Shows a dialog asking the player to turn on notifications, built from localized strings. Opening
 * it calls NotificationReminderLogic.updateNotificationRemindedVersion, so the current app version
 * counts as reminded however the dialog is closed. showContent lays out the body text and three
 * extra lines that fade in together, then adds two buttons: the first opens the app's settings and
 * closes the dialog, the second only closes it. Each text object is added to autoDisposables.
 */
package com.quatera.moo.scene.reminder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class NotificationReminderDialog extends CommonMessageDialog {

	/**
	 * Title and body come from static helpers because constructor arguments must be computed
	 * before the super call, when no instance state exists yet.
	 */
	public NotificationReminderDialog(RootStage rootStage) {
		super(rootStage, createTitle(), createContent(), false);
	}

	private static String createTitle() {
		return LocalizeHolder.INSTANCE.getText("nr_1");
	}

	private static String createContent() {
		return LocalizeHolder.INSTANCE.getText("nr_2");
	}

	@Override
	protected void init(final Group contentLayer) {
		super.init(contentLayer);
		// Recording the version here rather than in a button handler means that once the dialog is
		// shown, shouldRemindAfterUpdate stays false until getAppVersion returns a different
		// string; it also flags the save data as modified.
		NotificationReminderLogic.updateNotificationRemindedVersion(rootStage.gameData, rootStage.environment);
	}

	@Override
	protected void showContent(final String contentText) {
		content = new TextObject(rootStage, 1024, 64);
		autoDisposables.add(content);
		window.addActor(content);
		content.setFont(1);
		content.setText(contentText, 25f, 5, Color.BLACK, 630);
		// Alpha starts at 0 so the fadeIn action takes the text from invisible to opaque over 0.3
		// seconds, in step with the three lines that follow.
		content.getColor().a = 0;
		PositionUtil.setAnchor(content, 2, 200, -120);
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));

		{
			// The three extra lines share the body's anchor mode and x of 200 and step down by 40,
			// at y of -200, -240 and -280, leaving a gap of 80 below the body's -120.
			TextObject subText = new TextObject(rootStage, 1024, 32);
			autoDisposables.add(subText);
			window.addActor(subText);
			subText.setFont(1);
			String text = LocalizeHolder.INSTANCE.getText("nr_3");
			subText.setText(text, 25f, 5, Color.BLACK, 630);
			subText.getColor().a = 0;
			PositionUtil.setAnchor(subText, 2, 200, -200);
			subText.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
		}

		{
			TextObject subText = new TextObject(rootStage, 1024, 32);
			autoDisposables.add(subText);
			window.addActor(subText);
			subText.setFont(1);
			String text = LocalizeHolder.INSTANCE.getText("nr_4");
			subText.setText(text, 25f, 5, Color.BLACK, 630);
			subText.getColor().a = 0;
			PositionUtil.setAnchor(subText, 2, 200, -240);
			subText.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
		}

		{
			TextObject subText = new TextObject(rootStage, 1024, 32);
			autoDisposables.add(subText);
			window.addActor(subText);
			subText.setFont(1);
			String text = LocalizeHolder.INSTANCE.getText("nr_5");
			subText.setText(text, 25f, 5, Color.BLACK, 630);
			subText.getColor().a = 0;
			PositionUtil.setAnchor(subText, 2, 200, -280);
			subText.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
		}

		/* 設定ボタン*/
		CommonSmallButton btn = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				// Opens the platform's app settings and then closes this dialog; the version was
				// already recorded in init.
				Logger.debug("Show notification setting dialog");
				rootStage.environment.openAppSetting();
				closeScene();
			}
		};
		window.addActor(btn);
		btn.setScale(1f);
		// Image and shadow are shrunk to 0.8, and the shadow's offset of 7 is scaled the same way
		// to 5.6 and -5.6 so it stays in proportion.
		btn.image.setScale(0.8f);
		btn.shadow.setScale(0.8f);
		PositionUtil.setAnchor(btn.image, 1, 0, 0);
		PositionUtil.setAnchor(btn.shadow, 1, 7 * 0.8f, -7 * 0.8f);
		// The two buttons mirror each other at x of -130 and 130 with the same y of 70.
		PositionUtil.setAnchor(btn, 4, -130, 70);

		{
			TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
			AtlasImage img = new AtlasImage(atlas.findRegion("common_icon_base1")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// The shadow is drawn before super.draw so it lands behind the icon.
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
							0.55f, 2f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			btn.imageGroup.addActor(img);
			// Multiplies the current scale instead of setting it, so the 0.8 applies on top of
			// whatever scale the image already has.
			img.setScale(img.getScaleX() * 0.8f);
			PositionUtil.setCenter(img, 0, 0);

			TextObject to = new TextObject(rootStage, 256, 64);
			autoDisposables.add(to);
			btn.imageGroup.addActor(to);
			to.setFont(1);
			to.setColor(Color.BLACK);
			String text = LocalizeHolder.INSTANCE.getText("nr_6");
			to.setText(text, 22, 0, -1);
			PositionUtil.setCenter(to, 0, 0);
		}

		/* 閉じるボタン*/
		CommonSmallButton btn2 = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				// No save write is needed here because init already updated the reminded version.
				closeScene();
			}
		};
		window.addActor(btn2);
		btn2.setScale(1f);
		btn2.image.setScale(0.8f);
		btn2.shadow.setScale(0.8f);
		PositionUtil.setAnchor(btn2.image, 1, 0, 0);
		PositionUtil.setAnchor(btn2.shadow, 1, 7 * 0.8f, -7 * 0.8f);
		PositionUtil.setAnchor(btn2, 4, 130, 70);

		{
			TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
			AtlasImage img = new AtlasImage(atlas.findRegion("common_icon_base2")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
							0.55f, 2f, -2f);
					super.draw(batch, parentAlpha);
				}
			};
			btn2.imageGroup.addActor(img);
			img.setScale(img.getScaleX() * 0.8f);
			PositionUtil.setCenter(img, 0, 0);

			TextObject to = new TextObject(rootStage, 256, 64);
			autoDisposables.add(to);
			btn2.imageGroup.addActor(to);
			to.setFont(1);
			to.setColor(Color.BLACK);
			String text = LocalizeHolder.INSTANCE.getText("nr_7");
			to.setText(text, 22, 0, -1);
			PositionUtil.setCenter(to, 0, 0);
		}

	}
}
