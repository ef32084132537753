/*
 * Carries one welcome-package row from server data and exposes its present type, present code and
 * value to the welcome-package item icon through the IWelcomePackage interface. Titles and
 * messages are kept per language in separate _ja and _en fields, and unknown JSON keys are
 * ignored.
 */
package com.quatera.moo.entity.remotedata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WelcomePackage implements WelcomePackageItemIcon.IWelcomePackage {
	public int id;
	public String product_id;
	public int package_type;
	public int present_type;
	public String present_code;
	public int value;
	public String title_ja;
	public String message_ja;
	public String title_en;
	public String message_en;

	@Override
	public String toString() {
		return "WelcomePackage{" +
				"id=" + id +
				", product_id='" + product_id + '\'' +
				", present_type=" + present_type +
				", present_code='" + present_code + '\'' +
				", value=" + value +
				", title_ja='" + title_ja + '\'' +
				", message_ja='" + message_ja + '\'' +
				", title_en='" + title_en + '\'' +
				", message_en='" + message_en + '\'' +
				'}';
	}

	/**
	 * The interface getters return the raw fields unchanged, so a key missing from the JSON row
	 * shows up here as 0 or null.
	 */
	@Override
	public int getPresentType() {
		return present_type;
	}

	@Override
	public String getPresentCode() {
		return present_code;
	}

	@Override
	public int getValue() {
		return value;
	}
}
