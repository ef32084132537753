/*
 * One row of a ranking list as decoded by Jackson. Absent ints stay 0, and absent code or name
 * stay null, which toString prints as null.
 */
package com.quatera.moo.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Ranker {
	public int rank;
	public String code;
	public String name;
	public int iconId;
	public int point;

	@Override
	public String toString() {
		return "Ranker{" +
				"rank=" + rank +
				", code='" + code + '\'' +
				", name='" + name + '\'' +
				", iconId=" + iconId +
				", point=" + point +
				'}';
	}
}
