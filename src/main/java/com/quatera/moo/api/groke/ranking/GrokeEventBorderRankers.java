/*
 * Posts a GrokeEventBorderRankersReq and reads back a GrokeEventBorderRankersRes that holds the
 * border rankers. On success, its only effect on the SessionData is to overwrite the id and key
 * with the values in the reply. The body is serialized once in the constructor, while connect
 * reads the session pair only when it runs.
 */
package com.quatera.moo.api.groke.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.groke.ranking.model.GrokeEventBorderRankersReq;
import com.quatera.moo.api.groke.ranking.model.GrokeEventBorderRankersRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class GrokeEventBorderRankers extends AbstractHttp<GrokeEventBorderRankersRes> {
    private SessionData session;

    public GrokeEventBorderRankers(String url, GrokeEventBorderRankersReq req, SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(req);

        Logger.debug(url + " REQUEST JSON:" + json);
    }

    /**
     * Failures leave the session untouched, so the previous id and key stay in use.
     */
    @Override
    public void onFailure(int status, byte[] response) {
    }

    @Override
    public void onSuccess(GrokeEventBorderRankersRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    protected GrokeEventBorderRankersRes convertResponse(Net.HttpResponse res) throws Exception {
        // Parsing uses whatever cryptoKey the session holds when this method is called.
        return convertRes(res, session.cryptoKey, GrokeEventBorderRankersRes.class);
    }

    @Override
    public void connect(Environment env) {
        Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }
}
