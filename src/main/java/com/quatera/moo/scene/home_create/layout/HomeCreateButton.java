/*
 * Abstract small button whose init adds a shadowed round base image and a black localized label
 * into imageGroup, then shrinks the whole button to 0.85 of its size. The constructor only stores
 * the localization key. The text is looked up in init, so init must run before the label exists
 * and before dispose can release it.
 */
package com.quatera.moo.scene.home_create.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CommonSmallButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public abstract class HomeCreateButton extends CommonSmallButton {
	private String localizeKey;
	private TextObject to;

	public HomeCreateButton(RootStage rootStage, String localize) {
		super(rootStage);
		// Only the key is kept here. LocalizeHolder resolves it later in init.
		this.localizeKey = localize;
	}

	@Override
	public void init() {
		super.init();

		TextureAtlas common = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		AtlasImage img = new AtlasImage(common.findRegion("common_icon_base6")){
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
				super.draw(batch, parentAlpha);
			}
		};
		// The base is reduced to 0.72 and set 2 units above centre, so the label centred at 0,0
		// sits on it.
		img.setScale(0.72f);
		imageGroup.addActor(img);
		PositionUtil.setCenter(img, 0, 2);

		to = new TextObject(rootStage, 128, 32);
		imageGroup.addActor(to);
		to.setFont(1);
		String text = LocalizeHolder.INSTANCE.getText(localizeKey);
		to.setText(text, 26, 0, -1);
		to.setColor(Color.BLACK);
		PositionUtil.setCenter(to, 0, 0);

		setScale(0.85f);
	}

	@Override
	public void dispose() {
		// The label is created in init, so this call needs init to have run.
		to.dispose();
	}
}
