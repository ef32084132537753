/*
 * Posts a model-change completion through the same encrypted session flow and types as
 * ModelChange, differing only in the url the caller passes. The body is serialized once in the
 * constructor, and a successful reply overwrites the shared session id and key.
 */
package com.quatera.moo.api.user;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.user.model.ModelChangeReq;
import com.quatera.moo.api.user.model.ModelChangeRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class ModelChangeComplete extends AbstractHttp<ModelChangeRes> {
    private SessionData session;
    public ModelChangeComplete(final String url, final ModelChangeReq req, final SessionData session) {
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
        // Reads the key from the shared session, so it must still match the key the request was
        // sent with.
        return convertRes(res, session.cryptoKey, ModelChangeRes.class);
    }

    @Override
    public void onSuccess(final ModelChangeRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] errorResponse) { }
}
