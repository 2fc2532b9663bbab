/*
 * Response that carries a GpMember and a GpQuestions object alongside the base response fields.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.model.server.campus.GpQuestions;

public class GossipResponse extends BaseServerResponse {

    public GpMember gpMember;
    public GpQuestions questions;

}
