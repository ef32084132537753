/*
 * Asks for recommended user codes by POSTing a RecommendUserListReq, which carries a code and an
 * enableTime, and decodes the reply into a RecommendUserListRes. It follows the same cycle as the
 * other request classes: the session id and key are read when connect runs, and the key is read
 * again when the reply is decoded. onSuccess stores the reply's id and key in the shared session.
 */
package com.quatera.moo.api.social2;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.social2.model.RecommendUserListReq;
import com.quatera.moo.api.social2.model.RecommendUserListRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class RecommendUserList extends AbstractHttp<RecommendUserListRes> {
    /**
     * Package-private rather than private, so other classes in this package can read it.
     */
    final SessionData session;

    public RecommendUserList(final String url, final RecommendUserListReq req, final SessionData session) {
        this.url = url;
        this.session = session;
        this.json = this.asJson(req);

        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(final Environment env) {
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        this.processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);

    }

    @Override
    protected RecommendUserListRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, RecommendUserListRes.class);
    }

    @Override
    public void onSuccess(RecommendUserListRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(int statusCode, byte[] errorResponse) {

    }

}
