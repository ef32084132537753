/*
 * Posts an update request over the encrypted session flow. The JSON body is built once in the
 * constructor, while the session id and key are read at connect and convert time. A successful
 * reply overwrites both in the shared SessionData.
 */
package com.quatera.moo.api.user;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.user.model.UpdateReq;
import com.quatera.moo.api.user.model.UpdateRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class Update extends AbstractHttp<UpdateRes> {
    private SessionData session;
    public Update(final String url, final UpdateReq req, final SessionData session) {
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
    protected UpdateRes convertResponse(final Net.HttpResponse res) throws Exception {
        // Decodes with the key the session holds now, not a copy taken at connect time.
        return convertRes(res, session.cryptoKey, UpdateRes.class);
    }

    @Override
    public void onSuccess(final UpdateRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] errorResponse) { }
}
