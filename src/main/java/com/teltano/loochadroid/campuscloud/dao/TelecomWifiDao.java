/*
 * Declares wifi configuration, status and authorization calls on a ProcessorMarker, with no entity
 * type. Every method except loadWifiConfig declares ConnectException, ResponseCodeException and
 * ServerResponseException; loadWifiConfig declares IOException instead. Several calls take a
 * qrCodeId or qrcode String, and two return an android.util.Pair of a String and a TelecomWifiRes.
 */
package com.teltano.loochadroid.campuscloud.dao;

import android.util.Pair;

import com.teltano.loochadroid.cachebean.StatusCode;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.TelecomWifiRes;
import com.teltano.loochadroid.model.server.WifiOnlines;
import com.teltano.loochadroid.provider.processor.ProcessorMarker;

import java.io.IOException;
import java.net.ConnectException;

public interface TelecomWifiDao extends ProcessorMarker {
   
    StatusCode getWifiConfig() throws ConnectException, ResponseCodeException, ServerResponseException;

    /**
     * Declares only IOException, so unlike the other methods here, callers do not get
     * ResponseCodeException or ServerResponseException as declared checked exceptions.
     */
    StatusCode loadWifiConfig(String ssid) throws IOException;
    
    /**
     * android.util.Pair allows null elements, so callers should check both the String and the
     * TelecomWifiRes before use.
     */
    Pair<String, TelecomWifiRes> fetchDefaultWifi() throws ConnectException, ResponseCodeException, ServerResponseException;
    
    boolean isWifiOnline() throws ConnectException, ResponseCodeException, ServerResponseException;
    
    WifiOnlines fetchOnlineWifis() throws ConnectException, ResponseCodeException, ServerResponseException;

    String submitWifiRegistration(String qrCodeId, String wanip, String brasip) throws ConnectException, ResponseCodeException, ServerResponseException;
    
    TelecomWifiRes fetchWifiDetail(String qrCodeId) throws ConnectException, ResponseCodeException, ServerResponseException;
    
    String fetchNonce() throws ConnectException, ResponseCodeException, ServerResponseException;
    
    /**
     * Returns the same Pair shape as fetchDefaultWifi, chosen by an int type rather than by a
     * default.
     */
    Pair<String, TelecomWifiRes> fetchWifiByType(int type) throws ConnectException, ResponseCodeException, ServerResponseException;

    String requestAuthToken(String qrcode, String token) throws ConnectException, ResponseCodeException, ServerResponseException;

    /**
     * Takes the same qrcode and token as requestAuthToken, plus a type String.
     */
    String requestAuthTicket(String qrcode, String token, String type) throws ConnectException, ResponseCodeException, ServerResponseException;
    
    String disableWifi(String qrWifiId) throws ConnectException, ResponseCodeException, ServerResponseException;
    
    String fetchWifiPassword(String qrCodeId) throws ConnectException, ResponseCodeException, ServerResponseException;
    
    TelecomWifiRes fetchWifi(String qrCodeId) throws ConnectException, ResponseCodeException, ServerResponseException;
    
    String bindAccount(String qrcode, String nonce) throws ConnectException, ResponseCodeException, ServerResponseException;
    
}
