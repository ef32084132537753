/*
 * Singleton holder for the island_hidebg data set, with a lookup from a hide_bg_id to its row.
 */
package com.quatera.moo.entity.staticdata;

public class IslandHideBgHolder extends AbstractHolder<IslandHideBg> {
    public static final IslandHideBgHolder INSTANCE = new IslandHideBgHolder();

    private IslandHideBgHolder() {
        super("island_hidebg", IslandHideBg.class);
    }

    public IslandHideBg findByHideBgId(int hide_bg_id) {
        // Linear scan that returns the first match in findAll order, or null if no row has the id.
        for (IslandHideBg bg : findAll()) {
            if (bg.hide_bg_id == hide_bg_id) {
                return bg;
            }
        }
        return null;
    }
}
