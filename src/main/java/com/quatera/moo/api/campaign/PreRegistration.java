/*
 * Posts a PreRegistrationReq as JSON and decodes the reply into a PreRegistrationRes using the
 * session's crypto key. It follows the same order as the other campaign calls: serialize in the
 * constructor, build and send in connect, then convert with the key.
 */
package com.quatera.moo.api.campaign;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.campaign.model.PreRegistrationReq;
import com.quatera.moo.api.campaign.model.PreRegistrationRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class PreRegistration extends AbstractHttp<PreRegistrationRes> {

	/**
	 * Shared with other calls, so the updates made in onSuccess are visible wherever this
	 * SessionData is used.
	 */
	private SessionData session;

	public PreRegistration(String url, PreRegistrationReq req, SessionData session) {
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
	protected PreRegistrationRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		return convertRes(httpResponse, session.cryptoKey, PreRegistrationRes.class);
	}

	@Override
	public void onSuccess(PreRegistrationRes response) {
		// The reply's id and key overwrite the stored ones, and the next request is sent with
		// them.
		session.sessionId = response.sessionId;
		session.cryptoKey = response.cryptoKey;
		Logger.debug(this.url + " RES:" + response);
	}

	@Override
	public void onFailure(int statusCode, byte[] data) {
	}
}
