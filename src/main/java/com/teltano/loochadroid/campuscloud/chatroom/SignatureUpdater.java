/*
 * Sends a new personal signature for the logged-in user to the server; when the server reports
 * status "0", it copies the signature into the local _student row and into the profile kept in
 * preferences.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.campuscloud.dao.StringTokenDao;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.StudentProcessor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignatureUpdater implements StringTokenDao {
    /**
     * @description 更新个性签名。
     */
    @Override
    public String fetchTokenByKey(String pSignature) throws ConnectException, ResponseCodeException, ServerResponseException {
        // Returns the server status string whatever its value, or null when there is no response;
        // the local copies change only when the status is "0".
        String token = null;
        String userId = LoochaSettings.getLoginUserId();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        List<FormField> fields = new ArrayList<>();
        StringFormField signatureField = new StringFormField();
        signatureField.setName("signature");
        signatureField.setBody(pSignature);
        fields.add(signatureField);
        ServerResponse response = EntityProcessor2.requestServer(params, CampusApiPaths.studentSignature, fields);
        if (response != null) {
            String status = response.getStatus();
            if (TextUtils.equals(status, "0")) {
                //成功
                //更新本地缓存
                StudentProcessor.loadProfileFromPrefs(new ProfileCache());
                // The database row is updated first, for whichever user is logged in at this
                // moment.
                DatabaseHelper.getInstance()
                        .getWritableDatabase()
                        .execSQL("update _student set _signature=? where _user_id=?",
                                new String[]{pSignature, LoochaSettings.getLoginUserId()});
                ProfileCache cache = new ProfileCache();
                // userId was captured before the request, so the preferences copy is rewritten
                // only when the same user is still logged in. Loading the profile first keeps its
                // other fields and replaces only the signature.
                if (userId.equals(LoochaSettings.getLoginUserId())) {
                    StudentProcessor.loadProfileFromPrefs(cache);
                    cache.signature = pSignature;
                    StudentProcessor.getInstance().saveProfileToPrefs(cache);
                }
            }
            token = response.getStatus();
        }
        return token;
    }

}
