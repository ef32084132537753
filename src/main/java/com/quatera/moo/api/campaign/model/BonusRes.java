/*
 * Bonus reply: product id, titles and image URLs in two languages, paid currency, bonus items and
 * a start and end as longs. It also carries the inherited session fields. The getters choose text
 * by Lang.
 */
package com.quatera.moo.api.campaign.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.api.common.model.ApiResponse;
import com.quatera.moo.constant.Lang;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BonusRes extends ApiResponse {
	public int id;
	public String productId;
	public String titleJa;
	public String titleEn;
	public int currencyPaid;
	public BonusItem[] bonusItems;
	public long startDate;
	public long endDate;
	public String imgUrlJa;
	public String imgUrlEn;

	/**
	 * Only JA returns the Japanese title; any other Lang value falls through to titleEn. A null
	 * lang throws NullPointerException when the switch runs.
	 */
	public String getTitle(Lang lang) {
		switch (lang) {
			case JA:
				return titleJa;
			default:
				return titleEn;
		}
	}

	/**
	 * Same choice as getTitle: JA gets imgUrlJa and all other values get imgUrlEn.
	 */
	public String getImgUrl(Lang lang) {
		switch (lang) {
			case JA:
				return imgUrlJa;
			default:
				return imgUrlEn;
		}
	}

	@Override
	public String toString() {
		return "BonusRes{" +
				"id=" + id +
				", productId='" + productId + '\'' +
				", titleJa='" + titleJa + '\'' +
				", titleEn='" + titleEn + '\'' +
				", currencyPaid=" + currencyPaid +
				", bonusItems=" + Arrays.toString(bonusItems) +
				", startDate=" + startDate +
				", endDate=" + endDate +
				", imgUrlJa='" + imgUrlJa + '\'' +
				", imgUrlEn='" + imgUrlEn + '\'' +
				'}';
	}
}
