/*
 * Wraps one shop deco for the collection screens and works out its display status once, at
 * construction, from the game data. Roulette decos depend only on whether they were collected;
 * other decos depend on purchase and level lock. It also answers rarity and water-deco checks from
 * shop codes, builds a shadowed rare badge, and orders models by the shop's orders value.
 */
package com.quatera.moo.scene.collection.component.deco;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.ShadowUtils;

public class DecoItemModel implements Comparable<DecoItemModel> {
	public final Shop shop;
	private final boolean roulette;
	public Status status;

	public enum Status {
		VISIBLE,
		GRAY_OUT,
		SILHOUETTE
	}

	public DecoItemModel(Shop shop, GameData gameData, boolean roulette) {
		this.shop = shop;
		this.roulette = roulette;
		setStatus(gameData);
	}

	private void setStatus(GameData gameData) {

		// ルーレットかを先に判定する
		if (isRoulette()) {
			if (CollectionManager.isRouletteDecoCollected(gameData, shop.id)) {
				status = Status.VISIBLE;
			} else {
				status = Status.SILHOUETTE;
			}
		} else {
			// Unpurchased and locked gives SILHOUETTE, unpurchased alone gives GRAY_OUT, and
			// purchased gives VISIBLE even while level-locked.
			if (!CollectionManager.isDecoPurchased(gameData, shop) && isLocked(gameData)) {
				status = Status.SILHOUETTE;
			} else if (!CollectionManager.isDecoPurchased(gameData, shop)) {
				status = Status.GRAY_OUT;
			} else {
				status = Status.VISIBLE;
			}
		}
	}

	public boolean isBgFill(int position) {
		// COLUMN is even, so pagePosition % 2 equals the column's parity. E.g. position 24 is page
		// slot 6, row 1, column 0: the parities differ, so the cell is filled; slot 7 is not.
		int pagePosition = position % DecoComponent.ITEMS_PER_PAGE;
		int row = pagePosition / DecoComponent.COLUMN; // 行
		return row % 2 != pagePosition % 2; // 行と列の偶奇が異なる場合にフィル有効（市松模様）
	}

	private boolean isLocked(GameData gameData) {
		// A sell_flag of 0 never locks. Otherwise the deco stays locked while the player's level
		// is below unlocked_lv.
		return shop.sell_flag != 0 && gameData.coreData.lv < shop.unlocked_lv;
	}

	public boolean isRoulette() {
		return roulette;
	}

	public boolean isRare() {
		return shop.rare == 2;
	}

	public boolean isSuperRare() {
		return shop.rare == 3;
	}

	public boolean isWaterDeco() {
		return shop.land_effect == 2 || shop.land_effect == 3;
	}

	public AtlasImage getRareIcon(RootStage rootStage) {
		final TextureAtlas rouletteAtlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);
		final String key = getRareIconImageKey(rootStage.gameData.sessionData.lang);
		final TextureAtlas.AtlasRegion region = rouletteAtlas.findRegion(key);
		final AtlasImage rareIcon = new AtlasImage(region) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.33f,5f,-5f);
				super.draw(batch, parentAlpha);
			}
		};
		return rareIcon;
	}

	private String getRareIconImageKey(Lang lang) {
		// Japanese gets the _ja region and every other language the _en one; DecoWindow asks only
		// when the deco is rare or super rare.
		if (isRare()) return lang == Lang.JA ? "roulette_popup_rare_ja" : "roulette_popup_rare_en";
		else if (isSuperRare()) return lang == Lang.JA ? "roulette_popup_superrare_ja" : "roulette_popup_superrare_en";
		else return "";
	}

	@Override
	public int compareTo(DecoItemModel o) {
		// Sorts in ascending order of shop.orders.
		return this.shop.orders - o.shop.orders;
	}
}
