/*
 * Supplies the meet result view for the character named in a reward. The character's progress is
 * read once at construction, so isNew, isComplete and the chosen speech text all judge against
 * that snapshot plus the reward's gains.
 */
package com.quatera.moo.scene.travel.model;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Explore;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.travel.logic.TravelDataManager;
import com.quatera.moo.scene.travel.logic.TravelEventLogic;
import com.quatera.moo.scene.travel.logic.TravelReward;

public class TravelMeetModel {
	private final GameData gameData;

	public final Explore explore;
	public final Array<TravelCharacterModel> team;
	public final TravelReward reward;
	private final int currentPoint;

	public TravelMeetModel(final GameData gameData, final int index, final Array<TravelCharacterModel> team, final TravelReward reward) {
		this.gameData = gameData;
		this.explore = TravelDataManager.getExplore(gameData, index);
		this.team = team;
		this.reward = reward;
		this.currentPoint = CollectionManager.getCharaProgressInStatus(gameData, reward.meet.id);
	}

	public boolean isNew() {
		return currentPoint == 0;
	}

	public boolean isComplete() {
		// Complete when the snapshot plus normal and event progress reaches the visitor threshold,
		// e.g. 3 + 1 + 1 reaches a threshold of 5.
		return currentPoint + reward.progressAmount + reward.progressAmountEvent >= CollectionManager.CharaStatus.VISITOR.threshold;
	}

	public String getSpeechText() {
		if (isComplete()) {
			return reward.meet.getStatus2Text(gameData.sessionData.lang);
		} else if (isNew()) {
			return reward.meet.getStatus1Text1(gameData.sessionData.lang);
		} else {
			// Neither complete nor new: one of texts 2 to 4 is picked at random, both ends
			// inclusive.
			final int patternNumber = MathUtils.random(2, 4);
			switch (patternNumber) {
			case 2:
				return reward.meet.getStatus1Text2(gameData.sessionData.lang);
			case 3:
				return reward.meet.getStatus1Text3(gameData.sessionData.lang);
			case 4:
			default:
				return reward.meet.getStatus1Text4(gameData.sessionData.lang);
			}
		}
	}

	/**
	 * Checks the met character against the heart-up event at the current time.
	 */
	public boolean isEventChara() {
		final long now = System.currentTimeMillis();
		return TravelEventLogic.isHeartUpTarget(gameData, reward.meet, now);
	}
}
