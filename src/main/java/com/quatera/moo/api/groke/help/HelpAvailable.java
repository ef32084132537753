/*
 * Makes the POST call that looks up available help requests and keeps the shared SessionData in
 * step with the server. The constructor serializes the request once. connect hands the session's
 * current id and key to processReq, and convertResponse decodes the reply with that key. onSuccess
 * then replaces both with the values the server sent back, so the next call uses them.
 */
package com.quatera.moo.api.groke.help;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.groke.help.model.HelpAvailableReq;
import com.quatera.moo.api.groke.help.model.HelpAvailableRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class HelpAvailable extends AbstractHttp<HelpAvailableRes> {

    private SessionData session;

    public HelpAvailable(String url, HelpAvailableReq req, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    /**
     * A failure leaves the session's id and key as they were.
     */
    @Override
    public void onFailure(int status, byte[] response) {
    }

    @Override
    public void onSuccess(HelpAvailableRes response) {
        this.session.sessionId = response.sessionId;
        this.session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    protected HelpAvailableRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, HelpAvailableRes.class);
    }

    @Override
    public void connect(Environment env) {
        Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        this.processReq(req, session.sessionId, session.cryptoKey);
        this.connectInternal(env, req);
    }
}
