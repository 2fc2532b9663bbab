/*
 * Maps a server message of type S into flat cache fields, writes them into a ContentValues row,
 * and reads them back from a Cursor in either the current or the legacy column layout. Besides
 * ids, types and times, each instance owns three sub-beans: realtime info, publisher and a content
 * bean of type E that the subclass supplies through createContent(). The enabled flag decides
 * whether the realtime sub-bean takes part in loading, writing and reading. usesSpaceType()
 * decides whether the space and message type columns are handled. fillContentValues() always runs
 * loadFrom() first, so the row reflects the bean passed in.
 */
package com.teltano.loochadroid.cachebean;

import android.content.ContentValues;
import android.database.Cursor;

import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.SpaceMessageBase;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.utils.ValueParser;

public abstract class MessageCacheBean<S extends SpaceMessageBase, E extends MContentBean> implements Cacheable<S> {
    private String messageId;
    private String ownerId;

    private Integer spaceType;
    private Integer messageType;

    private Long createTime;
    private Long updateTime;

    /**
     * Starts as true, and the no-arg constructor sets it to true again; only setEnabled(false)
     * turns off realtime handling.
     */
    private boolean enabled = true;
    private CacheSpaceRealtime realtimeInfo = new CacheSpaceRealtime();
    private CachePublisher userEntity = new CachePublisher();
    /**
     * Runs during superclass construction, before any subclass field initializer or constructor
     * body, so createContent() cannot rely on subclass fields being set.
     */
    private E content = createContent();

    public MessageCacheBean() {
        this.setEnabled(true);
    }

    /**
     * The explicit types can still be replaced later by loadFrom() when usesSpaceType() is false and
     * the bean carries them.
     */
    public MessageCacheBean(int spaceType, int messageType) {
        // Runs the no-arg constructor first so enabled and the sub-beans exist before the explicit
        // types are stored.
        this();
        this.spaceType = spaceType;
        this.messageType = messageType;
    }

    /**
     * 先应用bean,再把各字段写入ContentValues
     *
     * @param values ContentValues
     * @param bean S extends SpaceMessageBase
     * @return ContentValues
     */
    public ContentValues fillContentValues(ContentValues values, S bean) {
        // When no ContentValues is given, a new one is created; callers must use the returned
        // object in that case.
        if (values == null) {
            values = new ContentValues();
        }

        // With a null bean loadFrom() returns false and changes nothing, so the fields already
        // held are written.
        loadFrom(bean);

        MContentBean.putValue(values, "_id", this.messageId);
        MContentBean.putValue(values, "_owner_id", this.ownerId);
        if (!usesSpaceType()) {
            MContentBean.putValue(values, "_space_type", this.spaceType);
            MContentBean.putValue(values, "_message_type", this.messageType);
        }
        MContentBean.putValue(values, "_create_time", this.createTime);
        MContentBean.putValue(values, "_update_time", this.updateTime);

        //isEnabled默认为true,所以正常执行到这里
        if (this.isEnabled()) {
            // When disabled, no realtime columns are put, so any existing values for them in the
            // passed ContentValues stay as they were.
            realtimeInfo.toContentValues(values, null);
        }
        // Content and publisher columns are written whether or not the bean is enabled.
        content.fillContentValues(values, null);
        userEntity.toContentValues(values, null);
        return values;
    }

    @Override
    public boolean loadFrom(S bean) {
        // Full load: realtime info, content and publisher are applied too; applyMessage(bean,
        // false) updates only ids, types and times.
        return applyMessage(bean, true);
    }

    protected boolean applyMessage(S bean, boolean applyRealtimeInfo) {
        if (bean != null) {
            // Id and owner are overwritten even when the bean's values are null, unlike types and
            // times, which keep their old value when the bean's field is null.
            this.setMessageId(bean.getMessage());
            this.setOwnerId(bean.getOwner());

            if (!this.usesSpaceType()) {
                if (bean.getSpace_type() != null) {
                    this.setSpaceType(ValueParser.parseInt(bean.getSpace_type()));
                }
                if (bean.getMessage_type() != null) {
                    this.setMessageType(ValueParser.parseInt(bean.getMessage_type()));
                }
            }

            if (applyRealtimeInfo) {
                if (this.isEnabled()) {
                    realtimeInfo.loadFrom(bean.getRealtimeInfo());
                }
            }

            // With no content block, create time, update time, content and publisher all keep
            // their previous values.
            Content contentBean = bean.getContent();
            if (contentBean != null) {
                if (contentBean.time != null) {
                    this.setCreateTime(ValueParser.parseLong(contentBean.time));
                }
                if (contentBean.update != null) {
                    this.setUpdateTime(ValueParser.parseLong(contentBean.update));
                }

                if (applyRealtimeInfo) {
                    content.loadFrom(contentBean.content);
                    // The publisher is rebuilt from the content block's publisher, name and avatar
                    // fields.
                    UserEntity user = new UserEntity(contentBean.publisher, contentBean.name, contentBean.avatar);
                    userEntity.loadFrom(user);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 查不到对应列时保留原值
     *
     * @param cursor cursor
     */
    public void loadFromCursor(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        // getColumnIndex() returns -1 for a column absent from the cursor's projection, so each
        // field is set only when its column is present.
        int columnIndex = cursor.getColumnIndex("_id");
        if (columnIndex != -1) {
            this.setMessageId(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("_owner_id");
        if (columnIndex != -1) {
            this.setOwnerId(cursor.getString(columnIndex));
        }

        if (!this.usesSpaceType()) {
            columnIndex = cursor.getColumnIndex("_space_type");
            if (columnIndex != -1) {
                this.setSpaceType(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_message_type");
            if (columnIndex != -1) {
                this.setMessageType(cursor.getInt(columnIndex));
            }
        }
        columnIndex = cursor.getColumnIndex("_create_time");
        if (columnIndex != -1) {
            this.setCreateTime(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("_update_time");
        if (columnIndex != -1) {
            this.setUpdateTime(cursor.getLong(columnIndex));
        }

        // Realtime columns are read only when enabled, matching what fillContentValues() writes.
        if (this.isEnabled()) {
            realtimeInfo.fillFromCursor(cursor);
        }
        userEntity.fillFromCursor(cursor);
        content.readFromCursor(cursor);
    }

    /** 旧格式cursor,id列为_space_id */
    @Deprecated
    public void loadLegacyCursor(Cursor cursor) {
        // Unlike loadFromCursor(), a null cursor is not checked here; the message id comes from
        // the _space_id column and the sub-beans use their legacy readers.
        int columnIndex = cursor.getColumnIndex("_space_id");
        if (columnIndex != -1) {
            this.setMessageId(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex("_owner_id");
        if (columnIndex != -1) {
            this.setOwnerId(cursor.getString(columnIndex));
        }

        if (!this.usesSpaceType()) {
            columnIndex = cursor.getColumnIndex("_space_type");
            if (columnIndex != -1) {
                this.setSpaceType(cursor.getInt(columnIndex));
            }
            columnIndex = cursor.getColumnIndex("_message_type");
            if (columnIndex != -1) {
                this.setMessageType(cursor.getInt(columnIndex));
            }
        }
        columnIndex = cursor.getColumnIndex("_create_time");
        if (columnIndex != -1) {
            this.setCreateTime(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("_update_time");
        if (columnIndex != -1) {
            this.setUpdateTime(cursor.getLong(columnIndex));
        }

        if (this.isEnabled()) {
            realtimeInfo.fillFromCursorLegacy(cursor);
        }
        userEntity.fillFromCursorLegacy(cursor);
        content.readFromLegacyCursor(cursor);
    }

    /**
     * When this returns true, _space_type and _message_type are neither written nor read, and
     * loadFrom() leaves both fields as they are.
     */
    public abstract boolean usesSpaceType();

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getSpaceType() {
        // The field stays null until a constructor, loader or setter assigns it, so the int comes
        // from ValueParser.unboxInt.
        return ValueParser.unboxInt(spaceType);
    }

    public void setSpaceType(int spaceType) {
        this.spaceType = spaceType;
    }

    public int getMessageType() {
        return ValueParser.unboxInt(messageType);
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public long getCreateTime() {
        return ValueParser.unboxLong(createTime);
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Called once from the field initializer, so the same E instance is kept for the bean's
     * lifetime.
     */
    public abstract E createContent();

    public E getContent() {
        return content;
    }

    public CacheSpaceRealtime getRealtimeInfo() {
        return realtimeInfo;
    }

    public CachePublisher getUserEntity() {
        return userEntity;
    }

    /**
     * Returns this so it can be chained after construction; it must be called before loadFrom() or
     * fillContentValues() to affect realtime handling.
     */
    public MessageCacheBean<S, E> setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    protected boolean isEnabled() {
        return enabled;
    }
}
