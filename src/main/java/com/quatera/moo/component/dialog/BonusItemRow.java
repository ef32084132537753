/*
 * One reward entry: BonusDialog shows its icon actor and reward count, while the other getters
 * expose titles, notes and ids.
 */
package com.quatera.moo.component.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.quatera.moo.framework.RootStage;

public interface BonusItemRow {

	String getBonusTitle();
	Actor getIconImage(RootStage rootStage);
	int getRewardCount();
	String getBonusNote();
	int getId();
	int getInfoRewardType();
	int getInfoRewardTypeId();
}
