/*
 * Posts a model-change request over the encrypted session flow. ModelChangeCancel,
 * ModelChangeComplete and ModelChangeConfirm share this code and its request and response types,
 * so the url given by the caller is the only thing that sets them apart. A successful reply
 * replaces the session id and key in the shared SessionData.
 */
package com.quatera.moo.api.user;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.user.model.ModelChangeReq;
import com.quatera.moo.api.user.model.ModelChangeRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class ModelChange extends AbstractHttp<ModelChangeRes> {
    private SessionData session;
    public ModelChange(final String url, final ModelChangeReq req, final SessionData session) {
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
        // The refreshed id and key are what the next session-bound request will send.
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] errorResponse) { }
}
