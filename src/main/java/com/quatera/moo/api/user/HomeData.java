/*
 * Posts a home-data request over the encrypted session flow and refreshes the shared session on
 * success. The request JSON is fixed at construction; the session id and key are read at connect
 * and convert time, and onSuccess replaces both with the values from the reply.
 */
package com.quatera.moo.api.user;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.user.model.HomeDataReq;
import com.quatera.moo.api.user.model.HomeDataRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class HomeData extends AbstractHttp<HomeDataRes> {
    private SessionData session;
    public HomeData(final String url, final HomeDataReq req, final SessionData session) {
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
    protected HomeDataRes convertResponse(final Net.HttpResponse res) throws Exception {
        // The key is read from the session as it stands now, the same pair that connect used
        // unless another call has updated it since.
        return convertRes(res, session.cryptoKey, HomeDataRes.class);
    }

    @Override
    public void onSuccess(final HomeDataRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] errorResponse) { }
}
