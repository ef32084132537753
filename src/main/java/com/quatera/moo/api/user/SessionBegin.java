/*
 * Starts a session: the request JSON is compressed and posted with base headers only, since no
 * session id or key is needed yet. The reply is inflated, decoded as UTF-8 and parsed into
 * SessionBeginRes, and its id and key are written into the shared SessionData, which the
 * session-bound calls then read when they connect.
 */
package com.quatera.moo.api.user;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.ApiConstants;
import com.quatera.moo.api.user.model.SessionBeginReq;
import com.quatera.moo.api.user.model.SessionBeginRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.logic.ZlibUtils;

import java.io.ByteArrayInputStream;

public class SessionBegin extends AbstractHttp<SessionBeginRes> {
    private SessionData session;
    public SessionBegin(final String url, final SessionBeginReq req, final SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(final Environment env) {
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        // Unlike processReq in the session-bound calls, no session id or key is attached here.
        setUrlAndBaseHeaders(req, url);
        final byte[] defBytes = deflateJson(json);
        // The content length is that of the compressed bytes, so it matches the body actually
        // sent.
        req.setContent(new ByteArrayInputStream(defBytes), defBytes.length);
        connectInternal(env, req);
    }

    @Override
    protected SessionBeginRes convertResponse(final Net.HttpResponse res) throws Exception {
        // 圧縮されたレスポンスの展開
        byte[] bytes = res.getResult();
        // The body is only inflated, with no key step, since the session key does not exist until
        // this reply is stored.
        byte[] infBytes = ZlibUtils.inflate(bytes);

        final String resJson = new String(infBytes, ApiConstants.UTF8);
        return fromJson(resJson, SessionBeginRes.class);
    }

    @Override
    public void onSuccess(final SessionBeginRes response) {
        // Seeds the id and key that the session-bound calls send when they connect.
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug("/user/session RES:" + response);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] errorResponse) { }
}
