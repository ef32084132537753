/*
 * Claims one day's login bonus over a POST and renews the session from the reply. The constructor
 * serialises the request, which includes the client's save data, and logs the full JSON. connect
 * signs the request with the session's current id and key. convertResponse decodes the reply with
 * the key the session holds at that time. onSuccess overwrites both values in the shared
 * SessionData.
 */
package com.quatera.moo.api.loginbonus;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.loginbonus.model.LoginBonusReceiveReq;
import com.quatera.moo.api.loginbonus.model.LoginBonusReceiveRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class LoginBonusReceive extends AbstractHttp<LoginBonusReceiveRes> {
    private SessionData session;

    public LoginBonusReceive(String url, LoginBonusReceiveReq req, SessionData session) {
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
    protected LoginBonusReceiveRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, LoginBonusReceiveRes.class);
    }

    @Override
    public void onSuccess(LoginBonusReceiveRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" +  response);
    }

    @Override
    public void onFailure(int status, byte[] response) {

    }
}
