/*
 * One roulette as listed by the server. It holds a localized title and message, a start and end
 * date, the client version, unit fields, priority and target type. It also has its item set and
 * counters such as executed and ticket.
 */
package com.quatera.moo.api.deco.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.moo.constant.Lang;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Roulette {
	public String id;
	public String titleJa;
	public String messageJa;
	public String titleEn;
	public String messageEn;
	public long startDate;
	public long endDate;
	public String clientVersion;
	/**
	 * This is a plain number, separate from itemSets below, which holds the decoded group of
	 * items.
	 */
	public long itemSet;
	public int type;
	public int firstUnit;
	public int unit;
	public int priority;
	public int targetType;
	public String remarks;
	public Itemset itemSets;
	public int executed;
	public int ticket;
	public int detailView;

	/**
	 * JA gives the Japanese title; any other Lang value falls back to the English one, and a null
	 * lang throws NullPointerException.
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

	/**
	 * Only the value 1 enables the detail view: 1 returns true, while 0, 2 or any other number
	 * returns false.
	 */
	public boolean enablesDetailView() {
		return this.detailView == 1;
	}

	@Override
	public String toString() {
		return "Roulette{" +
				"id='" + id + '\'' +
				", titleJa='" + titleJa + '\'' +
				", messageJa='" + messageJa + '\'' +
				", titleEn='" + titleEn + '\'' +
				", messageEn='" + messageEn + '\'' +
				", startDate=" + startDate +
				", endDate=" + endDate +
				", clientVersion='" + clientVersion + '\'' +
				", itemSet=" + itemSet +
				", type=" + type +
				", firstUnit=" + firstUnit +
				", unit=" + unit +
				", priority=" + priority +
				", targetType=" + targetType +
				", remarks='" + remarks + '\'' +
				", itemSets=" + itemSets +
				", executed=" + executed +
				", ticket=" + ticket +
				", detailView=" + detailView +
				'}';
	}
}
