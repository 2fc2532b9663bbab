/*
 * Message cache bean for synced files that reports the space type as used. Its content helper
 * collects photos and also remembers the file's uri.
 */
package com.teltano.loochadroid.cachebean;

import android.text.TextUtils;

import com.teltano.loochadroid.model.server.SyncFile;

public class SyncFileCacheBean extends MessageCacheBean{

    public static class SyncFileHelper extends MContentBean {
        public String uri;

        public SyncFileHelper(){
            setPhotoEnabled(true);
        }

        @Override
        protected void collectPhoto(SyncFile model) {
            super.collectPhoto(model);
            // Only the first non-empty uri is kept; later models with a uri do not overwrite it.
            if (uri == null && !TextUtils.isEmpty(model.uri)){
                uri = model.uri;
            }
        }
    }

    public SyncFileCacheBean() {
        super(4, 1603);
    }

    public SyncFileHelper createFileHelper() {
        return new SyncFileHelper();
    }

    @Override
    public boolean usesSpaceType() {
        return true;
    }

    @Override
    public MContentBean createContent(){
        return createFileHelper();
    }

}
