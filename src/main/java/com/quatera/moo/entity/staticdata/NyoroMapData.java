/*
 * One map cell record read from JSON, with unknown JSON fields ignored.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NyoroMapData implements Comparable<NyoroMapData> {
	public int id;
	public int x_position;
	public int y_position;
	public int placement_type;

	public int default_deco_id;

	@Override public int compareTo(NyoroMapData o) {
		return id - o.id;
	}

	public void createId() {
		// Packs the position into one key, e.g. x=5, y=3 gives 30005; keys stay distinct only
		// while x stays within 0 to 9999.
		this.id = this.y_position * 10000 + this.x_position;
	}
}
