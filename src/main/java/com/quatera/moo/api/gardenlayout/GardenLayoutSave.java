/*
 * Sends a garden layout save request as a POST and decodes the reply into GardenLayoutSaveRes. The
 * request object is turned into JSON when the object is built. Sending and decoding read the id
 * and key from the shared SessionData, and a successful reply replaces that pair for later calls.
 */
package com.quatera.moo.api.gardenlayout;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutSaveReq;
import com.quatera.moo.api.gardenlayout.model.GardenLayoutSaveRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class GardenLayoutSave extends AbstractHttp<GardenLayoutSaveRes> {
    private final SessionData session;

    public GardenLayoutSave(String url, GardenLayoutSaveReq req, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        Logger.debug("REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        // The id and key come from the session as it stands at this call, not at construction.
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);

        connectInternal(env, req);
    }

    @Override
    protected GardenLayoutSaveRes convertResponse(Net.HttpResponse res) throws Exception {
        // The reply is read with the session's key before onSuccess overwrites it with the
        // returned one.
        return convertRes(res, session.cryptoKey, GardenLayoutSaveRes.class);
    }

    @Override
    public void onFailure(int status, byte[] response) {
    }

    @Override
    public void onSuccess(GardenLayoutSaveRes response) {
        // Both values are replaced together so the next request uses the matching id and key; a
        // failed call keeps the old pair.
        session.sessionId = response.sessionId;
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }
}
