/*
 * An abstract dialog for the layout-save scene titled deco_layout11 with deco_layout12 text and
 * the close button left visible. Its OK button gets a deco_layout10 label over a shadowed base. It
 * also overrides showContent so the body text sits 20 units lower than where the parent places it.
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
 * 畑に関する警告ダイアログ
 */
public abstract class HatakeAlertDialog
	extends SaveLayoutSceneDialog {
	public HatakeAlertDialog(RootStage rootStage) {
		super(rootStage, LocalizeHolder.INSTANCE.getText("deco_layout11"),
				LocalizeHolder.INSTANCE.getText("deco_layout12"));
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
		// The base is added to the button's imageGroup before the label, so the label is drawn on
		// top of it.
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
		super.showContent(contentText);
		// super.showContent runs first and the shift is applied afterwards, relative to the
		// parent's position; for example, a y of 100 ends at 80.
		content.moveBy(0, -20); // 文章を少し下に移動する。
	}
}
