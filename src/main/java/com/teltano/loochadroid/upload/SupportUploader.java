/*
 * Uploads a Support item as a multipart request to the public support-create endpoint. The request
 * carries the item's JSON and, when one exists, a log file in the temp directory named after the
 * item's utime. An existing file for that utime is sent again instead of writing a new log, so
 * repeated attempts attach the same log. The file is deleted only after the server answers HTTP
 * 200 with status 0.
 */
package com.teltano.loochadroid.upload;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerStatusException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.http.param.impl.FileFormField;
import com.teltano.loochadroid.http.param.impl.JsonFormField;
import com.teltano.loochadroid.model.SupportReq;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.Support;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.JsonSerializer;

import org.apache.http.HttpStatus;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SupportUploader extends ContentHandler<Support>{
    private static final String TAG = SupportUploader.class.getSimpleName();
	@Override
	public MContent convert(Support e) {
		return null;
	}
	@Override
	public Class getItemClass() {
		return Support.class;
	}
    @Override
    public void upload2(Support support,boolean isVisitorAnonymousUser)throws Exception {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("user_id", LoochaSettings.getLoginUserId());
        List<FormField> formFields = new ArrayList<FormField>();
        String json = JsonSerializer.toJsonSafe(support);
        SupportReq supportReq = new SupportReq();
        // Naming the file after utime ties each item to one log file across repeated upload
        // attempts.
        File supportReqFile = new File(LoochaSettings.tmpDir,Long.toString(support.utime));
        // A new log is written only when no file for this utime is on disk yet.
        File logFile = supportReqFile.exists() ? null : supportReq.SupportReqFile(); // null when no log could be written
        if(logFile != null){
            // The rename result is ignored; if it fails, the exists check below finds no file and
            // the request carries only the JSON.
            logFile.renameTo(supportReqFile);
        }
        if(supportReqFile.exists()){
            FileFormField fileField = new FileFormField();
            fileField.setName("file");
            fileField.setBody(supportReqFile.getAbsolutePath());
            formFields.add(fileField);
        }
        FormField jsonField = new JsonFormField();
        jsonField.setName("json");
        jsonField.setBody(json);
        formFields.add(jsonField);
        // The login user id goes in paramsMap, separately from the file and JSON form fields.
        StatusEntityPair pair = HttpManager.executeAuthorized(ApiEndpoint.SupportCreatePublic, paramsMap, formFields);
        int statusCode = pair.getCode();
        if (statusCode == HttpStatus.SC_OK) {
            //Success Code
            ServerResponse response = JsonSerializer.fromJsonSafe(HttpUtils.entityToString(pair.getEntity()), ServerResponse.class);
            // parseInt throws NumberFormatException if the server status is not numeric, and that
            // exception reaches the caller.
            int status = Integer.parseInt(response.getStatus());
            AppLogger.debug(TAG, new Object[]{"upload support : ",status});
            // Only status 0 counts as success; any other value, for example 3, throws
            // ServerStatusException before the delete, so the log file stays for the next attempt.
            switch (status) {
                case 0:
                    break;
                default:
                    throw new ServerStatusException(response.getStatus());
            }
            // A failed delete does not fail the upload, because the server has already accepted
            // it.
            try {
                supportReqFile.delete();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        } else if (statusCode < 0) {
            // A negative code from HttpManager is reported as ConnectException, keeping network
            // failures apart from server-side response codes.
            throw new ConnectException();
        } else {
            //unknown Code
            throw new ResponseCodeException(statusCode);
        }
    }
}
