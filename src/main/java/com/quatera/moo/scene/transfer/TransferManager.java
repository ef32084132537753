/*
 * Drives the account-transfer flows against the user API: each public method builds a request from
 * rootStage.gameData, posts it through connectionManager and, for posted requests, hops back to
 * the game thread before calling the TransferCallback. issueToken first flushes pending purchase
 * receipts and save data, then asks for a token; changeMachine may create an account, opens a
 * session, requests the change, swaps and saves the local account, then opens a session under the
 * new code to complete it, restoring the old account on later failures. sessionData.tokenStatus is
 * the shared state: 1 after issuing, 2 after cancelling, the server result after confirming.
 */
package com.quatera.moo.scene.transfer;

import com.quatera.moo.api.user.ModelChange;
import com.quatera.moo.api.user.ModelChangeCancel;
import com.quatera.moo.api.user.ModelChangeComplete;
import com.quatera.moo.api.user.ModelChangeConfirm;
import com.quatera.moo.api.user.SessionBegin;
import com.quatera.moo.api.user.Token;
import com.quatera.moo.api.user.model.ModelChangeReq;
import com.quatera.moo.api.user.model.ModelChangeRes;
import com.quatera.moo.api.user.model.SessionBeginReq;
import com.quatera.moo.api.user.model.SessionBeginRes;
import com.quatera.moo.api.user.model.TokenReq;
import com.quatera.moo.api.user.model.TokenRes;
import com.quatera.moo.entity.LocalSaveData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;

/**
 * データ引継ぎ関連の処理を集約するクラス
 */
public class TransferManager {

	private TransferManager() {
		// util class
	}

	/**
	 * トークン発行APIへのリクエスト
	 */
	public static void issueToken(final RootStage rootStage, final TransferCallback<TokenRes> callback) {
		// A token is only requested after receipts are sent and save data reaches the server; the
		// second Runnable reports a receipt failure as -1 with an empty body.
		rootStage.environment.getIapManager().sendRemainingReceipts(new Runnable() {
			@Override
			public void run() {
				rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
					@Override
					public void onSuccess() {
						issueTokenInner(rootStage, callback);
					}

					@Override
					public void onFailure(int retryCount) {
						// The save-data retry count goes into the status slot of the callback.
						callback.onFailure(retryCount, new byte[0]);
					}
				});
			}
		}, new Runnable() {
			@Override
			public void run() {
				callback.onFailure(-1, new byte[0]);
			}
		});
	}

	private static void issueTokenInner(final RootStage rootStage, final TransferCallback<TokenRes> callback) {
		TokenReq req = new TokenReq();
		// The token is requested for the current local account's code and uuid.
		req.code = rootStage.gameData.localSaveData.code;
		req.uuid = rootStage.gameData.localSaveData.uuid;
		Token tmp = new Token("https://api.example/c/user/token", req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(final TokenRes response) {
				super.onSuccess(response);
				// tokenStatus is set on the game thread before the caller runs, so a callback that
				// reads it already sees 1.
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.gameData.sessionData.tokenStatus = 1; // トークン発行に成功したらtokenStatusを1にする
						callback.onSuccess(response);
					}
				});
			}

			@Override
			public void onFailure(final int statusCode, final byte[] response) {
				super.onFailure(statusCode, response);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(statusCode, response);
					}
				});
			}
		};
		rootStage.connectionManager.post(tmp);
	}

	/**
	 * 機種変更APIへのリクエスト
	 * @param code トークン発行元のユーザーのコード
	 * @param token 引き継ぎたいデータのトークン
	 */
	public static void changeMachine(final RootStage rootStage, final String code, final String token, final TransferCallback<ModelChangeRes> callback) {
		// 引き継ぎ先ユーザのアカウントが存在しない場合、あらためて、アカウント作成し、機種変更APIをリクエストする
		if (rootStage.gameData.localSaveData.code == null || rootStage.gameData.localSaveData.code.isEmpty()) {
			// A null or empty local code means there is no account yet; once one is created the
			// same session-and-change path runs, and a creation failure reports its status with an
			// empty body.
			createUserForModelChange(rootStage, new SaveDataManager.SaveDataCallback() {
				@Override
				public void onSuccess() {
					sessionAndModelChange(rootStage, code, token, callback);
				}

				@Override
				public void onFailure(final int statusCode) {
					callback.onFailure(statusCode, new byte[0]);
				}
			});
			return;
		}

		sessionAndModelChange(rootStage, code, token, callback);
	}

	private static void createUserForModelChange(final RootStage rootStage, final SaveDataManager.SaveDataCallback saveDataCallback) {
		rootStage.saveDataManager.createUserForModelChange(rootStage, saveDataCallback);
	}

	private static void sessionAndModelChange(final RootStage rootStage, final String code, final String token, final TransferCallback<ModelChangeRes> callback) {
		// セッション開始 -> 機種変更のリクエスト
		SessionBeginReq req = new SessionBeginReq();
		// The session opens under the local account's code, which the creation step may have just
		// filled; the code and token being claimed go only into the change request below.
		req.code = rootStage.gameData.localSaveData.code;
		SessionBegin tmp = new SessionBegin("https://api.example/x/user/session", req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(SessionBeginRes sessionRes) {
				super.onSuccess(sessionRes);

				ModelChangeReq req = new ModelChangeReq();
				req.code = code;
				req.token = token;
				req.clientVersion = rootStage.environment.getAppVersion();
				// 機種変更APIのリクエスト
				ModelChange tmp = new ModelChange("https://api.example/c/user/mchange", req, rootStage.gameData.sessionData) {
					@Override
					public void onSuccess(final ModelChangeRes response) {
						super.onSuccess(response);

						if (response.result == 9) { // result 9 は失敗として上位にステイタスを返す
							rootStage.environment.runGameThread(new Runnable() {
								@Override
								public void run() {
									// This calls the enclosing request's own onFailure, which runs
									// super.onFailure and posts again to the game thread, so the
									// caller ends up with onFailure(9, empty body).
									onFailure(response.result, new byte[0]);
								}
							});
							return;
						}

						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								// 旧アカウントのデータを保存し、rootStageの現在のlocalSaveDataを新アカウントのデータに差し替え、保存する
								LocalSaveData oldSaveData = rootStage.gameData.localSaveData;
								// Only code, uuid and isPlayedOpeningMovie are set; every other
								// field keeps LocalSaveData's defaults, and the new account is
								// marked as having played the opening movie.
								LocalSaveData newSaveData = new LocalSaveData();
								newSaveData.code = code;
								newSaveData.uuid = response.uuid;
								newSaveData.isPlayedOpeningMovie = true;

								// The swap must come before saving, because saveLocalData is given
								// gameData and writes whatever localSaveData it holds.
								rootStage.gameData.localSaveData = newSaveData;

								boolean isSaveSuccess = rootStage.saveDataManager.saveLocalData(rootStage.gameData);
								if (isSaveSuccess) {
									// oldSaveData is carried along so the completion step can
									// restore it if either of its requests fails.
									newSessionAndCompleteModelChange(rootStage, oldSaveData, callback);
								} else {
									// セーブに失敗したときはロールバック
									rootStage.gameData.localSaveData = oldSaveData;
									// The status passed here is the change result from the server,
									// not an HTTP code.
									callback.onFailure(response.result, new byte[0]);
								}
							}
						});
					}

					@Override
					public void onFailure(final int statusCode, final byte[] response) {
						super.onFailure(statusCode, response);
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								callback.onFailure(statusCode, response);
							}
						});
					}
				};
				rootStage.connectionManager.post(tmp);
			}

			@Override
			public void onFailure(final int statusCode, final byte[] response) {
				super.onFailure(statusCode, response);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(statusCode, response);
					}
				});
			}
		};

		rootStage.connectionManager.post(tmp);
	}

	/**
	 * 機種変更完了APIへのリクエスト
	 */
	private static void newSessionAndCompleteModelChange(final RootStage rootStage, final LocalSaveData oldSaveData, final TransferCallback<ModelChangeRes> callback) {
		// コード変更したのでセッションデータを消し、X系用セッションを張り、コマンドを叩く
		rootStage.gameData.sessionData.clear();
		// After the clear, the session opens with the code just written to localSaveData, that is,
		// the transferred account.
		SessionBeginReq req = new SessionBeginReq();
		req.code = rootStage.gameData.localSaveData.code;
		SessionBegin tmp = new SessionBegin("https://api.example/x/user/session", req, rootStage.gameData.sessionData) {

			@Override
			public void onSuccess(SessionBeginRes response) {
				super.onSuccess(response);
				ModelChangeReq req = new ModelChangeReq();
				req.code = rootStage.gameData.localSaveData.code; // コード変更したのでgameData.localSaveData.codeを使う
				// Only code is set on this request; unlike the change request it carries no token.
				ModelChangeComplete modelChangeComp = new ModelChangeComplete("https://api.example/c/user/mc_complete", req, rootStage.gameData.sessionData) {
					@Override
					public void onSuccess(final ModelChangeRes res) {
						super.onSuccess(res);

						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								callback.onSuccess(res);
							}
						});
					}

					@Override
					public void onFailure(final int statusCode, final byte[] response) {
						super.onFailure(statusCode, response);
						rootStage.environment.runGameThread(new Runnable() {
							@Override
							public void run() {
								// The rollback both restores gameData and writes it back to
								// storage, undoing the save made before this step.
								rootStage.gameData.localSaveData = oldSaveData; // 元に戻す
								rootStage.saveDataManager.saveLocalData(rootStage.gameData);
								callback.onFailure(statusCode, response);
							}
						});
					}
				};
				rootStage.connectionManager.post(modelChangeComp);
			}

			@Override
			public void onFailure(final int statusCode, final byte[] response) {
				super.onFailure(statusCode, response);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// A session failure gets the same rollback as a completion failure.
						rootStage.gameData.localSaveData = oldSaveData; // 元に戻す
						rootStage.saveDataManager.saveLocalData(rootStage.gameData);
						callback.onFailure(statusCode, response);
					}
				});
			}
		};
		rootStage.connectionManager.post(tmp);
	}

	/**
	 * 機種変更確認APIへのリクエスト
	 */
	public static void confirmTokenStatus(final RootStage rootStage, final TransferCallback<ModelChangeReq> callback) {
		// tokenStatusが-1以外のときは何もせず戻る
		if (rootStage.gameData.sessionData.tokenStatus != -1) {
			// Any status other than -1 skips the request and reports success with null
			// synchronously, before this method returns, so callers must accept a null argument.
			callback.onSuccess(null);
			return;
		} else {
			ModelChangeReq req = new ModelChangeReq();
			req.code = rootStage.gameData.localSaveData.code;
			ModelChangeConfirm confirm = new ModelChangeConfirm("https://api.example/c/user/mc_confirm", req, rootStage.gameData.sessionData) {
				@Override
				public void onSuccess(final ModelChangeRes res) {
					super.onSuccess(res);
					rootStage.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							// The server result becomes the new tokenStatus, and the callback
							// receives the request that was sent, not the response.
							rootStage.gameData.sessionData.tokenStatus = res.result;
							callback.onSuccess(req);
						}
					});
				}

				@Override
				public void onFailure(final int statusCode, final byte[] response) {
					super.onFailure(statusCode, response);
					rootStage.environment.runGameThread(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(statusCode, response);
						}
					});
				}

			};
			rootStage.connectionManager.post(confirm);
		}
	}

	/**
	 * 機種変更キャンセルAPIへのリクエスト
	 */
	public static void cancelToken(final RootStage rootStage, final TransferCallback<ModelChangeRes> callback) {

		// Cancels the token for the current local code; tokenStatus becomes 2 only after the
		// server accepts.
		ModelChangeReq req = new ModelChangeReq();
		req.code = rootStage.gameData.localSaveData.code;

		ModelChangeCancel api = new ModelChangeCancel("https://api.example/c/user/mc_cancel", req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(final ModelChangeRes res) {
				super.onSuccess(res);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// キャンセルしたらtokenStatusを2にする
						rootStage.gameData.sessionData.tokenStatus = 2;
						callback.onSuccess(res);
					}
				});
			}

			@Override
			public void onFailure(final int statusCode, final byte[] response) {
				super.onFailure(statusCode, response);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(statusCode, response);
					}
				});
			}
		};

		rootStage.connectionManager.post(api);
	}

	/**
	 * Callbacks from posted requests arrive on the game thread, while the receipt, save-data and
	 * account-creation failures and the confirmTokenStatus shortcut call in directly. The first
	 * failure argument is an HTTP status, a retry count, -1 or a change result, depending on the
	 * path.
	 */
	public interface TransferCallback<T> {
		public void onSuccess(T response);

		public void onFailure(int retryCount, byte[] response);
	}
}
