/*
 * Sends the login-bonus list request and keeps the session current. The constructor turns the
 * request model into JSON and logs it. connect builds a POST and passes it to the base-class steps
 * together with the session's current id and crypto key. convertResponse decodes the reply into a
 * LoginBonusListRes with the key the session holds at that moment. onSuccess then stores the
 * reply's new id and key in the same SessionData object.
 */
package com.quatera.moo.api.loginbonus;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.loginbonus.model.LoginBonusListReq;
import com.quatera.moo.api.loginbonus.model.LoginBonusListRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class LoginBonusList extends AbstractHttp<LoginBonusListRes> {
    private SessionData session;

    public LoginBonusList(String url, LoginBonusListReq req, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = this.asJson(req);
        Logger.debug(url + " REQUEST JSON:" +  json);
    }

    public void connect(Environment env) {
        Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

    @Override
    protected LoginBonusListRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, LoginBonusListRes.class);
    }

    @Override
    public void onSuccess(LoginBonusListRes response) {
        // The SessionData is shared by reference, so any later call made with it sends the id and
        // key from this reply.
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" +  response);
    }

    @Override
    public void onFailure(int status, byte[] response) {

    }
}
