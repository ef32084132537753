/*
 * Holds one reward entry of a limited package, decoded from JSON, and exposes its type, code and
 * amount through the WelcomePackageItemIcon.IWelcomePackage interface so the same icon layout can
 * show it. getMessage chooses the Japanese text for JA and the English text for EN or any other
 * Lang.
 */
package com.quatera.moo.api.limitedpackage.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.scene.purchase.welcome.layout.WelcomePackageItemIcon;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LimitedPackageItem implements WelcomePackageItemIcon.IWelcomePackage {
	public int itemId;
	public int presentType;
	public String presentCode;
	public int value;
	public String messageJa;
	public String messageEn;

	@Override
	public String toString() {
		return "LimitedPackageItem{" +
				"itemId=" + itemId +
				", presentType=" + presentType +
				", presentCode='" + presentCode + '\'' +
				", value=" + value +
				", messageJa='" + messageJa + '\'' +
				", messageEn='" + messageEn + '\'' +
				'}';
	}

	@Override
	public int getPresentType() {
		return presentType;
	}

	@Override
	public String getPresentCode() {
		return presentCode;
	}

	@Override
	public int getValue() {
		return value;
	}

	public String getMessage(Lang lang) {
		String message;

		switch (lang) {
			case JA:
				message = messageJa;
				break;
			case EN:
				message = messageEn;
				break;
			// Other Lang values fall back to English.
			default:
				message = messageEn;
				break;
		}

		return message;
	}
}
