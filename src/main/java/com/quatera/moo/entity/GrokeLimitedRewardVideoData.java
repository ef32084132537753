/*
 * Counts reward video plays for one event appearance, identified by event id and appearance id.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GrokeLimitedRewardVideoData {
    public String groke_event_id = "";
    public long appearance_id = 0L;
    public int play_count = 0;
}
