/*
 * One coordinate pack as sent by the server, with Japanese and English texts, a start and end
 * date, price, priority and a set of home items. getTitle and getMessage pick the text for a
 * language.
 */
package com.quatera.moo.api.coordinate.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CoordinatePack {
	public String id;
	public String titleJa;
	public String messageJa;
	public String titleEn;
	public String messageEn;
	public long startDate;
	public long endDate;
	public int price;
	public int priority;
	public CoordinateItemSet homeItemSets;

	/**
	 * JA returns the Japanese title and any other Lang value falls back to English; a null lang
	 * throws NullPointerException from the switch.
	 */
	public String getTitle(Lang lang) {
		switch (lang) {
			case JA:
				return this.titleJa;
			case EN:
				return this.titleEn;
		}
		return this.titleEn;
	}

	public String getMessage(Lang lang) {
		switch (lang) {
			case JA:
				return this.messageJa;
			case EN:
				return this.messageEn;
		}
		return this.messageEn;
	}

	@Override
	public String toString() {
		return "CoordinatePack{" +
				"id='" + id + '\'' +
				", titleJa='" + titleJa + '\'' +
				", messageJa='" + messageJa + '\'' +
				", titleEn='" + titleEn + '\'' +
				", messageEn='" + messageEn + '\'' +
				", startDate=" + startDate +
				", endDate=" + endDate +
				", price=" + price +
				", priority=" + priority +
				", homeItemSets=" + homeItemSets +
				'}';
	}
}
