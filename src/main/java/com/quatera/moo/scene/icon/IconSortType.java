/*
 * Sort orders for the icon list. Each constant is both a Comparator over IconModel and a SortType
 * carrying its localized name. NUMBER sorts by icon_priority; CHARA sorts by icon_type, then
 * icon_priority; NEW and OLD sort by obtainedOrderPriority, descending and ascending. Every
 * comparison uses < and >, so no subtraction of long values can overflow.
 */
package com.quatera.moo.scene.icon;

import com.quatera.moo.component.SortTypeComponent;
import com.quatera.moo.entity.staticdata.LocalizeHolder;

import java.util.Comparator;

public enum IconSortType implements Comparator<IconModel>, SortTypeComponent.SortType {
	/**
	 * The display names are fetched when the enum is first initialised, so LocalizeHolder must
	 * have its texts loaded before IconSortType is first used.
	 */
	NUMBER(LocalizeHolder.INSTANCE.getText("icon_sort_condition1")) {
		@Override
		public int compare(IconModel icon1, IconModel icon2) {
			return (icon1.mainInfo.icon_priority < icon2.mainInfo.icon_priority) ? -1
					: (icon1.mainInfo.icon_priority > icon2.mainInfo.icon_priority) ? 1 : 0;
		}
	},
	CHARA(LocalizeHolder.INSTANCE.getText("icon_sort_condition2")) {
		@Override
		public int compare(IconModel icon1, IconModel icon2) {
			return (icon1.mainInfo.icon_type < icon2.mainInfo.icon_type) ? -1
					: (icon1.mainInfo.icon_type > icon2.mainInfo.icon_type) ? 1
					: (icon1.mainInfo.icon_priority < icon2.mainInfo.icon_priority) ? -1
					: (icon1.mainInfo.icon_priority > icon2.mainInfo.icon_priority) ? 1 : 0;
		}
	},
	NEW(LocalizeHolder.INSTANCE.getText("icon_sort_condition3")) {
		@Override
		public int compare(IconModel icon1, IconModel icon2) {
			// The comparison is reversed so that higher obtainedOrderPriority values come first.
			return (icon1.obtainedOrderPriority > icon2.obtainedOrderPriority) ? -1
					: (icon1.obtainedOrderPriority < icon2.obtainedOrderPriority) ? 1 : 0;
		}
	},
	OLD(LocalizeHolder.INSTANCE.getText("icon_sort_condition4")) {
		@Override
		public int compare(IconModel icon1, IconModel icon2) {
			return (icon1.obtainedOrderPriority < icon2.obtainedOrderPriority) ? -1
					: (icon1.obtainedOrderPriority > icon2.obtainedOrderPriority) ? 1 : 0;
		}
	},
	;

	private final String sortName;
	
	IconSortType(String name) {
		sortName = name;
	}

	@Override
	public String getSortName() {
		return sortName;
	}
	
}
