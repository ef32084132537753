/*
 * Builds the creation categories currently shown, sorted by each type's orders field, and picks
 * today's bonus category from them. A type is shown only when the player's level reaches the
 * character's unlock level and the tutorial rule passes. Type 1 categories are always added after
 * that. Type 2 categories first run the relock check and are added only if isShowDecoType passes.
 */
package com.quatera.moo.scene.home_create.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.HomeCreateData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.CreateType;
import com.quatera.moo.entity.staticdata.CreateTypeHolder;
import com.quatera.moo.scene.home_create.HomeCreateDataManager;

import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;

public class HomeCreateModel {

	public Array<HomeCreateCategoryModel> categoryModels = new Array<>();

	public HomeCreateModel(GameData gameData, TimeZone timeZone) {
		for (CreateType createType : CreateTypeHolder.INSTANCE.findAll()) {
			Chara chara = CharaHolder.INSTANCE.findById(createType.character_id);

			// キャラクターのレベルに達したものも でてくるようにチェック
			if (gameData.coreData.lv >= chara.unlock_lv &&
							HomeCreateCategoryModel.checkTutorialFinish(gameData, createType)) {
				//ここでタイプごとのデータを取得しなおしてる
				HomeCreateData.HomeCreateCategoryData data = HomeCreateDataManager.getCategoryData(gameData, createType.id);
				// Types other than 1 and 2 are never added.
				if (createType.type == 1) {
					categoryModels.add(new HomeCreateCategoryModel(gameData, createType, data, timeZone));
				} else if (createType.type == 2) {
					// デコモムの起動をチェック
					HomeCreateCategoryModel.checkAppearDecoType(gameData, timeZone);
					// デコモムを作成
					if (HomeCreateCategoryModel.isShowDecoType(gameData, createType)) {
						categoryModels.add(new HomeCreateCategoryModel(gameData, createType, data, timeZone));
					}
				}
			}
		}

		categoryModels.sort(new Comparator<HomeCreateCategoryModel>() {
			@Override
			public int compare(HomeCreateCategoryModel o1, HomeCreateCategoryModel o2) {
				// Smaller orders come first.
				return o1.createType.orders - o2.createType.orders;
			}
		});
	}


	/**
	 * Reads the flag that isAppearDecoType sets for this session.
	 */
	public static boolean isShowDecoTypeWindow(GameData gameData) {
		return gameData.sessionData.isShowDecoTypeWindow;
	}

	public HomeCreateCategoryModel getBonusCategory() {
		// Returns null on weekends, since BonusWeek has no entry for them, and also when the day's
		// bonus type is not in the list.
		HomeCreateCategoryModel.BonusWeek bw = HomeCreateCategoryModel.BonusWeek.getByWeek(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
		if (bw != null) {
			for (HomeCreateCategoryModel model : categoryModels) {
				if (bw.create_type_id == model.createType.id) {
					return model;
				}
			}
		}
		return null;
	}
}
