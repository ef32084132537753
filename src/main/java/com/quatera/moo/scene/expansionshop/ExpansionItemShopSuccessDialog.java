/*
 * Shows the dialog that confirms an expansion item was bought. It has a localized message built
 * with the item's name in the session language, a close button, and the item's icon. The icon is
 * drawn twice: a half-transparent copy placed first, then the opaque image on top of it.
 */
package com.quatera.moo.scene.expansionshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.CloseButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.CommonWindow;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Item;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;

public class ExpansionItemShopSuccessDialog extends CommonWindow{
	protected TextObject title;
	private final Item item;

	public ExpansionItemShopSuccessDialog(RootStage rootStage, Item item) {
		super(rootStage, true);
		this.item = item;
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);
		final String itemName = item.getName(rootStage.gameData.sessionData.lang);
		// The item name is passed as the second argument of getText for the localized message.
		final String text = LocalizeHolder.INSTANCE.getText("sh_text10", itemName);
		title = new TextObject(rootStage, 512, 32);
		title.setFont(1);
		title.setText(text, 27, 0, Color.BLACK, -1);
		contentLayer.addActor(title);
		autoDisposables.add(title);
		PositionUtil.setAnchor(title, Align.center, 0, 100);

		final CloseButton btn = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				ExpansionItemShopSuccessDialog.this.closeScene();
			}
		};
		btn.setScale(btn.getScaleX() * 0.79f);
		contentLayer.addActor(btn);
		// Places the close button 280 units right of and 150 units above the dialog centre, near
		// its top-right corner.
		PositionUtil.setAnchor(btn, Align.center, 280, 150);

		final TextureAtlas TextureAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM);
		// Looks up the item's icon in the item atlas by the region name "item" followed by its id.
		final String name = "item" + item.id;
		AtlasRegion region = TextureAtlas.findRegion(name);
		{
			// Added before the main image, so it is drawn behind it. It sits 2 units right of and
			// 2 units lower than the main image, at half opacity, to act as a drop shadow.
			final AtlasImage shadow = new AtlasImage(region);
			contentLayer.addActor(shadow);
			shadow.setScale(1f);
			PositionUtil.setAnchor(shadow, Align.center, +2, -32);
			shadow.setColor(1, 1, 1, 0.5f);
		}
		{
			final AtlasImage image = new AtlasImage(region);
			contentLayer.addActor(image);
			image.setScale(1f);
			PositionUtil.setAnchor(image, Align.center, 0, -30);
		}
	}
}
