/*
 * Holds one coordinate item's id, amount and type as read by Jackson, which skips unknown JSON
 * fields.
 */
package com.quatera.moo.api.coordinate.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CoordinateItem {
	public int id;
	public int amount;
	public int type;

	@Override
	public String toString() {
		return "CoordinateItem{" +
				"id=" + id +
				", amount=" + amount +
				", type=" + type +
				'}';
	}
}
