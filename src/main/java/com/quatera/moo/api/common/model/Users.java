/*
 * User profile record with ids, name, OS, level, and last-login and creation times as longs.
 */
package com.quatera.moo.api.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.logic.DatetimeUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Users {
	public String uuid;
	public String code;
	public String name;
	public String os;
	public int lv;
	public long lastLoginTime;
	public long createdDateTime;

	/**
	 * Both times pass through DatetimeUtils.formatDate, so the string shows formatted dates rather
	 * than raw longs.
	 */
	@Override
	public String toString() {
		String str = " Users {";
		str += " code:" + this.code +
				" uuid:" + this.uuid +
				" name:" + this.name +
				" os:" + this.os +
				" lv:" + this.lv +
				" lastLogin:" + DatetimeUtils.formatDate(lastLoginTime) +
				" create:" + DatetimeUtils.formatDate(createdDateTime);
		str += " }";
		return str;
	}
}
