/*
 * Five on/off settings, for bgm, se and three notification kinds, all true by default. Unknown
 * JSON properties are ignored.
 */
package com.quatera.moo.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingData {
	public boolean bgm = true;
	public boolean se = true;
	public boolean finish_notification = true;
	public boolean start_notification = true;
	public boolean event_notification = true;
}
