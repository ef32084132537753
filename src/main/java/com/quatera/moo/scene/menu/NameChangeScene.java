/*
 * Opens a text-input dialog as soon as the scene initialises, titled with the localized
 * "menu1text2" text and prefilled with the current user name. On confirm, it stores the new name,
 * marks save data as modified, updates quest progress through progressQuestType4 and closes. On
 * cancel, it plays the OK sound and closes.
 */
package com.quatera.moo.scene.menu;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SceneObject;
import com.quatera.moo.logic.InputTextManager;
import com.quatera.moo.logic.QuestManager;

public class NameChangeScene extends SceneObject {
	public NameChangeScene(final RootStage rootStage) {
		super(rootStage);
	}

	@Override
	protected void init(final Group contentLayer) {
		final String title = LocalizeHolder.INSTANCE.getText("menu1text2");
		final String defaultName = rootStage.gameData.coreData.user_name;
		InputTextManager.inputText(rootStage, title, defaultName, "", 20, new InputTextManager.InputTextCallback() {

			@Override
			public void input(final String inputText) {
				rootStage.gameData.coreData.user_name = inputText;
				Logger.debug("name = " + inputText);
				// Sets only the modified flag; nothing in this method writes the save data.
				rootStage.gameData.sessionData.isModifySaveData = true;
				QuestManager.progressQuestType4(rootStage.gameData);
				closeScene();
			}

			@Override
			public void canceled() {
				rootStage.seManager.play("se/ok.wav");
				Logger.debug("name cancel");
				closeScene();
			}
		});
	}

	@Override
	protected void dispose() {

	}

	@Override
	protected void onBack() {
		super.onBack();
	}
}
