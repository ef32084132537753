/*
 * A Ranker entry with one extra border value. Jackson also fills the inherited rank, code, name,
 * iconId and point fields, and it skips unknown properties.
 */
package com.quatera.moo.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BorderRanker extends Ranker {
	public int border;

	@Override
	public String toString() {
		return "BorderRanker{" +
				"border=" + border +
				", rank=" + rank +
				", code='" + code + '\'' +
				", name='" + name + '\'' +
				", iconId=" + iconId +
				", point=" + point +
				'}';
	}
}
