/*
 * One map placement cell. Its id is built from the cell's coordinates so cells can be found by
 * position; rows sort by that id.
 */
package com.quatera.moo.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * マップデータ
 * 【DB情報】
 * マップ配置：map
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MapData implements Comparable<MapData> {
    public int id; // マップID
    public int x_position; // マップ位置：X
    public int y_position; // マップ位置：Y
    public int placement_type; // マップ配置タイプ
    public int default_deco_id; // 初期デコ配置

    @Override
    public int compareTo(MapData o) {
        return this.id - o.id;
    }

    /**
     * For x 12 and y 3 the id is 3 * 10000 + 12 = 30012. Distinct cells keep distinct ids only
     * while x stays between 0 and 9999.
     */
    public void createId() {
        this.id = y_position * 10000 + x_position;
    }
}
