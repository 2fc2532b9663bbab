/*
 * Wraps an IdList unchanged as the object data of a new MContent of type 23, with no item id set.
 */
package com.teltano.loochadroid.upload;

import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.MContent;

public class IdListContentHandler extends ContentHandler<IdList> {

    @Override
    public Class getItemClass() {
        return IdList.class;
    }

    @Override
    public MContent convert(IdList idList) {
        MContent mContent = new MContent();
        mContent.setType(String.valueOf(23));
        mContent.setObject_data(idList);
        return mContent;
    }
}
