/*
 * Base server reply holding a status, a response message and a credit count. Reading the status
 * runs a check with side effects.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseServerResponse implements Serializable{
	
	private static final long serialVersionUID = -8497989972515014345L;
		public UserCreditCount creditCount;
		
		private String status = null;
		public String response = null;
		
		
		/**
		 * Runs on every call, not once. A true result from setOffline together with a non-blank
		 * response shows the toast again on each read.
		 */
		public String getStatus() {
			// status 997 is passed to HttpManager; the server's message is shown when it applies
			if(HttpManager.setOffline(String.valueOf(997).equals(status)) && !StringUtils.isBlank(response)){
				AppHelper.showToastWithType(response, 0, 1);
			}
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}

}
