/*
 * Assembles the query strings appended to request URLs: client tag, device id and version, an
 * optional server-issued device id, device model and OS details, and caller-supplied extras. Most
 * pieces are computed once and cached in static fields, while the extra and custom device parts
 * are read fresh on every build. A separate uid-based string is cached per login state and rebuilt
 * whenever the logged-in user id no longer matches its prefix.
 */
package com.teltano.loochadroid.utils;

import android.os.Build;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.ServerSetting;

import java.util.ArrayList;
import java.util.List;

public class QueryParams {

    public static String querySeparator = "?";
    public static String paramSeparator = "&";
    public static String serverDeviceIdKey = "server_did";
    public static String appVersion = "";
    /**
     * Built once when the class loads, from the values at that moment. appVersion is still ""
     * then, and later changes to appVersion or the device id do not reach this string.
     */
    private static String baseParams = new StringBuilder().append("1=").append(AppHelper.getClientTag())
            .append("&did=").append(LoochaSettings.getDeviceId())
            .append("&vv=").append(appVersion).toString();

    public static String extraParams = null;
    private static String queryParamsDefault = null;
    private static String queryParamsAlt = null;

    private static String serverDeviceParam = null;
    private static String deviceInfoParams = null;
    public static final String userAgent = "Android-RCloudViewer/" + AppHelper.getAppVersionName();

    public static String customDeviceParams = null;

    public static String buildQueryString() {
        // Starts with "?" for a URL that has no query yet; buildQueryStringAmp gives the same
        // parameters starting with "&" for appending to an existing query.
        return querySeparator + baseParams + getServerDeviceParam() + getDeviceInfoParams() + getExtraParams();
    }

    public static String buildBaseQueryString() {
        // Same as buildQueryString but without the server device id.
        return querySeparator + baseParams + getDeviceInfoParams() + getExtraParams();
    }

    public static String buildQueryStringAmp() {
        return paramSeparator + baseParams + getServerDeviceParam() + getDeviceInfoParams() + getExtraParams();
    }

    public static String getDeviceInfoParams() {
        // The sv, mm and imsi fields are encoded once and reused for the rest of the process.
        if (deviceInfoParams == null) {
            List<FormField> formFields = new ArrayList<FormField>();
            FormField sv = new StringFormField();
            sv.setName("sv");
            sv.setBody(Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT);
            formFields.add(sv);

            FormField mm = new StringFormField();
            mm.setName("mm");
            mm.setBody(Build.MODEL);
            formFields.add(mm);

            FormField imsi = new StringFormField();
            imsi.setName("imsi");
            imsi.setBody(LoochaSettings.getImsi());
            formFields.add(imsi);
            deviceInfoParams = HttpMethod.buildQueryString(formFields, false);
        }
        // customDeviceParams is appended on every call and not cached, so it can change at any
        // time; it must carry its own leading separator.
        if (customDeviceParams != null) {
            return deviceInfoParams + customDeviceParams;
        } else {
            return deviceInfoParams;
        }
    }

    public static String getExtraParams() {
        return (extraParams != null) ? extraParams : "";
    }

    public static String getServerDeviceParam() {
        // Cached only once a non-empty id exists; until then every call asks ServerSetting again
        // and returns "".
        if (serverDeviceParam == null) {
            String serverDeviceId = ServerSetting.getServerDeviceId();
            if (!TextUtils.isEmpty(serverDeviceId)) {
                serverDeviceParam = paramSeparator + serverDeviceIdKey + "=" + serverDeviceId;
            }
        } else {
            ServerSetting.getServerSetting();
        }
        return (serverDeviceParam != null) ? serverDeviceParam : "";
    }

    /**
     * Replaces the cached parameter with the current id; an empty id keeps the previous value.
     */
    public static void refreshServerDeviceParam() {
        String serverDeviceId = ServerSetting.getServerDeviceId();
        if (!TextUtils.isEmpty(serverDeviceId)) {
            serverDeviceParam = "&server_did=" + serverDeviceId;
        }
    }

    public static String getUserQueryParams() {
        // Each variant is cached and rebuilt when the login user id changes.
        return LoochaSettings.isLoggedIn() ? getAltQueryParams() : getDefaultQueryParams();
    }

    private static String getDefaultQueryParams() {
        // The cached string stays valid only while it starts with "?uid=<current id>&". For
        // example, after a switch to user 42 the old string fails the check and is rebuilt as
        // "?uid=42&1=android&did=...".
        if (queryParamsDefault == null || !queryParamsDefault.startsWith("?uid=" + LoochaSettings.getLoginUserId() + "&")) {
            queryParamsDefault = buildUidQueryParams();
        }
        return queryParamsDefault;
    }

    private static String getAltQueryParams() {
        if (queryParamsAlt == null || !queryParamsAlt.startsWith("?uid=" + LoochaSettings.getLoginUserId() + "&")) {
            queryParamsAlt = buildUidQueryParams();
        }
        return queryParamsAlt;
    }

    private static String buildUidQueryParams() {
        return new StringBuilder().append("?uid=").append(LoochaSettings.getLoginUserId())
                .append("&1=android&did=").append(LoochaSettings.getDeviceId())
                .append("&product=").append(AppHelper.getShortAppId()).append("_").append(AppHelper.getAppVersionName()).toString();
    }
}
