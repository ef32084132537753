/*
 * Marks mail coupons as read by posting their ids with the client's save data, then renews the
 * session. The constructor serialises and logs the request. connect signs it with the session's id
 * and key. convertResponse decodes the reply into MailReadRes with the session's current key.
 * onSuccess stores the reply's new id and key in the shared SessionData.
 */
package com.quatera.moo.api.mailbox;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.mailbox.model.MailReadReq;
import com.quatera.moo.api.mailbox.model.MailReadRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class MailRead extends AbstractHttp<MailReadRes> {
    private SessionData session;

    public MailRead(String url, MailReadReq req, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = this.asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    public void connect(Environment env) {
        Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

    @Override
    protected MailReadRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, MailReadRes.class);
    }

    @Override
    public void onSuccess(MailReadRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" +  response);
    }

    @Override
    public void onFailure(int status, byte[] response) {

    }
}
