/*
 * Exposes the alignment field inherited from the material item move, so a caller can choose which
 * point of the actor lands on the end position.
 */
package com.quatera.moo.component.action;

import com.quatera.moo.scene.home_create.MaterialItemMoveAction;

/**
 * The material item's arc-and-spin move, for any item, with the alignment point (Align.*) that
 * is moved to the end position settable; it stays Align.center unless set.
 */
public class ItemMoveAction extends MaterialItemMoveAction {

	public ItemMoveAction(float endX, float endY) {
		super(endX, endY);
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}
}
