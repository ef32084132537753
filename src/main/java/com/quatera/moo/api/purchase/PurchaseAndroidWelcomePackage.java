/*
 * Claims the Android welcome package with a POST whose JSON body is built from the request object
 * at construction. connect passes the shared session's id and crypto key into processReq. The
 * reply is decoded with that key into PurchaseWelcomePackageRes, the reply type used by every
 * welcome package call here. On success, the reply's new session id and key overwrite those in
 * SessionData for later calls.
 */
package com.quatera.moo.api.purchase;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.purchase.model.PurchaseAndroidWelcomePackageReq;
import com.quatera.moo.api.purchase.model.PurchaseWelcomePackageRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class PurchaseAndroidWelcomePackage extends AbstractHttp<PurchaseWelcomePackageRes> {
    private SessionData session;

    public PurchaseAndroidWelcomePackage(String url, PurchaseAndroidWelcomePackageReq req, SessionData session) {
        this.url = url;
        this.session = session;
        // The request is serialized once, here, rather than when connect runs.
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
    protected PurchaseWelcomePackageRes convertResponse(Net.HttpResponse res) throws Exception {
        // Uses whatever key session holds when this runs.
        return convertRes(res, session.cryptoKey, PurchaseWelcomePackageRes.class);
    }

    @Override
    public void onSuccess(PurchaseWelcomePackageRes response) {
        // These inherited ApiResponse fields are copied over without checks, so a null in the
        // reply becomes null in the session.
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;

        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(int statusCode, byte[] errorResponse) {
    }
}
