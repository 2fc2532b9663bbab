/*
 * Talks to a telecom Wi-Fi service whose base address comes from a string resource: every request
 * puts the logged-in user id into a map whose key matches the #user_id# path placeholder, adds
 * form fields, and sends them through EntityProcessor2.requestWithParams into a
 * ServerResponseTelecomPassword. The online check runs getWifiConfig, then getRedirectLocation and
 * loadWifiConfig to read a portal redirect, then parses gateway and client addresses from it and
 * sends them to reportWifiAccess. The shared state is four static fields in CampusPreferences, all
 * written only by saveWifiState. They are filled when the server returns Wi-Fi data and cleared
 * whenever Wi-Fi is off, a step fails, or the Wi-Fi is disabled.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.StatusCode;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.TelecomWifiDao;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.ServerResponseTelecomPassword;
import com.teltano.loochadroid.model.server.TelecomWifiRes;
import com.teltano.loochadroid.model.server.WifiOnlines;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelecomWifiManager implements TelecomWifiDao {

    /**
     * Shortcut for fetchWifiByType with type 1.
     */
    @Override
    public Pair<String, TelecomWifiRes> fetchDefaultWifi() throws ConnectException, ResponseCodeException, ServerResponseException {
        return fetchWifiByType(1);
    }

    /**
     * Returns a pair of the server status and the Wi-Fi record. On a normal reply the status comes
     * from getStatus(). When the server raises ServerResponseException, the status message and the
     * Wi-Fi record carried in the exception's response are returned instead, so callers see
     * failures as a pair rather than an exception. The result is null only when the request
     * returns null without throwing.
     */
    @Override
    public Pair<String, TelecomWifiRes> fetchWifiByType(int type) throws ConnectException, ResponseCodeException, ServerResponseException {
        String userId = LoochaSettings.getLoginUserId ();
        BaseApplication application = BaseApplication.getInstance();
        Context context = application.getApplicationContext();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The subscriber id is read from the telephony service and sent as the imsi field.
        String imsi = telephonyManager.getSubscriberId();

        Pair<String, TelecomWifiRes> wifiPair = null;
        // Values in this map fill the matching #name# placeholders in the endpoint path, here
        // #user_id#.
        Map<String, String> extrasURL = new HashMap<String, String>();
        extrasURL.put("user_id", userId);

        List<FormField> params = new ArrayList<FormField>();
        FormField versionField = new StringFormField();
        versionField.setName("v");
        versionField.setBody("2");
        params.add(versionField);

        FormField typeField = new StringFormField();
        typeField.setName("type");
        typeField.setBody(String.valueOf(type));
        params.add(typeField);

        FormField wwanField = new StringFormField();
        wwanField.setName("wwan");
        // Sends "1" when mobile data is connected and "0" otherwise.
        wwanField.setBody(NetworkUtils.isMobileDataConnected(context)?"1":"0");
        params.add(wwanField);

        FormField imsiField = new StringFormField();
        imsiField.setName("imsi");
        imsiField.setBody(imsi);
        params.add(imsiField);

        FormField wanipField = new StringFormField();
        wanipField.setName("wanip");
        wanipField.setBody(NetworkUtils.getWanIpAddress());
        params.add(wanipField);
        try {
            ApiEndpoint apiEndpoint = new ApiEndpoint(BaseApplication.getInstance().getString(R.string.get_telecom_server_address)
                    + "/#user_id#/wifi", HttpMethod.GET);
            ServerResponseTelecomPassword serverResponseTelecomPassword = EntityProcessor2.requestWithParams(extrasURL, apiEndpoint, params, ServerResponseTelecomPassword.class);
            if(serverResponseTelecomPassword != null) {
                wifiPair = new Pair<String, TelecomWifiRes>(serverResponseTelecomPassword.getStatus(), serverResponseTelecomPassword.telecomWifiRes);
            }
        } catch (ServerResponseException e) {
            // Both outcomes build the pair the same way. The cast assumes the exception carries a
            // ServerResponseTelecomPassword.
            if(TextUtils.equals(e.getStatusMessage(), "1")) {
                wifiPair = new Pair<String, TelecomWifiRes>(e.getStatusMessage(), ((ServerResponseTelecomPassword) e.getResponse()).telecomWifiRes);
            } else {
                wifiPair = new Pair<String, TelecomWifiRes>(e.getStatusMessage(), ((ServerResponseTelecomPassword) e.getResponse()).telecomWifiRes);
            }
        }
        return wifiPair;
    }

    /**
     * Calls the binding endpoint and returns only the reply's status string, or null when there is
     * no reply.
     */
    @Override
    public String fetchNonce() throws ConnectException, ResponseCodeException, ServerResponseException {
        String userId = LoochaSettings.getLoginUserId ();
        Map<String, String> extrasURL = new HashMap<String, String>();
        extrasURL.put("user_id", userId);
        ApiEndpoint apiEndpoint = new ApiEndpoint(BaseApplication.getInstance().getString(R.string.get_telecom_server_address)
                + "/#user_id#/wifi/binding", HttpMethod.GET);
        ServerResponseTelecomPassword serverResponseTelecomPassword = EntityProcessor2.requestWithParams(extrasURL, apiEndpoint,
                null, ServerResponseTelecomPassword.class);
        return serverResponseTelecomPassword != null ? serverResponseTelecomPassword.getStatus() : null;
    }
    /**
     * Sends the scanned qrcode and the token as the code field, and returns the reply's response
     * field, or null.
     */
    @Override
    public String requestAuthToken(String qrcode, String token) throws ConnectException,
            ResponseCodeException, ServerResponseException {
        String userId = LoochaSettings.getLoginUserId ();
        Map<String, String> extrasURL = new HashMap<String, String>();
        extrasURL.put("user_id", userId);
        List<FormField> params = new ArrayList<FormField>();
        FormField oldQr = new StringFormField();
        oldQr.setName("qrcode");
        oldQr.setBody(qrcode);
        params.add(oldQr);

        FormField nonce = new StringFormField();
        nonce.setName("code");
        nonce.setBody(token);
        params.add(nonce);
        ApiEndpoint apiEndpoint = new ApiEndpoint(BaseApplication.getInstance().getString(R.string.get_telecom_server_address)
                + "/#user_id#/wifi/pc", HttpMethod.GET);
        ServerResponseTelecomPassword serverResponseTelecomPassword = EntityProcessor2.requestWithParams(extrasURL, apiEndpoint,
                params, ServerResponseTelecomPassword.class);
        String authToken = serverResponseTelecomPassword != null ? serverResponseTelecomPassword.response : null;
        return authToken;
    }

    /**
     * Sends qrcode, code and type to the enable endpoint with POST and returns the reply's
     * response field.
     */
    @Override
    public String requestAuthTicket(String qrcode, String token, String type) throws ConnectException, ResponseCodeException, ServerResponseException {
        String userId = LoochaSettings.getLoginUserId ();
        Map<String, String> extrasURL = new HashMap<String, String>();
        extrasURL.put("user_id", userId);
        List<FormField> params = new ArrayList<FormField>();
        FormField oldQr = new StringFormField();
        oldQr.setName("qrcode");
        oldQr.setBody(qrcode);
        params.add(oldQr);

        FormField nonce = new StringFormField();
        nonce.setName("code");
        nonce.setBody(token);
        params.add(nonce);

        FormField invite = new StringFormField();
        invite.setName("type");
        invite.setBody(type);
        params.add(invite);

        ApiEndpoint apiEndpoint = new ApiEndpoint(BaseApplication.getInstance().getString(R.string.get_telecom_server_address)
                + "/#user_id#/wifi/enable", HttpMethod.POST);
        ServerResponseTelecomPassword serverResponseTelecomPassword = EntityProcessor2.requestWithParams(extrasURL, apiEndpoint,
                params, ServerResponseTelecomPassword.class);
        String authToken = null;
        if(serverResponseTelecomPassword != null) {
            authToken = serverResponseTelecomPassword.response;
            // Only when the server status is "0" and the request type is "1" is the qrcode_id
            // stored in the wifi_store preference file copied into CampusPreferences as the local
            // qrcode. If that key is absent, an empty string is copied.
            if(TextUtils.equals(serverResponseTelecomPassword.getStatus(), "0") && TextUtils.equals(type, String.valueOf(1))) {
                CampusPreferences.saveLocalQrcode(AppHelper.getStringPrefInFile(BaseApplication.getInstance(), "qrcode_id", "wifi_store", ""));
            }
        }
        return authToken;
    }

    /**
     * Sends the device's local Wi-Fi address as ulanIp to the disable endpoint for the given
     * qrCodeId. On any reply it clears the local qrcode and the saved Wi-Fi state, then returns
     * the response field.
     */
    @Override
    public String disableWifi(String qrWifiId) throws ConnectException, ResponseCodeException, ServerResponseException {
        String result = null;
        String userId = LoochaSettings.getLoginUserId ();
        Map<String, String> extrasURL = new HashMap<String, String>();
        extrasURL.put("user_id", userId);
        extrasURL.put("qrCodeId", qrWifiId);

        WifiManager wifiManager = (WifiManager) BaseApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        // Stays null when Wi-Fi is switched off, so the ulanIp field is then sent with a null
        // body.
        String wanip = null;
        if(wifiManager.isWifiEnabled()){
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            int ipAddress = wifiInfo.getIpAddress();
            if(ipAddress == 0) {
                ipAddress = dhcpInfo.ipAddress;
            }
            wanip = ( ipAddress & 0xFF) + "."
                    + ((ipAddress >> 8 ) & 0xFF) + "."
                    + ((ipAddress >> 16 ) & 0xFF) + "."
                    + ( ipAddress >> 24 & 0xFF) ;
        }
        List<FormField> params = new ArrayList<FormField>();
        FormField wanipField = new StringFormField();
        wanipField.setName("ulanIp");
        wanipField.setBody(wanip);
        params.add(wanipField);
        ApiEndpoint apiEndpoint = new ApiEndpoint(BaseApplication.getInstance().getString(R.string.get_telecom_server_address)
                + "/#user_id#/wifi/disable/#qrCodeId#", HttpMethod.DELETE,false);
        ServerResponseTelecomPassword serverResponseTelecomPassword = EntityProcessor2.requestWithParams(extrasURL, apiEndpoint,
                params, ServerResponseTelecomPassword.class);
        if (serverResponseTelecomPassword != null){
            CampusPreferences.saveLocalQrcode("");
            saveWifiState(false, null, null, null);
            result = serverResponseTelecomPassword.response;
        }
        return result;
    }

    /**
     * Reports whether the full check in getWifiConfig ended in a StatusCode for which isSuccess()
     * holds.
     */
    @Override
    public boolean isWifiOnline() throws ConnectException, ResponseCodeException, ServerResponseException {
        return getWifiConfig().isSuccess();
    }

    /**
     * Starts from code 41 and overwrites it at the first failing step. The steps are: 42 when no
     * testing URL is configured, 43 when Wi-Fi is off, 44 when the test URL gives no redirect
     * Location. Otherwise the code and detail come from reportWifiAccess. Each early exit also
     * clears the saved Wi-Fi state.
     */
    @Override
    public StatusCode getWifiConfig() throws ConnectException, ResponseCodeException, ServerResponseException {
        StatusCode statusCode = new StatusCode(41);
        String testUrl = ServerSetting.getServerSetting().wifiTestingUrl;
        if (TextUtils.isEmpty(testUrl)) {
            saveWifiState(false, null, null, null);
            statusCode.code = 42;
        } else {
            WifiManager wifiManager = (WifiManager) BaseApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
            if(!wifiManager.isWifiEnabled()) {
                saveWifiState(false, null, null, null);
                    statusCode.code = 43;
            } else {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                int ipAddress = wifiInfo.getIpAddress();
                if(ipAddress == 0){
                    ipAddress = dhcpInfo.ipAddress;
                }
                // Builds the same lowest-byte-first dotted address as disableWifi. This value is
                // sent to reportWifiAccess as the third address.
                String wanip = ( ipAddress & 0xFF) + "."
                        + ((ipAddress >> 8 ) & 0xFF) + "."
                        + ((ipAddress >> 16 ) & 0xFF) + "."
                        + ( ipAddress >> 24 & 0xFF) ;
                String ssid = wifiInfo.getSSID();
                // Android may return the SSID wrapped in double quotes. A value such as
                // "\"Campus\"" becomes Campus, while unquoted or empty values pass through
                // unchanged.
                if(!TextUtils.isEmpty(ssid) && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length()-1);
                }
                String redirectLocation = null;
                // Any failure to reach the test URL is swallowed here and ends in code 44 through
                // the empty-redirect branch below.
                try {
                    redirectLocation = getRedirectLocation(testUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(TextUtils.isEmpty(redirectLocation)) {
                    saveWifiState(false, null, null, null);
                    statusCode.code = 44;
                } else {
                    // Takes everything after the first "mscgip=" in the redirect. If the marker is
                    // missing, the whole redirect string is kept and later fails the IPv4 check
                    // with code 45.
                    String brasip = redirectLocation.replaceAll(".*?mscgip=(.*)","$1");
                    String ulanip = redirectLocation.replaceAll(".*?wlanuserip=(.*)","$1");
                    if(brasip.indexOf("&") != -1) {
                        brasip = brasip.substring(0, brasip.indexOf("&"));
                    }
                    if(ulanip.indexOf("&") != -1) {
                        ulanip = ulanip.substring(0, ulanip.indexOf("&"));
                    }
                    // The order matters: reportWifiAccess sends index 0 as brasip, index 1 as
                    // ulanip and index 2 as wlanip.
                    String[] ips = {brasip, ulanip, wanip};
                    StatusCode online = reportWifiAccess(ips, ssid);
                    statusCode.code = online.code;
                    statusCode.detail = online.detail;
                }
            }
        }
        return statusCode;
    }

    /**
     * Opens the URL without following redirects, so a portal's 3xx answer stays visible. It allows
     * 10 seconds each to connect and to read. The HTTP status goes into subCode and the first
     * Location header value, if any, into extra. IO failures propagate to the caller.
     */
    @Override
    public StatusCode loadWifiConfig(String url) throws IOException {
        URL urlObj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) urlObj.openConnection();
        con.setInstanceFollowRedirects(false);
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);
        con.connect();
        Map<String, List<String>> headerFields = con.getHeaderFields();
        StatusCode statusCode = new StatusCode();
        statusCode.subCode = con.getResponseCode();
        if (headerFields != null && headerFields.get("Location") != null) {
            statusCode.extra = headerFields.get("Location").get(0);
        }
        return statusCode;
    }

    /**
     * Returns the Location header from loadWifiConfig, or null when the response had none.
     */
    public String getRedirectLocation(String url) throws IOException {
        return loadWifiConfig(url).extra;
    }
    //记录WIFI当前的状态
    private void saveWifiState(boolean enabled, String authToken, String userToken, String[] ips) {
        CampusPreferences.initialized = enabled;
        CampusPreferences.userToken = !enabled ? "" : userToken;
        CampusPreferences.versionTag = !enabled ? "" : authToken;
        CampusPreferences.pendingKeys = !enabled ? null : ips;
    }
    //提交当前网络
    public StatusCode reportWifiAccess(String[] ips, String ssid) throws ConnectException, ResponseCodeException, ServerResponseException {
        StatusCode statusCode = new StatusCode();
        String userId = LoochaSettings.getLoginUserId ();
        Map<String, String> extrasURL = new HashMap<String, String>();
        extrasURL.put("user_id", userId);
        for(String ip:ips) {
            // A single invalid entry, including null, stops the loop and returns 45 without
            // contacting the server.
            if(!isValidIpv4(ip)) {
                statusCode.code = 45;//校验错误
                return statusCode;
            }
        }
        List<FormField> params = new ArrayList<FormField>();
        FormField badgeIdField = new StringFormField();
        badgeIdField.setName("brasip");
        badgeIdField.setBody(ips[0]);
        params.add(badgeIdField);

        FormField versionField = new StringFormField();
        versionField.setName("ulanip");
        versionField.setBody(ips[1]);
        params.add(versionField);

        FormField wlanipField = new StringFormField();
        wlanipField.setName("wlanip");
        wlanipField.setBody(ips[2]);
        params.add(wlanipField);

        FormField ssidField = new StringFormField();
        ssidField.setName("ssid");
        ssidField.setBody(ssid);
        params.add(ssidField);

        ApiEndpoint apiEndpoint = new ApiEndpoint(BaseApplication.getInstance().getString(R.string.get_telecom_server_address)
                + "/#user_id#/wifi/qrcode", HttpMethod.GET);
        ServerResponseTelecomPassword serverResponseTelecomPassword = EntityProcessor2.requestWithParams(extrasURL, apiEndpoint,
                params, ServerResponseTelecomPassword.class);
        // Set before the reply is checked, so a null reply leaves 46 in place.
        statusCode.code = 46;
        if(serverResponseTelecomPassword != null) {
            if(serverResponseTelecomPassword.telecomWifiRes != null) {
                // Marks Wi-Fi as enabled and stores the record id, its password and the three
                // addresses for later use.
                saveWifiState(true, String.valueOf(serverResponseTelecomPassword.telecomWifiRes.id),serverResponseTelecomPassword.telecomWifiRes.password, ips);
                statusCode.code = 0;
            } else {
                statusCode.detail = serverResponseTelecomPassword.getStatus();
            }
        }
        return statusCode;
    }
    /**
     * Binding is the enable request with type "1", so a status "0" reply also saves the local
     * qrcode in requestAuthTicket.
     */
    @Override
    public String bindAccount(String qrcode, String nonce) throws ConnectException,ResponseCodeException, ServerResponseException {
        return requestAuthTicket(qrcode, nonce, String.valueOf(1));
    }
    /**
     * Reads the response field of the qrcode endpoint for one qrCodeId. That id fills the
     * #qrCodeId# path placeholder.
     */
    @Override
    public String fetchWifiPassword(String qrCodeId) throws ConnectException, ResponseCodeException, ServerResponseException {
        String userId = LoochaSettings.getLoginUserId ();
        Map<String, String> extrasURL = new HashMap<String, String>();
        extrasURL.put("user_id", userId);
        extrasURL.put("qrCodeId", qrCodeId);

        ApiEndpoint apiEndpoint = new ApiEndpoint(BaseApplication.getInstance().getString(R.string.get_telecom_server_address)
                + "/#user_id#/wifi/qrcode/#qrCodeId#", HttpMethod.GET);
        ServerResponseTelecomPassword serverResponseTelecomPassword = EntityProcessor2.requestWithParams(extrasURL, apiEndpoint,
                null, ServerResponseTelecomPassword.class);
        return serverResponseTelecomPassword != null ? serverResponseTelecomPassword.response : null;
    }

    /**
     * Returns the Wi-Fi record from the experience endpoint. A ServerResponseException with status
     * "60018" is turned into a normal return: the record from the error response is returned with
     * statusCode set to "60018". Any other server status is rethrown.
     */
    @Override
    public TelecomWifiRes fetchWifi(String qrCodeId) throws ConnectException, ResponseCodeException, ServerResponseException {
        String userId = LoochaSettings.getLoginUserId ();
        Map<String, String> extrasURL = new HashMap<String, String>();
        extrasURL.put("user_id", userId);
        extrasURL.put("qrCodeId", qrCodeId);

        ApiEndpoint apiEndpoint = new ApiEndpoint(BaseApplication.getInstance().getString(R.string.get_telecom_server_address)
                + "/#user_id#/wifi/experience/#qrCodeId#", HttpMethod.GET);
        try {
            ServerResponseTelecomPassword serverResponseTelecomPassword = EntityProcessor2.requestWithParams(extrasURL, apiEndpoint,
                    null, ServerResponseTelecomPassword.class);
            return serverResponseTelecomPassword != null ? serverResponseTelecomPassword.telecomWifiRes : null;
        } catch (ServerResponseException e) {
            if(TextUtils.equals(e.getStatusMessage(), "60018")) {
                ServerResponseTelecomPassword failed = (ServerResponseTelecomPassword)e.getResponse();
                TelecomWifiRes telecomWifiRes = failed.telecomWifiRes;
                telecomWifiRes.statusCode = "60018";
                return telecomWifiRes;
            } else {
                throw e;
            }
        }
    }
    public static boolean isValidIpv4(String ip) {
        boolean ok = true;
        try {
            if(ip.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")){
                String[] numbers = ip.split("\\.");
                ok = Integer.parseInt(numbers[0]) < 256
                        && Integer.parseInt(numbers[1]) < 256
                        && Integer.parseInt(numbers[2]) < 256
                        && Integer.parseInt(numbers[3]) < 256;
            } else {
                ok = false;
            }
        } catch (Exception e){
            ok = false;
            e.printStackTrace();
        }
        return ok;
    }
    /**
     * Returns null without any request when the SSID or the local address is empty, which includes
     * the case of Wi-Fi being off. Otherwise it sends both to the status endpoint for the qrCodeId
     * and returns the Wi-Fi record, or null when the reply has none.
     */
    @Override
    public TelecomWifiRes fetchWifiDetail(String qrCodeId) throws ConnectException, ResponseCodeException, ServerResponseException {
        String userId = LoochaSettings.getLoginUserId ();
        Map<String, String> extrasURL = new HashMap<String, String>();
        extrasURL.put("user_id", userId);
        extrasURL.put("qrCodeId", qrCodeId);

        String ssid = getCurrentSsid();
        String currentIp = getCurrentIp();
        if(TextUtils.isEmpty(ssid) || TextUtils.isEmpty(currentIp)) {
            return null;
        } else {

            List<FormField> params = new ArrayList<FormField>();
            FormField ssidField = new StringFormField();
            ssidField.setName("ssid");
            ssidField.setBody(ssid);
            params.add(ssidField);

            FormField brasField = new StringFormField();
            brasField.setName("ulanIp");
            brasField.setBody(currentIp);
            params.add(brasField);

            ApiEndpoint apiEndpoint = new ApiEndpoint(BaseApplication.getInstance().getString(R.string.get_telecom_server_address)
                    + "/#user_id#/wifi/qrcode/#qrCodeId#/status", HttpMethod.GET);
            ServerResponseTelecomPassword serverResponseTelecomPassword = EntityProcessor2.requestWithParams(extrasURL, apiEndpoint,
                    params, ServerResponseTelecomPassword.class);
            if(serverResponseTelecomPassword != null && serverResponseTelecomPassword.telecomWifiRes != null) {
                if(TextUtils.equals(serverResponseTelecomPassword.getStatus(), "0")) {
                }
                return serverResponseTelecomPassword.telecomWifiRes;
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the unquoted SSID, or "" when Wi-Fi is off. In that case it also clears the saved
     * Wi-Fi state as a side effect.
     */
    private String getCurrentSsid() {
        String currentSsid = "";
        WifiManager wifiManager = (WifiManager) BaseApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        if(!wifiManager.isWifiEnabled()) {
            saveWifiState(false, null, null, null);
        } else {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            currentSsid = wifiInfo.getSSID();
            if(!TextUtils.isEmpty(currentSsid) && currentSsid.startsWith("\"") && currentSsid.endsWith("\"")) {
                currentSsid = currentSsid.substring(1, currentSsid.length()-1);
            }
        }
        return currentSsid;
    }
    /**
     * Returns the dotted local address, with the DHCP fallback when the connection reports 0. When
     * Wi-Fi is off it returns null and clears the saved Wi-Fi state.
     */
    private String getCurrentIp() {
        String currentIp = null;
        WifiManager wifiManager = (WifiManager) BaseApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        if(!wifiManager.isWifiEnabled()) {
            saveWifiState(false, null, null, null);
        } else {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            int ipAddress = wifiInfo.getIpAddress();
            if(ipAddress == 0) {
                ipAddress = dhcpInfo.ipAddress;
            }
            currentIp = ( ipAddress & 0xFF) + "."
                    + ((ipAddress >> 8 ) & 0xFF) + "."
                    + ((ipAddress >> 16 ) & 0xFF) + "."
                    + ( ipAddress >> 24 & 0xFF) ;

        }
        return currentIp;
    }

    /**
     * Returns the wifiOnlines part of the status endpoint's reply, or null when there is no reply.
     */
    @Override
    public WifiOnlines fetchOnlineWifis() throws ConnectException, ResponseCodeException, ServerResponseException {
        String userId = LoochaSettings.getLoginUserId ();
        Map<String, String> extrasURL = new HashMap<String, String>();
        extrasURL.put("user_id", userId);
        ApiEndpoint apiEndpoint = new ApiEndpoint(BaseApplication.getInstance().getString(R.string.get_telecom_server_address)
                + "/#user_id#/wifi/status", HttpMethod.GET);
        ServerResponseTelecomPassword serverResponseTelecomPassword = EntityProcessor2.requestWithParams(extrasURL, apiEndpoint,
                null, ServerResponseTelecomPassword.class);
        return serverResponseTelecomPassword != null ? serverResponseTelecomPassword.wifiOnlines : null;
    }

    /**
     * Sends qrCodeId, wanip and brasip to the kickoff endpoint with DELETE and returns the reply's
     * status string.
     */
    @Override
    public String submitWifiRegistration(String qrCodeId, String wanip, String brasip) throws ConnectException, ResponseCodeException, ServerResponseException {
        String userId = LoochaSettings.getLoginUserId ();
        Map<String, String> extrasURL = new HashMap<String, String>();
        extrasURL.put("user_id", userId);
        // An empty or null qrCodeId is sent as "0" so the field is never blank.
        if(TextUtils.isEmpty(qrCodeId)) {
            qrCodeId = "0";
        }
        List<FormField> params = new ArrayList<FormField>();
        FormField qrCodeIdField = new StringFormField();
        qrCodeIdField.setName("qrCodeId");
        qrCodeIdField.setBody(qrCodeId);
        params.add(qrCodeIdField);

        FormField wanipField = new StringFormField();
        wanipField.setName("wanip");
        wanipField.setBody(wanip);
        params.add(wanipField);

        FormField brasipField = new StringFormField();
        brasipField.setName("brasip");
        brasipField.setBody(brasip);
        params.add(brasipField);

        ApiEndpoint apiEndpoint = new ApiEndpoint(BaseApplication.getInstance().getString(R.string.get_telecom_server_address)
                + "/#user_id#/wifi/kickoff", HttpMethod.DELETE);
        ServerResponseTelecomPassword serverResponseTelecomPassword = EntityProcessor2.requestWithParams(extrasURL, apiEndpoint,
                params, ServerResponseTelecomPassword.class);
        return serverResponseTelecomPassword != null ? serverResponseTelecomPassword.getStatus() : null;
    }
}
