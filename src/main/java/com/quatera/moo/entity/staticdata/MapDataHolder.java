/*
 * Singleton holder for the map placement data that replaces each row's id with a coordinate key
 * and looks cells up by position.
 */
package com.quatera.moo.entity.staticdata;

public class MapDataHolder extends AbstractHolder<MapData> {
    public static final MapDataHolder INSTANCE = new MapDataHolder();

    public MapDataHolder() {
        super("map", MapData.class);
    }

    @Override
    protected void custom(MapData entity) {
        entity.createId();
    }

    public MapData findByXY(int tx, int ty) {
        // Same formula as MapData.createId, so it matches the ids assigned in custom.
        int key = ty * 10000 + tx;
        MapData md = map.get(key);
        if (md == null) {
            // 未登録の場合は仮データを返す
            md = new MapData();
            md.x_position = tx;
            md.y_position = ty;
            md.placement_type = 0;
        }
        return md;
    }
}
