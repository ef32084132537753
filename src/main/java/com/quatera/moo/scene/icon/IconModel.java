/*
 * Read-only record of one icon for the icon list: its static data, a rank for when it was
 * obtained, and flags for in-use and new.
 */
package com.quatera.moo.scene.icon;

import com.quatera.moo.entity.staticdata.Icon;

public class IconModel {
	public final Icon mainInfo;
	public final long obtainedOrderPriority;
	public final boolean isUsingIcon;
	public final boolean isNew;

	public IconModel(Icon icon, long obtainedOrderPriority, boolean isUsingIcon, boolean isNew) {
		this.mainInfo = icon;
		this.obtainedOrderPriority = obtainedOrderPriority;
		this.isUsingIcon = isUsingIcon;
		this.isNew = isNew;
	}

}
