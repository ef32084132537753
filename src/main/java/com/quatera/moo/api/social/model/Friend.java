/*
 * Friend entry used by FriendListRes and InviteListRes: the Users fields plus an int favorite,
 * with a one-line toString for logs.
 */
package com.quatera.moo.api.social.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.Users;
import com.quatera.moo.logic.DatetimeUtils;

/**
 * フレンド
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Friend extends Users {
public int favorite;

@Override
public String toString() {
	// Dates pass through DatetimeUtils.formatDate; other fields print as they are, a null name as
	// "null".
	String str = " Friend {";
	str += " code:" + code + " name:" + name + " os:" + os + " lv:" + lv + " favorite:" + favorite;
	str += "lastLogin:" + DatetimeUtils.formatDate(lastLoginTime);
	str += "created:" + DatetimeUtils.formatDate(createdDateTime);
	str += " }";
	return str;
}

}
