/*
 * Holds a public, mutable list of quest detail models, empty at construction, together with the
 * root stage passed in.
 */
package com.quatera.moo.scene.quest.model;

import com.quatera.moo.framework.RootStage;

import java.util.ArrayList;
import java.util.List;

public class QuestModel {
	public List<QuestDetailModel> questList = new ArrayList<>();
	private final RootStage rootStage;

	public QuestModel(RootStage rootStage) {
		this.rootStage = rootStage;
	}

}
