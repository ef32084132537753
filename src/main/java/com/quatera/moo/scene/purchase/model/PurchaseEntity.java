/*
 * Read-only view of one shop product: its id, image, amount, price, trade type, sale and bonus
 * flags, and store product id.
 */
package com.quatera.moo.scene.purchase.model;

import com.quatera.moo.scene.purchase.layout.TicketTradeType;

public interface PurchaseEntity {
    int getId();
    boolean isSale();
    boolean isPurchaseBonus();
    String getAtlasName();
    String getImageName();
    int getAmount();
    int getPrice();
    TicketTradeType getTradeType();
    String getPriceText();
    String getProductId();
}
