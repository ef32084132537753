/*
 * Builds a purchase dialog for one item. The constructor passes IconNumDialog a localized title,
 * an empty message, and the item's image mapped to its amount. init then adds an enlarged button
 * that shows the price beside a money icon, above a localized label. Pressing the button calls the
 * abstract onClick, which each subclass in this package supplies.
 */
package com.quatera.moo.scene.purchase;

import static com.quatera.moo.framework.PositionUtil.setAnchor;
import static com.quatera.moo.framework.PositionUtil.setCenter;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.component.BitmapTextObject;
import com.quatera.moo.component.CommonButton;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.IconNumDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;
import com.quatera.moo.scene.purchase.layout.PurchaseItem;

abstract class PurchaseShellDialog extends IconNumDialog {
	private final PurchaseItem item;
	public PurchaseShellDialog(RootStage rootStage, PurchaseItem item) {
		// The title and icon map come from static helpers because constructor arguments are
		// evaluated before the instance exists, so no instance method or field can be used here.
		super(rootStage, getTitle(), "", getIconMap(item));
		this.item = item;
	}

	private static String getTitle() {
		return LocalizeHolder.INSTANCE.getText("sh_text6", "");
	}

	private static ObjectMap<AtlasRegion, Integer> getIconMap(PurchaseItem item) {
		ObjectMap<AtlasRegion, Integer> iconMap = new ObjectMap<AtlasRegion, Integer>(1);
		iconMap.put(item.imageRegion, item.model.entity.getAmount());

		return iconMap;
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);
		CommonButton button = new CommonButton(rootStage) {

			@Override
			public void onClick() {
				// The qualified this is required here: a bare onClick() would resolve to the
				// button's own onClick and call itself endlessly.
				PurchaseShellDialog.this.onClick();
			}
		};
		contentLayer.addActor(button);
		setCenter(button, 0, -130f);
		button.setScale(button.getScaleX() * 1.35f);
		button.image.setScaleY(button.image.getScaleY() * 1.2f);
		button.shadow.setScaleY(button.shadow.getScaleY() * 1.2f);
		// The touch area is stretched more than the image (1.6 against 1.2 vertically, plus 1.2
		// horizontally), so the hit region reaches past the drawn button.
		button.touchArea.setScaleY(button.touchArea.getScaleY() * 1.6f);
		button.touchArea.setScaleX(button.touchArea.getScaleX() * 1.2f);
		setCenter(button.image, 0, 0);
		setCenter(button.shadow, 7, -7);

		TextureAtlas atlas = rootStage.assetManager.get("image/common.txt", TextureAtlas.class);
		final AtlasImage img = new AtlasImage(atlas.findRegion("common_icon_base6")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -2);
				super.draw(batch, parentAlpha);
			}
		};
		button.imageGroup.addActor(img);
		setCenter(img, 0, 4);

		AtlasImage icon = new AtlasImage(atlas.findRegion("common_icon_money2"));
		button.imageGroup.addActor(icon);
		icon.setScale(icon.getScaleX() * 0.55f);

		BitmapTextObject rubyText = new BitmapTextObject(rootStage, 128, 32);
		rubyText.setFont(2);
		autoDisposables.add(rubyText);
		rubyText.setScale(1.5f);
		button.imageGroup.addActor(rubyText);
		// The first element returned by setText is taken as the unscaled text width, and
		// multiplying it by the 1.5 scale gives the drawn width.
		float textW = rubyText.setText(item.model.entity.getPriceText(), 30, 0, Color.BLACK, -1)[0] * rubyText.getScaleX();
		float iconW = icon.getWidth() * icon.getScaleX();
		float totalW = textW + iconW;
		// icon and price are laid out side by side, centred as one block
		setAnchor(icon, Align.center, -totalW / 2 + iconW / 2, 22);
		// Worked example: with textW 60 and iconW 40, totalW is 100. The icon's centre is at
		// -50+20 = -30, so it spans -50..-10. The text's centre is at -50+40+30 = 20, so it spans
		// -10..50. The two pieces touch and the pair is centred on 0.
		setAnchor(rubyText, Align.center, -totalW / 2 + iconW + textW / 2, 24);

		TextObject to = new TextObject(rootStage, 128, 32);
		to.setFont(1);
		String text = LocalizeHolder.INSTANCE.getText("sh_text7", "");
		to.setText(text, 25, 0, Color.BLACK, -1);
		autoDisposables.add(to);
		button.imageGroup.addActor(to);
		to.setScale(to.getScaleX() * 1.3f);
		setCenter(to, 0, -13);
	}

	abstract void onClick();
}
