/*
 * A page of MessageCredit entries with an accompanying after value. The list starts as an empty
 * Vector.
 */
package com.teltano.loochadroid.model.server;

import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 留言小气泡打赏
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageCredits {

    public MessageCredits() {
        messageCredits = new Vector<>();
    }

    public String after;

    public List<MessageCredit> messageCredits;
}
