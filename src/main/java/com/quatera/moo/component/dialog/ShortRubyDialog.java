/*
 * Dialog for a ruby shortfall: it shows the missing amount beside the ruby icon and on the pay
 * button, and a click always opens the purchase scene. canPay always returns true, so the price
 * label stays black. When the purchase scene finishes its close animation it also closes this
 * dialog and clears closeSe on it.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.PurchaseScene;

public class ShortRubyDialog extends ShortDialog {
	private final int shortCount;
	private final boolean canShowInboxButtonAtPurchaseScene;

	private static String getTitleParam() {
		String title = LocalizeHolder.INSTANCE.getText("rb_text10", "");
		return title;
	}

	private static String getContent() {
		return "";
	}

	public ShortRubyDialog(RootStage rootStage, FarmScene farmScene, int shortCount) {
		this(rootStage, farmScene, shortCount, true);
	}

	public ShortRubyDialog(RootStage rootStage, FarmScene farmScene, int shortCount, boolean canShowInboxButtonAtPurchaseScene) {
		super(rootStage, farmScene, getTitleParam(), getContent(), getMap(rootStage.assetManager, shortCount));
		this.shortCount = shortCount;
		this.canShowInboxButtonAtPurchaseScene = canShowInboxButtonAtPurchaseScene;
	}

	/**
	 * One-entry icon map pairing the ruby icon with the shortfall.
	 */
	private static ObjectMap<TextureAtlas.AtlasRegion, Integer> getMap(AssetManager am, int shortCount) {
		ObjectMap<TextureAtlas.AtlasRegion, Integer> iconMap = new ObjectMap<>();
		TextureAtlas.AtlasRegion region = ((TextureAtlas) am.get("image/common.txt")).findRegion("common_icon_money2");
		iconMap.put(region, shortCount);
		return iconMap;
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);
		// The button shows the shortfall itself, not a converted price.
		String text = Integer.toString(shortCount);
		setRubyText(text);

		TextObject to = new TextObject(rootStage, 256, 32);
		to.setFont(1);
		text = LocalizeHolder.INSTANCE.getText("rb_text12", "");
		to.setText(text, 27, 0, Color.BLACK, -1);
		autoDisposables.add(to);
		button.imageGroup.addActor(to);
		to.setScale(to.getScaleX() * 1.3f);
		PositionUtil.setCenter(to, 0, -13);
	}

	@Override
	protected void onClick() {
		// The anonymous subclass chains this dialog's close onto the purchase scene's close
		// animation, so both go away whenever the purchase scene closes.
		final PurchaseScene scene = new PurchaseScene(rootStage, farmScene, false, canShowInboxButtonAtPurchaseScene) {
			@Override
			public void onCloseAnimation() {
				super.onCloseAnimation();
				ShortRubyDialog.this.closeScene();
				ShortRubyDialog.this.closeSe = null;
			}
		};
		scene.showScene(this);
	}

	@Override
	protected boolean canPay() {
		// Always true, so the recolor action in ShortDialog keeps the price black.
		return true;
	}
}
