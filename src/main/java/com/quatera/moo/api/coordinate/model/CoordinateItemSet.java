/*
 * Wraps an array of coordinate items for Jackson; toString prints "null" when the array is absent.
 */
package com.quatera.moo.api.coordinate.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CoordinateItemSet {
	public CoordinateItem[] items;

	@Override
	public String toString() {
		return "CoordinateItemSet{" +
				"items=" + Arrays.toString(items) +
				'}';
	}
}
