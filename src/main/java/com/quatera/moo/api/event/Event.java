/*
 * Sends an event request as a POST and decodes the reply into an EventRes. The EventReq is turned
 * into JSON in the constructor, connect passes the session's current id and crypto key to
 * processReq, and the reply is decoded with the session's key before onSuccess writes the returned
 * id and key back into the shared SessionData.
 */
package com.quatera.moo.api.event;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.event.model.EventReq;
import com.quatera.moo.api.event.model.EventRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class Event extends AbstractHttp<EventRes> {

	private SessionData session;

	public Event(String url, EventReq req, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(req);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment env) {
		Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(req, session.sessionId, session.cryptoKey);

		connectInternal(env, req);
	}

	@Override
	protected EventRes convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, session.cryptoKey, EventRes.class);
	}

	@Override
	public void onFailure(int status, byte[] response) {
	}

	@Override
	public void onSuccess(EventRes response) {
		// Replacing both values means the next request sent on this session uses the pair from
		// this reply.
		session.sessionId = response.sessionId;
		session.cryptoKey = response.cryptoKey;
		Logger.debug(url + " RES:" + response);
	}
}
