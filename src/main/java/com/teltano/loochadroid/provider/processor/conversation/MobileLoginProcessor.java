/*
 * Sends a mobile number and verification code to the MobileCreate endpoint for the logged-in user
 * and maps the HTTP outcome onto the app's exceptions. A negative status means no connection, 200
 * and 409 are parsed and handed to EntityProcessor2.checkResponse, and any other code is raised as
 * ResponseCodeException.
 */
package com.teltano.loochadroid.provider.processor.conversation;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.RemoteActionProcessor;
import com.teltano.loochadroid.utils.JsonSerializer;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MobileLoginProcessor implements RemoteActionProcessor {

	@Override
	public void submitRequest(String password,String code,String mobile) throws ServerResponseException,
			ConnectException,
			ResponseCodeException {
		User user= new User();
		// The user object carries the mobile stored in settings, while the mobile argument goes
		// out separately as a form field.
		user.mobile = LoochaSettings.getMobile();
		user.password = password;
		List<FormField> fields = new ArrayList<FormField>();
		StringFormField field = new StringFormField();
		field.setName("mobile");
		field.setBody(mobile);
		fields.add(field);
		field = new StringFormField();
		field.setName("code");
		field.setBody(code);
		fields.add(field);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		StatusEntityPair statusEntityPair =
                HttpManager.executeJsonAs(ApiEndpoint.MobileCreate, params, null,
                                          fields,user);
		int statusCode = statusEntityPair.getCode();
		// A negative code is treated as a connection failure rather than as a server reply.
		if (statusCode < 0) {
			throw new ConnectException();
		} else if (statusCode == 200 || statusCode == 409) {
			ServerResponse result = null;
            try {
				// If reading or parsing the body fails, result stays null and checkResponse
				// receives that null together with the status code, so a 409 is still judged by
				// checkResponse.
				String responseString = HttpUtils.entityToString(statusEntityPair.getEntity());
				result = JsonSerializer.fromJsonSafe(responseString, ServerResponse.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			EntityProcessor2.checkResponse(result, statusCode);
		} else {
			throw new ResponseCodeException(statusCode);
		}
	}

}
