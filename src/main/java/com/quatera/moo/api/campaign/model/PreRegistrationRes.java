/*
 * Pre-registration reply: a result code, one Mailbox entry and the inherited session fields.
 */
package com.quatera.moo.api.campaign.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.api.mailbox.model.Mailbox;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PreRegistrationRes extends ApiResponse {
	public int resultCode;
	public Mailbox mail;

	@Override
	public String toString() {
		// super.toString adds the key bytes and the session id. resultCode is not printed.
		String str = "PreRegistrationRes {" + super.toString();
		str += " mail:" + mail;
		str += " }";
		return str;
	}
}
