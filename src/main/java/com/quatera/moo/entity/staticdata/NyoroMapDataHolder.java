/*
 * Looks up nyoro_map records by grid position.
 */
package com.quatera.moo.entity.staticdata;

public class NyoroMapDataHolder extends AbstractHolder<NyoroMapData> {
	public static final NyoroMapDataHolder INSTANCE = new NyoroMapDataHolder();

	public NyoroMapDataHolder() {
		super("nyoro_map", NyoroMapData.class);
	}

	public NyoroMapData findByXY(final int tx, final int ty) {
		// Uses the same y*10000+x key as createId; a missing cell yields a fresh record with
		// placement_type 0, and that record is not stored in the map.
		NyoroMapData md = map.get(ty * 10000 + tx);
		if(md == null) {
			md = new NyoroMapData();
			md.x_position = tx;
			md.y_position = ty;
			md.placement_type = 0;
		}
		return md;
	}

	@Override protected void custom(final NyoroMapData e) {
		e.createId();
	}
}
