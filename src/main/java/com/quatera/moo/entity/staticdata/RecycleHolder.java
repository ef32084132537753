/*
 * Finds the recycle record for a given deco type and rarity.
 */
package com.quatera.moo.entity.staticdata;

public class RecycleHolder extends AbstractHolder<Recycle> {
    public static final RecycleHolder INSTANCE = new RecycleHolder();

    private RecycleHolder() {
        super("recycle", Recycle.class);
    }

    public Recycle findByDecoTypeAndRarity(final int decoType, final int rarity) {
        // Linear scan: the first match in findAll order wins, and null means no record has that
        // pair.
        for(Recycle recycle : findAll()) {
            if(recycle.deco_type == decoType && recycle.rarity == rarity) {
                return recycle;
            }
        }
        return null;
    }
}
