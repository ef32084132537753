/*
 * Holds one entry of the milestones array in RankingEventRes, filled by Jackson with unknown JSON
 * properties skipped. The three String fields start non-null, so they stay non-null when a reply
 * omits them, while missing int fields stay 0.
 */
package com.quatera.moo.api.ranking.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Milestone {
	public int id;
	public int milestoneType;
	public int idSpecified;
	public int clearValue;
	public int charaId;
	public int exploreId;
	public String hintJa = "";
	public String hintEn = "";
	public int presentType;
	public String presentCode = "";
	public int presentValue;
	public int eventPoint;

	@Override
	public String toString() {
		return "Milestone{" +
				"id=" + id +
				", milestoneType=" + milestoneType +
				", idSpecified=" + idSpecified +
				", clearValue=" + clearValue +
				", charaId=" + charaId +
				", exploreId=" + exploreId +
				", hintJa='" + hintJa + '\'' +
				", hintEn='" + hintEn + '\'' +
				", presentType=" + presentType +
				", presentCode='" + presentCode + '\'' +
				", presentValue=" + presentValue +
				", eventPoint=" + eventPoint +
				'}';
	}
}
