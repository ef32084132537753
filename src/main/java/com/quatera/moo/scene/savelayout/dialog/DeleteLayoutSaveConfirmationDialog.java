/*
 * An abstract two-button dialog for the layout-save scene with an empty title and deco_layout13
 * text. It leaves the inherited close button visible and dresses the OK button with a shadowed
 * base image and a black deco_layout14 label. Confirming runs whatever a subclass puts in
 * onClickOK, and the close button closes the scene.
 */
package com.quatera.moo.scene.savelayout.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

/**
 * 保存したレイアウトの削除確認ダイアログ
 */
public abstract class DeleteLayoutSaveConfirmationDialog
	extends SaveLayoutSceneDialog {
	public DeleteLayoutSaveConfirmationDialog(RootStage rootStage) {
		super(rootStage, "", LocalizeHolder.INSTANCE.getText("deco_layout13"));
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);

		// ok に下地とラベルを追加する。
		TextureAtlas common_atlas = rootStage.assetManager.get("image/common.txt");
		AtlasImage okBase = new AtlasImage(common_atlas.findRegion("common_icon_base4")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn first so the base image is painted over it; the 0.75f, 2, -2
				// arguments match those used for every OK base in these dialogs.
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
		okText.setText(LocalizeHolder.INSTANCE.getText("deco_layout14"), 30f, 0,
				Color.BLACK, -1);
		okButton.imageGroup.addActor(okText);
		PositionUtil.setCenter(okText, 0f, 0f);
	}
}
