/*
 * Extends the base parser with campus-only content and notice codes. It handles those codes itself
 * and hands every other code to ContentFactory, which returns null for codes it also lacks.
 */
package com.teltano.loochadroid.app;

import com.teltano.loochadroid.model.server.AvatarPicture;
import com.teltano.loochadroid.model.server.BaseContent;
import com.teltano.loochadroid.model.server.CompeteNotice;
import com.teltano.loochadroid.model.server.GamePropsNotice;
import com.teltano.loochadroid.model.server.PMTrick;
import com.teltano.loochadroid.model.server.PieceNotice;
import com.teltano.loochadroid.model.server.TestContent;
import com.teltano.loochadroid.model.server.UserRankNotice;
import com.teltano.loochadroid.model.server.campus.PMAppInfo;

public class CampusContentFactory extends ContentFactory {
    @Override
    public BaseContent parseContent(int contentType, String contentData) {
        BaseContent t = null;
        switch (contentType) {
            case 22:
                t = new AvatarPicture().parseObjectData(contentData);
                break;
            case 33:
            case 34:
                t = new TestContent().parseObjectData(contentData);
                break;
            case 43:
                t = new PMAppInfo().parseObjectData(contentData);
                break;
            case 44:
                t = new PMTrick().parseObjectData(contentData);
                break;
            default:
                t = super.parseContent(contentType, contentData);
        }
        return t;
    }

    @Override
    public BaseContent parseNotice(int noticeType, String noticeData) {
        BaseContent t = null;
        switch (noticeType) {
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 110:
            case 116:
            case 117:
                t = new CompeteNotice().parseObjectData(noticeData);
                break;
            case 6:
                t = new UserRankNotice().parseObjectData(noticeData);
                break;
            case 105:
                t = new GamePropsNotice().parseObjectData(noticeData);
                break;
            case 121:
            case 122:
                t = new PieceNotice().parseObjectData(noticeData);
                break;
            default:
                t = super.parseNotice(noticeType, noticeData);
        }
        return t;
    }
}
