/*
 * Sends an asset request as JSON in a POST tied to the current session and replaces the session
 * credentials on success. The request is prepared with the session's id and cryptoKey, and the
 * response is converted with that same key before onSuccess overwrites both values from the
 * response, so the next request uses the new ones.
 */
package com.quatera.moo.api.asset;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.asset.model.AssetReq;
import com.quatera.moo.api.asset.model.AssetRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class Asset extends AbstractHttp<AssetRes> {
	private final SessionData session;

	public Asset(String url, AssetReq req, SessionData session) {
		this.url = url;
		this.session = session;
		// The JSON is built once here, so each connect sends the same body.
		json = asJson(req);
		Logger.debug("REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment env) {
		Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(req, session.sessionId, session.cryptoKey);
		connectInternal(env, req);
	}

	@Override
	protected AssetRes convertResponse(final Net.HttpResponse res) throws Exception {
		return convertRes(res, session.cryptoKey, AssetRes.class);
	}

	@Override
	public void onSuccess(AssetRes response) {
		session.sessionId = response.sessionId;
		session.cryptoKey = response.cryptoKey;
		Logger.debug(url + " RES:" + response);
	}

	/**
	 * Failures leave the session's id and key unchanged.
	 */
	@Override
	public void onFailure(int status, byte[] response) {
		// noop
	}

}
