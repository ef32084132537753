/*
 * Simulates island weather as a pressure counter kept in
 * gameData.userData.island_air_pressure_data: below MAX_AIR_PRESSURE it is sunny and pressure
 * rises by a treasure-dependent amount once per whole second, counted from the last rain start; at
 * the maximum it rains for the configured rain length, then pressure drops to 0 and the climb
 * resumes. updateAirPressure drives this by measuring time since observed_date, running the sunny
 * or rainy step, then stamping observed_date. initAirPressure sets the two timestamps before the
 * first update, and backups capture and restore all three stored fields.
 */
package com.quatera.moo.logic;

import com.quatera.moo.entity.GameData;
import com.quatera.moo.entity.IslandAirPressureData;
import com.quatera.moo.entity.staticdata.Barometer;
import com.quatera.moo.entity.staticdata.BarometerHolder;
import com.quatera.moo.entity.staticdata.SettingHolder;

public class IslandAirPressureManager {

    private IslandAirPressureManager() {}

    /**
     * Pressure at which rain begins; any value at or above it counts as rain, see isSunny.
     */
    public static final int MAX_AIR_PRESSURE = 3600 * 1000;


    /**
     * 気圧関連データを初期化する
     * @param gameData
     * @return 設定した現在の日時
     */
    public static long initAirPressure(GameData gameData) {

        // Backdates the last rain start by one full rain length so that rain has just ended at
        // now; the pressure value is left unchanged.
        long now = System.currentTimeMillis();
        gameData.userData.island_air_pressure_data.last_date_start_to_rain =
                now - getLengthOfRain();
        gameData.userData.island_air_pressure_data.observed_date = now;

        return now;
    }

    public static int getCurrentPressure(GameData gameData) {
        return gameData.userData.island_air_pressure_data.air_pressure;
    }

    /**
     * 前回雨が降り始めた時間を返す。
     * @param gameData
     * @return 降り始めた日付(ms単位の絶対時間)
     */
    public static long getLastStartRainTime(GameData gameData) {
        return gameData.userData.island_air_pressure_data.last_date_start_to_rain;
    }

    /**
     * 気圧データを更新する
     * @param gameData
     * @param currentTime 現在時刻(ms単位の絶対時間)
     * @return 更新後の気圧
     */
    public static int updateAirPressure(GameData gameData, long currentTime) {

        // A negative time returns 0 without touching stored state.
        if (currentTime < 0) {
            return 0;
        }

        final long lastDifference = currentTime - gameData.userData.island_air_pressure_data.observed_date; //ms差分
        // A time equal to or before the last observation, e.g. after the clock moved back, changes
        // nothing and keeps observed_date, so the next later call measures from the same stored
        // time.
        if (lastDifference <= 0) {
            return gameData.userData.island_air_pressure_data.air_pressure;
        }

        if (isSunny(gameData)) {
            calcAirPressureDataFromSunnyState(gameData, currentTime, lastDifference);
        } else {
            calcAirPressureDataFromRainyState(gameData, currentTime, lastDifference);
        }

        // Stamped only after the step, because the step reads the previous observed_date through
        // calcMillSecToNextCountup to find the tick phase.
        gameData.userData.island_air_pressure_data.observed_date = currentTime;

        return gameData.userData.island_air_pressure_data.air_pressure;
    }


    public static boolean isSunny(GameData gameData) {
        return gameData.userData.island_air_pressure_data.air_pressure < MAX_AIR_PRESSURE;
    }

    public static boolean isRainy(GameData gameData) {
        return !isSunny(gameData);
    }


    /**
     * 天気が晴れの状態での気圧データを計算する
     *
     * @param currentTime 現在時刻(ms単位の絶対時間)
     * @param lastDifference 前回時刻と現在時刻の差分（ms単位）
     */
    private static void calcAirPressureDataFromSunnyState(
            GameData gameData, long currentTime, long lastDifference) {
        final long MILL_SEC_INTERVAL = 1000L;

        // checkTime is the wait until the first tick inside the elapsed span; the threshold is the
        // wait until the tick that would reach MAX.
        long checkTime = calcMillSecToNextCountup(gameData);
        long thresholdOfNextChangeState = calcMillSecToNextRain(gameData, checkTime);

        // Once enough time has passed to reach the maximum, pressure jumps straight to MAX and the
        // rain clock starts at currentTime, not at the tick where the maximum was crossed.
        if (lastDifference >= thresholdOfNextChangeState) {
            // 晴れ→雨
            //雨の開始時間を記録
            gameData.userData.island_air_pressure_data.air_pressure = MAX_AIR_PRESSURE;
            gameData.userData.island_air_pressure_data.last_date_start_to_rain = currentTime;
        } else if (lastDifference >= checkTime) {
            // 晴れ→晴れ
            int unitPressure = getPressurePerSec(gameData);

            // Counts whole-second ticks crossed: the first at checkTime, then one per further 1000
            // ms. Example: checkTime 655 and lastDifference 2700 give 2045/1000+1 = 3 ticks,
            // adding 3 × unit. This branch runs only below the rain threshold, so the ticks stay
            // fewer than the countdown and pressure stays under MAX; less than checkTime elapsed
            // adds nothing.
            long multiplier = (lastDifference - checkTime) / MILL_SEC_INTERVAL + 1;
            //気圧を更新
            gameData.userData.island_air_pressure_data.air_pressure
                            += (multiplier * unitPressure);
        }
    }

    /**
     * 次の動作変化（カウントアップ）を行うまでのミリ秒数を計算する。
     * @param gameData
     */
    private static long calcMillSecToNextCountup(GameData gameData) {
        // Ticks fall on whole seconds after last_date_start_to_rain, measured at observed_date.
        // Example: 12,345 ms since the rain start leaves remainder 345, so 655 ms remain; an exact
        // multiple of 1000 gives a full 1000.
        return 1000L - (gameData.userData.island_air_pressure_data.observed_date
                        - gameData.userData.island_air_pressure_data.last_date_start_to_rain) % 1000;
    }

    /**
     * 雨開始までのミリ秒数を計算する。
     * @param gameData
     */
    private static long calcMillSecToNextRain(GameData gameData, long millSecToNextCountup) {
        final int unitPressure = getPressurePerSec(gameData);

        // Ticks still needed to reach MAX, rounded up. Example: pressure 3,590,000 and 3,000 per
        // tick leave 10,000, so 4 ticks; with 655 ms to the next tick the result is 3×1000+655 =
        // 3,655 ms.
        int rainCountDown = (int) Math.ceil(
                        ( (float) (MAX_AIR_PRESSURE - gameData.userData.island_air_pressure_data.air_pressure))
                        / unitPressure
                        );
        return ( (rainCountDown - 1) * 1000 ) + millSecToNextCountup;
    }


    /**
     * 天気が雨の状態での気圧データを計算する
     *
     * @param currentTime 現在時刻(ms単位の絶対時間)
     * @param lastDifference 前回時刻と現在時刻の差分
     */
    private static void calcAirPressureDataFromRainyState(
            GameData gameData, long currentTime, long lastDifference) {
        // Rain lasts getLengthOfRain() ms from its recorded start, whatever the pressure.
        long dateToSunny = gameData.userData.island_air_pressure_data.last_date_start_to_rain + getLengthOfRain();

        // Before the rain's end time, a rainy update changes nothing here; only the caller's
        // observed_date stamp moves.
        if (currentTime >= dateToSunny) {
            //気圧ゼロにして、雨あがる
            gameData.userData.island_air_pressure_data.air_pressure = 0;
            // Marks the session's save data as modified; within this class only the rain-to-sunny
            // change sets this flag.
            gameData.sessionData.isModifySaveData = true;
            //晴れ動作に入る
            calcAirPressureDataFromSunnyState(gameData, currentTime, (currentTime - dateToSunny));
        }
    }


    /**
     * 1秒間あたりの気圧増加量を返す
     * @param gameData
     * @return 一秒間の気圧増加量
     */
    public static int getPressurePerSec(GameData gameData) {
        // The rate depends only on how many treasures are obtained: that count selects a Barometer
        // entry whose pressure_add is the increase per tick.
        final int fetchCount = IslandTreasureManager.getObtainedTreasures(gameData).size;
        Barometer barometer = BarometerHolder.INSTANCE.findByTreasureNumber(fetchCount);

        return barometer.pressure_add;
    }

    /**
     * 雨が降り始めてから雨が上がるまでの時間をms単位で返す。
     */
    public static long getLengthOfRain() {
        final long rainTime = SettingHolder.INSTANCE.getSetting().rain_time;
        return rainTime;
    }

    public static IslandAirPressureBackupData createAirPressureBackup(GameData gameData) {
        final IslandAirPressureData realData = gameData.userData.island_air_pressure_data;
        // Copies the three primitive fields, so later weather updates do not change the backup.
        return new IslandAirPressureBackupData(realData.air_pressure, realData.observed_date, realData.last_date_start_to_rain);
    }

    public static void applyBackupData(GameData gameData, IslandAirPressureBackupData backupData) {
        // Writes back all three fields, so pressure, tick phase and rain clock all return to the
        // moment of the backup.
        gameData.userData.island_air_pressure_data.air_pressure = backupData.pressure;
        gameData.userData.island_air_pressure_data.observed_date = backupData.observedDate;
        gameData.userData.island_air_pressure_data.last_date_start_to_rain = backupData.lastDateStartToRain;
    }

    //現在の雨が止むまでの残り時間(ms)を返却する
    public static long getMillSecToStopCurrentRain(GameData gameData) {
        // Measured at observed_date, not at the current clock, so it reflects the last update; it
        // does not check isRainy and is clamped to 0 once the rain length has passed.
        return Math.max(0, getLengthOfRain() - (gameData.userData.island_air_pressure_data.observed_date
                        - gameData.userData.island_air_pressure_data.last_date_start_to_rain));
    }

    public static void setIslandPressureForcibly(GameData gameData, int pressure) {
        gameData.userData.island_air_pressure_data.air_pressure = pressure;
        final long now = System.currentTimeMillis();
        gameData.userData.island_air_pressure_data.observed_date = now;
        // Only an exact MAX restarts the rain clock; any other value keeps the old rain start,
        // which still sets the tick phase for the sunny climb.
        if (pressure == MAX_AIR_PRESSURE) {
            // 雨に切り替える場合は雨の開始時間を現在時刻にする
            gameData.userData.island_air_pressure_data.last_date_start_to_rain = now;
        }
    }


    public static class IslandAirPressureBackupData {
        public final int pressure;
        public final long observedDate;
        public final long lastDateStartToRain;

        /**
         * Package-private, so instances come from createAirPressureBackup or other classes in this
         * package.
         */
        IslandAirPressureBackupData(int pressure, long observedDate, long lastDateStartToRain) {
            this.pressure = pressure;
            this.observedDate = observedDate;
            this.lastDateStartToRain = lastDateStartToRain;
        }
    }
}
