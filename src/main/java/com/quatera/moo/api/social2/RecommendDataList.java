/*
 * Requests recommendation records by POSTing a RecommendDataListReq and decodes the reply into a
 * RecommendDataListRes holding a RecommendData array. The request JSON is built and logged once in
 * the constructor. connect takes the session id and key at call time, convertResponse decodes with
 * the session's key, and onSuccess writes the reply's id and key back into the shared session.
 */
package com.quatera.moo.api.social2;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social2.model.RecommendDataListReq;
import com.quatera.moo.api.social2.model.RecommendDataListRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class RecommendDataList extends AbstractHttp<RecommendDataListRes> {
    private final SessionData session;

    public RecommendDataList(final String url, final RecommendDataListReq req, final SessionData session) {
        this.url = url;
        this.session = session;
        // Unlike Follow, no retry count is set here, so whatever AbstractHttp uses by default
        // applies.
        this.json = this.asJson(req);

        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        this.processReq(req, session.sessionId, session.cryptoKey);
        this.connectInternal(env, req);
    }

    @Override
    protected RecommendDataListRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, RecommendDataListRes.class);
    }

    @Override
    public void onSuccess(RecommendDataListRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(int statusCode, byte[] errorResponse) {
    }
}
