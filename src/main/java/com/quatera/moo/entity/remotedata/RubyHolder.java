/*
 * Indexes the ruby rows of a login response by product_id. It hands them back sorted by id, one at
 * a time by product id, or as the bare set of product ids; the finders see nothing until load has
 * run.
 */
package com.quatera.moo.entity.remotedata;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.moo.api.user.model.LoginRes;

public class RubyHolder {
	private final ObjectMap<String, Ruby> map = new ObjectMap<>(32);

	public void load(LoginRes loginRes) {
		// Clearing first makes a later login replace the previous set; within one list a later row
		// with the same product_id overwrites the earlier one.
		this.map.clear();
		for (Ruby ruby : loginRes.resourceList.rubyList) {
			this.map.put(ruby.product_id, ruby);
		}
	}

	public Array<Ruby> findAll() {
		Array<Ruby> result = new Array<>(32);
		result.addAll(map.values().toArray());
		result.sort();
		return result;
	}

	public Ruby findByProductId(String productId) {
		// A null id short-circuits to null without consulting the map.
		return productId == null ? null : map.get(productId);
	}

	public Array<String> findAllProductIds() {
		// Keys come out in the map's hash order, not sorted.
		return map.keys().toArray(new Array<>(false, map.size, String.class));
	}
}
