/*
 * Maintenance notice with a title and a message in Japanese and English. JSON keys map directly
 * onto the underscore field names.
 */
package com.quatera.moo.api.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.entity.staticdata.LocalizeHolder;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MaintenanceRes {
	public String maintenance_title_ja;
	public String maintenance_title_en;
	public String maintenance_message_ja;
	public String maintenance_message_en;

	/**
	 * Builds a fallback notice from localized text. Both language fields get the same getText
	 * result, system_3 for the titles and system_4 for the messages, so the ja and en values are
	 * identical.
	 */
	public static MaintenanceRes createDefault() {
		final MaintenanceRes res = new MaintenanceRes();
		res.maintenance_title_ja = LocalizeHolder.INSTANCE.getText("system_3");
		res.maintenance_title_en = LocalizeHolder.INSTANCE.getText("system_3");
		res.maintenance_message_ja = LocalizeHolder.INSTANCE.getText("system_4");
		res.maintenance_message_en = LocalizeHolder.INSTANCE.getText("system_4");
		return res;

	}
}
