/*
 * Sends a WelcomePackageReq as a POST and decodes a WelcomePackageRes, using the shared
 * SessionData in both directions. The constructor turns the request into JSON once. connect builds
 * the request with the current session id and key. convertResponse decodes with the key. onSuccess
 * then overwrites both session values, so later calls use the new pair.
 */
package com.quatera.moo.api.user;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.user.model.WelcomePackageReq;
import com.quatera.moo.api.user.model.WelcomePackageRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class WelcomePackage extends AbstractHttp<WelcomePackageRes> {
    private SessionData session;

    public WelcomePackage(String url, WelcomePackageReq req, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        Net.HttpRequest req = new Net.HttpRequest("POST");
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

    @Override
    protected WelcomePackageRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, WelcomePackageRes.class);
    }

    @Override
    public void onSuccess(WelcomePackageRes response) {
        // The response was decoded with the previous key; later requests rely on both fields being
        // replaced here.
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;

        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(int status, byte[] response) {
    }
}
