/*
 * Holds photo replies in several shapes: a list of photos, one photo's detail, photo tags or a
 * single tag, one photo, or a list of short photo summaries. Single and list forms sit in separate
 * fields, so callers check the field that matches the request they made.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.PhotoDetail;
import com.teltano.loochadroid.model.server.campus.PhotoInfo;
import com.teltano.loochadroid.model.server.campus.PhotoInfos;
import com.teltano.loochadroid.model.server.campus.PhotoSimpleInfos;
import com.teltano.loochadroid.model.server.campus.PhotoTag;
import com.teltano.loochadroid.model.server.campus.PhotoTags;

/**
 * 照片
 *
 */
public class ServerResponsePhoto extends BaseServerResponse {
    private static final long serialVersionUID = 5073337489502726542L;
    /**
     * 多张照片
     */
    public PhotoInfos photoInfos;
    /**
     * 照片详情
     */
    public PhotoDetail photoDetail;
    public PhotoTags photoTags;
    public PhotoTag photoTag;
    /**
     * 一张照片
     */
    public PhotoInfo photoInfo;
    /**
     * 多张照片简单信息
     */
    public PhotoSimpleInfos photoSimpleInfos;
}
