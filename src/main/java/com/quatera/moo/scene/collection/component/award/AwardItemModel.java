/*
 * Computes the view state of one award from game data. Progress and clear status are read once at
 * construction; after that the status is fixed, while progress can be changed by the clear effect.
 * The status decides the target count, the lit stars, the text colour and the fill fraction.
 * Models sort by the award's orders value.
 */
package com.quatera.moo.scene.collection.component.award;

import com.badlogic.gdx.graphics.Color;
import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.staticdata.Award;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.CollectionManager;
import com.quatera.moo.scene.collection.layout.Star;

import java.text.MessageFormat;

/**
 * AwardItemModel
 * <p/>
 * データベースで保持しない計算インスタンス
 */
public class AwardItemModel implements Comparable<AwardItemModel>{
	public final Award award;
	public final CollectionManager.AwardClearStatus status;
	/**
	 * When true, the model is used for the cleared animation: progress starts just below the
	 * target and a different edge frame key is returned.
	 */
	private final boolean inClearEffect;
	private int progress;

	public AwardItemModel(Award award, GameData gameData) {
		this(award, gameData, false);
	}

	public AwardItemModel(Award award, GameData gameData, boolean inClearEffect) {
		this.award = award;
		this.inClearEffect = inClearEffect;

		this.progress = CollectionManager.getAwardProgress(gameData, award.id);
		this.status   = CollectionManager.getAwardClearStatus(gameData, award.id);

		// 最終クリア後のアニメーション用
		if(inClearEffect) {
			// For example, a target of 10 starts progress at 9, so the effect counts 9, then 10,
			// then finishes.
			this.progress = getTargetProgress() - 1;
		}
	}

	public String getName(RootStage rootStage) {
		final String name = award.getName(rootStage.gameData.sessionData.lang);
		// The localized name is filled with the current target as {0} and value_specified as {1}.
		String s = MessageFormat.format(name, new Object[]{Integer.toString(getTargetProgress()), Integer.toString(award.value_specified)});
		return s;
	}

	public String getClearCountText(RootStage rootStage) {
		// A completed award shows only its count, such as "<12>"; any other status shows progress
		// over target, such as "<3/10>".
		return this.status == CollectionManager.AwardClearStatus.TASK3_CLEAR ? String.format("<%d>", progress) : String.format("<%d/%d>", progress, getTargetProgress());
	}

	/**
	 * The three star getters light stars by status: none for NOT_CLEAR, the left star for
	 * TASK1_CLEAR, left and middle for TASK2_CLEAR, and all three for TASK3_CLEAR.
	 */
	public Star getLeftStar(RootStage rootStage) {
		return status == CollectionManager.AwardClearStatus.NOT_CLEAR ? Star.smallSilhouette(rootStage) : Star.smallGreen(rootStage);
	}

	public Star getMiddleStar(RootStage rootStage) {
		return status == CollectionManager.AwardClearStatus.NOT_CLEAR || status == CollectionManager.AwardClearStatus.TASK1_CLEAR ? Star.smallSilhouette(rootStage) : Star.smallGreen(rootStage);
	}

	public Star getRightStar(RootStage rootStage) {
		return status == CollectionManager.AwardClearStatus.TASK3_CLEAR ? Star.smallGreen(rootStage) : Star.smallSilhouette(rootStage);
	}

	public Color getTextColor() {
		return (status == CollectionManager.AwardClearStatus.TASK3_CLEAR ? Color.BLACK : Color.WHITE);
	}

	public String getEdgeFrameKey() {
		return inClearEffect ? "quest_meter_frame3" : "quest_meter_frame1";
	}

	public float getClearLevel() {
		// The fraction is capped at 1, so 15 of 10 gives 1.0, and a completed award always gives
		// 1.
		return (status != CollectionManager.AwardClearStatus.TASK3_CLEAR ? Math.min(progress / (float) getTargetProgress(), 1f) : 1);
	}

	/**
	 * NOT_CLEAR and any unlisted status fall to the default and use required_number_1. TASK1_CLEAR
	 * uses the second count, and both TASK2_CLEAR and TASK3_CLEAR use the third.
	 */
	public final int getTargetProgress() {
		final int targetProgress;
		switch (this.status) {
			case TASK1_CLEAR:
				targetProgress = this.award.required_number_2;
				break;
			case TASK2_CLEAR:
				targetProgress = this.award.required_number_3;
				break;
			case TASK3_CLEAR:
				targetProgress = this.award.required_number_3;
				break;
			default:
				targetProgress = this.award.required_number_1;
		}
		return targetProgress;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public int compareTo(AwardItemModel o) {
		// Sorting is ascending by the award's orders field.
		return this.award.orders - o.award.orders;
	}
}
