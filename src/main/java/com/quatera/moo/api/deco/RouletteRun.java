/*
 * Runs a roulette over a session-bound POST, with the base class set to three retries. connect
 * reads the session's id and key when called, and convertResponse decodes the reply with the key
 * held then. onSuccess stores the new id and key, so the next call on the same SessionData should
 * be built after this one succeeds.
 */
package com.quatera.moo.api.deco;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.deco.model.RouletteReq;
import com.quatera.moo.api.deco.model.RouletteRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class RouletteRun extends AbstractHttp<RouletteRes> {

    private SessionData session;

    public RouletteRun(String url, RouletteReq req, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        this.setRetryCount(3);
        Logger.debug(this.url + " REQUEST JSON:" + this.json);
    }

    @Override
    public void connect(Environment env) {
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, this.session.sessionId, this.session.cryptoKey);
        this.connectInternal(env, req);
    }

    @Override
    protected RouletteRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, this.session.cryptoKey, RouletteRes.class);
    }

    @Override
    public void onSuccess(RouletteRes response) {
        this.session.sessionId = response.sessionId;
        this.session.cryptoKey = response.cryptoKey;
        Logger.debug(this.url + " RES:" + response);
    }

    @Override
    public void onFailure(int status, byte[] response) {

    }

}
