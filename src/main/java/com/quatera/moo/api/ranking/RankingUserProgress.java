/*
 * Posts a RankingUserRankReq and decodes the reply into RankingUserRankRes, which carries a single
 * rank value. The body is built once in the constructor. connect reads the session id and key
 * afresh each time, and a successful reply replaces both in the shared SessionData so later calls
 * use them.
 */
package com.quatera.moo.api.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.ranking.model.RankingUserRankReq;
import com.quatera.moo.api.ranking.model.RankingUserRankRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class RankingUserProgress extends AbstractHttp<RankingUserRankRes> {

	private SessionData session;

	public RankingUserProgress(String url, RankingUserRankReq req, SessionData session) {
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
	protected RankingUserRankRes convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, this.session.cryptoKey, RankingUserRankRes.class);
	}

	@Override
	public void onSuccess(RankingUserRankRes response) {
		// Both fields are overwritten together. If either were left stale, the next request would
		// pair a new id with an old key or the reverse.
		this.session.sessionId = response.sessionId;
		this.session.cryptoKey = response.cryptoKey;
		Logger.debug(url + " RES:" + response);
	}

	@Override
	public void onFailure(int status, byte[] response) {
	}
}
