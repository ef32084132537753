/*
 * Posts a GrokeEventReq and, on success, copies the session id and crypto key from the
 * GrokeEventRes into the shared SessionData. Each request reads the session pair when connect is
 * called, and a successful reply replaces that pair for whichever request uses the same session
 * next.
 */
package com.quatera.moo.api.groke.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.groke.ranking.model.GrokeEventReq;
import com.quatera.moo.api.groke.ranking.model.GrokeEventRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class GrokeEvent extends AbstractHttp<GrokeEventRes> {
    /**
     * The session is held by reference, so the id and key written in onSuccess are seen by every
     * other holder of the same SessionData object.
     */
    private SessionData session;

    public GrokeEvent(String url, GrokeEventReq req, SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void onFailure(int status, byte[] response) {
    }

    @Override
    public void onSuccess(GrokeEventRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    protected GrokeEventRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, GrokeEventRes.class);
    }

    @Override
    public void connect(Environment env) {
        Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }
}
