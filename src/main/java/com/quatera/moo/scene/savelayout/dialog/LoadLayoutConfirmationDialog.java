/*
 * An abstract dialog for the layout-save scene titled deco_layout8, whose OK button gets the same
 * shadowed base and deco_layout10 label as the others here. Unlike them, it replaces the parent's
 * body text entirely. Its showContent builds its own larger TextObject, anchors it to the window's
 * top and fades it in. The close button stays visible, and onClickOK is left to subclasses.
 */
package com.quatera.moo.scene.savelayout.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

/**
 * レイアウト読み込み確認ダイアログ
 */
public abstract class LoadLayoutConfirmationDialog
	extends SaveLayoutSceneDialog {
	public LoadLayoutConfirmationDialog(RootStage rootStage) {
		super(rootStage, LocalizeHolder.INSTANCE.getText("deco_layout8"),
				LocalizeHolder.INSTANCE.getText("deco_layout9"));
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);

		// ok に下地とラベルを追加する。
		TextureAtlas common_atlas = rootStage.assetManager.get("image/common.txt");
		AtlasImage okBase = new AtlasImage(common_atlas.findRegion("common_icon_base4")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.75f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		okBase.setScale(0.95f);
		okButton.imageGroup.addActor(okBase);
		PositionUtil.setCenter(okBase, 0f, 3f);

		TextObject okText = new TextObject(rootStage, 256, 64);
		autoDisposables.add(okText);
		okText.setFont(1);
		okText.setText(LocalizeHolder.INSTANCE.getText("deco_layout10"), 30f, 0,
				Color.BLACK, -1);
		okButton.imageGroup.addActor(okText);
		PositionUtil.setCenter(okText, 0f, 0f);
	}

	@Override
	protected void showContent(String contentText) {
		// 親の表示ではなく、独自の大きさと位置で本文を表示する。
		content = new TextObject(rootStage, 1024, 256);
		content.setFont(1);
		content.setText(contentText, 27f, 5, Color.BLACK, 490);
		autoDisposables.add(content);
		// Alpha starts at 0, so the text is invisible until the fadeIn below raises it to full
		// over 0.3 seconds.
		content.getColor().a = 0f;
		window.addActor(content);
		PositionUtil.setAnchor(content, Align.top, 270f, -115f);
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}
}
