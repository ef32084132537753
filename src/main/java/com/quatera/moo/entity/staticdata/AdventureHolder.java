/*
 * Singleton holder for the adventure table that adds a lookup by character id.
 */
package com.quatera.moo.entity.staticdata;

public class AdventureHolder extends AbstractHolder<Adventure> {
	public static final AdventureHolder INSTANCE = new AdventureHolder();

	private AdventureHolder() {
		super("adventure", Adventure.class);
	}

	public Adventure findByCharaId(int charaId) {
		// Scans a freshly sorted copy on every call, so when several rows share a chara_id the
		// lowest id wins. It returns null if none match or nothing is loaded.
		for (Adventure a : this.findAll()) {
			if (a.chara_id == charaId) return a;
		}
		return null;
	}
}
