/*
 * Wraps one Roulette with its game data and, at construction, turns its item set into exactly six
 * decoration models. Each slot past the item list, or whose item id has no shop entry, is null,
 * and a RouletteItem built from null is an empty tile. It also formats the title, with the end
 * month and day, and a progress count.
 */
package com.quatera.moo.scene.collection.component.roulette;

import com.quatera.moo.api.deco.model.Item;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.DatetimeUtils;
import com.quatera.moo.scene.collection.component.deco.DecoItemModel;

import java.util.TimeZone;

public class RouletteModel {
	private final GameData gameData;
	public final DecoItemModel[] itemModels = new DecoItemModel[6];
	public final Roulette roulette;

	public RouletteModel(Roulette roulette, GameData gameData) {
		this.gameData = gameData;
		this.roulette = roulette;
		setupItemModels();
	}

	public String getTitle(RootStage rootStage) {
		String message = roulette.getMessage(rootStage.gameData.sessionData.lang);
		TimeZone tz = rootStage.environment.getTimeZone();
		// The end time is formatted twice, as month and as day, in the environment's time zone;
		// both are passed with the roulette message into the co_text9 template.
		String m = DatetimeUtils.formatDateAsMilliSec("M", tz, getRouletteEndMillis());
		String d = DatetimeUtils.formatDateAsMilliSec("d", tz, getRouletteEndMillis());
		return LocalizeHolder.INSTANCE.getText("co_text9", message, m, d);
	}

	public String getCountText(RootStage rootStage) {
		int current = CollectionManager.getRouletteProgress(gameData, roulette.id);
		// The progress target is fixed at 5, whatever the number of items.
		int complete = 5;
		return LocalizeHolder.INSTANCE.getText("co_text10", Integer.toString(current), Integer.toString(complete));
	}

	private void setupItemModels() {
		for (int i = 0; i < 6; i++) {
			// Lists shorter than six leave the remaining slots null; items after the sixth are
			// never read.
			if (i >= roulette.itemSets.items.length) {
				itemModels[i] = null;
				continue;
			}
			Item item = roulette.itemSets.items[i] ;
			Shop shop = ShopHolder.INSTANCE.findById(item.id);
			if(shop == null) {
				itemModels[i] = null;
				continue;
			}
			DecoItemModel model = new DecoItemModel(shop, gameData, true);
			itemModels[i] = model;
		}
	}

	public long getRouletteEndMillis() {
		// endDate is in seconds. Multiplying by the long 1000L keeps the math in long, so
		// 1700000000 becomes 1700000000000 ms without int overflow.
		return roulette.endDate * 1000L;
	}
}
