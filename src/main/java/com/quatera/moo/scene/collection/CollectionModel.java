/*
 * Builds the list models behind each collection tab, once, at construction. It draws on static
 * data holders, the session roulette list and the user's saved collection flags. Most lists are
 * filtered by an enable flag or a CollectionManager check and then sorted. rouletteModels and
 * rouletteItemModels keep the session order and are not sorted. Nothing here refreshes the lists
 * after the constructor.
 */
package com.quatera.moo.scene.collection;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.api.deco.model.Item;
import com.quatera.moo.api.deco.model.Roulette;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.entity.staticdata.AwardHolder;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.Shop;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.collection.component.award.AwardItemModel;
import com.quatera.moo.scene.collection.component.chara.CharaItemModel;
import com.quatera.moo.scene.collection.component.deco.DecoItemModel;
import com.quatera.moo.scene.collection.component.home.HomeDecoItemModel;
import com.quatera.moo.scene.collection.component.roulette.RouletteModel;

public class CollectionModel {

	public final GameData gameData;

	public final Array<CharaItemModel> charaModels = new Array<>();  // チャラクタータブの情報
	public final Array<DecoItemModel> decoModels = new Array<>();
	public final Array<RouletteModel> rouletteModels = new Array<>();
	public final Array<DecoItemModel> rouletteItemModels = new Array<>();
	public final Array<DecoItemModel> collectedRouletteItemModels = new Array<DecoItemModel>();
	public final Array<AwardItemModel> awardModels = new Array<>();  // 実績の情報
	public final Array<HomeDecoItemModel> homeDecoModels = new Array<>();  // “Home”の情報

	public CollectionModel(final GameData gameData) {
		this.gameData = gameData;
		initModels();
	}

	private void initModels() {
		//チャラクター
		for (Chara chara: CharaHolder.INSTANCE.findAll()) {
			if (chara.enable_flag != 0) {
        final CharaItemModel model = new CharaItemModel(chara, gameData);
        charaModels.add(model);  // チャラクタータブの情報
      }
		}
		// Array.sort() orders by the elements' natural order, so each item model type sorted here
		// must be Comparable.
		charaModels.sort();

		//デコ
		for (Shop shop : ShopHolder.INSTANCE.findAll()) {
			if (CollectionManager.isDecoForCollection(shop)) {
        final DecoItemModel model = new DecoItemModel(shop, gameData, false);
        decoModels.add(model);
      }
		}
		decoModels.sort();

    //ガチャ
    for (final Roulette roulette: gameData.sessionData.rouletteList) {
      final RouletteModel model = new RouletteModel(roulette, gameData);
      rouletteModels.add(model);
      for (final Item item: roulette.itemSets.items) {
        // The found shop is passed straight to the model, so every roulette item id is expected to
        // exist in the shop data.
        final Shop shop = ShopHolder.INSTANCE.findById(item.id);
        final DecoItemModel decoModel = new DecoItemModel(shop, gameData, true);
        rouletteItemModels.add(decoModel);
      }
    }
    // An id in the saved roulette flag list is shown only if CollectionManager also reports it as
    // collected; the flag list alone does not decide.
    for (final int shopId: gameData.userData.collection_data.roulette_deco_flag) {
      if (CollectionManager.isRouletteDecoCollected(gameData, shopId)) {
        final Shop shop = ShopHolder.INSTANCE.findById(shopId);
        final DecoItemModel model = new DecoItemModel(shop, gameData, true);
        collectedRouletteItemModels.add(model);
      }
    }
    collectedRouletteItemModels.sort();

		//実績
		for (Award award: AwardHolder.INSTANCE.findAll()) {
			if (award.enable_flag != 0) {
        final AwardItemModel model = new AwardItemModel(award, gameData);
        awardModels.add(model);
      }
		}
		awardModels.sort();

		//「Home」タブの表示情報をセットする（1: home, 2: home bg）
		for (int homeId: gameData.userData.collection_data.home_flag) {
			if (CollectionManager.isHomeDecoForCollection(homeId, 1)) {
        final HomeDecoItemModel model = new HomeDecoItemModel(homeId, 1);
        homeDecoModels.add(model);
      }
		}

		for (int homeBgId: gameData.userData.collection_data.home_bg_flag) {
			if (CollectionManager.isHomeDecoForCollection(homeBgId, 2)) {
        final HomeDecoItemModel model = new HomeDecoItemModel(homeBgId, 2);
        homeDecoModels.add(model);
      }
		}
		homeDecoModels.sort();
	}
}
