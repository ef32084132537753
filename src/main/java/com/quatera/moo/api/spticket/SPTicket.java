/*
 * Posts a ticket query and, on success, stores the new session id and key back into the shared
 * SessionData. The constructor serializes the request once. connect builds the POST from whatever
 * id and key the session holds at that moment. convertResponse decodes with the session key, and
 * onSuccess overwrites both values, so a later call uses the refreshed pair.
 */
package com.quatera.moo.api.spticket;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.spticket.model.SPTicketReq;
import com.quatera.moo.api.spticket.model.SPTicketRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class SPTicket extends AbstractHttp<SPTicketRes> {
    /**
     * Held by reference rather than copied, so updates made here are seen by every other call that
     * holds the same SessionData.
     */
    final SessionData session;

    public SPTicket(final String url, final SPTicketReq req, final SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(final Environment env) {
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        // The id and key are read now, not in the constructor, so a call built early still sends
        // the values left by the latest successful call.
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

    @Override
    protected SPTicketRes convertResponse(final Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, SPTicketRes.class);
    }

    @Override
    public void onSuccess(final SPTicketRes response) {
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] errorResponse) { /* none */ }
}
