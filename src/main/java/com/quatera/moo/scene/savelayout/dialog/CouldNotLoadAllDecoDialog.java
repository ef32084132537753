/*
 * An abstract message dialog for the layout-save scene with an empty title and deco_layout15 text.
 * Its OK button gets a shadowed base image and a black deco_layout16 label, and the inherited
 * close button is hidden. Subclasses decide what OK does by implementing onClickOK.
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
 * 全てのデコを読み込めなかったことを知らせるダイアログ
 */
public abstract class CouldNotLoadAllDecoDialog
	extends SaveLayoutSceneDialog {
	public CouldNotLoadAllDecoDialog(RootStage rootStage) {
		super(rootStage, "", LocalizeHolder.INSTANCE.getText("deco_layout15"));
	}

	@Override
	protected void init(Group contentLayer) {
		// Must run first: okButton and closeButton are only created inside the parent's init, so
		// touching them earlier would hit null.
		super.init(contentLayer);

		// 閉じるボタンは表示しない。ok に下地とラベルを追加する。
		closeButton.setVisible(false);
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
		okText.setText(LocalizeHolder.INSTANCE.getText("deco_layout16"), 30f, 0,
				Color.BLACK, -1);
		okButton.imageGroup.addActor(okText);
		PositionUtil.setCenter(okText, 0f, 0f);
	}
}
