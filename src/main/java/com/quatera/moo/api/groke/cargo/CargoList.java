/*
 * Runs one POST call carrying a CargoListReq as JSON, which is built and logged when the object is
 * made. connect prepares the request through processReq with the session's sessionId and
 * cryptoKey, then sends it through connectInternal; the reply is decoded with the same key.
 */
package com.quatera.moo.api.groke.cargo;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.groke.cargo.model.CargoListReq;
import com.quatera.moo.api.groke.cargo.model.CargoListRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class CargoList extends AbstractHttp<CargoListRes> {
    private SessionData session;

    public CargoList(String url, CargoListReq req, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void onFailure(int status, byte[] response) {
    }

    @Override
    public void onSuccess(CargoListRes response) {
        session.sessionId = response.sessionId;
        // Storing the returned sessionId and cryptoKey in the SessionData passed in makes them the
        // values the next call on that session will use.
        session.cryptoKey = response.cryptoKey;
        Logger.debug(url + " RES:" + response);
    }

    @Override
    protected CargoListRes convertResponse(Net.HttpResponse res) throws Exception {
        // Uses the cryptoKey still in the session, which matches the one the request was prepared
        // with.
        return convertRes(res, session.cryptoKey, CargoListRes.class);
    }

    @Override
    public void connect(Environment env) {
        final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(req, session.sessionId, session.cryptoKey);
        connectInternal(env, req);
    }
}
