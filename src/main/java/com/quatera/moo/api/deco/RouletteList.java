/*
 * Fetches the roulette list over a session-bound POST. The constructor serializes the request, and
 * connect passes the session's current id and key to processReq. convertResponse decodes the reply
 * with the key the session holds then, and onSuccess replaces the session's id and key with those
 * in RouletteListRes.
 */
package com.quatera.moo.api.deco;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.deco.model.RouletteListReq;
import com.quatera.moo.api.deco.model.RouletteListRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class RouletteList extends AbstractHttp<RouletteListRes> {

	private SessionData session;

	public RouletteList(String url, RouletteListReq req, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(req);
		Logger.debug(this.url + " REQUEST JSON:" + this.json);
	}

	@Override
	public void connect(Environment env) {
		final Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(req, this.session.sessionId, this.session.cryptoKey);
		connectInternal(env, req);
	}

	@Override
	protected RouletteListRes convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, this.session.cryptoKey, RouletteListRes.class);
	}

	@Override
	public void onSuccess(RouletteListRes response) {
		// RouletteListRes declares sessionId and cryptoKey itself instead of extending
		// ApiResponse, so its field names must keep matching for this copy to compile.
		this.session.sessionId = response.sessionId;
		this.session.cryptoKey = response.cryptoKey;
		Logger.debug(this.url + " RES:" + response);
	}

	@Override
	public void onFailure(int status, byte[] response) {

	}

}
