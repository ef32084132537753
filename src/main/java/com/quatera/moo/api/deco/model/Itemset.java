/*
 * Named group of roulette items. toString joins each item's text between brackets and prints empty
 * brackets when items is null.
 */
package com.quatera.moo.api.deco.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Itemset {
	public String id;
	public String name;
	public Item[] items;

	@Override
	public String toString() {
		String result = "Itemset { id:" + this.id + " name:" + this.name;
		result += " items:[";
		if (items != null) {
			for (Item i : items) {
				result += i;
			}
		}
		result += "] }";
		return result;
	}
}
