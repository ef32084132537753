/*
 * Sends an iOS purchase as a POST whose JSON body is built from a PurchaseIOSReq, receipt bytes
 * included, when the object is made. connect passes the shared session's id and crypto key into
 * processReq. The reply is decoded with that key into PurchaseIOSRes, and on success its session
 * id and key replace the stored ones for later calls on that session.
 */
package com.quatera.moo.api.purchase;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.purchase.model.PurchaseIOSReq;
import com.quatera.moo.api.purchase.model.PurchaseIOSRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class PurchaseIOS extends AbstractHttp<PurchaseIOSRes> {
    private SessionData session;

    public PurchaseIOS(String url, PurchaseIOSReq req, SessionData session) {
        this.url = url;
        this.session = session;
        // The request is serialized here, once, and the resulting JSON is logged.
        this.json = asJson(req);
        Logger.debug("REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment environment) {
        Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(environment, req);
    }

    @Override
    protected PurchaseIOSRes convertResponse(Net.HttpResponse res) throws Exception {
        // Takes the key from session as it stands when this runs.
        return convertRes(res, session.cryptoKey, PurchaseIOSRes.class);
    }

    @Override
    public void onSuccess(PurchaseIOSRes response) {
        // Copies the ApiResponse fields unchanged, including nulls.
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;

        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(int statusCode, byte[] errorResponse) {
    }
}
