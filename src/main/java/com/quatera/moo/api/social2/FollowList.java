/*
 * Fetches follow entries by POSTing a FollowListReq, which carries a code, a limit and an offset,
 * and decodes the reply into a FollowListRes. Like the other request classes here, it reads the
 * shared session's id and key when connect and convertResponse run, and it writes the reply's new
 * id and key back in onSuccess.
 */
package com.quatera.moo.api.social2;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social2.model.FollowListReq;
import com.quatera.moo.api.social2.model.FollowListRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class FollowList extends AbstractHttp<FollowListRes> {
    private final SessionData session;

    public FollowList(final String url, final FollowListReq req, final SessionData session) {
        this.url = url;
        this.session = session;
        this.json = this.asJson(req);
        // Three retries is the count Follow and FollowerFiltering also set; the other request
        // classes here do not set one.
        this.setRetryCount(3);

        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(final Environment env) {
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        this.processReq(req, session.sessionId, session.cryptoKey);
        this.connectInternal(env, req);
    }

    @Override
    protected FollowListRes convertResponse(Net.HttpResponse res) throws Exception {
        // The key used is whatever the session holds at the moment this runs.
        return convertRes(res, session.cryptoKey, FollowListRes.class);
    }

    @Override
    public void onSuccess(final FollowListRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] errorResponse) {
    }

}
