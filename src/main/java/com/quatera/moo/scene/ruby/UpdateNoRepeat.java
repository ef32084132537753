/*
 * Extends the Update request so its outcome reaches a SaveDataCallback on the game thread. Success
 * refreshes the mail list from the response, records the time of the last successful send and
 * calls onSuccess. Failure sets the error flag reported by getResultState, then hides the loading
 * wait display before calling onFailure with the status.
 */
package com.quatera.moo.scene.ruby;

import com.quatera.moo.api.HttpClient;
import com.quatera.moo.api.user.Update;
import com.quatera.moo.api.user.model.UpdateReq;
import com.quatera.moo.api.user.model.UpdateRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.framework.SaveDataManager;
import com.quatera.moo.logic.InfoManager;

/**
 * 結果をコールバックへ通知し、失敗時はエラー状態を返すUpdateのサブクラス。
 */
public class UpdateNoRepeat extends Update {
  private final RootStage rootStage;
  private final SaveDataManager.SaveDataCallback callback;
  private boolean isError = false;

  public UpdateNoRepeat(RootStage rootStage, final String url, final UpdateReq req,
                        final SessionData session, final SaveDataManager.SaveDataCallback callback) {
    super(url, req, session);
    this.rootStage = rootStage;
    this.callback = callback;
  }

  @Override
  public HttpClient.ResultState getResultState() {
    HttpClient.ResultState r = super.getResultState();
    // Rebuilds the state with isError as the first argument and the parent's maintenance response,
    // retry flag and retry count unchanged.
    return new HttpClient.ResultState(isError, r.getMaintenanceRes(), r.isRetry(), r.getRetryCount());
  }

  @Override
  public void onSuccess(final UpdateRes response) {
    super.onSuccess(response);
    rootStage.environment.runGameThread(new Runnable() {
      @Override
      public void run() {
        InfoManager.refreshMailList(rootStage.gameData, response.mailList);
        rootStage.gameData.sessionData.lastMillisToSendSavedataSuccess = System.currentTimeMillis();
        callback.onSuccess();
      }
    });
  }

  @Override
  public void onFailure(final int status, final byte[] response) {
    super.onFailure(status, response);
    // Set before scheduling the callback, so a getResultState call made after onFailure returns
    // already sees the error.
    isError = true;
    rootStage.environment.runGameThread(new Runnable() {
      @Override
      public void run() {
        rootStage.loadingLayer.hideWaitTime(new Runnable() {
          @Override
          public void run() {
            callback.onFailure(status);
          }
        });
      }
    });
  }
}
