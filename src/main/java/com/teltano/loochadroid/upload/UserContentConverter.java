/*
 * Converts a MediaResource into an MContent of type "20", whose item is the resource url and whose
 * object data is a UserEntity built from the url and title. A null resource yields null, and
 * getItemClass reports MediaResource as the handled type.
 */
package com.teltano.loochadroid.upload;

import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.campus.UserEntity;

public class UserContentConverter extends ContentHandler<MediaResource> {

    @Override
    public Class getItemClass() {
        return MediaResource.class;
    }

    @Override
    public MContent convert(MediaResource data) {
        MContent mContent = null;
        if (data == null) {
            return mContent;
        }
        mContent = new MContent();
        mContent.setType(String.valueOf(20));
        mContent.setItem(data.url);
        mContent.setObject_data(new UserEntity(data.url, data.title));
        return mContent;
    }
}
