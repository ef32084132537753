/*
 * Loads shop records and rejects the whole set if any record has a size of zero or less; it also
 * filters items by unlock level.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.quatera.moo.framework.Logger;

import java.io.IOException;

public class ShopHolder extends AbstractHolder<Shop> {
	public static final ShopHolder INSTANCE = new ShopHolder();

	private ShopHolder() {
		super("shop", Shop.class);
	}

	public Array<Shop> findByUnlockLevel(final int level) {
		Array<Shop> shops = findAll();
		// Returns exact level matches only, not everything unlocked up to that level; no match
		// gives an empty array.
		Array<Shop> found = Array.of(Shop.class);
		for (Shop shop : shops) {
			if (shop.unlocked_lv == level) found.add(shop);
		}
		return found;
	}

	@Override public void load() throws IOException {
		// Validation runs only after the base load has filled in the records.
		super.load();
		Array<Shop> illegalSizeShops = new Array<Shop>();
		for (Shop shop : findAll()) {
			if (shop.size <= 0) {
				illegalSizeShops.add(shop);
			}
		}
		// Every bad id is logged before the throw, so one failed load reports all of them rather
		// than only the first.
		if (illegalSizeShops.size != 0) {
			for (Shop illegalSizeShop : illegalSizeShops) {
				Logger.debug("Shopのサイズが不正: id=" + illegalSizeShop.id);
			}
			throw new IllegalStateException("Shopのサイズが不正");
		}

	}
}
