/*
 * Holds one credit given to a message, kept as strings and tied to the message by message_id.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 留言小气泡打赏
 *
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageCredit {

    public MessageCredit() {}

    public String credit;

    public String message_id;

}
