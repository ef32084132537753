/*
 * A shell record read from JSON with price, amount and display order, sorted ascending by id;
 * unknown JSON fields are ignored.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Shell implements Comparable<Shell> {
	public int id;
	public int price;
	public int amount;
	public int orders;

	@Override public int compareTo(Shell o) {
		return id - o.id;
	}
}
