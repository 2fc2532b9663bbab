/*
 * Server reply with info strings, a list of invite records and an after cursor, with unknown JSON
 * fields ignored.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;
import com.teltano.loochadroid.model.server.InviteRecord;

import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InfoList extends BaseServerEntity {
    public static final long serialVersionUID = -8264206834401167162L;
    /**
     * infos starts as an empty Vector, while list has no default and stays null when absent.
     */
    public List<String> infos = new Vector<String>();
    public List<InviteRecord> list;
    public String after;
}
