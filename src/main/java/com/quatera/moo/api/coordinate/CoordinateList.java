/*
 * Sends a POST for the coordinate pack list and keeps the shared SessionData in step with the
 * server. The constructor serializes the request to JSON. connect passes the session's current id
 * and key into processReq, and convertResponse decodes the reply with the key the session holds at
 * that moment. onSuccess then stores the id and key the server sent back.
 */
package com.quatera.moo.api.coordinate;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.coordinate.model.CoordinateListReq;
import com.quatera.moo.api.coordinate.model.CoordinateListRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class CoordinateList extends AbstractHttp<CoordinateListRes> {

	private SessionData session;

	public CoordinateList(String url, CoordinateListReq req, SessionData session){
		this.url = url;
		this.session = session;
		this.json = asJson(req);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment env) {
		final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(req, session.sessionId, session.cryptoKey);
		connectInternal(env, req);
	}

	@Override
	protected CoordinateListRes convertResponse(Net.HttpResponse res)
			throws Exception {
		return convertRes(res, session.cryptoKey, CoordinateListRes.class);
	}

	@Override
	public void onSuccess(CoordinateListRes response) {
		// Both values are replaced, so any later request on this SessionData must be built after
		// this runs; built earlier, it carries the old pair.
		session.sessionId = response.sessionId;
		session.cryptoKey = response.cryptoKey;
		Logger.debug(url + " RES:" + response);
	}

	@Override
	public void onFailure(int status, byte[] response) {
	}
}
