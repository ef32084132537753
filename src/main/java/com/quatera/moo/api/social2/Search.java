/*
 * Looks up users by POSTing a SearchReq with an array of ids and decodes the reply into a
 * SearchRes whose users array holds SocialUser entries. The session's id and key are read when
 * connect and convertResponse run. onSuccess replaces both with the reply's values, so the next
 * request on the same session is built with them.
 */
package com.quatera.moo.api.social2;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social2.model.SearchReq;
import com.quatera.moo.api.social2.model.SearchRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class Search extends AbstractHttp<SearchRes> {
    final SessionData session;

    /**
     * Only stores state and serializes req; nothing is sent until connect is called.
     */
    public Search(String url, final SearchReq req, final SessionData session) {
        this.url = url;
        this.session = session;
        this.json = this.asJson(req);

        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        this.processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

    @Override
    protected SearchRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, SearchRes.class);
    }

    @Override
    public void onSuccess(SearchRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(int statusCode, byte[] errorResponse) {

    }
}
