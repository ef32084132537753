/*
 * One roulette entry with an id, an item string and a weight; toString renders it on one line.
 */
package com.quatera.moo.api.deco.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Item {
	public int id;
	public String item;
	public int weight;

	@Override
	public String toString() {
		return "Item { " + "id:" + id + " item:" + item + " weight:" + weight + " }";
	}
}
