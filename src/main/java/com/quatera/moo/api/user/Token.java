/*
 * Posts a token request over the encrypted session flow. It sends the session id and key held at
 * connect time, decodes the reply with the session key, and on success stores the returned id and
 * key for later calls.
 */
package com.quatera.moo.api.user;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.user.model.TokenReq;
import com.quatera.moo.api.user.model.TokenRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class Token extends AbstractHttp<TokenRes> {
    private SessionData session;
    public Token(final String url, final TokenReq req, final SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(final Environment env) {
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

    @Override
    protected TokenRes convertResponse(final Net.HttpResponse res) throws Exception {
        // The key is read from the shared session when this runs.
        return convertRes(res, session.cryptoKey, TokenRes.class);
    }

    @Override
    public void onSuccess(final TokenRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] errorResponse) { }
}
