/*
 * Carries out what the invitation tab's buttons ask for: copying the player's invite code to the
 * clipboard, or sending it through one of the platform's share channels. Every share method first
 * advances quest type 31. It then builds a localized message with the code inserted and passes it
 * to the environment's social manager. The quest therefore progresses on the button press,
 * whatever the share itself does. Only the rootStage reference is kept, so each call reads the
 * current code from game data.
 */
package com.quatera.moo.scene.social2.social2tab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Clipboard;
import com.quatera.moo.component.TextObject;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.PositionUtil;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.logic.QuestManager;

class InvitationTabLogic {
	private final RootStage rootStage;

	InvitationTabLogic(final RootStage rootStage) {
		this.rootStage = rootStage;
	}

	void copyInviteCode() {
		Logger.debug("copy button onClick");
		final Clipboard cp = Gdx.app.getClipboard();
		// The clipboard gets the raw code, not the localized message that the share methods send.
		cp.setContents(rootStage.gameData.coreData.code);
		//show success dialog
		final MessageDialog sendDialog = new MessageDialog(rootStage, LocalizeHolder.INSTANCE.getText("s_code_text12"), LocalizeHolder.INSTANCE.getText("s_code_text13"), true) {

			@Override
			public void onOk() {
			}

			@Override
			protected void showContent(final String content) {
				// Replaces the base dialog's content with a wider text object. It starts fully
				// transparent and fades in over 0.3 seconds once it is added to the window.
				this.content = new TextObject(rootStage, 512, 256);
				this.content.setFont(1);
				this.content.setText(content, 27, 1, Color.BLACK, 512);
				// Registered in the dialog's autoDisposables list, which is separate from the
				// tab's disposables list.
				autoDisposables.add(this.content);
				this.content.getColor().a = 0f;
				window.addActor(this.content);
				PositionUtil.setAnchor(this.content, 3, 0, -130);

				this.content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
			}

			@Override
			protected void showTitle(String title) {
				super.showTitle(title);
				this.title.setText(title, 32, 0, Color.BLACK, 500);
				PositionUtil.setAnchor(this.title, 2, 0, -55);
			}
		};
		sendDialog.showScene(rootStage.popupLayer);
	}

	//Android
	void chooseSnsForAndroid() {
		QuestManager.progressQuestType31(rootStage.gameData);
		final String subject = LocalizeHolder.INSTANCE.getText("s_code_text14");
		// Unlike the iOS methods, this one uses text14 as the subject and passes the code through
		// String.valueOf, then hands both to a single sendMessage call.
		final String message = LocalizeHolder.INSTANCE.getText("s_code_text11", String.valueOf(rootStage.gameData.coreData.code));
		rootStage.environment.getSocialManager().sendMessage(subject, message);
	}

	//ios
	void chooseMailForIos() {
		Logger.debug("chooseMailForIos");
		QuestManager.progressQuestType31(rootStage.gameData);
		final String message = LocalizeHolder.INSTANCE.getText("s_code_text11", rootStage.gameData.coreData.code);
		// The mail subject gets an empty argument, while the body has the code filled in.
		final String subject = LocalizeHolder.INSTANCE.getText("s_code_text10", "");
		Logger.debug(String.format("subject=%s, message=%s", subject, message));
		rootStage.environment.getSocialManager().sendMail(subject, message);
	}

	void chooseFacebookForIos() {
		Logger.debug("chooseFacebookForIos");
		QuestManager.progressQuestType31(rootStage.gameData);
		final String message = LocalizeHolder.INSTANCE.getText("s_code_text11", rootStage.gameData.coreData.code);
		Logger.debug(String.format("message=%s", message));
		rootStage.environment.getSocialManager().postMessageToFaceBook(message);
	}

	void chooseTwitterForIos() {
		Logger.debug("chooseTwitterForIos");
		QuestManager.progressQuestType31(rootStage.gameData);
		final String message = LocalizeHolder.INSTANCE.getText("s_code_text11", rootStage.gameData.coreData.code);
		Logger.debug(String.format("message=%s", message));
		rootStage.environment.getSocialManager().tweet(message);
	}

	void chooseLineForIos() {
		Logger.debug("chooseLineForIos");
		QuestManager.progressQuestType31(rootStage.gameData);
		final String message = LocalizeHolder.INSTANCE.getText("s_code_text11", rootStage.gameData.coreData.code);
		Logger.debug(String.format("message=%s", message));
		rootStage.environment.getSocialManager().postMessageToLine(message);
	}
}
