/*
 * Describes one attachment of a message. Each ATTACH_ constant is a single bit, and type combines
 * them with bitwise OR.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.List;

public class MAttach implements Serializable {
    public static final long ATTACH_MSG                    =   0x00000001;
    public static final long ATTACH_IMG                    =   0x00000002;
    public static final long ATTACH_GIF                    =   0x00000004;
    public static final long ATTACH_VIDEO                  =   0x00000008;
    public static final long ATTACH_AUDIO                  =   0x00000010;
    public static final long ATTACH_LINK                   =   0x00000020;
    public static final long ATTACH_REDIRECT               =   0x00000040;
    public static final long ATTACH_TITLE                  =   0x00000080;
    public static final long ATTACH_VOICE                  =   0x00000100;
    public static final long ATTACH_TRICKS                 =   0x00000200;
    public static final long ATTACH_CONCATS                =   0x00000400;

    /**
     * Example: an image with a link has type 0x02 | 0x20 = 0x22. Test each kind with (type &
     * ATTACH_IMG) != 0, because an equality check fails once more than one bit is set.
     */
    public long type;           // 消息中包含的内容: attach type 的与运算集合

    public String width;

    public String height;

    public String name;

    public String m;

    public List<String> options;

    public String duration;

    public String src;

    public String title;

    public String link;

    public String redirect;

    public String id;

    public String school;
    @Deprecated
    public String localUri;


}
