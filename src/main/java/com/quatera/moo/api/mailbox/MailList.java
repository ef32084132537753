/*
 * Sends the mail list request, which is marked deprecated, and renews the session from the reply.
 * connect posts the JSON built in the constructor together with the session's current id and key.
 * convertResponse decodes the reply into MailListRes with the key the session holds at that
 * moment. onSuccess copies the reply's id and key back into the shared SessionData.
 */
package com.quatera.moo.api.mailbox;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.mailbox.model.MailListReq;
import com.quatera.moo.api.mailbox.model.MailListRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

@Deprecated
public class MailList extends AbstractHttp<MailListRes> {
    private SessionData session;
    
    public MailList(String url, MailListReq req, SessionData session) {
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
    protected MailListRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, MailListRes.class);
    }

    @Override
    public void onSuccess(MailListRes response) {
        session.sessionId = response.sessionId;
        // MailListRes declares its own sessionId and cryptoKey instead of extending ApiResponse,
        // but the field names match, so the copy works the same way.
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" +  response);
    }

    @Override
    public void onFailure(int status, byte[] response) {

    }
}
