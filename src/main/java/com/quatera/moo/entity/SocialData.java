/*
 * JSON-mapped request state kept in UserData.social_data. Unknown properties are ignored, and the
 * counters start at zero.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashSet;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SocialData {
	/**
	 * 表示してあるリクエスト番号
	 */
	public Set<String> displayedRequests = new HashSet<String>();
	/**
	 * 最後にリクエストした時間
	 */
	public long lastSendRequest = 0;
	/**
	 * リクエストを送信した数
	 */
	public int sendRequestCount = 0;
}
