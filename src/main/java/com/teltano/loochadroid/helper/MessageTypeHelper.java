/*
 * The value is parsed as an int and matched against the News information types. Any other value
 * gives false, which means share type 0.
 */
package com.teltano.loochadroid.helper;

import com.teltano.loochadroid.model.server.campus.News;
import com.teltano.loochadroid.utils.ValueParser;

/**
 * Tells the message types that are shared as news (share type 1, as ShareDialog sends news)
 * from the other messages (share type 0).
 */
public class MessageTypeHelper {

    public static boolean isSpecialType(String messageType) {
        // The switch runs on the parsed value, not on the string.
        switch (ValueParser.parseInt(messageType)) {
            case News.TYPE_INFORMATION_NEWS:
            case News.TYPE_INFORMATION_SPORTS:
            case News.TYPE_INFORMATION_HUMORS:
            case News.TYPE_INFORMATION_CONSTELLATION:
            case News.TYPE_INFORMATION_HOTTOPIC:
            case News.TYPE_INFOARMTION_PARTTIME:
            case News.TYPE_INFORMATION_PHOTOGRAPHY:
            case News.TYPE_INFORMATION_CUTE:
            case News.TYPE_INFORMATION_FOOD:
            case News.TYPE_INFORMATION_MOVIE:
            case News.TYPE_INFORMATION_NOVEL:
                return true;
            default:
                return false;
        }
    }
}
