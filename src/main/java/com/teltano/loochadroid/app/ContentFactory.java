/*
 * Turns a numeric type code and a raw data string into a model object, by creating an empty
 * instance of the matching class and calling its parseObjectData. Content codes and notice codes
 * are separate spaces, so one number can map to different classes in the two methods. Subclasses
 * override either method to add codes and defer here for the rest.
 */
package com.teltano.loochadroid.app;

import com.teltano.loochadroid.model.server.BaseContent;
import com.teltano.loochadroid.model.server.Contact;
import com.teltano.loochadroid.model.server.GiftNotice;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.GroupNotice;
import com.teltano.loochadroid.model.server.GroupSpaceNotice;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.InfoNotice;
import com.teltano.loochadroid.model.server.MessageNotice;
import com.teltano.loochadroid.model.server.SpaceNotice;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.SystemNotice;
import com.teltano.loochadroid.model.server.TelecomActivityNotice;
import com.teltano.loochadroid.model.server.campus.PMShareMessageInfo;
import com.teltano.loochadroid.model.server.campus.UserEntity;

public class ContentFactory {

    // 按内容类型解析内容数据，未知类型返回null
    public BaseContent parseContent(int contentType, String contentData) {
        BaseContent t = null;
        switch (contentType) {
            case 2:
                t = new Contact().parseObjectData(contentData);
                break;
            case 23:
                t = new IdList().parseObjectData(contentData);
                break;
            case 28:
                t = new Stationery().parseObjectData(contentData);
                break;
            case 7:
                t = new SyncFile().parseObjectData(contentData);
                break;
            case 13:
                t = new Group().parseObjectData(contentData);
                break;
            case 20:
                t = new UserEntity().parseObjectData(contentData);
                break;
            case 24:
                t = new GoodsItem().parseObjectData(contentData);
                break;
            case 54:
                t = new PMShareMessageInfo().parseObjectData(contentData);
                break;
        }
        return t;
    }

    // 按通知类型解析通知数据，未知类型返回null
    public BaseContent parseNotice(int noticeType, String noticeData) {
        BaseContent t = null;
        switch (noticeType) {
            case 1:
                t = new SpaceNotice().parseObjectData(noticeData);
                break;
            case 2:
                t = new SpaceNotice().parseObjectData(noticeData);
                break;
            case 0:
            case 106:
            case 107:
            case 111:
                t = new MessageNotice().parseObjectData(noticeData);
                break;
            case 4:
                t = new SpaceNotice().parseObjectData(noticeData);
                break;
            case 3:
                t = new InfoNotice().parseObjectData(noticeData);
                break;
            case 19:
            case 11:
            case 17:
            case 18:
            case 15:
            case 13:
            case 14:
            case 12:
            case 22:
            case 10:
            case 16:
            case 20:
            case 23:
                t = new GroupNotice().parseObjectData(noticeData);
                break;
            case 5:
                t = new SystemNotice().parseObjectData(noticeData);
                break;
            case 31:
                t = new GroupSpaceNotice().parseObjectData(noticeData);
                break;
            case 9:
                t = new GiftNotice().parseObjectData(noticeData);
                break;
            case 123:
            case 124:
            case 125:
            case 126:
                t = new TelecomActivityNotice().parseObjectData(noticeData);
                break;
            case 113:
            case 112:
            case 120:
            case 127:
            case 119:
            case 118:
            case 115:
                t = new SpaceNotice().parseObjectData(noticeData);
                break;
        }
        return t;
    }
}
