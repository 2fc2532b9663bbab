/*
 * Checks a remote JSON version descriptor against the installed app and reports whether an update
 * exists and whether it is mandatory. checkAppVersion builds the descriptor URL from settings, the
 * project name and the user query parameters, then fetches it with downloadText. It filters the
 * result through isVersionApplicable, which matches the descriptor's carrier bit mask and province
 * list against the current user. The latest version code and the forced flag are saved as
 * preferences. The result goes to an optional listener and also back to the caller as a
 * slash-joined Uri.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.net.Uri;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.model.VersionBean;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.QueryParams;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AppVersionChecker {
    
    public static interface VersionCheckListener {
        public void onCheckResult(boolean isFound, boolean isForce, Uri uri, int responseCode);
    }
    
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static AppVersionChecker instance = new AppVersionChecker();
    private final String tag = AppVersionChecker.class.getSimpleName();
    
    public static AppVersionChecker getInstance() {
        return instance;
    }

    /** check the latest version. **/
    public Uri checkAppVersion(Context context, VersionCheckListener versionCheckListener) {
        boolean isFound = false;
        boolean isForce = false;
        int responseCode = 0;
        VersionBean versionBean = new VersionBean();
        Uri uri = null;
        try {
            String url = LoochaSettings.getAppUpdateAddress() + context.getString(R.string.project_name) + ".json" + QueryParams.getUserQueryParams();
            AppLogger.debug(tag, url);
            String json = downloadText(url);
            versionBean = JsonSerializer.fromJsonSafe(json, VersionBean.class);
            uri = Uri.parse(versionBean.apkname + "/" + versionBean.appname + "/" + versionBean.verName + "/" + versionBean.verCode + "/" + versionBean.updateDescription);
            int versionCode = AppHelper.getVersionCodeSafe(context);
            boolean versionApplicable = isVersionApplicable(versionBean);
            // Example: an installed code of 10 with descriptor verCode 12 and minSupportVerCode 11
            // gives isFound true and isForce true, since 10 < 11. With an installed code of 11,
            // only forceUpdate can force the update. Both flags are false when the descriptor does
            // not apply to the user.
            isFound = versionBean.verCode > versionCode && versionApplicable;
            isForce = (versionBean.forceUpdate || versionCode < versionBean.minSupportVerCode) && versionApplicable;
            // Preferences are written only on the success path, so a failed check leaves the
            // earlier stored values.
            AppHelper.setIntPref(BaseApplication.getInstance(), "app_version_latest", versionBean.verCode);
            AppHelper.setBooleanPref(BaseApplication.getInstance(), "app_version_latest_force_update", isForce);

        } catch (Exception e) {
            // Connection failures report -1, so the listener can tell them from other errors such
            // as an unreadable descriptor, which report 0. The fallback Uri has an empty version
            // name and version code 0.
            responseCode = e instanceof HttpHostConnectException || e instanceof ConnectException ? -1 : 0;
            e.printStackTrace();
            uri = Uri.parse("LoochaDroid.apk" +"/" + "LoochaDroid"  +"/" +  "" + "/" + 0 + "/");
        }
        // The listener is called on both success and failure, on the calling thread.
        if (versionCheckListener != null) {
            versionCheckListener.onCheckResult(isFound, isForce, uri, responseCode);
        }
        return uri;
    }
    
    /**
     * With no current user, every version applies. Otherwise both the carrier test and the
     * province test must pass, and a user carrier that cannot be parsed rejects the version
     * outright.
     */
    private boolean isVersionApplicable(VersionBean versionBean) {
        boolean isApplicable = true;
        User currentUser = LoochaSettings.getCurrentUser();
        if (currentUser != null) {
            boolean carierApplicable = false;
            boolean provcinceApplicable = false;
            if (versionBean.carrier == 0) {
                carierApplicable = true;
            } else {
                try {
                    // The carrier is a bit mask: descriptor carrier 6 accepts user carrier 2 (2 &
                    // 6 = 2) but not user carrier 1 (1 & 6 = 0). Descriptor carrier 0 accepts
                    // everyone.
                    carierApplicable = (Integer.parseInt(currentUser.carrier) & versionBean.carrier) != 0;
                } catch (Exception e) {
                    return false;
                }
            }
            if (versionBean.provinces == null) {
                provcinceApplicable = true;
            } else if (versionBean.provinces.contains(0)) {
                provcinceApplicable = true;
            } else if (versionBean.provinces.contains(getCarrierType())) {
                provcinceApplicable = true;
            }
            isApplicable = carierApplicable && provcinceApplicable;
        }

        return isApplicable;
    }
    
    private int getCarrierType() {
        User currentUser = LoochaSettings.getCurrentUser();
        int ret = -1;
        if (currentUser != null) {
            if (currentUser.isJiangsuUser()) {
                ret = 1;
            } else if (currentUser.isHunanUser()) {
                ret = 2;
            } else if (currentUser.isGuangDongCarrier()) {
                ret = 4;
            } else if(currentUser.isJiangxiCarrier()) {
                ret = 3;
            }
        }
        return ret;
    }

    /**
     * Uses a 3 s connect timeout and a 5 s read timeout and decodes the body as UTF-8. It keeps at
     * most 9999 lines, each ending in a newline, and returns an empty string when the response has
     * no entity.
     */
    private String downloadText(String url) throws Exception {
        StringBuilder stringBuilder=new StringBuilder();
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        HttpParams params=httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 3000);
        HttpConnectionParams.setSoTimeout(params, 5000);
        HttpResponse response=httpClient.execute(httpGet);
        HttpEntity httpEntity=response.getEntity();
        if(httpEntity!=null){
            BufferedReader bufferedReader= new BufferedReader(new InputStreamReader(httpEntity.getContent(),"UTF-8"),8192);
            String line = null;
            int i=1;
            while ((line = bufferedReader.readLine()) != null && i<10000) {
                stringBuilder.append(line + "\n");
                i++;
            }
            bufferedReader.close();
        }
        return stringBuilder.toString();
    }

}
