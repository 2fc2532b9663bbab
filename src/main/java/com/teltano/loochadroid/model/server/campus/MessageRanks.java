/*
 * Server reply with a list of CompeteInfo entries, plus type, sum and time kept as strings.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CompeteInfo;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageRanks {

    public List<CompeteInfo> messages;
    public String type;
    public String sum;
    public String time;
}
