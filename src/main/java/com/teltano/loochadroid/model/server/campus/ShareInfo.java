package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

/**
 * Share payload; the flag fields hold "1" to turn the feature on.
 */
public class ShareInfo implements Serializable {

    /**
    *分享链接
    */
    public String link;
    /**
    *以及分享图片
    */
    public String image;
    /**
    *分享计数
    */
    public String count;
    /**
     * 分享标题
     */
    public String title;
    /**
     * 分享内容
     */
    public String desc;

    /**
     * 1 - 发送私聊信息
     */
    public String pm;

    /**
     * 1 - 使用 ios 本地连接启动
     */
    public String iosRedirect;

    /**
     * 1 - 使用 android 本地连接启动
     */
    public String andRedirect;

    

}
