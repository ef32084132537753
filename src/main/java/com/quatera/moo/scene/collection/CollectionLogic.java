/*
 * Moves collection bonus rows into the info list. For each row, updateInfoData builds a COLLECTION
 * InfoData entry, stores it locally and then reports the bonus to CollectionManager as sent.
 * updateStarDisplay hands the star refresh to CollectionManager.
 */
package com.quatera.moo.scene.collection;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.component.dialog.BonusItemRow;
import com.quatera.moo.entity.InfoData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.InfoManager;

public class CollectionLogic {
	private final RootStage rootStage;

	public CollectionLogic(final RootStage rootStage) {
		this.rootStage = rootStage;
	}

	public void updateStarDisplay() {
    CollectionManager.updateStarDisplay(rootStage.gameData);
  }

	public void updateInfoData(final Array<BonusItemRow> items) {
		for (BonusItemRow bonus : items) {
			InfoData row = new InfoData();
			row.type = InfoData.Type.COLLECTION;
			// The bonus id is appended to a fixed prefix, so each bonus gets its own local info
			// entry id.
			row.id = "local_collection_id:" + bonus.getId();
			row.rewardType = bonus.getInfoRewardType();
			row.rewardId = bonus.getInfoRewardTypeId();
			row.rewardCount = bonus.getRewardCount();
			row.title = bonus.getBonusTitle();
			row.note = bonus.getBonusNote();
			InfoManager.addLocalInfoData(rootStage.gameData, row);
			CollectionManager.sendToInfo(rootStage.gameData, bonus.getId());
		}
	}
}
