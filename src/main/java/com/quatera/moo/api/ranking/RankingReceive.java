/*
 * Sends a RankingReceiveReq by POST and decodes the reply into RankingReceiveRes, whose coupons
 * array lists what came back. The request body is fixed at construction, and connect supplies the
 * session id and key to processReq. onSuccess overwrites both in the session with the reply's
 * values, and onFailure touches nothing, so a failed call leaves the old pair in place.
 */
package com.quatera.moo.api.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.ranking.model.RankingReceiveReq;
import com.quatera.moo.api.ranking.model.RankingReceiveRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class RankingReceive extends AbstractHttp<RankingReceiveRes> {

	private SessionData session;

	public RankingReceive(String url, RankingReceiveReq req, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(req);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment env) {
		Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(req, this.session.sessionId, this.session.cryptoKey);
		connectInternal(env, req);
	}

	@Override
	protected RankingReceiveRes convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, this.session.cryptoKey, RankingReceiveRes.class);
	}

	@Override
	public void onSuccess(RankingReceiveRes response) {
		// sessionId and cryptoKey are not declared on RankingReceiveRes; they are inherited from
		// ApiResponse.
		this.session.sessionId = response.sessionId;
		this.session.cryptoKey = response.cryptoKey;
		Logger.debug(url + " RES:" + response);
	}

	@Override
	public void onFailure(int status, byte[] response) {
	}
}
