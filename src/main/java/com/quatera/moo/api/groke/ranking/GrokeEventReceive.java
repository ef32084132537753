/*
 * Posts a GrokeEventReceiveReq and parses the reply as a GrokeEventReceiveRes that carries
 * coupons. Within this class the coupons are only written to the debug log. On success, the
 * session id and crypto key are replaced by the reply's values, while a failure changes nothing.
 */
package com.quatera.moo.api.groke.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.groke.ranking.model.GrokeEventReceiveReq;
import com.quatera.moo.api.groke.ranking.model.GrokeEventReceiveRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class GrokeEventReceive extends AbstractHttp<GrokeEventReceiveRes> {
    private SessionData session;

    public GrokeEventReceive(String url, GrokeEventReceiveReq req, SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void onFailure(int status, byte[] response) {
    }

    @Override
    public void onSuccess(GrokeEventReceiveRes response) {
        // Replacing the pair here is what makes the next request on this session send the values
        // the server returned.
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    protected GrokeEventReceiveRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, GrokeEventReceiveRes.class);
    }

    @Override
    public void connect(Environment env) {
        Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

}
