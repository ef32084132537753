/*
 * Posts a SaleReq as JSON with the session's current id and key, then decodes the reply into a
 * SaleRes with the same session key. On success the session id and key in the shared SessionData
 * are replaced by the ones the server returned.
 */
package com.quatera.moo.api.campaign;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.campaign.model.SaleReq;
import com.quatera.moo.api.campaign.model.SaleRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class Sale extends AbstractHttp<SaleRes> {

	private final SessionData session;

	public Sale(String url, SaleReq req, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(req);
		Logger.debug("REQUEST JSON:" + this.json);
	}

	@Override
	public void connect(Environment env) {
		Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(req, session.sessionId, session.cryptoKey);
		connectInternal(env, req);
	}

	@Override
	protected SaleRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		return convertRes(httpResponse, session.cryptoKey, SaleRes.class);
	}

	@Override
	public void onSuccess(SaleRes response) {
		// Keeps the session in step with the server; requests made afterwards carry these values.
		session.sessionId = response.sessionId;
		session.cryptoKey = response.cryptoKey;
		Logger.debug(this.url + " RES:" + response);
	}

	@Override
	public void onFailure(int statusCode, byte[] data) {
	}
}
