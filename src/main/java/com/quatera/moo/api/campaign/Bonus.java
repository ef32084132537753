/*
 * Sends one POST whose body is the JSON form of a BonusReq, and turns the reply into a BonusRes.
 * The constructor serializes the request straight away. connect later passes the session's current
 * id and crypto key to processReq, and convertResponse reads session.cryptoKey again for decoding.
 * On success the reply's id and key replace those in the shared SessionData.
 */
package com.quatera.moo.api.campaign;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.campaign.model.BonusReq;
import com.quatera.moo.api.campaign.model.BonusRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class Bonus extends AbstractHttp<BonusRes> {

	private final SessionData session;

	public Bonus(String url, BonusReq request, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(request);
		Logger.debug("REQUEST JSON:" + this.json);
	}

	@Override
	public void connect(Environment env) {
		Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(req, session.sessionId, session.cryptoKey);
		connectInternal(env, req);
	}

	@Override
	protected BonusRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		return convertRes(httpResponse, session.cryptoKey, BonusRes.class);
	}

	@Override
	public void onSuccess(BonusRes response) {
		// Both values are replaced together, so any later call built from this session sends the
		// new pair.
		session.sessionId = response.sessionId;
		session.cryptoKey = response.cryptoKey;
		Logger.debug(this.url + " RES:" + response);
	}

	@Override
	public void onFailure(int statusCode, byte[] data) {
	}
}
