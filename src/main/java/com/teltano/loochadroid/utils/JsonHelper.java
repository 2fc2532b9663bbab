/*
 * Thin wrappers over org.json that print the stack trace of a JSONException, or of any exception
 * while parsing, and return null instead, so callers must check for null rather than catch.
 */
package com.teltano.loochadroid.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
	public static String getString(JSONObject object, String key){
		String result = null;
		try{
			result = object.getString(key);
		}catch(JSONException exp){
			exp.printStackTrace();
		}
		return result;
	}
	public static JSONObject getJsonObject(JSONObject object, String key){
		JSONObject result = null;
		try{
			result = object.getJSONObject(key);
		}catch(JSONException exp){
			exp.printStackTrace();
		}
		return result;
	}
	public static JSONObject parseJsonObject(String jsonString){
		JSONObject result = null;
		try{
			result = new JSONObject(jsonString);
		}catch(Exception exp){
			exp.printStackTrace();
		}
		return result;
	}
}
