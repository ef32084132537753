/*
 * Posts a GrokeRankingRankersReq to fetch rankers and parses the reply as a
 * GrokeRankingRankersRes. connect, convertResponse and onSuccess all go through the same
 * SessionData. connect and convertResponse read its sessionId and cryptoKey, and onSuccess writes
 * the reply's pair back, so successive calls share one session.
 */
package com.quatera.moo.api.groke.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingRankersReq;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingRankersRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class GrokeEventRankers extends AbstractHttp<GrokeRankingRankersRes> {
    private SessionData session;

    public GrokeEventRankers(String url, GrokeRankingRankersReq req, SessionData session) {
        this.url = url;
        this.session = session;
        // The body is built here rather than in connect, so it is logged at construction even if
        // the request is never sent.
        json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void onFailure(int status, byte[] response) {
    }

    @Override
    public void onSuccess(GrokeRankingRankersRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    protected GrokeRankingRankersRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, GrokeRankingRankersRes.class);
    }

    @Override
    public void connect(Environment env) {
        Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }
}
