/*
 * Holds one friend relationship and moves it between three forms: the server Friend model
 * (loadFrom), database rows (toContentValues writes, fromCursor reads), and the contact and
 * conversation views (toContact, resolve). toContentValues first merges the Friend through
 * loadFrom, so fields the Friend leaves null keep their earlier values, and then writes all
 * columns. Whenever name or alias changes, updatePinyin rebuilds the sort key with buildSortKey,
 * but only while pinyin is enabled, which the constructor turns on. Equality and hashing use only
 * friendId, so two rows for the same friend collapse in sets and maps.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.pinyin.PinyinUtil;

public class FriendCache2 implements ModelProvider, Cacheable<Friend>
{
    /**
     * Row key; loadFrom stores the negated friend id here when the server id parses to 0, and
     * fromCursor reads any negative stored value back as 0.
     */
    private Integer id;
    private Integer friendId;

    private Long createTime;

    private Long updateTime;

    // 自己添加对方的关系状态
    private Integer userState;

    // 对方添加自己的关系状态
    private Integer friendState;

    // 自己屏蔽对方的关系状态
    private Integer closeUserState;

    // 对方屏蔽自己的关系状态
    private Integer closeFriendState;

    // 好友标识字段，用于表示好友的特殊状态
    private Integer flag;

    // 等级
    private Integer level;

    public String mobile;
    public String name;
    public String alias;
    /**
     * 用于排序的拼音字段
     */
    public String pinyin;
    public String avatar;


    /**
     * Gates writing and rebuilding the pinyin column; the constructor sets it true, so it is off
     * only after setPinyinEnabled(false).
     */
    private boolean pinyinEnabled = false;



    /**
     * Merges friend into this object before writing, so a call with a partial Friend still writes
     * the values held from earlier loads; a null value map is replaced by a new one, which is
     * returned.
     */
    public ContentValues toContentValues(ContentValues value, Friend friend) {
        if(value==null){
            value = new ContentValues();
        }
        loadFrom(friend);
        MContentBean.putValue(value, "_id", id);
        MContentBean.putValue(value, "_friend_id", friendId);
        MContentBean.putValue(value, "_mobile", mobile);
        MContentBean.putValue(value, "_name", name);
        MContentBean.putValue(value, "_alias", alias);
        // The _pinyin key is left out when pinyin is disabled or both names are null, so an update
        // with these values leaves a stored sort key as it is.
        if (canUsePinyin()) {
            MContentBean.putValue(value, "_pinyin", pinyin);
        }
        MContentBean.putValue(value, "_avatar", avatar);
        MContentBean.putValue(value, "_create_time", createTime);
        MContentBean.putValue(value, "_update_time", updateTime);
        MContentBean.putValue(value, "_user_state", userState);
        MContentBean.putValue(value, "_friend_state", friendState);
        MContentBean.putValue(value, "_close_user_state", closeUserState);
        MContentBean.putValue(value, "_close_friend_state", closeFriendState);
        MContentBean.putValue(value, "_flag", flag);
        MContentBean.putValue(value,"_level",level);
        return value;
    }
    @Override
    public boolean loadFrom(Friend fd) {
        if (fd != null) {
            if (fd.getId() != null) {
                int id = ValueParser.parseInt(fd.getId());
                // A server id of 0 is replaced by the negated friend id, e.g. id "0" with friend
                // "42" gives -42, so such rows still get a key that differs per friend.
                if (id == 0 ){
                    id = - ValueParser.parseInt(fd.friend);
                }
                setId(id);
            }
            if (fd.friend!= null) {
                setFriendId(ValueParser.parseInt(fd.friend));
            }
            if (fd.mobile!= null) {
                this.mobile = fd.mobile;
            }
            if (fd.name != null) {
                this.name = fd.name;
            }
            if (fd.alias != null) {
                this.alias = fd.alias;
            }
            // Rebuilt after both names are set so the sort key follows the alias when present,
            // else the name.
            updatePinyin();
            if (fd.avatar != null) {
                this.avatar = fd.avatar;
            }
            if (fd.time != null) {
                setCreateTime(ValueParser.parseLong(fd.time));
            }
            if (fd.update != null) {
                setUpdateTime(ValueParser.parseLong(fd.update));
            }
            if (fd.ustate != null) {
                setUserState(ValueParser.parseInt(fd.ustate));
            }
            if (fd.fstate != null) {
                setFriendState(ValueParser.parseInt(fd.fstate));
            }
            if (fd.usmsstate != null) {
                setCloseUserState(ValueParser.parseInt(fd.usmsstate));
            }
            if (fd.fsmsstate != null) {
                setCloseFriendState(ValueParser.parseInt(fd.fsmsstate));
            }
            if (fd.flag != null) {
                setFlag(ValueParser.parseInt(fd.flag));
            }
            if (fd.level != null) {
                int level = ValueParser.parseInt(fd.level);
                setLevel(level);
                // Flag 1 with level 0 replaces the name with the campus admin's name and rebuilds
                // pinyin; getFlag sees the flag set just above, or the earlier one when fd.flag is
                // null, so the flag must be applied before this check.
                if (getFlag() == 1 && level == 0){
                    name = LoochaSettings.getCampusAdmin().name;
                    updatePinyin();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Reads only the columns the cursor has; a missing column leaves that field unchanged, and a
     * null cursor does nothing.
     */
    public void fromCursor(Cursor cursor) {
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex("_id");
            if (columnIndex != -1) {
                int id = cursor.getInt(columnIndex);
                // Negative keys written by loadFrom come back as 0 here, e.g. -42 reads as 0.
                setId(id < 0 ? 0 : id);
            }
            columnIndex = cursor.getColumnIndex("_friend_id");
            if (columnIndex != -1) {
                setFriendId(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_mobile");
            if (columnIndex != -1) {
                this.mobile = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("_name");
            if (columnIndex != -1) {
                this.name = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("_alias");
            if (columnIndex != -1) {
                this.alias = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("_pinyin");
            if (columnIndex != -1) {
                this.pinyin = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("_avatar");
            if (columnIndex != -1) {
                this.avatar = cursor.getString(columnIndex);
            }
            columnIndex = cursor.getColumnIndex("_create_time");
            if (columnIndex != -1) {
                // Times, flag and level are read as strings and parsed, so a NULL column leaves
                // the field untouched instead of setting 0.
                String val = cursor.getString(columnIndex);
                if (val != null) {
                    setCreateTime(ValueParser.parseLong(val));
                }
            }
            columnIndex = cursor.getColumnIndex("_update_time");
            if (columnIndex != -1) {
                String val = cursor.getString(columnIndex);
                if (val != null) {
                    setUpdateTime(ValueParser.parseLong(val));
                }
            }
            columnIndex = cursor.getColumnIndex("_user_state");
            if (columnIndex != -1) {
                setUserState(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_friend_state");
            if (columnIndex != -1) {
                setFriendState(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_close_user_state");
            if (columnIndex != -1) {
                setCloseUserState(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_close_friend_state");
            if (columnIndex != -1) {
                setCloseFriendState(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_flag");
            if (columnIndex != -1) {
                String val = cursor.getString(columnIndex);
                if (val != null) {
                    setFlag(ValueParser.parseInt(val));
                }
            }
            columnIndex = cursor.getColumnIndex("_level");
            if (columnIndex != -1) {
                String val = cursor.getString(columnIndex);
                if (val != null) {
                    setLevel(ValueParser.parseInt(val));
                }
            }
        }
    }

    public FriendCache2() {
        setPinyinEnabled(true);
    }



    public int getId()
    {
        return ValueParser.unboxInt(id);
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getFriendId()
    {
        return ValueParser.unboxInt(friendId);
    }

    public void setFriendId(int friendId)
    {
        this.friendId = friendId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getUserState()
    {
        return ValueParser.unboxInt(userState);
    }

    public void setUserState(int userState)
    {
        this.userState = userState;
    }

    public int getFriendState()
    {
        return ValueParser.unboxInt(friendState);
    }

    public void setFriendState(int friendState)
    {
        this.friendState = friendState;
    }

    public int getCloseUserState()
    {
        return ValueParser.unboxInt(closeUserState);
    }

    public void setCloseUserState(int closeUserState)
    {
        this.closeUserState = closeUserState;
    }

    public int getCloseFriendState()
    {
        return ValueParser.unboxInt(closeFriendState);
    }

    public void setCloseFriendState(int closeFriendState)
    {
        this.closeFriendState = closeFriendState;
    }

    public int getFlag()
    {
        return ValueParser.unboxInt(flag);
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * True only when enabled and at least one of name or alias is non-null.
     */
    public boolean canUsePinyin() {
        return pinyinEnabled && (name != null || alias != null);
    }

    /**
     * A null or empty alias falls back to name.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(alias) ? name : alias;
    }

    public FriendCache2 setPinyinEnabled(boolean enable) {
        this.pinyinEnabled = enable;
        return this;
    }

    public void updatePinyin() {
        if ( canUsePinyin()) {
            pinyin = buildSortKey(name, alias);
        }
    }


    /**
     * 返回的 FriendCache 只包括基本信息、关系状态和管理员标识
     */
    public FriendCache toContact()
    {
        // The contact is created with friendId, name and avatar, its own friendId field gets this
        // row's id, and the relation states and the flag-1 admin marker are copied over.
        FriendCache friendModel = new FriendCache(String.valueOf(getFriendId()), name, avatar);
        friendModel.friendId = String.valueOf(getId());
        friendModel.updateRelation(getUserState(), getFriendState(), getCloseUserState(), getCloseFriendState());
        friendModel.adminSet = isFlagged();
        return friendModel;
    }

    /**
     * 构建排序用的拼音字段，优先使用备注名。
     * 拼音以小写字母开头时前缀空格，否则前缀 '~'；取不到拼音时返回 "~"。
     */
    public static String buildSortKey(String name, String alias) {
        // Alias wins over name; e.g. if the chosen text converts to "li si" the key is " li si",
        // while a result starting with an uppercase letter or digit, such as "Ann", becomes
        // "~Ann"; in character order a space sorts before lowercase letters and '~' after them, so
        // letter-led names come first.
        String newNameSort = null;
        if (!TextUtils.isEmpty(alias)) {
            newNameSort = PinyinUtil.toPinyin(alias);
        } else if(!TextUtils.isEmpty(name)) {
            newNameSort = PinyinUtil.toPinyin(name);
        }
        // Null, empty or all-blank pinyin, including when both names are empty, gives "~" so the
        // entry sorts with the non-letter group.
        if (newNameSort == null || newNameSort.trim().length() <= 0)
            return "~";
        String pinyinStr = newNameSort.trim();
        char c = pinyinStr.charAt(0);
        String part = c < 'a' || c > 'z' ? "~" : " ";
        pinyinStr = part + pinyinStr;
        return pinyinStr;
    }

    public boolean isFlagged()
    {
        // Same flag-1 test that loadFrom uses for the admin-name rule.
        return 1 == ValueParser.unboxInt(flag);
    }

    @Override
    public ConversationCache resolve() throws IllegalArgumentException {
        // Builds a conversation keyed by friendId with category 0 and top-up 1, named by alias or
        // else name through getDisplayName.
        ConversationCache conv = new ConversationCache();
        conv.id = String.valueOf(getFriendId());
        conv.category = 0;
        conv.avatar = avatar;
        conv.setName(getDisplayName());
        conv.setTopUp(1);
        return conv;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FriendCache2) {
            // Compares friendId only, matching hashCode; id, names and states are ignored.
            return this.getFriendId() == ((FriendCache2) obj).getFriendId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getFriendId();
    }
}
