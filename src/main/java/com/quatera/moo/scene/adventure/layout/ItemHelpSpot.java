/*
 * Contract for a spot asking for item help: positions, item data, its character and an effect.
 */
package com.quatera.moo.scene.adventure.layout;

public interface ItemHelpSpot {
    float getX(int align);

    float getY(int align);

    int getItemCount();

    int getItemId();

    int[] getMoveMoominPosition();

    AdventureChara getAdventureChara();

    void addEffect();
}
