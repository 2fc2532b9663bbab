/*
 * Collection wrapper around a list of ChatMemberId values, used by the shared CollectionBase
 * handling.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;

public class ChatMemberIds extends CollectionBase<ChatMemberId> {
    private static final long serialVersionUID = -5650553488516978910L;
    public List<ChatMemberId> ids = new ArrayList<>();

    /**
     * Returns the field itself rather than a copy, so a caller's edits change this object.
     */
    @Override
    public List<ChatMemberId> getList() {
        return ids;
    }
}
