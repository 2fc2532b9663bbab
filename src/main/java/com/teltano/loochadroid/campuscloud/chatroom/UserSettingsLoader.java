/*
 * Fetches the user's settings map from the server and copies each present, non-empty value into
 * local preferences, static fields or the blocked-user table, then tells observers of
 * userSettingUri once. Integer keys pick the setting; most values are read as flags where "1"
 * means on, but some keys are inverted or stored as raw strings. If the response, its settings
 * info or its map is null, nothing is changed and no notification is sent. syncWithId pushes a
 * single setting to the server as a type and text pair and stores nothing locally.
 */
package com.teltano.loochadroid.campuscloud.chatroom;

import android.text.TextUtils;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomDao;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.EntityProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.RemoteSyncProcessor;
import com.teltano.loochadroid.provider.processor.SyncEntityProcessor;
import com.teltano.loochadroid.utils.AppHelper;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSettingsLoader implements RemoteSyncProcessor {
    @Override
    public void sync() throws ServerResponseException, ResponseCodeException, ConnectException {
        Map<String, String> kvs = new HashMap<String, String>();
        kvs.put("user_id", LoochaSettings.getLoginUserId());
        // Static request helper of EntityProcessor2; network and server errors propagate to the
        // caller as the declared exceptions.
        ServerResponseCampusUser serverResponseUser = EntityProcessor2.requestWithParams(kvs, CampusApiPaths.setting, null, ServerResponseCampusUser.class);
        if(serverResponseUser != null && serverResponseUser.userSettingInfo != null && serverResponseUser.userSettingInfo.settings != null){
            Map<Integer,String> settings = serverResponseUser.userSettingInfo.settings;
            // An absent or empty value leaves the current preference as it is; any value other
            // than "1", for example "0" or "2", is stored as false.
            String buzzAlert = settings.get(1);
            if(!TextUtils.isEmpty(buzzAlert)){
                CampusPreferences.setBuzzingAlert(TextUtils.equals("1",buzzAlert));
            }
            //隐藏gps.
            String hideGps = settings.get(2);
            if (!TextUtils.isEmpty(hideGps)) {
                CampusPreferences.setHideGpsLocation(TextUtils.equals("1", hideGps));
            }
            String sound = settings.get(3);
            if(!TextUtils.isEmpty(sound)){
                // The sound flag is kept both in the static field for immediate use and in a
                // persisted preference.
                LoochaSettings.notificationSound = TextUtils.equals(sound,"1");
                AppHelper.setBooleanPref(BaseApplication.getInstance(),"notification_sound",LoochaSettings.notificationSound);
            }
            //通讯录.
            String postConcacts = settings.get(4);
            if(!TextUtils.isEmpty(postConcacts)){
                LoochaSettings.setPostContacts(TextUtils.equals(postConcacts,"1"));
            }
            //个人消息来信.
            String personalMsgAlert = settings.get(5);
            if(!TextUtils.isEmpty(personalMsgAlert)){
                AppHelper.setBooleanPref(BaseApplication.getInstance(),"notification_personal_new_msg",TextUtils.equals(personalMsgAlert,"1"));
            }

            String spaceBlock = settings.get(6);
            if(!TextUtils.isEmpty(spaceBlock)){
                // Key 6 works in reverse: "0" inserts a blocked-user row with id "0", while "1"
                // deletes it.
                if(TextUtils.equals(spaceBlock,"0")){
                    ProcessorRegistry.getProcessor(SyncEntityProcessor.class).saveById("0");
                }else if(TextUtils.equals(spaceBlock,"1")){
                    ProcessorRegistry.getProcessor(SyncEntityProcessor.class).deleteById("0");
                }
                // Sent for every non-empty key 6 value, even one that is neither "0" nor "1" and
                // so changed no row.
                BaseApplication.getInstance().getContentResolver().notifyChange(ExtendedContentUris.accostBlockUserUri,null);
            }

            String notificationVibrate = settings.get(7);
            if(!TextUtils.isEmpty(notificationVibrate)){
                LoochaSettings.notificationVibrate = TextUtils.equals(notificationVibrate,"1");
                AppHelper.setBooleanPref(BaseApplication.getInstance(),"notification_vibrate",LoochaSettings.notificationVibrate);
            }

            String buzzAlertShake = settings.get(8);
            if(!TextUtils.isEmpty(buzzAlertShake)){
                // Also inverted: shake is turned on only when the value is "0".
                CampusPreferences.setBuzzingAlertShake(TextUtils.equals(buzzAlertShake, "0"));
            }



            String chatRoomStick = settings.get(10);
            if(!TextUtils.isEmpty(chatRoomStick)){
                // The room-related settings from this key onward are stored as raw strings, not
                // converted to booleans.
                AppHelper.setStringPref(BaseApplication.getInstance(),"chat_room_stick",chatRoomStick);
                // The rooms' rows are rewritten so the new stick setting takes effect on the next
                // read.
                ProcessorRegistry.getProcessor(ChatRoomDao.class).applyStickStates();
            }

            String chatRoomNoDisturb = settings.get(11);
            if(!TextUtils.isEmpty(chatRoomNoDisturb)){
                AppHelper.setStringPref(BaseApplication.getInstance(),"chat_room_no_disturb",chatRoomNoDisturb);
            }

            String chatRoomShowNick = settings.get(12);
            if(!TextUtils.isEmpty(chatRoomShowNick)){
                AppHelper.setStringPref(BaseApplication.getInstance(),"chat_room_show_nick",chatRoomShowNick);
            }

            String personalMsgStick = settings.get(13);
            if(!TextUtils.isEmpty(personalMsgStick)){
                AppHelper.setStringPref(BaseApplication.getInstance(),"personal_message_stick",personalMsgStick);
            }
            // A single notification covers every key applied above.
            BaseApplication.getInstance().getContentResolver().notifyChange(ExtendedContentUris.userSettingUri,null);
        }
    }

    @Override
    public void syncWithId(int type, String setting) throws ServerResponseException, ResponseCodeException, ConnectException {
        Map<String, String> kvs = new HashMap<String, String>();
        kvs.put("user_id", LoochaSettings.getLoginUserId());
        List<FormField> attachments = new ArrayList<FormField>();
        FormField formField = new StringFormField();//setting_key
        formField.setName("type");
        formField.setBody(String.valueOf(type));
        attachments.add(formField);

        formField = new StringFormField();//setting_value
        formField.setName("text");
        formField.setBody(setting);
        attachments.add(formField);

        EntityProcessor2.requestServer(kvs, CampusApiPaths.settingUpdate, null, attachments, ServerResponse.class);
    }
}
