/*
 * Posts a coordinate pack purchase in the same session-bound way as the list call, with a retry
 * count of three set on the base class. connect reads the session's id and key when it is called,
 * and convertResponse decodes with the key still held. onSuccess overwrites both with the server's
 * reply, so later calls sharing the session follow on from it.
 */
package com.quatera.moo.api.coordinate;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.coordinate.model.CoordinatePurchaseReq;
import com.quatera.moo.api.coordinate.model.CoordinatePurchaseRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class CoordinatePurchase extends AbstractHttp<CoordinatePurchaseRes> {
	private final SessionData session;

	public CoordinatePurchase(String url, CoordinatePurchaseReq req, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(req);
		this.setRetryCount(3);
		Logger.debug(url + " REQUEST JSON:" + this.json);
	}

	@Override
	public void onSuccess(CoordinatePurchaseRes response) {
		session.sessionId = response.sessionId;
		session.cryptoKey = response.cryptoKey;
		Logger.debug(url + " RES:" + response);
	}

	@Override
	protected CoordinatePurchaseRes convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, this.session.cryptoKey, CoordinatePurchaseRes.class);
	}

	@Override
	public void onFailure(int status, byte[] response) {
	}

	@Override
	public void connect(Environment env) {
		final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(req, session.sessionId, session.cryptoKey);
		connectInternal(env, req);
	}
}
