/*
 * Shows a dialog inviting the player to review the app, with a confirm button and a decline
 * button. The confirm path marks the save data as reviewed through ReviewManager.review, opens the
 * store URL for the session language and closes the dialog. The decline path only closes it, so
 * ReviewManager.check may show the dialog again later. The decline label changes when
 * ReviewLogic.isMaxLevel reports the maximum level.
 */
package com.quatera.moo.scene.review;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonMessageDialog;
import com.quatera.moo.constant.Url;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.review.logic.ReviewLogic;

/** レビュー誘導ダイアログ */
public class ReviewDialog extends CommonMessageDialog {

	public ReviewDialog(RootStage rootStage) {
		// Title and body come from static helpers because arguments to super must be built before
		// the instance exists.
		super(rootStage, title(), content(), true);
	}

	private static String title() {
		return LocalizeHolder.INSTANCE.getText("re_text1");
	}

	private static String content() {
		return LocalizeHolder.INSTANCE.getText("re_text2");
	}

	@Override
	protected void init(final Group contentLayer) {
		super.init(contentLayer);

		// Both buttons go on the window at mirrored x offsets of -100 and 100 with y of 50, and
		// each is scaled to 0.8.
		deplayOkButton(window); // okボタン
		deplayNoButton(window); // キャンセルボタン
	}

	private void deplayOkButton(final Group parent) {
		CommonSmallButton btn = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				Logger.debug("click ReviewDialog ok button");
				ok();
			}
		};
		btn.setScale(0.8f);
		parent.addActor(btn);
		PositionUtil.setAnchor(btn, 4, -100, 50);

		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
		TextureAtlas.AtlasRegion region = atlas.findRegion("common_icon_base1");
		AtlasImage image = new AtlasImage(region);
		btn.imageGroup.addActor(image);
		PositionUtil.setCenter(image, 0, 0);

		TextObject label = new TextObject(rootStage, 256, 64);
		autoDisposables.add(label);
		label.setFont(1);
		String text = LocalizeHolder.INSTANCE.getText("re_text3");
		label.setText(text, 35, 0, Color.BLACK, -1);
		btn.imageGroup.addActor(label);
		PositionUtil.setCenter(label, 0, 0);
	}

	private void deplayNoButton(final Group parent) {
		CommonSmallButton btn = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				Logger.debug("click ReviewDialog no button");
				no();
			}
		};
		btn.setScale(0.8f);
		parent.addActor(btn);
		PositionUtil.setAnchor(btn, 4, 100, 50);

		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt");
		TextureAtlas.AtlasRegion region = atlas.findRegion("common_icon_base2");
		AtlasImage image = new AtlasImage(region);
		btn.imageGroup.addActor(image);
		PositionUtil.setCenter(image, 0, 0);

		TextObject label = new TextObject(rootStage, 256, 64);
		autoDisposables.add(label);
		label.setFont(1);
		String text = LocalizeHolder.INSTANCE.getText("re_text4");
		// Only the wording changes at the maximum level; the click still calls no().
		if (ReviewLogic.isMaxLevel(rootStage.gameData)) {
			// マックスレベル到達済みの場合
			text = LocalizeHolder.INSTANCE.getText("re_text5");
		}
		label.setText(text, 35, 0, Color.BLACK, -1);
		btn.imageGroup.addActor(label);
		PositionUtil.setCenter(label, 0, 0);
	}

	@Override
	protected void showContent(final String text) {
		content = new TextObject(rootStage, 1024, 256);
		content.setFont(1);
		// Wraps at width 480 and starts at alpha 0, so the fadeIn below brings it in over 0.3
		// seconds.
		content.setText(text, 27f, 0, Color.BLACK, 480);
		autoDisposables.add(content);
		content.getColor().a = 0;
		window.addActor(content);
		PositionUtil.setAnchor(content, 1, 0, 40);
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	/**
	 * Left empty, so back input routed to onBack does nothing in this dialog.
	 */
	@Override
	protected void onBack() {

	}

	/**
	 * The reviewed flag is set before the store is opened, so check will not show the dialog again
	 * even if the player leaves the store without reviewing.
	 */
	private void ok() {
		// セーブデータのレビュー済みフラグを立てる
		ReviewManager.review(rootStage.gameData);
		Gdx.net.openURI(Url.getStoreUrl(rootStage.gameData.sessionData.lang));
		closeScene();
	}

	private void no() {
		closeScene();
	}
}
