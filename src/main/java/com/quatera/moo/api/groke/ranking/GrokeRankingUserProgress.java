/*
 * Posts a GrokeRankingUserRankReq and reads the user's rank from a GrokeRankingUserRankRes.
 * connect sends with the session's id and key, and convertResponse parses the body using the
 * session's key. onSuccess stores the returned id and key into the shared SessionData.
 */
package com.quatera.moo.api.groke.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingUserRankReq;
import com.quatera.moo.api.groke.ranking.model.GrokeRankingUserRankRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class GrokeRankingUserProgress extends AbstractHttp<GrokeRankingUserRankRes> {
    private SessionData session;

    public GrokeRankingUserProgress(String url, GrokeRankingUserRankReq req, SessionData session) {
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
    protected GrokeRankingUserRankRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, GrokeRankingUserRankRes.class);
    }

    @Override
    public void onSuccess(GrokeRankingUserRankRes response) {
        // Both fields are overwritten together, so the stored id and key come from a single reply.
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    /**
     * Errors are ignored here, and the session keeps its previous id and key.
     */
    @Override
    public void onFailure(int status, byte[] response) {
    }
}
