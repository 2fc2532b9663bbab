/*
 * One record entry holding server, relative, status, alias and time strings.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecordPair implements Serializable {

    public String server;

    public String relative;

    public String status;

    public String alias;

    public String time;


    /**
     * Status codes 0 to 3; the status field holds its value as a string, the same form the
     * constructors take.
     */
    public static final int STATUS_OK = 0;

    public static final int STATUS_ERROR = 1;

    public static final int STATUS_NOT_HAS_TASK = 2;

    public static final int STATUS_IGNORE = 3;

    public RecordPair() {

    }

    public RecordPair(String server, String relative, String status) {
        this.server = server;
        this.relative = relative;
        this.status = status;
    }

    /**
     * Chains to the three-argument constructor and then sets alias; neither constructor sets time,
     * so it stays null.
     */
    public RecordPair(String server, String relative, String status, String alias) {
        this(server, relative, status);
        this.alias = alias;
    }

}
