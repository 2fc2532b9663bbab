/*
 * Describes one queued operation as plain public fields. cmd holds a CMD_ code, location and
 * dstLocation hold LOC_ codes, and state holds an ST_ code. Each constructor that takes content
 * copies it into a fresh ArrayList. Constructors given no state default it to ST_LOCAL, and
 * setError and isError write and test the ST_ERROR state.
 */
package com.teltano.loochadroid.model;

import java.util.ArrayList;
import java.util.List;

public class Upload {
    public static final int CMD_NONE = -1;
    public static final int CMD_POST = 0;
    public static final int CMD_DELETE = 1;
    public static final int CMD_COPY = 2;
    public static final int CMD_MOVE = 3;
    public static final int CMD_COPY_DIR = 4;
    public static final int CMD_MOVE_DIR = 5;
    public static final int CMD_DELETE_DIR = 6;
    public static final int CMD_MAKE_LOCAL_DIR = 7;
    public static final int CMD_INVITE = 8;

    public static final int LOC_SERVER = 0;
    public static final int LOC_LOCAL = 1;
    public static final int LOC_SERVER_AND_LOCAL = 2;

    /**
     * The numeric order differs from the declaration order: ST_SERVER is 1 and ST_LOCAL is 2, so
     * don't rely on the listing order.
     */
    public static final int ST_ERROR = 0;
    public static final int ST_LOCAL = 2;
    public static final int ST_SERVER = 1;
    public static final int ST_DONE = 3;

    public static final int INVALID_ID = -1;

    /**
     * Starts at -1, the same value as INVALID_ID.
     */
    public long id = -1;
    public int cmd;
    public Object msgId;
    public List<Object> content;
    public int location;
    public int state;
    public String errorMsg = null;
    public Object msg;

    public int dstLocation;
    public String dstDirId;
    public int retryCount = 0;
    public int type;
    public boolean deleteOnFail = false;

    public boolean isVisitorAnonymousUser;

    public Upload() {

    }

    /**
     * content must be non-null because its items are added to a new list. Later edits to the
     * caller's list don't reach this Upload.
     */
    public Upload(int cmd, int location, List<Object> content, int dstLocation, String dstDirId, int type, int state) {
        this.cmd = cmd;
        this.msg = null;
        this.location = location;
        this.content = new ArrayList<Object>();
        this.content.addAll(content);
        this.state = state;
        this.dstLocation = dstLocation;
        this.dstDirId = dstDirId;
        this.type = type;
    }

    public Upload(int cmd, Object msg, int location, List<Object> content, int state) {
        this.cmd = cmd;
        this.msg = msg;
        this.location = location;
        this.content = new ArrayList<Object>();
        this.content.addAll(content);
        // 1 is the value of LOC_LOCAL. dstDirId and type keep their defaults in this constructor.
        this.dstLocation = 1;
        this.state = state;
    }

    public Upload(Object msg, List<Object> content, int state) {
        this(CMD_POST, msg, LOC_LOCAL, content, state);
    }

    public Upload(int cmd, int location, List<Object> content) {
        this(cmd, null, location, content, ST_LOCAL);
    }

    public Upload(int cmd, Object msg, int location, List<Object> content) {
        this(cmd, msg, location, content, ST_LOCAL);
    }

    public void setError(String msg) {
        this.state = ST_ERROR;
        this.errorMsg = msg;
    }

    public boolean isError() {
        return this.state == ST_ERROR;
    }

}
