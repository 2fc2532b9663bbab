/*
 * Extends LoochaProvider's queries with read-only access to local per-user tables. addUris lets
 * the parent register first and then adds this class's codes to a private UriMatcher. query maps a
 * matched code to a table name, join or subquery and runs it on the logged-in user's readable
 * database. Every Uri it does not recognise goes to the parent's query.
 */
package com.teltano.loochadroid.campuscloud.provider;

import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.provider.LoochaProvider;

public class NewCampusCloudProvider extends LoochaProvider {

    /**
     * Separate from any matcher in the parent, so only the codes added below are looked up here.
     */
    private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	@Override
	protected void addUris() {
		// The parent's registrations run first so its own Uris stay routed through its query.
		super.addUris();
		uriMatcher.addURI(authority, "topic/q", 4001);
		uriMatcher.addURI(authority, "topiccomment/q", 4002);
		uriMatcher.addURI(authority, "addressbook/contact", 4003);
		uriMatcher.addURI(authority, "accostblockuser/q", 4004);
		uriMatcher.addURI(authority, "personal/photo/q", 4005);
		uriMatcher.addURI(authority, "photo/tag/q", 4006);
        uriMatcher.addURI(authority, "file_downloads/q", 4011);
        uriMatcher.addURI(authority, "buzzfriend/q", 4012);
        uriMatcher.addURI(authority, "activity/info/q", 4007);
		uriMatcher.addURI(authority, "home/htmls/q", 4008);
		uriMatcher.addURI(authority, "home/html/user/q", 4009);
		uriMatcher.addURI(authority, "adverinfo/q", 4014);
		uriMatcher.addURI(authority, "waterfall/q", 4015);
        // Codes 3017 and 3004 sit outside the 40xx run used by the other paths. query switches on
        // these exact values, so changing a code here needs the matching case changed too.
        uriMatcher.addURI(authority, "chatroom/q", 3017);
        uriMatcher.addURI(authority, "chatroomMember/q", 4018);
        uriMatcher.addURI(authority, "chatroomMessage/q", 4019);
		uriMatcher.addURI(authority, "friend/recommend/q", 3004);
	}

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        int match = uriMatcher.match(uri);
        boolean handled = true;
        Cursor ret = null;
        String table = null;
        // The logged-in user's id selects which database DatabaseHelper2 opens, so the same Uri
        // reads a different database after the login changes.
        String schema = LoochaSettings.getLoginUserId();
        switch (match) {
            case 4001: {
                table = "_topic";
                break;
            }
            case 4002: {
                table = "_topic_comment";
                break;
            }
            case 4003: {
                table = "_contract";
                break;
            }
            case 4004: {
                table = "_accost_block_user";
                break;
            }
            case 4005: {
                table = "_photo_info";
                break;

            }
            case 4006: {
                table = "_photo_tag";
                break;
            }
            case 4007: {
                table = "_activity_info";
                break;
            }
            case 4008: {
                table = "_home_html";
                break;
            }
            case 4009: {
                table = "_home_html_user";
                break;
            }
            case 4011: {
                table = "_file_download_task";
                break;
            }
            case 4012:{
                table = "_visitor";
                break;
            }
            case 4014:
                table = "_advert_info";
                break;
            case 4015:
                table = "_waterfall";
                break;
            case 4018:
                table = "_chat_room_member";
                break;
            case 3017: {
                table = "_chat_room";
                break;
            }
            case 4019: {
                // SQLiteDatabase.query places the table argument after FROM, so a join works here.
                // Each message is paired with the member whose _uid is the publisher and whose
                // _owner matches the message's owner id. Messages with no such member still
                // appear, with null member columns. Projection, selection and sortOrder may use
                // the msg and meb aliases.
                table = "_chat_room_message msg LEFT JOIN " +
                        "(SELECT _uid, _owner, _name, _avatar, _nick FROM _chat_room_member) meb " +
                        "ON msg._publisher_id=meb._uid AND msg._owner_id=meb._owner ";
                break;
            }
            case 3004:
                // A parenthesised subquery stands in for the table. It selects personal messages
                // of type 1 or of the listed extra content types, each joined with the friend
                // state of the other party and ordered by time ascending. The caller's selection
                // and sortOrder apply on top of this result.
                table = "(SELECT p.*, f._friend_state, f._user_state, f._close_user_state, f._close_friend_state " +
                        "  FROM _personal_messages p LEFT JOIN _friends f ON f._friend_id=p._other_id " +
                        " WHERE p._message_type=1 OR p._extra_mcontent_type in ('4', '36', '5', '37') " +
                        " ORDER BY p._time ASC)";
                break;
            default: {
                handled = false;
            }
        }
        if (handled) {
            ret = null;
            SQLiteDatabase db = null;
            // If the readable database cannot be obtained, a matched Uri returns null rather than
            // falling back to the parent.
            if ((table != null) && ((db = DatabaseHelper2.getDatabase(schema).getReadableDatabase()) != null)) {
                ret = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
            }
            if (ret != null) {
                // Ties the cursor to the requested Uri, so a change notified on that Uri reaches
                // the cursor's observers.
                ret.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } else {
            // Unmatched Uris, including every path registered by the parent, are answered by
            // LoochaProvider.
            ret = super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        return ret;
    }

}
