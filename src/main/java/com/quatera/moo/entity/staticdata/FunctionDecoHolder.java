/*
 * Holder for function_deco records that adds a shop_id index built after loading.
 */
package com.quatera.moo.entity.staticdata;

import java.io.IOException;
import java.util.HashMap;

public class FunctionDecoHolder extends AbstractHolder<FunctionDeco> {
    public static final FunctionDecoHolder INSTANCE = new FunctionDecoHolder();

    private final HashMap<Integer, FunctionDeco> shopMap = new HashMap<>();

    public FunctionDecoHolder() {
        super("function_deco", FunctionDeco.class);
    }

    /**
     * super.load() must run first so that map is filled; when two records share a shop_id, the one
     * iterated last wins.
     */
    @Override
    public void load() throws IOException {
        super.load();
        for(FunctionDeco func : map.values()) {
            shopMap.put(func.shop_id, func);
        }
    }

    public FunctionDeco findByShopId(int shopId) {
        return shopMap.get(shopId);
    }
}
