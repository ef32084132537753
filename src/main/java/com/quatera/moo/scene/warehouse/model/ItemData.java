/*
 * Pairs a static item with an owned count; equality and hash use only the item id, so two entries
 * for the same item with different counts are equal.
 */
package com.quatera.moo.scene.warehouse.model;

import com.quatera.moo.entity.staticdata.Item;

import java.util.Comparator;

public class ItemData {

	public final Item item;
	public final int number;

	public ItemData(final Item item, final int number) {
		this.item = item;
		this.number = number;
	}
	// 所有している数で降順
	public static final Comparator<ItemData> decendingNumberOwned = new Comparator<ItemData>() {
		@Override
		public int compare(ItemData o1, ItemData o2) {
			// Counts 5 and 2 give 2 - 5 = -3, so 5 sorts first.
			return o2.number - o1.number;
		}
	};

	@Override
	public int hashCode() {
		return item.id + 553;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if(obj == null || getClass() != obj.getClass()){

		}
		else{
			final ItemData other = (ItemData)obj;
			if(item.id == other.item.id)
				result = true;
		}
		return result;
	}


}
