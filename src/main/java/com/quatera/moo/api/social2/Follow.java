/*
 * Sends a follow request as a POST and keeps a shared SessionData in step with the server's
 * replies. The request body is serialized once at construction. connect and convertResponse read
 * the session id and key only when they run, and onSuccess then stores the new id and key from the
 * reply for whatever request uses the session next.
 */
package com.quatera.moo.api.social2;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.social2.model.FollowReq;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class Follow extends AbstractHttp<ApiResponse> {
    private final SessionData session;

    public Follow(final String url, final FollowReq req, final SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        this.setRetryCount(3);

        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(final Environment env) {
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        this.processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

    @Override
    protected ApiResponse convertResponse(final Net.HttpResponse res) throws Exception {
        return this.convertRes(res, session.cryptoKey, ApiResponse.class);
    }

    @Override
    public void onSuccess(final ApiResponse response) {
        // Later requests built on this session pick up these two values when their connect runs.
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] errorResponse) {
    }

}
