/*
 * Fetches home data by POSTing a SocialHomeDataReq, which names a code and a friendCode, and
 * decodes the reply into a SocialHomeDataRes holding one homeData string. The session's id and key
 * are read when connect and convertResponse run, and onSuccess overwrites them with the reply's
 * values.
 */
package com.quatera.moo.api.social2;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social2.model.SocialHomeDataReq;
import com.quatera.moo.api.social2.model.SocialHomeDataRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class SocialHomeData extends AbstractHttp<SocialHomeDataRes> {
    final SessionData session;

    public SocialHomeData(String url, final SocialHomeDataReq req, final SessionData session) {
        this.url = url;
        this.session = session;
        this.json = this.asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        this.processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

    @Override
    protected SocialHomeDataRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, SocialHomeDataRes.class);
    }

    @Override
    public void onSuccess(SocialHomeDataRes response) {
        // SocialHomeDataRes inherits sessionId and cryptoKey from ApiResponse, which is where
        // these two values come from.
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(int statusCode, byte[] errorResponse) {

    }
}
