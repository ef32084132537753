/*
 * Tracks a reward video play count with the date and version of its last reload.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CountLimitedRewardVideoData {
    public long lastReloadDate = 0L;
    public String lastReloadVersion = "";
    public int playCount = 0;
}
