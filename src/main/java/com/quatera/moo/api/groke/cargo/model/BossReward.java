package com.quatera.moo.api.groke.cargo.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Cargo > BossReward
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BossReward {
    /** Point that should be acquired */
    public int rewardPoint;
}
