/*
 * Builds a pre-registration request from the app version, the player's stored code, the OS name
 * and a caller-supplied serial code, then posts it through the shared connection manager. The
 * answer goes to the caller's RewardCallback: a response whose result code is 9 is reported as
 * onFailure(-1), exactly like a transport failure, and any other response reaches onSuccess.
 */
package com.quatera.moo.scene.menu.reward.logic;

import com.quatera.moo.api.campaign.PreRegistration;
import com.quatera.moo.api.campaign.model.PreRegistrationReq;
import com.quatera.moo.api.campaign.model.PreRegistrationRes;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

public class RewardCodeManager {

    private final RootStage rootStage;

    public RewardCodeManager(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    /**
     * Returns at once; the callback fires later from the request's own handlers.
     */
    public void sendRewardCode(String serialCode, RewardCallback callback) {
        PreRegistrationReq req = new PreRegistrationReq();
        req.clientVersion = rootStage.environment.getAppVersion();
        req.code = rootStage.gameData.coreData.code;
        req.targetType = rootStage.environment.getOS();
        req.serialCode = serialCode;

        String url = "https://api.example/c/campaign/prereg";
        PreRegistration api = new PreRegistration(url, req, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(PreRegistrationRes res) {
                // The base handler runs before the callback sees the response.
                super.onSuccess(res);
                Logger.debug("rescode " + res.resultCode);
                // Only code 9 counts as rejection here; every other result code, whatever its
                // value, is handed on as success with the full response.
                if (9 == res.resultCode) {
                    Logger.debug("不正なシリアルコード");
                    callback.onFailure(-1);
                } else {
                    callback.onSuccess(res);
                }
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                super.onFailure(statusCode, responseBody);
                callback.onFailure(-1);
            }
        };
        rootStage.connectionManager.post(api);
    }

    public interface RewardCallback {

        void onSuccess(PreRegistrationRes res);

        /**
         * From this class statusCode is always -1, not the HTTP status.
         */
        void onFailure(int statusCode);
    }
}
