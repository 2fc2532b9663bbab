/*
 * Holds a home page reply in one field; Jackson skips JSON properties with no matching field
 * instead of failing.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.Entity_HomePage;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseWaterfall extends BaseServerResponse {
    private static final long serialVersionUID = 4023461575589153661L;
    public Entity_HomePage homePage;
}
