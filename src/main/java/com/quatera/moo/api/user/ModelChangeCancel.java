/*
 * Posts a model-change cancellation with the same ModelChangeReq and ModelChangeRes as
 * ModelChange; only the caller's url tells the two apart. Id and key come from the shared session
 * at connect time and are replaced by the reply's values on success.
 */
package com.quatera.moo.api.user;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.user.model.ModelChangeReq;
import com.quatera.moo.api.user.model.ModelChangeRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class ModelChangeCancel extends AbstractHttp<ModelChangeRes> {
    private SessionData session;
    public ModelChangeCancel(final String url, final ModelChangeReq req, final SessionData session) {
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
        // Decoding uses the session key current at this moment.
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
