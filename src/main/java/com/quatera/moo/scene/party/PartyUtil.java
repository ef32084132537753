/*
 * Static helpers for the party screen: they find a chara's standing-image atlas region and format
 * a millisecond count as a clock.
 */
package com.quatera.moo.scene.party;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.quatera.moo.constant.TextureAtlasConstants;
import com.quatera.moo.entity.staticdata.Chara;
import com.quatera.moo.framework.RootStage;

public final class PartyUtil {
	private static final String format = "%02d:%02d:%02d";

	private PartyUtil() {
	}

	public static TextureAtlas.AtlasRegion getRegionStandingChara(RootStage rootStage, Chara chara) {
		final TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.CHARA);
		// For example, chara id 12 gives the region name "12-6-1".
		final String name = String.format("%d-%d-%d", chara.id, 6, 1);
		return atlas.findRegion(name);
	}

	public static String toTimeFormat(long remainMillis) {
		// Negative values become 0. For example, 3,723,000 ms gives "01:02:03", and hours above 99
		// print more than two digits.
		if (remainMillis < 0) {
			remainMillis = 0;
		}
		final int hours = (int) (remainMillis / 1000 / 60 / 60);
		final int minutes = (int) (remainMillis / 1000 / 60 % 60);
		final int second = (int) (remainMillis / 1000 % 60);
		return String.format(format, hours, minutes, second);
	}
}
