/*
 * Collection of goods items whose list is created on first access.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;

public class GoodsList extends CollectionBase<GoodsItem> {
    private List<GoodsItem> list;
    @Override
    public List<GoodsItem> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }
}
