/*
 * Reports a share action to the CampusShareCountCreate endpoint for the logged-in user. The three
 * arguments are sent as string form fields with no request data, and requestServer parses the
 * reply as a BaseServerResponse, letting its declared exceptions reach the caller.
 */
package com.teltano.loochadroid.provider.processor.conversation;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.TimeSlotProcessor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareProcessor implements TimeSlotProcessor {

	@Override
	public void syncTimeSlot(long date,int type,int share) throws ServerResponseException, ResponseCodeException,
			ConnectException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaSettings.getLoginUserId());
		List<FormField> fields = new ArrayList<FormField>();
		StringFormField field = new StringFormField();
		field.setName("obj_id");
		// The date argument is sent as the object id, so a date of 42 goes out as obj_id "42".
		field.setBody(String.valueOf(date));
		fields.add(field);
		field = new StringFormField();
		field.setName("share_type");
		field.setBody(String.valueOf(type));
		fields.add(field);
		field = new StringFormField();
		field.setName("share_value");
		field.setBody(String.valueOf(share));
		fields.add(field);
		EntityProcessor2.requestServer(params, ApiEndpoint.CampusShareCountCreate, null, fields,
				BaseServerResponse.class);
	}

}
