/*
 * Holds one limited package as decoded from JSON, with Japanese and English variants of each text
 * and of the banner URL. The five getters choose a variant by Lang: JA selects the Ja field, and
 * EN or any other value selects the En field, so English is the fallback. A null Lang throws
 * NullPointerException from the switch.
 */
package com.quatera.moo.api.limitedpackage.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

import java.util.List;

/**
 * Unknown JSON properties are skipped instead of failing deserialization, so the server can add
 * fields without breaking this class.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LimitedPackage {
	public int id;
	public long startDate;
	public long endDate;
	public boolean isPurchased;
	public String nameJa;
	public String nameEn;
	public String value;
	public String bannerImgUrlJa;
	public String bannerImgUrlEn;
	public String displayTextJa;
	public String displayTextEn;
	public String confirmTextJa;
	public String confirmTextEn;
	public String cautionTextJa;
	public String cautionTextEn;
	public int priority;
	public List<LimitedPackageItem> items;

	@Override
	public String toString() {
		return "LimitedPackage{" +
				"id=" + id +
				", startDate=" + startDate +
				", endDate=" + endDate +
				", isPurchased=" + isPurchased +
				", nameJa='" + nameJa + '\'' +
				", nameEn='" + nameEn + '\'' +
				", value='" + value + '\'' +
				", bannerImgUrlJa='" + bannerImgUrlJa + '\'' +
				", bannerImgUrlEn='" + bannerImgUrlEn + '\'' +
				", displayTextJa='" + displayTextJa + '\'' +
				", displayTextEn='" + displayTextEn + '\'' +
				", confirmTextJa='" + confirmTextJa + '\'' +
				", confirmTextEn='" + confirmTextEn + '\'' +
				", cautionTextJa='" + cautionTextJa + '\'' +
				", cautionTextEn='" + cautionTextEn + '\'' +
				", priority=" + priority +
				", items=" + items +
				'}';
	}

	/**
	 * For example getName(Lang.JA) returns nameJa and getName(Lang.EN) returns nameEn; the result
	 * is null if the JSON left that field out.
	 */
	public String getName(Lang lang) {
		String name;

		switch (lang) {
			case JA:
				name = nameJa;
				break;
			case EN:
				name = nameEn;
				break;
			// Any Lang other than JA or EN falls back to the English text.
			default:
				name = nameEn;
				break;
		}

		return name;
	}

	public String getDisplayText(Lang lang) {
		String displayText;

		switch (lang) {
			case JA:
				displayText = displayTextJa;
				break;
			case EN:
				displayText = displayTextEn;
				break;
			default:
				displayText = displayTextEn;
				break;
		}

		return displayText;
	}

	public String getConfirmText(Lang lang) {
		String confirmText;

		switch (lang) {
			case JA:
				confirmText = confirmTextJa;
				break;
			case EN:
				confirmText = confirmTextEn;
				break;
			default:
				confirmText = confirmTextEn;
				break;
		}

		return confirmText;
	}

	public String getCautionText(Lang lang) {
		String cautionText;

		switch (lang) {
			case JA:
				cautionText = cautionTextJa;
				break;
			case EN:
				cautionText = cautionTextEn;
				break;
			default:
				cautionText = cautionTextEn;
				break;
		}

		return cautionText;
	}

	/**
	 * Uses the same selection rule as the text getters and returns the URL exactly as stored.
	 */
	public String getBannerImgUrl(Lang lang) {
		String bannerImgUrl;

		switch (lang) {
			case JA:
				bannerImgUrl = bannerImgUrlJa;
				break;
			case EN:
				bannerImgUrl = bannerImgUrlEn;
				break;
			default:
				bannerImgUrl = bannerImgUrlEn;
				break;
		}

		return bannerImgUrl;
	}
}
