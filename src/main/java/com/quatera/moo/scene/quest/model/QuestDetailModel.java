/*
 * Immutable display record for one quest. The factory pulls the localized name and hint for the
 * session language out of a static Quest, and the constructor accepts every field directly.
 * Ordering and equality both look only at the id, so two records with the same id but different
 * text or rewards compare as 0 and are equal.
 */
package com.quatera.moo.scene.quest.model;

import com.quatera.moo.constant.Lang;
import com.quatera.moo.entity.staticdata.Quest;
import com.quatera.moo.framework.RootStage;

public final class QuestDetailModel implements Comparable<QuestDetailModel> {

	private final boolean priority;
	private final int id;
	private final String title;
	private final String description;
	private final boolean finished;
	private final int xp;
	private final int shell;

	/**
	 * Always marks the quest as priority and unfinished. The title and description use the
	 * language held in the session data at call time, so a later language change needs a new
	 * instance.
	 */
	public static QuestDetailModel create(RootStage rootStage, Quest quest) {
		Lang lang = rootStage.gameData.sessionData.lang;
		return new QuestDetailModel(true,
				quest.id,
				quest.getName(lang),
				quest.getHint(lang), false, quest.reward_xp, quest.reward_shell);
	}

	public QuestDetailModel(boolean priority, int id, String title, String description, boolean finished, int xp, int shell) {
		this.priority = priority;
		this.id = id;
		this.title = title;
		this.description = description;
		this.finished = finished;
		this.xp = xp;
		this.shell = shell;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public boolean isFinished() {
		return finished;
	}

	public int getXp() {
		return xp;
	}

	public int getShell() {
		return shell;
	}

	public boolean isPriority() {
		return priority;
	}

	@Override
	public int compareTo(QuestDetailModel that) {
		// Compares with explicit branches rather than subtraction, which could overflow for ids of
		// opposite sign; ids 3 and 7 give -1, 7 and 3 give 1.
		return this.id < that.id ? -1 : this.id == that.id ? 0 : 1;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("QuestDetailModel{");
		// The id is printed under the label code, and the priority flag is left out of the text.
		sb.append("code=").append(id);
		sb.append(", title='").append(title).append('\'');
		sb.append(", description='").append(description).append('\'');
		sb.append(", finished=").append(finished);
		sb.append(", xp=").append(xp);
		sb.append(", shell=").append(shell);
		sb.append('}');
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof QuestDetailModel)) return false;

		QuestDetailModel that = (QuestDetailModel) o;

		// Only the id is checked, matching compareTo, so equal objects always compare as 0.
		if (id != that.id) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return id ^ (id >>> 32);
	}
}
