/*
 * Posts a ruby-info request over the encrypted session flow and refreshes the shared session on
 * success. The JSON body is fixed at construction, the id and key are read when connecting and
 * converting, and the reply's id and key replace them.
 */
package com.quatera.moo.api.user;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.user.model.RubyInfoReq;
import com.quatera.moo.api.user.model.RubyInfoRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class RubyInfo extends AbstractHttp<RubyInfoRes> {
    private SessionData session;
    public RubyInfo(final String url, final RubyInfoReq req, final SessionData session) {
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
    protected RubyInfoRes convertResponse(final Net.HttpResponse res) throws Exception {
        // Uses the key the session holds at conversion time.
        return convertRes(res, session.cryptoKey, RubyInfoRes.class);
    }

    @Override
    public void onSuccess(final RubyInfoRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] errorResponse) { }
}
