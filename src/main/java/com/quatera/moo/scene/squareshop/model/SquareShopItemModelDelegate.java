/*
 * Per-type behavior behind SquareShopItemModel: type, label, icon, shortfall and confirm model.
 */
package com.quatera.moo.scene.squareshop.model;

interface SquareShopItemModelDelegate {
	SquareShopItemModel.Type getType();

	String getLabel();

	String getIconRegionName();

	int getShortCount();

	ConfirmModel createConfirmModel();

}
