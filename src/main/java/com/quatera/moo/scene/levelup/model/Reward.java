/*
 * Display contract for one level-up reward, covering image, width, amount, flags and type; the
 * constants are the values getType returns.
 */
package com.quatera.moo.scene.levelup.model;

public interface Reward extends LongTappable {
    int RUBY = 1;
    int CROPLAND = 2;
    int ITEM = 3;
    int DECO = 4;
    int TICKET = 5;

    boolean canShow();
    String getAtlas();
    String getRegion();
    float getWidth();
    int getAmount();
    boolean isNewItem();
    boolean hasPop();
    int getType();
    int getId();
    boolean isGetEffect();
}
