/*
 * Stores an island's air pressure reading with the server times when it was observed and when rain
 * last started.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IslandAirPressureData {
    public int air_pressure = 0;//気圧の目安
    public long observed_date = 0;//serverの時刻 気圧取得した時刻を設定
    public long last_date_start_to_rain = 0;//serverの時刻 最後に雨が降り始めた時刻
}
