/*
 * An abstract dialog for the layout-save scene with an empty title and deco_layout5 text, whose OK
 * button shows a cost. The button holds a shadowed base, a small money icon beside the cost number
 * on an upper row, and a deco_layout6 label below. The cost comes from the constructor and is read
 * in init to build the number text. The close button stays visible, and onClickOK is left to
 * subclasses.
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

public abstract class UnlockFrameDialog
	extends SaveLayoutSceneDialog {
	private final int rubyCost;

	public UnlockFrameDialog(RootStage rootStage, int rubyCost) {
		super(rootStage, "", LocalizeHolder.INSTANCE.getText("deco_layout5"));
		this.rubyCost = rubyCost;
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);

		// ok に下地、ルビーの費用、ラベルを追加する。
		{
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
		}
		{
			TextureAtlas common_atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
			AtlasImage rubyImage = new AtlasImage(common_atlas.findRegion("common_icon_money2"));
			okButton.imageGroup.addActor(rubyImage);
			rubyImage.setScale(0.4f);
			// The icon at x -20 and the cost at x +20 sit either side of the centre on one row,
			// while the label below is centred at y -12.
			PositionUtil.setCenter(rubyImage, -20f, 20f);

			TextObject rubyText = new TextObject(rootStage, 256, 64);
			autoDisposables.add(rubyText);
			rubyText.setFont(2);
			// The cost is printed as plain digits with no grouping or currency sign; for example,
			// 150 becomes "150".
			rubyText.setText(String.valueOf(rubyCost), 32f, 0,
					Color.BLACK, -1);
			okButton.imageGroup.addActor(rubyText);
			PositionUtil.setCenter(rubyText, 20f, 18f);
		}
		{
			TextObject okText = new TextObject(rootStage, 256, 64);
			autoDisposables.add(okText);
			okText.setFont(1);
			okText.setText(LocalizeHolder.INSTANCE.getText("deco_layout6"), 30f, 0,
					Color.BLACK, -1);
			okButton.imageGroup.addActor(okText);
			PositionUtil.setCenter(okText, 0f, -12f);
		}
	}
}
