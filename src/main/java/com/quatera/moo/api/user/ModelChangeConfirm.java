/*
 * Posts a model-change confirmation with the ModelChange request and response types; the caller's
 * url is the only difference. The session id and key are taken from SessionData when connecting,
 * and the reply's pair replaces them on success.
 */
package com.quatera.moo.api.user;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.user.model.ModelChangeReq;
import com.quatera.moo.api.user.model.ModelChangeRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class ModelChangeConfirm extends AbstractHttp<ModelChangeRes> {
    private SessionData session;
    public ModelChangeConfirm(final String url, final ModelChangeReq req, final SessionData session) {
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
    protected ModelChangeRes convertResponse(final Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, ModelChangeRes.class);
    }

    @Override
    public void onSuccess(final ModelChangeRes response) {
        // Replacing the pair here makes every later call that shares this session send the new
        // values.
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] errorResponse) { }
}
