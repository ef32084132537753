/*
 * Holds one ruby product row deserialized by Jackson from server data. Fields are named exactly as
 * their JSON keys, unknown keys are ignored, and instances order by ascending id.
 */
package com.quatera.moo.entity.remotedata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Ruby implements Comparable<Ruby> {
	public int id;
	public String product_id;
	public int virtual_currency_paid;
	public int virtual_currency_free;
	public int image_id;
	public int sale_id;
	public int orders;

	@Override
	public int compareTo(Ruby o) {
		// Orders ascending by id: ids 2 and 5 give -3, so 2 sorts first; RubyHolder.findAll
		// depends on this ordering.
		return id - o.id;
	}

	@Override
	public String toString() {
		return " Ruby:{"+
				" id:"+ id +
				" product_id:" + product_id +
				" paid:" + virtual_currency_paid +
				" free:" + virtual_currency_free +
				" image_id:" + image_id +
				" sale_id:" + sale_id + 
				" }";
	}
}
