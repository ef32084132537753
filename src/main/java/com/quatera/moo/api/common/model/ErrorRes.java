/*
 * Error body with a code string and a message. Unknown JSON fields are ignored.
 */
package com.quatera.moo.api.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorRes {
	public String code;
	public String msg;

	@Override
	public String toString() {
		return "ErrRes{ code:" + this.code + " msg:" + this.msg + " }";
	}
}
