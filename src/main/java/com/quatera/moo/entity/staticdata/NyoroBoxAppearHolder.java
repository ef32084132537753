/*
 * Singleton holder for the nyorobox_appear data set with a lookup by treasure number.
 */
package com.quatera.moo.entity.staticdata;

public class NyoroBoxAppearHolder extends AbstractHolder<NyoroBoxAppear> {
    public static final NyoroBoxAppearHolder INSTANCE = new NyoroBoxAppearHolder();

    public NyoroBoxAppearHolder() {
        super("nyorobox_appear", NyoroBoxAppear.class);
    }

    public NyoroBoxAppear findByTreasureNumber(int n) {
        // Any non-zero number, negative ones included, is a linear scan returning the first match
        // or null. Zero recurses once as 1, so it also gets null if no row has treasure_number 1.
        if (n != 0) {
            for (NyoroBoxAppear a : findAll()) {
                if (a.treasure_number == n) {
                    return a;
                }
            }
            return null;
        } else {
            // 0の場合は1として扱う
            return findByTreasureNumber(1);
        }
    }
}
