/*
 * Fetches campus attendance or consumption records through SpaceMessageProcessor4. It pulls the
 * key/value pairs out of the XML-style reply and turns the JSON string held under "data" into a
 * list of model objects. The constructor fixes the request type and its parameters. doInBackground
 * then calls buildRequestBody to get the raw reply, parseResponse to build the map, and one of the
 * two JSON parsers chosen by type. Results reach the caller only through the callback, since the
 * task's return value is always null.
 */
package com.teltano.loochadroid.provider.processor;

import android.util.Log;

import com.teltano.loochadroid.campuscloud.constellation.AttendQueryItem;
import com.teltano.loochadroid.campuscloud.constellation.ConsumeRecord;
import com.teltano.loochadroid.http.HttpResultCallback;
import com.teltano.loochadroid.utils.AsyncTaskHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampusDataLoadTask extends AsyncTaskHelper.BaseAsyncTask<Integer, Integer, String>{

    private HttpResultCallback callback;
    /**
     * Selects both the request and the parser: 1 means punch (attendance) records and 2 means
     * consume records. Any other value makes buildRequestBody return null, so the callback never
     * fires.
     */
    private int type;
    /**
     * Sent as the request arguments; the varargs passed to doInBackground are ignored.
     */
    private HashMap params;
    public CampusDataLoadTask(HttpResultCallback callback,int type,HashMap params){
        this.callback = callback;
        this.type = type;
        this.params = params;
    }
    @Override
    protected String doInBackground(Integer... params) {
            Log.e("doInBackground","start to send");
            // parseResponse returns null when the reply is null or has no out tag. In that case,
            // or when no "data" key was found, onResult is not called at all.
            HashMap<String,Object> map  = parseResponse(buildRequestBody());
            if(map!=null&&map.containsKey("data")){
                String response=(String)map.get("data");
                Log.e("response",response);
                switch (this.type){
                    case 1:
                        List<AttendQueryItem> items = parsePunchRecords(response);
                        // The raw string under "data" is replaced by the parsed list, while every
                        // other key from the reply stays in the map handed to the callback.
                        map.remove("data");
                        map.put("data",items);
                        callback.onResult(map,this.type);
                        break;
                    case 2:
                        List<ConsumeRecord> records = parseConsumeRecords(response);
                        map.remove("data");
                        map.put("data",records);
                        callback.onResult(map,this.type);
                        break;
                }
            }
        return null;
    }

    /**
     * Performs the service call itself and returns the raw reply text, or null for an unknown
     * type.
     */
    private String buildRequestBody(){
        String res = null;
        SpaceMessageProcessor4 client = new SpaceMessageProcessor4();
        switch (this.type) {
            case 1:
                res = client.requestRecord(this.params);
                break;
            case 2:
                res = client.requestCustomInfo(this.params);
                break;
        }
        return res;
    }

    /**
     * Expects the reply to wrap ns2:MyBean elements, each holding one key and one value, inside
     * ns1:out. Returns them as a map of strings, or null when either tag is absent.
     */
    public HashMap parseResponse(String responseMsg){
        String responsebody=null;
        String out=null;
        HashMap map = null;
        if(responseMsg!=null&&responseMsg.contains("<ns1:out>")){
            int start=responseMsg.indexOf("<ns1:out>");
            int end=responseMsg.indexOf("</ns1:out>");
            // 9 is the length of "<ns1:out>", so the substring starts right after the opening tag
            // and ends before the closing one.
            out=responseMsg.substring(start+9,end);
            if(out.contains("<ns2:MyBean")){
                map = new HashMap();
                String[] items=out.split("</ns2:MyBean>");
                for(int i=0;i<items.length;i++){
                    // Splitting on ">" leaves each text node glued to the closing tag after it.
                    // For example, "<key>data</key><value>[..]</value>" gives "<key", "data</key",
                    // "<value", "[..]</value", and cutting "data</key" at its first "<" yields
                    // "data".
                    String[] tmparray=items[i].split(">");
                    String key="";
                    String value="";
                    for(int j=0;j<tmparray.length;j++){
                        if(tmparray[j].contains("</key")){
                            key=tmparray[j].substring(0,tmparray[j].indexOf("<"));
                            System.out.println(key);
                        }
                        if(tmparray[j].contains("</value")){
                            value=tmparray[j].substring(0,tmparray[j].indexOf("<"));
                            System.out.println(value);
                        }
                    }
                    // A later bean with the same key overwrites the earlier one.
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    /**
     * Uses getString, so a missing field throws JSONException. The catch then returns the records
     * parsed before that element rather than an empty list.
     */
    private List<AttendQueryItem> parsePunchRecords(String response){
        List<AttendQueryItem> result = new ArrayList<AttendQueryItem>();
        try {
            JSONArray array = new JSONArray(response);
            for(int i=0;i<array.length();i++){
                JSONObject object = (JSONObject) array.opt(i);
                AttendQueryItem item = new AttendQueryItem();
                item.studentName=object.getString("studentName");
                item.className=object.getString("className");
                item.punchAddress=object.getString("punchAddress");
                item.punchTime=object.getString("punchTime");
                item.studentCode=object.getString("studentCode");
                item.uploadTime=object.getString("uploadTime");
                Log.e("MainActivity","location:"+item.studentName);
                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike parsePunchRecords, missing fields become empty strings through optString, so only
     * malformed JSON cuts the list short. It then returns whatever was added before the failure.
     */
    private List<ConsumeRecord> parseConsumeRecords(String response){
        List<ConsumeRecord> result = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(response);
            for(int i=0;i<array.length();i++){
                JSONObject object = (JSONObject) array.opt(i);
                ConsumeRecord record = new ConsumeRecord();
                record.studentName=object.optString("studentName");
                record.className=object.optString("className");
                record.studentCode=object.optString("studentCode");
                record.address=object.optString("address");
                record.amount=object.optString("amount");
                record.consumeTime=object.optString("consumeTime");
                record.consumeType=object.optString("consumeType");
                record.telephone=object.optString("telephone");
                record.winNo=object.optString("winNo");
                Log.e("MainActivity", "location:" + record.consumeTime);
                result.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
