/*
 * A notice about a message, with a title, id, message text and objType. GroupNotice,
 * GroupSpaceNotice and InfoNotice extend it, and each overrides parseObjectData to deserialize
 * into its own class. This version produces a plain MessageNotice, or null when deserialization
 * throws.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonSerializer;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 消息通知
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageNotice extends BaseContent implements Serializable {

    public static final long serialVersionUID = 7019385121679061667L;
    public static final int TYPE_MESSAGE = 1;// 留言
    public static final int TYPE_FILE = 2;// 附件链接
    public static final int TYPE_FILE_PHOTO = 3;// 图片
    public static final int TYPE_FILE_AUDIO = 4;// 音频
    public static final int TYPE_FILE_VIDEO = 5;// 视频
    public static final int TYPE_FILE_VOICE = 6;// 音频_
    public static final int TYPE_TITEL = 7;// 文字留言标题
    public static final int TYPE_USER_CREDIT = 8;   // 用户打赏

    public String title;

    public String id;

    public String message;

    public String objType;


    @Override
    public BaseContent parseObjectData(String json){
        MessageNotice data = null;
        try {
            data = JsonSerializer.fromJsonSafe(json,MessageNotice.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  data;
    }
}
