/*
 * Holds one recycle percentage value. Unknown JSON properties are ignored.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecycleData {
	public int recycle_percentage;
}
