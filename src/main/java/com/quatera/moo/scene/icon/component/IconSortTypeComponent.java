/*
 * Sort selector for the icon screen, offering number, character, newest and oldest order in that
 * sequence, and left abstract for the screen to complete.
 */
package com.quatera.moo.scene.icon.component;

import com.quatera.moo.component.SortTypeComponent;
import com.quatera.moo.framework.RootStage;
import com.quatera.moo.scene.icon.IconSortType;

public abstract class IconSortTypeComponent extends SortTypeComponent<IconSortType> {
	public IconSortTypeComponent(RootStage rootStage, IconSortType currentIconSortType) {
		super(rootStage, currentIconSortType,
				new IconSortType[]{IconSortType.NUMBER, IconSortType.CHARA, IconSortType.NEW, IconSortType.OLD});
	}
}
