/*
 * Follow-related social state stored in UserData.social2_data: a daily count, timestamps,
 * recommended and new follower ID lists, and one-time flags.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Unknown properties are ignored. Fields missing from the JSON keep their initializers, such as
 * expiration_date at -1 and the empty lists.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Social2Data {
	/**
	 * 本日フォローした数
	 */
	public int follow_count_per_day;
	/**
	 * 最後にフォローをした時間
	 */
	public long last_follow_time;
	/**
	 * 最後にフォローされた時間
	 */
	public long last_followed_time;
	/**
	 * おすすめユーザーのID
	 */
	public List<String> recommended_ids = new ArrayList<String>();
	/**
	 * 有効期限
	 */
	public long expiration_date = -1;
	/**
	 * 他のユーザーの谷を見たことがあるか
	 */
	public boolean has_seen_someones_valley = false;
	/**
	 * フォローをした事があるか
	 */
	public boolean has_followed_someone = false;
	/**
	 * おすすめユーザーが更新されたか
	 */
	public boolean recommended_users_are_updated = false;
	/**
	 * 新しいフォロワーのID
	 */
	public List<String> new_follower_ids = new ArrayList<String>();
}
