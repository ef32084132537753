/*
 * Handles the search tab's actions: reading and checking a typed code, opening a tweet URL, and
 * looking a user up by code. Both the text-input result and the lookup callbacks are moved onto
 * the game thread with runGameThread before touching any UI. Outcomes reach SearchTab through its
 * package-private callbacks, or appear as message dialogs on the popup layer.
 */
package com.quatera.moo.scene.social2.social2tab;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.component.dialog.MessageDialog;
import com.quatera.moo.component.dialog.NetworkErrorDialog;
import com.quatera.moo.constant.Url;
import com.quatera.moo.entity.staticdata.LocalizeHolder;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.social2.Social2DataManager;
import com.quatera.moo.scene.social2.Social2UserDBProxy;
import com.quatera.moo.scene.social2.model.Social2Model;
import com.quatera.moo.scene.social2.model.Social2User;

class SearchTabLogic {

	private final RootStage rootStage;
	private final SearchTab tab;

	SearchTabLogic(RootStage rootStage, SearchTab tab) {
		this.rootStage = rootStage;
		this.tab = tab;
	}

	/**
	 * Opens the platform text dialog. The listener keeps the result only if it cleans to exactly
	 * six letters, is not a followed user's code and is not the player's own code. Each rejection
	 * shows a dialog and returns.
	 */
	void applyUserIdText(final Social2Model model) {
		final Input.TextInputListener listener = new Input.TextInputListener() {
			@Override
			public void input(final String text) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						final String formatText = formatCode(text);

						if (formatText.length() == 6) {
							// 既にフォロー済か
							for (Social2User following : model.getFollowingUsers(true)) {
								if (following.code.equals(formatText)) {
									final String title = LocalizeHolder.INSTANCE.getText("s_request_text16");
									final String content = LocalizeHolder.INSTANCE.getText("s_request_text17");
									MessageDialog dialog = new MessageDialog(rootStage, title, content) {
										@Override
										public void onOk() {
										}
									};
									dialog.showScene(rootStage.popupLayer);
									return;
								}
							}

							// 入力したのが自分のコードか
							if (rootStage.gameData.coreData.code.equals(formatText)) {
								final String title = LocalizeHolder.INSTANCE.getText("s_request_text14");
								final String content = LocalizeHolder.INSTANCE.getText("s_request_text15");
								MessageDialog dialog = new MessageDialog(rootStage, title, content) {
									@Override
									public void onOk() {
									}
								};
								dialog.showScene(rootStage.popupLayer);
								return;
							}

							// An accepted code starts the OK pulse and becomes the field's value.
							tab.onBlickButton();
							tab.onInputUserId(formatText);
						} else {
							final String title = LocalizeHolder.INSTANCE.getText("s_request_text18");
							final String content = LocalizeHolder.INSTANCE.getText("s_request_text19");
							MessageDialog dialog = new MessageDialog(rootStage, title, content) {
								@Override
								public void onOk() {
								}
							};
							dialog.showScene(rootStage.popupLayer);

							// A code shorter than six letters still gets the error, but it also
							// goes into the field and becomes the value OK searches. For example,
							// "ab-1c" becomes "ABC". A code longer than six letters leaves the
							// field unchanged.
							if (formatText.length() < 6) {
								tab.onInputUserId(formatText);
							}
						}
					}
				});
			}

			@Override
			public void canceled() {
				Logger.debug("Input.TextInputListener#canceled()");
			}
		};

		final String title = LocalizeHolder.INSTANCE.getText("s_request_text8", "");
		Gdx.input.getTextInput(listener, title, "", "");
	}

	void tweetWithHashTag() {
		Gdx.net.openURI(Url.getTwitterUrl(rootStage.gameData.sessionData.lang));
	}

	/**
	 * A null code means nothing was accepted yet, so OK is ignored; the pulse stops only when a
	 * search actually starts.
	 */
	void searchMooUserById(final String inputCode) {
		if (inputCode != null) {
			tab.onStopBlickButton();
			// The loading layer shown here is hidden in both callbacks through hideWaitTime, and
			// the result is handled only after it hides.
			rootStage.loadingLayer.showAndInitWaitMode();
			rootStage.loadingLayer.showNoTips();

			Social2DataManager.queryDBProxy(rootStage.gameData, Array.with(inputCode)
					, new Social2UserDBProxy.Social2UserDBProxyCallback() {

						@Override
						public void onSuccess(final ObjectMap<String, Social2User> response) {
							rootStage.environment.runGameThread(new Runnable() {
								@Override
								public void run() {
									Logger.debug("SearchTab onClickOk onSuccess (runGameThread)");
									rootStage.loadingLayer.hideWaitTime(new Runnable() {
										@Override
										public void run() {
											// An empty response shows nothing; otherwise the card
											// is built from the entry keyed by the searched code.
											if (response.size != 0) {
												Social2User mooUser = response.get(inputCode);
												tab.onShowUserLayout(mooUser);
											}
										}
									});
								}
							});
						}

						@Override
						public void onFailure(final int status) {
							rootStage.environment.runGameThread(new Runnable() {
								@Override
								public void run() {
									rootStage.loadingLayer.hideWaitTime(new Runnable() {
										@Override
										public void run() {
											// A 404 shows a plain not-found message; every other
											// failure status shows the generic network error
											// dialog.
											if (status == 404) {
												final String content = LocalizeHolder.INSTANCE.getText("s_text3");
												MessageDialog dialog = new MessageDialog(rootStage, "", content, true) {
													@Override
													public void onOk() {
													}
												};
												dialog.showScene(rootStage.popupLayer);
											} else {
												NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
												dialog.showScene(rootStage.popupLayer);
											}
										}
									});
								}
							});
						}
					});
		}
	}

	/**
	 * Upper-cases first, so full-width lowercase such as "ｍ" becomes full-width "Ｍ", which falls
	 * in the 0xFF21–0xFF3A range. It is then shifted to ASCII by char arithmetic that wraps modulo
	 * 65536, so 0xFF2D becomes 0x4D ("M"). Everything outside A–Z is dropped. For example,
	 * "ｍoo-42x" becomes "MOOX".
	 */
	private String formatCode(String text) {
		//A-Z 以外の文字を削除したり、全角→半角したり。
		char[] charArray = text.toUpperCase().toCharArray();
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < charArray.length; i++) {
			if (charArray[i] >= 0xFF21 && charArray[i] <= 0xFF3A) {
				// 全角アルファベット → 半角アルファベット
				charArray[i] += (0x41 - 0xFF21);
			}
			if (charArray[i] >= 0x41 && charArray[i] <= 0x5A) {
				//A-Z残す
				stringBuilder.append(charArray[i]);
			}
		}
		return stringBuilder.toString();
	}

}
