/*
 * Singleton holder for the item data set with filters by type, by type and player level, and by
 * level alone. Each filter scans findAll, keeps matching rows in findAll order and returns a new
 * typed array, so callers can change the result without touching the data set.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class ItemHolder extends AbstractHolder<Item> {
    public static final ItemHolder INSTANCE = new ItemHolder();

    private ItemHolder() {
        super("item", Item.class);
    }

    public Array<Item> findByType(int type) {
        Array<Item> items = findAll();
        // Array.of(Item.class) backs the result with a typed Item[] array rather than an Object[]
        // array.
        Array<Item> result = Array.of(Item.class);

        for (Item item : items) {
            if (item.item_type == type) {
                result.add(item);
            }
        }
        return result;
    }

    public Array<Item> findByTypeAndLevel(int type, int lv) {
        Array<Item> items = findAll();
        Array<Item> result = Array.of(Item.class);

        for (Item item : items) {
            // The level check is inclusive: an item with unlocked_lv 5 is returned for lv 5 and
            // above.
            if (item.item_type == type && item.unlocked_lv <= lv) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Finds the crop unlocked at exactly this level; only CROP items count, the first match wins,
     * and null comes back if there is none.
     */
    public Item findByUnlockedLevel(int unlockedLevel) {
        Array<Item> items = INSTANCE.findAll();
        for (Item item : items) {
            if (item.unlocked_lv == unlockedLevel && item.item_type == Item.ItemType.CROP) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same inclusive level rule as findByTypeAndLevel but across every item type.
     */
    public Array<Item> findByLevel(int unlockedLevel) {
        Array<Item> items = Array.of(Item.class);
        for (Item item : INSTANCE.findAll()) {
            if (item.unlocked_lv <= unlockedLevel) {
                items.add(item);
            }
        }
        return items;
    }
}
