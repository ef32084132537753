/*
 * Posts the same GrokeRankingUserRankReq shape as GrokeRankingUserProgress but parses a
 * GrokeRankingUserResultRes, which adds point and received to rank. The session id and crypto key
 * move the same way. connect and convertResponse read them from SessionData, and onSuccess
 * replaces them from the reply.
 */
package com.quatera.moo.api.groke.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingUserRankReq;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingUserResultRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class GrokeRankingUserResult extends AbstractHttp<GrokeRankingUserResultRes> {
    private SessionData session;

    public GrokeRankingUserResult(String url, GrokeRankingUserRankReq req, SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

    @Override
    protected GrokeRankingUserResultRes convertResponse(Net.HttpResponse res) throws Exception {
        // The parsed type must match the generic parameter, because onSuccess receives whatever
        // this method returns.
        return convertRes(res, session.cryptoKey, GrokeRankingUserResultRes.class);
    }

    @Override
    public void onSuccess(GrokeRankingUserResultRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    /**
     * A failure leaves the session as it was.
     */
    @Override
    public void onFailure(int status, byte[] response) {
    }
}
