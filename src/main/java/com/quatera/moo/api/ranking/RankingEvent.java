/*
 * Requests the ranking event details with a POST call built from a RankingEventReq. The JSON body
 * is made once in the constructor, and connect never reads req again. The reply is decoded with
 * the session key, and a successful reply swaps in its own session id and key.
 */
package com.quatera.moo.api.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.ranking.model.RankingEventReq;
import com.quatera.moo.api.ranking.model.RankingEventRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class RankingEvent extends AbstractHttp<RankingEventRes> {

	private SessionData session;

	public RankingEvent(String url, RankingEventReq req, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(req);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment env) {
		Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		// The id and key are read from the session on every connect, so calling connect again
		// after a success sends the rotated pair.
		processReq(req, this.session.sessionId, this.session.cryptoKey);
		connectInternal(env, req);
	}

	@Override
	protected RankingEventRes convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, this.session.cryptoKey, RankingEventRes.class);
	}

	@Override
	public void onSuccess(RankingEventRes response) {
		this.session.sessionId = response.sessionId;
		this.session.cryptoKey = response.cryptoKey;
		Logger.debug(url + " RES:" + response);
	}

	@Override
	public void onFailure(int status, byte[] response) {
	}
}
