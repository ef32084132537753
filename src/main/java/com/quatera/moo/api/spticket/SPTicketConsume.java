package com.quatera.moo.api.spticket;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.spticket.model.SPTicketConsumeReq;
import com.quatera.moo.api.spticket.model.SPTicketConsumeRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

/**
 * Posts a ticket-consume request over the same encrypted session flow as the ticket query. The
 * JSON body is fixed at construction, while the session id and key are read at connect and convert
 * time. A successful reply replaces both values in the shared SessionData.
 */
public class SPTicketConsume extends AbstractHttp<SPTicketConsumeRes> {
    final SessionData session;

    public SPTicketConsume(final String url, final SPTicketConsumeReq req, final SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(final Environment env) {
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }

    @Override
    protected SPTicketConsumeRes convertResponse(final Net.HttpResponse res) throws Exception {
        // Reads the key from the shared session when called, not a copy taken at connect time.
        return convertRes(res, session.cryptoKey, SPTicketConsumeRes.class);
    }

    @Override
    public void onSuccess(final SPTicketConsumeRes response) {
        // Overwriting the id and key here means the next request sent with this SessionData uses
        // the pair from this reply.
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    public void onFailure(final int statusCode, final byte[] errorResponse) { /* none */ }
}
