/*
 * Dialog for a shortfall of warehouse items, priced in rubies by CalcUtil.toRuby from the player
 * level and the item-to-count map. The constructor turns the map into item-atlas icons for the
 * base dialog, and init writes the price on the button. On click with enough rubies, the items go
 * into the warehouse, the price is deducted from saved data and from the status bar, afterPaid
 * runs and the dialog closes; otherwise the purchase scene opens over it.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CalcUtil;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.logic.WarehouseManager;
import com.quatera.moo.scene.farm.FarmScene;
import com.quatera.moo.scene.purchase.PurchaseScene;

public class ShortItemDialog extends ShortDialog {
	protected final IntIntMap itemMap;
	private final ApiCause cause;
	private final boolean canShowInboxButtonAtPurchaseScene;

	public ShortItemDialog(RootStage rootStage, FarmScene farmScene, String titleParam, IntIntMap itemMap, ApiCause cause) {
		this(rootStage, farmScene, titleParam, itemMap, cause, true);
	}

	public ShortItemDialog(RootStage rootStage, FarmScene farmScene, String titleParam, IntIntMap itemMap, ApiCause cause, boolean canShowInboxButtonAtPurchaseScene) {
		super(rootStage, farmScene, titleParam, getContent(), getIconMap(rootStage, itemMap));
		this.itemMap = itemMap;
		this.cause = cause;
		this.canShowInboxButtonAtPurchaseScene = canShowInboxButtonAtPurchaseScene;
	}

	private static String getContent() {
		return LocalizeHolder.INSTANCE.getText("rb_text11", "");
	}

	/**
	 * Looks up region "item" + id for each entry, so id 10021 gives item10021; the OrderedMap
	 * keeps the icons in the order itemMap iterates.
	 */
	private static OrderedMap<TextureAtlas.AtlasRegion, Integer> getIconMap(RootStage rootStage, IntIntMap itemMap) {
		OrderedMap<TextureAtlas.AtlasRegion, Integer> iconMap = new OrderedMap<>(itemMap.size);
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
		for (IntIntMap.Entry entry : itemMap) {
			TextureAtlas.AtlasRegion region = atlas.findRegion("item" + entry.key);
			iconMap.put(region, entry.value);
		}
		return iconMap;
	}

	@Override
	protected void init(Group contentLayer) {
		super.init(contentLayer);
		int ruby = getRuby();
		String text = Integer.toString(ruby);
		setRubyText(text);
	}

	/**
	 * Recomputed on each call, so the price follows the current level, including the checks made
	 * on every act pass by the recolor action.
	 */
	protected int getRuby() {
		return CalcUtil.toRuby(rootStage.gameData.coreData.lv, itemMap);
	}

	@Override
	public void dispose() {
		rubyText.clearActions();
		super.dispose();
	}

	@Override
	protected void onClick() {
		if (!canPay()) {
			// Not enough rubies: nothing is spent and the purchase scene is shown on top of this
			// dialog.
			new PurchaseScene(rootStage, farmScene, false, canShowInboxButtonAtPurchaseScene).showScene(this);
		} else {
			for (IntIntMap.Entry entry : itemMap) {
				WarehouseManager.addWarehouse(rootStage.gameData, entry.key, entry.value);
			}
			// The price is recomputed with the same formula canPay just checked, so the charge
			// matches the displayed number.
			int ruby = CalcUtil.toRuby(rootStage.gameData.coreData.lv, itemMap);
			UserDataManager.addRuby(rootStage.gameData, -ruby, cause);
			farmScene.mainStatus.addRuby(-ruby);

			afterPaid();
			closeScene();
		}
	}

	/**
	 * Hook for subclasses, run after payment and before the dialog closes.
	 */
	protected void afterPaid() {
	}

	@Override
	protected boolean canPay() {
		int ruby = getRuby();
		return rootStage.gameData.coreData.ruby >= ruby;
	}
}
