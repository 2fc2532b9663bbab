/*
 * Turns a GoodsItem into an MContent of type 24 holding its object data, either by building on the
 * base class's conversion or from scratch with the item id.
 */
package com.teltano.loochadroid.upload;

import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;

public class GoodsItemContentHandler extends ContentHandler {

    @Override
    public MContent convert(Object item) {
        return buildGoodsContent((GoodsItem)item);
    }


    @Override
    public MContent toContent(Object item) {
        return convertGoods((GoodsItem) item);
    }

    @Override
    public Class getItemClass() {
        return GoodsItem.class;
    }


    /**
     * 构建物品类型的数据
     */
    public MContent convertGoods(final GoodsItem goodsItem) {
        // Starts from the parent's content for the item, then overrides its type and object data.
        MContent mContent = super.toContent(goodsItem);
        mContent.setType(String.valueOf(24));
        mContent.setObject_data(goodsItem.toObjectData());
        return mContent;
    }

    public MContent buildGoodsContent(GoodsItem goodsItem) {
        MContent mContent = new MContent();
        mContent.setType(String.valueOf(24));
        // Unlike convertGoods, only the item id, type and object data are set.
        mContent.setItem(goodsItem.getId());
        mContent.setObject_data(goodsItem.toObjectData());
        return mContent;
    }
}
