/*
 * Posts a RankingRankersReq, whose offset and limit fields travel in the JSON body the constructor
 * builds once. Each connect hands processReq the session's current id and key. The reply is
 * decoded with that key, and on success the reply's id and key are stored back into the shared
 * SessionData.
 */
package com.quatera.moo.api.ranking;

import com.badlogic.gdx.Net;
import com.quatera.moo.api.AbstractHttp;
import com.quatera.moo.api.ranking.model.RankingRankersReq;
import com.quatera.moo.api.ranking.model.RankingRankersRes;
import com.quatera.moo.entity.SessionData;
import com.quatera.moo.framework.Environment;
import com.quatera.moo.framework.Logger;

public class RankingRankers extends AbstractHttp<RankingRankersRes> {

	private SessionData session;

	public RankingRankers(String url, RankingRankersReq req, SessionData session) {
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
	protected RankingRankersRes convertResponse(Net.HttpResponse res) throws Exception {
		// Decoding uses the key stored in the session at the moment this runs, not one captured
		// when connect was called.
		return convertRes(res, this.session.cryptoKey, RankingRankersRes.class);
	}

	@Override
	public void onSuccess(RankingRankersRes response) {
		this.session.sessionId = response.sessionId;
		this.session.cryptoKey = response.cryptoKey;
		Logger.debug(url + " RES:" + response);
	}

	@Override
	public void onFailure(int status, byte[] response) {
	}
}
