/*
 * Sends an array of target ids in a FollowerFilteringReq by POST and decodes the reply into a
 * FollowerFilteringRes carrying a followerIds array. Session handling matches the other request
 * classes: the session's id and key are read when connect and convertResponse run. onSuccess
 * overwrites both with the values from the reply, so a request connected after this one succeeds
 * uses the new values.
 */
package com.quatera.moo.api.social2;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social2.model.FollowerFilteringReq;
import com.quatera.moo.api.social2.model.FollowerFilteringRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class FollowerFiltering extends AbstractHttp<FollowerFilteringRes> {
    private final SessionData session;

    public FollowerFiltering(final String url, final FollowerFilteringReq req, final SessionData session) {
        this.url = url;
        this.session = session;
        this.json = this.asJson(req);
        this.setRetryCount(3);

        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        // processReq receives the session id and key current at this call, not values captured in
        // the constructor.
        this.processReq(req, session.sessionId, session.cryptoKey);
        this.connectInternal(env, req);
    }

    @Override
    protected FollowerFilteringRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, FollowerFilteringRes.class);
    }

    @Override
    public void onSuccess(FollowerFilteringRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(int statusCode, byte[] errorResponse) {
    }

}
