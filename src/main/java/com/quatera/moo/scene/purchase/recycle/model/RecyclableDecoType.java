/*
 * Names each kind of recyclable deco and assigns it to the FARM or HOME category. Each kind
 * computes its recycle percentage by looking up the deco's rarity in its own static data holder.
 * It then passes that rarity, together with the category's recycle type, to the shared
 * calculation. LIMIT belongs to FARM, while HOME_DECO and HOME_BG share HOME, which is why the
 * HOME tab mixes both.
 */
package com.quatera.moo.scene.purchase.recycle.model;

import com.quatera.moo.entity.staticdata.HomeBgHolder;
import com.quatera.moo.entity.staticdata.HomeHolder;
import com.quatera.moo.entity.staticdata.ShopHolder;
import com.quatera.moo.scene.purchase.recycle.RecycleDataManager;

public enum RecyclableDecoType {
	/**
	 * 期間限定デコレーション
	 */
	LIMIT(RecyclableDecoTypeCategory.FARM) {
		@Override
		public int calcPercentage(final int decoId) {
			final int rarity = ShopHolder.INSTANCE.findById(decoId).rare;

			return calcDecoPercentage(category.getRecycleType(), rarity);
		}
	},
	/**
	 * 家間デコレーション
	 */
	HOME_DECO(RecyclableDecoTypeCategory.HOME) {
		@Override
		public int calcPercentage(final int decoId) {
			final int rarity = HomeHolder.INSTANCE.findById(decoId).rarity;

			return calcDecoPercentage(category.getRecycleType(), rarity);
		}
	},
	/**
	 * 家間デコレーション背景
	 */
	HOME_BG(RecyclableDecoTypeCategory.HOME) {
		@Override
		public int calcPercentage(final int decoId) {
			final int rarity = HomeBgHolder.INSTANCE.findById(decoId).rarity;

			return calcDecoPercentage(category.getRecycleType(), rarity);
		}
	};

	/** デコタイプのカテゴリ */
	public RecyclableDecoTypeCategory category;

	private RecyclableDecoType(final RecyclableDecoTypeCategory category) {
		this.category = category;
	}

	public static enum RecyclableDecoTypeCategory {
		FARM {
			@Override
			public int getRecycleType() {
				return 1;
			}
		},
		HOME {
			@Override
			public int getRecycleType() {
				return 2;
			}
		};

		public abstract int getRecycleType();
	}

	abstract int calcPercentage(int decoId);

	/**
	 * An IllegalArgumentException from the calculation is rethrown as an IllegalStateException
	 * that carries the original exception as its cause.
	 */
	static int calcDecoPercentage(final int decoType, final int rarity) {
		try {
			return RecycleDataManager.calcDecoPercentage(decoType, rarity);
		} catch (IllegalArgumentException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
