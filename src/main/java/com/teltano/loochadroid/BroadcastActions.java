/*
 * Holds broadcast action strings, intent extra keys, an error-code list and input patterns as
 * mutable static fields. Each action starts with a fixed default prefix and is rebuilt from the
 * installed package name by refreshActions, which the application calls at startup in its main
 * process. Code must therefore read these fields after that call rather than copy them earlier.
 */
package com.teltano.loochadroid;

import android.content.Context;

import com.teltano.loochadroid.utils.AppHelper;

import java.util.ArrayList;

public class BroadcastActions {
    /**
     * Default prefix used by the initializers below until refreshActions replaces it with the
     * installed package name.
     */
    private static String packageName = "com.teltano.loochadroid";

    public static String uploadFileAction = packageName + ".broadcast.NOTIFICATION_UPLOAD_FILE";

    /**
     * refreshActions rebuilds this with the suffix
     * ".broadcast.BROADCAST_NOTIFICATION_UPLOAD_FILE_TOTAL", so after the refresh it changes in
     * form as well as prefix.
     */
    public static String uploadFileTotalAction = packageName + ".broadcast.NOTIFICATION_UPLOAD_FILE_TOTAL";

    /**
     * Ends in an underscore, so as it stands it is a prefix rather than a complete action name.
     */
    public static String notificationCountAction = packageName + ".broadcast.NOTIFICATION_COUNT_";

    public static String waterfallNotifyAction = packageName + ".broadcast.WATERFALL_NOTIFY";

    public static String serverUpdateAction = packageName + ".broadcast.SERVER_UPDATE";

    public static String pmErrorAction = packageName + ".broadcast.PM_ERROR";

    public static String spaceMessageUploadResultAction = packageName + ".broadcast.SPACE_MESAGE_UPLOAD_RESULT";

    public static String checkFootItemAction = packageName + ".broadcast.CHECK_FOOT_ITEM";

    public static String loginSuccessAction = packageName + ".broadcast.LOGIN_SUCESS";

    public static String xmppObserverAction = packageName + ".broadcast.XMPP_OBSERVER";

    /**
     * A plain static counter; nothing in this class changes it.
     */
    public static int uploadCount;

    public static String dataSyncOnceAction = packageName + ".DataSync.Once";

    public static String dataSyncRepeatAction = packageName + ".DataSync.Repeat";

    public static String dataSyncPmAction = packageName + ".DataSync.PM";

    public static String closeDialogAction = packageName + ".CloseDialog";

    public static String updateStatusAction = packageName + ".UpdateStatus";
    public static String updateStatusSuccessAction = packageName + ".UpdateStatusSuccess";
    public static String updateStatusFailAction = packageName + ".UpdateStatusFail";

    /**
     * Comes from the platform SMS constant, so refreshActions leaves it unchanged.
     */
    public static String smsReceivedAction = android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION;

    public static String getPasswordSuccessAction = packageName + ".GetPasswordSuccess";

    public static String getPasswordCzSuccessAction = packageName + ".GetPasswordCZSuccess";

    public static String getPasswordTimeOutAction = packageName + ".GetPasswordTimeOut";

    public static String getPasswordFailAction = packageName + ".GetPasswordFail";

    public static String getPasswordFailOtherAction = packageName + ".GetPasswordFailOther";

    public static String getPasswordFailNoSimAction = packageName + ".GetPasswordFailNoSim";

    public static String sendSmsAction = packageName + ".SendSmsAction";

    public static String sendSmsFailAction = packageName + ".SendSmsFailAction";

    public static String startNewActivityAction = packageName + ".StartNewActivity";

    /**
     * Stays null until refreshActions runs, unlike the other action fields, which start with the
     * default prefix.
     */
    public static String actionStatusCode;

    /**
     * The three extra keys are fixed strings without a package prefix, and refreshActions does not
     * touch them.
     */
    public static String toastTextExtra = "broadcast_to_make_text";

    public static String toastPriorityExtra = "broadcast_to_make_priority";

    public static String toastTypeExtra = "broadcast_to_make_type";

    /**
     * Codes -2 and -1 sit alongside 400, 401, 415 and 500. The list is public and mutable, so a
     * change made by any caller is seen by every reader.
     */
    public static ArrayList<Integer> handledErrorCodes = new ArrayList<Integer>();

    static {
        handledErrorCodes.add(-2);
        handledErrorCodes.add(-1);
        handledErrorCodes.add(400);
        handledErrorCodes.add(401);
        handledErrorCodes.add(415);
        handledErrorCodes.add(500);
    }

    /**
     * 刷新包名设置
     */
    public static void refreshActions() {
        // The package name comes from AppHelper. Each following assignment replaces the value
        // built with the default prefix.
        packageName = AppHelper.getAppPackageName();
        uploadFileAction = packageName + ".broadcast.NOTIFICATION_UPLOAD_FILE";
        uploadFileTotalAction = packageName + ".broadcast.BROADCAST_NOTIFICATION_UPLOAD_FILE_TOTAL";
        notificationCountAction = packageName + ".broadcast.NOTIFICATION_COUNT_";
        waterfallNotifyAction = packageName + ".broadcast.WATERFALL_NOTIFY";
        serverUpdateAction = packageName + ".broadcast.SERVER_UPDATE";
        pmErrorAction = packageName + ".broadcast.PM_ERROR";
        spaceMessageUploadResultAction = packageName + ".broadcast.SPACE_MESAGE_UPLOAD_RESULT";
        checkFootItemAction = packageName + ".broadcast.CHECK_FOOT_ITEM";
        loginSuccessAction = packageName + ".broadcast.LOGIN_SUCESS";
        xmppObserverAction = packageName + ".broadcast.XMPP_OBSERVER";
        dataSyncOnceAction = packageName + ".DataSync.Once";
        dataSyncRepeatAction = packageName + ".DataSync.Repeat";
        dataSyncPmAction = packageName + ".DataSync.PM";
        closeDialogAction = packageName + ".CloseDialog";
        updateStatusAction = packageName + ".UpdateStatus";
        updateStatusSuccessAction = packageName + ".UpdateStatusSuccess";
        updateStatusFailAction = packageName + ".UpdateStatusFail";
        getPasswordSuccessAction = packageName + ".GetPasswordSuccess";
        getPasswordCzSuccessAction = packageName + ".GetPasswordCZSuccess";
        getPasswordTimeOutAction = packageName + ".GetPasswordTimeOut";
        getPasswordFailAction = packageName + ".GetPasswordFail";
        getPasswordFailOtherAction = packageName + ".GetPasswordFailOther";
        getPasswordFailNoSimAction = packageName + ".GetPasswordFailNoSim";
        sendSmsAction = packageName + ".SendSmsAction";
        sendSmsFailAction = packageName + ".SendSmsFailAction";
        startNewActivityAction = packageName + ".StartNewActivity";
        actionStatusCode = packageName + ".ActionStatusCode";
    }

    public enum ActionKind {
        SEND_GIFT
    }

    /**
     * Under a whole-string match, phoneRegex accepts 3 to 16 digits ("123" passes, "12" fails).
     * passwordRegex accepts 6 to 16 non-whitespace characters, and usernameRegex one or more
     * letters, digits or underscores.
     */
    public static String phoneRegex = "(\\d){3,16}";
    public static String passwordRegex = "(\\S){6,16}";
    public static String usernameRegex = "(\\w)+";

    /**
     * 获取旧版本的packageName
     */
    public static String getOldPackageName(Context context) {
        // Appends ".old" to the current package name, so "a.b" becomes "a.b.old".
        return context.getPackageName() + ".old";
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
