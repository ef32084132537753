/*
 * One bonus entry inside a BonusRes, with a present type, a present code and an integer value.
 * Unknown JSON fields are ignored.
 */
package com.quatera.moo.api.campaign.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BonusItem {
	public int presentType;
	public String presentCode;
	public int value;

	@Override
	public String toString() {
		return "BonusItem{" +
				"presentType=" + presentType +
				", presentCode='" + presentCode + '\'' +
				", value=" + value +
				'}';
	}
}
