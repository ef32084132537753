/*
 * Fetches the border rankers over a POST call and carries the session credentials forward from
 * each reply. connect passes the session's current id and key to processReq before connectInternal
 * sends the request. convertResponse decodes with whichever key the session holds when it runs.
 */
package com.quatera.moo.api.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.ranking.model.RankingBorderRankersReq;
import com.quatera.moo.api.ranking.model.RankingBorderRankersRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class RankingBorderRankers extends AbstractHttp<RankingBorderRankersRes> {
    private SessionData session;

    public RankingBorderRankers(String url, RankingBorderRankersReq req, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

    @Override
    protected RankingBorderRankersRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, RankingBorderRankersRes.class);
    }

    @Override
    public void onSuccess(RankingBorderRankersRes response) {
        // The id and key are replaced together. Because session is a shared reference, every
        // request object built with the same SessionData sends the new pair next.
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(int status, byte[] response) {
    }
}
