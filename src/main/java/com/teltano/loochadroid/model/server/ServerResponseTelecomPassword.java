/*
 * Holds a telecom Wi-Fi password reply and the list of Wi-Fi sessions online; Jackson skips
 * unknown JSON properties.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseTelecomPassword extends BaseServerResponse {
    public TelecomWifiRes telecomWifiRes;
    public WifiOnlines wifiOnlines;
}
