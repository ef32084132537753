/*
 * Backs the letter screen, which offers a list of candidate characters, a single selection and the
 * sending of a paid letter. refreshCharas rebuilds the list from TravelLogic's candidates, update
 * moves the selection, and send records the letter and then deducts the configured price.
 */
package com.quatera.moo.scene.travel.model;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.entity.staticdata.CharaHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;
import com.quatera.moo.framework.ApiCause;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.logic.UserDataManager;
import com.quatera.moo.scene.travel.logic.TravelDataManager;
import com.quatera.moo.scene.travel.logic.TravelEventLogic;
import com.quatera.moo.scene.travel.logic.TravelLogic;

public class TravelLetterModel {
	/**
	 * An inner class, so each entry reads the enclosing model's gameData; index is its position in
	 * the candidate list at refresh time.
	 */
	public class LetterCharacterModel {
		public final Chara chara;
		public final int index;
		private boolean selected;

		public LetterCharacterModel(final Chara chara, final int index) {
			this.chara = chara;
			this.index = index;
		}

		/**
		 * Shows collection progress against the visitor threshold, e.g. "3/" followed by that
		 * threshold.
		 */
		public String getProgressText() {
			final int progress = CollectionManager.getCharaProgress(gameData, chara.id);
			return String.valueOf(progress) + "/" + CollectionManager.CharaStatus.VISITOR.threshold;
		}

		public boolean isEventChara() {
			final long now = System.currentTimeMillis();
			return TravelEventLogic.isHeartUpTarget(gameData, chara, now);
		}
	}

	public final Array<LetterCharacterModel> charas = new Array<>(true, 64, LetterCharacterModel.class);
	private final GameData gameData;
	private LetterCharacterModel current;

	public TravelLetterModel(final GameData gameData) {
		this.gameData = gameData;
		refreshCharas();
	}

	public final void refreshCharas() {
		charas.clear();

		final Array<Chara> candidates = TravelLogic.extractLetterCharas(gameData);

		for (int i = 0; i < candidates.size; ++i) {
			charas.add(new LetterCharacterModel(candidates.get(i), i));
		}
	}

	/**
	 * Keeps at most one entry selected: the previous one is cleared first, and a null argument
	 * only deselects.
	 */
	public void update(final LetterCharacterModel charaModel) {
		if (current != null) {
			current.selected = false;
		}
		if (charaModel != null) {
			charaModel.selected = true;
		}
		this.current = charaModel;
	}

	public int getCost() {
		return SettingHolder.INSTANCE.getSetting().explore_mail_price;
	}

	public LetterCharacterModel getCurrent() {
		return current;
	}

	/**
	 * A negative saved id means no letter has been sent, so null is returned.
	 */
	public Chara getSentChara() {
		final int id = gameData.userData.travel_data.letter_chara;
		if (id < 0) {
			return null;
		}
		return CharaHolder.INSTANCE.findById(id);
	}

	public void send(final LetterCharacterModel charaModel) {
		TravelDataManager.sendLetter(gameData, charaModel.chara.id);
		UserDataManager.addRuby(gameData, -getCost(), new ApiCause(ApiCause.CauseType.EXPLORE, "chara_id=" + charaModel.chara.id));
	}

	/**
	 * Rubies still needed; zero or less means enough are held.
	 */
	public int getShortRubyCount() {
		return getCost() - gameData.coreData.ruby;
	}
}
