/*
 * Server result listing RecordPair entries, plus an error message and credit totals. addRecordPair
 * appends to the Vector-backed list, which starts empty.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecordIDList implements Serializable {
    public List<RecordPair> idList = new Vector<RecordPair>();

    public String message; // 出错信息

    public void addRecordPair(RecordPair r) {
        idList.add(r);
    }

    public String all_credit; // 累计获得积分

    public String now_credit; // 本次获得积分

    public String after; // 累计积分

}
