/*
 * Ranking event state for the player: points, status, milestone progress and an index. Unknown
 * JSON properties are ignored.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingEventData {
	public String id = "";
	public int point;
	public int status;
	public boolean pointChanged;
	public int reachedMilestone;
	public int current_milestone;
	public int current_milestone_progress;
	public int moominIndex;
}
