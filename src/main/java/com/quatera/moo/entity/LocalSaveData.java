/*
 * Holds device-side save values: identifiers, creation and last charge times, settings, purchase
 * receipts, the opening movie flag and a rewarded video cache time.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalSaveData {
    public String uuid;
    public String code;
    public long created_time;
    public long last_charge;
    public SettingData setting_data = new SettingData();
    public List<Receipt> receipts = new ArrayList<>();
    public boolean isPlayedOpeningMovie;
    public long last_cache_rewarded_video;

    /**
     * Lists every field; setting_data and each receipt appear through their own toString, and a
     * null uuid or code prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "LocalSaveData{"
                + "uuid='" + uuid + '\''
                + ", code='" + code + '\''
                + ", created_time=" + created_time
                + ", last_charge=" + last_charge
                + ", setting_data=" + setting_data
                + ", receipts=" + receipts
                + ", isPlayedOpeningMovie=" + isPlayedOpeningMovie
                + ", last_cache_rewarded_video=" + last_cache_rewarded_video
                + '}';
    }
}
