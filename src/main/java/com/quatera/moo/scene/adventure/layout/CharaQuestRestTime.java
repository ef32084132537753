/*
 * Rest-time display whose refresh shows only the formatted time label at size 30, hiding the
 * long-time, day and placeholder parts, and whose showPlaceholder does nothing.
 */
package com.quatera.moo.scene.adventure.layout;

import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.adventure.logic.AdventureLogic;

public class CharaQuestRestTime extends RestTime {

	public CharaQuestRestTime(RootStage rootStage) {
		super(rootStage);
	}

	@Override
	public void refresh (long rest) {
		String text = AdventureLogic.formatRestTime(rest);

		time.setVisible(true);
		longTime.setVisible(false);
		days.setVisible(false);
		dayUnit.setVisible(false);
		placeholder.setVisible(false);
		time.setText(text, 30, 0, -1);
	}

	@Override
	public void showPlaceholder () {
	}
}
