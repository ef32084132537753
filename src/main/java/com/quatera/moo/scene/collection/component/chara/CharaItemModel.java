/*
 * Pairs a Chara with its collection status, which is read once from GameData when the model is
 * built. A progress of 0 gives a null status, and the other methods treat null as a not-yet-met
 * character. Models sort by the chara's orders value.
 */
package com.quatera.moo.scene.collection.component.chara;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.collection.layout.Star;

public class CharaItemModel implements Comparable<CharaItemModel> {
	public final Chara chara;
	public final CollectionManager.CharaStatus status;
	private final GameData gameData;

	public CharaItemModel(Chara chara, GameData gameData) {
		this.gameData = gameData;
		this.chara = chara;
		int progress = CollectionManager.getCharaProgress(gameData, chara.id);
		status = getStatus(progress);
	}

	private CollectionManager.CharaStatus getStatus(int progress) {
		// Only asks CollectionManager for a status when progress is nonzero.
		return progress == 0 ? null : CollectionManager.getCharaStatus(gameData, chara.id);
	}

	public Star getStar(RootStage rootStage) {
		return status == CollectionManager.CharaStatus.RESIDENT ?
				Star.smallYellow(rootStage) : Star.smallSilhouette(rootStage);
	}

	/**
	 * Makes a checkerboard within a page: even rows fill odd slots and odd rows fill even slots.
	 * Position 1 gives row 0 and slot 1, so it fills; position 5 gives row 1 and slot 5, so it
	 * doesn't.
	 */
	public boolean isBgFill(int position) {
		int setPos = position % CharaComponent.ITEMS_PER_PAGE;
		int y = setPos / CharaComponent.COLUMN;
		return y % 2 != setPos % 2;
	}

	public boolean isVisible() {
		return status == CollectionManager.CharaStatus.VISITOR ||
				status == CollectionManager.CharaStatus.RESIDENT;
	}

	public String getIntimacy() {
		int current = CollectionManager.getCharaProgressInStatus(gameData, chara.id);
		// The total is fixed at 100, so a progress of 37 reads "37/100".
		return String.format("%d/%d", current, 100);
	}

	public String getCharaName(RootStage rootStage) {
		// A null status shows the localized "co_text7" text instead of the name.
		return this.status == null ? LocalizeHolder.INSTANCE.getText("co_text7", "") :
				chara.getName(rootStage.gameData.sessionData.lang);
	}

	@Override
	public int compareTo(CharaItemModel o) {
		// Sorts ascending by orders; a model with orders 3 comes before one with orders 10.
		return this.chara.orders - o.chara.orders;
	}
}
