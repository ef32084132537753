/*
 * Callbacks a ShopItem reports to its owner: deploy actions, the outcome of a click for each item
 * state, info icon and land button taps, and tab switches. The message parameter is already
 * localized text.
 */
package com.quatera.moo.scene.shop;

public interface ShopCallback {
    void onDeployFromStorage(final ShopItem shopItem);

    void onDeployNewDeco(final ShopItem shopItem);

    void onClickShort(final ShopItem shopItem);

    void onClickLocked(final ShopItem shopItem);

    void onClickRubyShort(final ShopItem shopItem);

    void onClickSoldOut(final ShopItem shopItem);

    void onClickInfoIcon(final ShopItem shopItem);

    void onTabSwitch(final ShopTab tab);

    void onClickButtonForShowingMessageOnBalloon(final ShopItem item, final String message);
}
