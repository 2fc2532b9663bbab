/*
 * Builds each list URI once, when the class loads, from the authority inherited from ContentUris2
 * and a fixed path, so every constant here is a content URI under that one authority.
 */
package com.teltano.loochadroid.provider;

import android.net.Uri;

/**
 * The URIs of the top-ten, nearby-group and new-friend lists. The "u" paths are the ones that
 * CampusDataRouter dispatches to the processors; observers listen on the same URIs.
 */
public class CampusDataProvider extends ContentUris2 {
    private static Uri uri(String path) {
        return Uri.parse("content://" + authority + "/" + path);
    }

    public static final Uri TOP_TEN_ZONES_URI = uri("topten/zone/u");
    public static final Uri TOP_TEN_ZONE_TRAN_URI = uri("topten/zone/area/u");
    public static final Uri TOP_TEN_URI = uri("topten/home/u");
    public static final Uri URI_TOP_TEN_VOTE = uri("topten/vote/u");
    public static final Uri URI_TOP_TEN_SEARCH_PLAYERS = uri("topten/search/u");
    public static final Uri URI_TOP_TEN_POP = uri("topten/pop/list/u");
    public static final Uri URI_TOP_TEN_NEW = uri("topten/new/list/u");
    public static final Uri TOP_TEN_CONTESTANT_URI = uri("topten/detail/u");
    public static final Uri CONTENT_URI_TOP_TEN_COMMENT = uri("topten/content/u");
    /**
     * This is the only path built here that ends in "q" rather than "u".
     */
    public static final Uri CONTENT_URI_TOP_TEN_COMMENT_CHANGED = uri("topten/content/q");
    public static final Uri CONTENT_URI_TOP_TEN_GIFT = uri("topten/gift/u");
    public static final Uri CONTENT_URI_TOP_TEN_FANS = uri("topten/fans/u");
    public static final Uri CONTENT_URI_TOP_TEN_UPLOAD = uri("learnpa/upload/u");
    public static final Uri NEARBY_GROUPS_UPDATE_URI = uri("group/nearby/u");
    /**
     * The new-friend URIs are the CampusUris recommend constants themselves, so a notification
     * under either name reaches the same observers.
     */
    public static final Uri NEW_FRIENDS_QUERY_URI = CampusUris.FRIEND_RECOMMEND_QUERY;
    public static final Uri NEW_FRIENDS_UPDATE_URI = CampusUris.FRIEND_RECOMMEND_UPDATE;
}
