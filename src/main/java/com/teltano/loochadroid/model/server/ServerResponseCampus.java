/*
 * Server response variant whose only own field is a Notices collection.
 */
package com.teltano.loochadroid.model.server;

public class ServerResponseCampus extends BaseServerResponse {

    private static final long serialVersionUID = -4427021125555410060L;

    public Notices notices;
}
