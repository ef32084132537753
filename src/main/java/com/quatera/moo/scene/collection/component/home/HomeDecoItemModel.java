/*
 * Holds one decoration's id and type, and copies its rarity and sort order from the static home
 * (type 1) or home background (type 2) tables. It answers layout and display questions for the
 * grid and the detail window.
 */
package com.quatera.moo.scene.collection.component.home;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.component.AtlasImage;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Home;
import com.quatera.moo.entity.staticdata.HomeBg;
import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.ShadowUtils;

public class HomeDecoItemModel implements Comparable<HomeDecoItemModel> {
	public int decoId;
	public int decoType;
	public int rare;
	public int orders;

	public HomeDecoItemModel(int decoId, int decoType) {
		this.decoId = decoId;
		this.decoType = decoType;

		// For any other type, rare and orders stay 0.
		if (this.decoType == 1) {
			Home h = HomeHolder.INSTANCE.findById(decoId);
			this.rare = h.rarity;
			this.orders = h.orders;

		} else if (this.decoType == 2) {
			HomeBg hb = HomeBgHolder.INSTANCE.findById(decoId);
			this.rare = hb.rarity;
			this.orders = hb.orders;
		}
	}

	public boolean isBgFill(int position) {
		// Gives a checkerboard that restarts on each page. Position 1 is on row 0 and is odd, so
		// it is filled; position 6 is on row 1 and is even, so it is filled; position 7 is not.
		int newPosition = position % HomeDecoComponent.ITEMS_PER_PAGE;
		int row = newPosition / HomeDecoComponent.COLUMN;
		boolean isFill = row % 2 != newPosition % 2;
		return isFill;
	}

	public boolean isRare() {
		return rare == 3 || rare == 4;
	}

	public boolean isSuperRare() {
		return rare == 5;
	}

	/**
	 * HomeDecoWindow only calls this after isRare or isSuperRare is true, which keeps the key one
	 * of the four named regions.
	 */
	public AtlasImage getRareIcon(RootStage rootStage) {
		TextureAtlas rouletteAtlas = rootStage.assetManager.get(TextureAtlasConstants.ROULETTE, TextureAtlas.class);
		String key = getRareIconImageKey(rootStage.gameData.sessionData.lang);
		AtlasImage rareIcon = new AtlasImage(rouletteAtlas.findRegion(key)) {

			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, this.sprite, batch, parentAlpha, 0.33f, 5, -5);
				super.draw(batch, parentAlpha);
			}
		};
		return rareIcon;
	}

	private String getRareIconImageKey(Lang lang) {
		if (isRare()) {
			return lang == Lang.JA ? "roulette_popup_rare_ja" : "roulette_popup_rare_en";
		} else if (isSuperRare()) {
			return lang == Lang.JA ? "roulette_popup_superrare_ja" : "roulette_popup_superrare_en";
		}
		return "";
	}

	String getName(Lang lang) {
		String name = "";

		// Joins the name and the sub-name with nothing between them; any other type gives an empty
		// name.
		if (this.decoType == 1) {
			Home home = HomeHolder.INSTANCE.findById(decoId);
			name = home.getName(lang) + home.getSubName(lang);

		} else if (this.decoType == 2) {
			HomeBg homeBg = HomeBgHolder.INSTANCE.findById(decoId);
			name = homeBg.getName(lang) + homeBg.getSubName(lang);
		}

		return name;
	}

	@Override
	public int compareTo(HomeDecoItemModel o) {
		// Sorts in ascending order of the table's orders value.
		return this.orders - o.orders;
	}
}
