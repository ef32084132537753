/*
 * Posts a login request with the current session id and key, then records the session values from
 * the reply. Beyond the new id and key, a successful login also copies the last-login and creation
 * times into the shared SessionData, which the other calls do not touch.
 */
package com.quatera.moo.api.user;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.user.model.LoginReq;
import com.quatera.moo.api.user.model.LoginRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class Login extends AbstractHttp<LoginRes> {
    private SessionData session;
    public Login(final String url, final LoginReq req, final SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        // The JSON is logged twice: once framed for reading, once in the same form as the other
        // calls.
        Logger.debug("Login#sendJson\n" + json + "\n-----------------");
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(final Environment env) {
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

    @Override
    protected LoginRes convertResponse(final Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, LoginRes.class);
    }

    @Override
    public void onSuccess(final LoginRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        // Login is the only call shown that fills these two session fields; they are overwritten
        // on each successful login.
        session.last_login = response.lastLogin;
        session.created_time = response.createdTime;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] errorResponse) { }
}
