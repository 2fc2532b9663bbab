/*
 * Routes the text of a scanned QR code to one of four handlers and moves the screen to whatever
 * page the code leads to. processBarcode tests the text in a fixed order: telecom Wi-Fi codes by
 * scheme, in-app codes carrying a loocha_qr_type parameter, encrypted user codes behind one of two
 * string-resource prefixes, and network login links. Network work goes to three nested loaders.
 * Each loader is started with a Bundle of arguments and calls back into a presenter method. That
 * method destroys the loader, opens the next activity and finishes the scanner. The username,
 * password and URL of a login attempt wait in fields between loginNetAccount and onNetLoginLoaded,
 * so they are saved only after the server accepts them.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActChatRoom;
import com.teltano.loochadroid.campuscloud.appui.ActGetTelecomPassword;
import com.teltano.loochadroid.campuscloud.appui.ActMyQrCode;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomDao;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomMemberDao;
import com.teltano.loochadroid.campuscloud.dao.TelecomWifiDao;
import com.teltano.loochadroid.campuscloud.presenter.MessageEditView;
import com.teltano.loochadroid.campuscloud.view.ClearableView;
import com.teltano.loochadroid.campuscloud.task.GetTelecomPasswordExcute;
import com.teltano.loochadroid.campuscloud.ui.ActConfirmAddChatRoom;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.ApiEndpoint;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.http.HttpUtils;
import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.http.param.StatusEntityPair;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.model.server.NetLoginBean;
import com.teltano.loochadroid.model.server.TelecomWifiRes;
import com.teltano.loochadroid.model.server.campus.ChatRoomInfo;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.crypto.CryptoHelper;
import com.teltano.presenter.LoaderPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QrCodeScanPresenter extends LoaderPresenter<ClearableView> implements MessageEditView<ClearableView> {
    /**
     * Created lazily by checkJiangsuTelecomAccount and reused on later calls; onDestroy dismisses
     * it if it is still showing.
     */
    CustomDialog dialog;
    private CryptoHelper cipher;
    private static final String TAG = QrCodeScanPresenter.class.getSimpleName();;
    /**
     * These three fields hold only the most recent login attempt. loginNetAccount sets them and
     * onNetLoginLoaded reads them back once the request succeeds.
     */
    private String username;
    private String password;
    private String loginUrl;

    /**
     * Builds the cipher that decrypts user QR codes. Errors while creating or keying it are
     * printed and swallowed, so constructing the presenter itself does not fail.
     */
    public QrCodeScanPresenter() {
        try {
            cipher = new CryptoHelper();
            cipher.setKey("CRYPTO_KEY_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFirstStart() {
        super.onFirstStart();
    }

    @Override
    public void processBarcode(String msg) {
        AppLogger.debug(TAG, "processBarcode: " , msg);
        // Stays false unless a branch fully handles the code. Any path that leaves it false ends
        // with the cannot-scan toast and the empty view; the login branch's early return skips
        // both.
        boolean qrCodeScannerSuccess = false;
        String qrPrefix = getContext().getString(R.string.qr_code_prefix);
        String qrPrefix2 = getContext().getString(R.string.qr_code_prefix2);
        String netLoginIdentify = getContext().getString(R.string.net_login_identify_string);
        // The order of these tests matters. Scheme prefixes are checked first, then the
        // loocha_qr_type marker anywhere in the text, so a prefixed code that also contained that
        // marker would take the in-app branch.
        if(msg.startsWith("cctp://") || msg.startsWith("HIWF://")) {
            qrCodeScannerSuccess = handleCctpCode(msg);
        } else if (msg.contains("loocha_qr_type")) {
            qrCodeScannerSuccess = processLoochaQrCode(msg);
        } else if (!TextUtils.isEmpty(msg)
                && (msg.startsWith(qrPrefix) && msg.length() > qrPrefix.length()
                || msg.startsWith(qrPrefix2) && msg.length() > qrPrefix2.length())) {
            // Either prefix must be followed by at least one character. The text after whichever
            // prefix matched is taken as the ciphertext, so prefix P plus abc gives abc.
            String encryptedMsg = null;
            if (msg.startsWith(qrPrefix)) {
                encryptedMsg = msg.substring(qrPrefix.length());
            } else if (msg.startsWith(qrPrefix2)) {
                encryptedMsg = msg.substring(qrPrefix2.length());
            }

            if (TextUtils.isEmpty(encryptedMsg)) {
                qrCodeScannerSuccess = false;
            } else {
                AppLogger.debug(TAG, "encryptedMsg: ", encryptedMsg);
                String decryptedMsg = cipher.decrypt(encryptedMsg);
                AppLogger.debug(TAG, "decryptedMsg: ", decryptedMsg);
                // The plaintext must be userId= followed by at least one character. For userId=42
                // the id is 42, while a bare userId= fails here.
                if (TextUtils.isEmpty(decryptedMsg) || decryptedMsg.startsWith("userId=") == false
                        || decryptedMsg.length() <= "userId=".length()) {
                    qrCodeScannerSuccess = false;
                } else {
                    String userId = decryptedMsg.substring("userId=".length());
                    AppLogger.debug(TAG, "userId: ", userId);
                    if(TextUtils.isEmpty(userId)) {
                        qrCodeScannerSuccess = false;
                    } else {
                        // The user's own id opens ActUserSpace and any other id opens
                        // ActSimpleProfile; in both cases the scanner finishes.
                        Intent intent = new Intent(getContext(), ActSimpleProfile.class);
                        if(TextUtils.equals(userId, LoochaSettings.getLoginUserId())) {
                            intent.setClass(getContext(), ActUserSpace.class);
                        }
                        intent.putExtra("userId", userId);
                        CampusActivityManager.startIfAllowed(getContext(), intent);
                        getContext().finish();
                        qrCodeScannerSuccess = true;
                    }
                }
            }
        }  else if(!TextUtils.isEmpty(msg)
                && msg.contains(netLoginIdentify) && msg.length() > msg.indexOf(netLoginIdentify) + netLoginIdentify.length()) { //添加上网认证
            // Reached only when the login marker appears with at least one character after it.
            // Login runs automatically only when a name, password and host were saved earlier and
            // the saved host equals the host of the scanned URL. Otherwise the view shows the raw
            // text and the method returns before the failure toast.
            String name = AppHelper.getStringPref(getContext(),"net_login_user_name");
            String password = AppHelper.getStringPref(getContext(),"net_login_password");
            String savedHost = AppHelper.getStringPref(getContext(),"net_login_host");
            if(StringUtils.isBlank(name) || StringUtils.isBlank(password)
                    || StringUtils.isBlank(savedHost) || !savedHost.equals(Uri.parse(msg).getHost())) {
                getView().showEmptyMessage(msg);
                return;
            }
            // Success here only means the request was started; the outcome arrives in
            // onNetLoginLoaded.
            loginNetAccount(msg, name, password);
            qrCodeScannerSuccess = true;
        }
        if (!qrCodeScannerSuccess) {
            ToastHelper.showToast(getContext(), R.string.cannot_scan_qr_code, Toast.LENGTH_SHORT, 1);
            getView().showEmptyView();
        }
    }

    /**
     * Always reports success. queryTelecomPassword handles a non-matching account by showing a
     * dialog, so the generic failure toast never appears for these codes.
     */
    private boolean handleCctpCode(String msg) {
        queryTelecomPassword(msg);
        return true;
    }

    public boolean processLoochaQrCode(String msg) {
        boolean qrCodeScannerSuccess = true;
        try {
            String QR_CODE_TYPE_KEY = "loocha_qr_type";
            // Each replaceAll keeps everything after the first key= in the text, and the cut at
            // the first & then isolates one value. For example,
            // x?loocha_qr_type=1&loocha_qr_data=abc gives type 1 and data abc. If the type key is
            // absent, the text comes back unchanged and fails the parseInt below.
            String QR_CODE_TYPE_KEY_VALUE = msg.replaceAll(".*?"+QR_CODE_TYPE_KEY+"=(.*)", "$1");
            String QR_CODE_DATA_KEY = "loocha_qr_data";
            String QR_CODE_DATA_KEY_VALUE = msg.replaceAll(".*?"+QR_CODE_DATA_KEY+"=(.*)", "$1");
            if(QR_CODE_TYPE_KEY_VALUE.indexOf("&") != -1) {
                QR_CODE_TYPE_KEY_VALUE = QR_CODE_TYPE_KEY_VALUE.substring(0,QR_CODE_TYPE_KEY_VALUE.indexOf("&"));
            }
            if(QR_CODE_DATA_KEY_VALUE.indexOf("&") != -1) {
                QR_CODE_DATA_KEY_VALUE = QR_CODE_DATA_KEY_VALUE.substring(0,QR_CODE_DATA_KEY_VALUE.indexOf("&"));
            }
            // A non-numeric type throws NumberFormatException, and the catch below turns it into a
            // false result.
            int type = Integer.parseInt(QR_CODE_TYPE_KEY_VALUE);
            // type 1 carries a chat room code
            if(type == 1) {
                if(!TextUtils.isEmpty(QR_CODE_DATA_KEY_VALUE)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("qrcode", QR_CODE_DATA_KEY_VALUE);
                    // Shows a progress message before the lookup; onChatRoomInfoLoaded dismisses
                    // it. The code travels to the loader in the Bundle under qrcode.
                    showMessageRes(R.string.loading_please_wait);
                    restartLoader(R.id.id_query, bundle, new ChatRoomInfoLoader(getContext(), this));
                } else {
                    qrCodeScannerSuccess = false;
                }
            } else {
                qrCodeScannerSuccess = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            qrCodeScannerSuccess = false;
        }
        return qrCodeScannerSuccess;
    }

    @Override
    public void loginNetAccount(String msg, String name, String password) {
        // The raw values go into fields so onNetLoginLoaded can save them, and only the copies
        // appended to the URL are encoded. A name like a b becomes userid=a%20b.
        this.loginUrl = msg;
        this.username = name;
        this.password = password;
        String url = msg +"&userid="+Uri.encode(name)+"&passwd="+Uri.encode(password);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        initLoader(R.id.id_net_login, bundle, new NetLoginLoader(getContext(), this));
    }

    /**
     * The loader is destroyed and the progress dismissed before the result is checked, so a null
     * result leaves the screen otherwise unchanged. Status 0 with an entity opens the room for
     * members and the join confirmation for everyone else. Status 4 and any other status show a
     * toast and the empty view.
     */
    private void onChatRoomInfoLoaded(Loader<HttpResult<ChatRoomInfo>> loader,HttpResult<ChatRoomInfo> result) {
        destroyLoader(loader.getId());
        dismissProgress();
        if (result != null) {
            if (TextUtils.equals(result.getStatusCode(),"0")
                    && result.getEntity() != null) {
                ChatRoomInfo info = result.getEntity();
                if(info.isMember) {
                    openChatRoom(info);
                } else {
                    // Only the first nine members feed the summary avatar and the default name.
                    // With 12 members count is 9; with 3 members it is 3.
                    int count = 9;
                    if (info.entitys == null) {
                        count = 0;
                    } else if (info.entitys.size() > 9) {
                        count = 9;
                    } else {
                        count = info.entitys.size();
                    }
                    if (info.entitys == null || info.entitys.isEmpty()) {
                        Toast.makeText(getContext(), R.string.get_chat_room_info_fail, Toast.LENGTH_SHORT).show();
                        getView().showEmptyView();
                        return;
                    } else {
                        List<BitmapUtils.MemberAvatar> mList = new ArrayList<BitmapUtils.MemberAvatar>();
                        String names[] = new String[count];
                        for (int i = 0; i < count; i++) {
                            // Uses the local friend name when one is known, otherwise the name
                            // sent by the server.
                            String friendName = ProcessorRegistry.getProcessor(FriendProcessor2.class).getFriendName(info.entitys.get(i).id);
                            if (!TextUtils.isEmpty(friendName))
                                names[i] = friendName;
                            else
                                names[i] = info.entitys.get(i).name;

                            BitmapUtils.MemberAvatar avatar = new BitmapUtils.MemberAvatar();
                            avatar.avatarUrl = info.entitys.get(i).avatar;
                            avatar.userId = info.entitys.get(i).id;
                            mList.add(avatar);
                        }
                        String avatar = ProcessorRegistry.getProcessor(ChatRoomMemberDao.class).buildMemberSummary(info.ownerId, false, mList);
                        info.avatar = avatar;
                        // A room without a name gets the joined member names, for example A,B,C
                        // for three members.
                        info.name = TextUtils.isEmpty(info.name) ? TextUtils.join(",", names) : info.name;
                    }
                    Intent intent = new Intent(getContext(), ActConfirmAddChatRoom.class);
                    intent.putExtra("chat_room_info", info);
                    CampusActivityManager.startIfAllowed(getContext(), intent);
                    getContext().finish();
                }
            } else if (TextUtils.equals(result.getStatusCode(),"4")) {
                Toast.makeText(getContext(), R.string.chat_room_has_been_delete, Toast.LENGTH_SHORT).show();
                getView().showEmptyView();
            } else {
                Toast.makeText(getContext(), R.string.get_chat_room_info_fail, Toast.LENGTH_SHORT).show();
                getView().showEmptyView();
            }
        }
    }

    /**
     * Opens the room using its ownerId as the group_Id extra, then finishes the scanner.
     */
    public void openChatRoom(ChatRoomInfo info) {
        Intent intent = new Intent(getContext(),ActChatRoom.class);
        intent.putExtra("group_Id", String.valueOf(info.ownerId));
        CampusActivityManager.startIfAllowed(getContext(), intent);
        getContext().finish();
    }

    /**
     * Fetches room info for the scanned code and returns it to onChatRoomInfoLoaded through
     * handleResult.
     */
    static class ChatRoomInfoLoader extends NetworkDataLoader {

        public ChatRoomInfoLoader(Context context, QrCodeScanPresenter presenter) {
            super(context, presenter);
        }

        public ChatRoomInfo fetchChatRoomInfo() throws ConnectException, ResponseCodeException, ServerResponseException {
            Bundle bundle = getArgs();
            String qrcode = bundle.getString("qrcode");
            ChatRoomInfo info = ProcessorRegistry.getProcessor(ChatRoomDao.class).fetchRoomInfo(qrcode);
            // isMember comes from a separate ChatRoomDao call, hasRoom, keyed by ownerId rather
            // than by the scanned code. The code is then stored on the result so the confirmation
            // page receives it.
            info.isMember = ProcessorRegistry.getProcessor(ChatRoomDao.class).hasRoom(info.ownerId);
            info.qrCode = qrcode;
            return info;
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return fetchChatRoomInfo();
        }

        @Override
        public void handleResult(Loader loader, HttpResult result) {
            // Runs the base handling before the presenter callback.
            super.handleResult(loader, result);
            ((QrCodeScanPresenter) (getPresenter())).onChatRoomInfoLoaded(loader, result);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleResult(loader, (HttpResult) data);
        }
    }

    public static class NetLoginLoader extends NetworkDataLoader {

        public NetLoginLoader(Context context, QrCodeScanPresenter presenter) {
            super(context, presenter);
        }

        /**
         * Sends a GET to the scanned login URL with the credentials already appended and an empty
         * parameter map. A negative code becomes ConnectException and any code other than 200
         * becomes ResponseCodeException. A body that fails to parse yields null instead of an
         * error.
         */
        public NetLoginBean fetchNetLogin() throws ConnectException, ResponseCodeException, ServerResponseException {
            Bundle bundle = getArgs();
            String url = bundle.getString("url");
            StatusEntityPair pair = HttpManager.executeAuthorized(
                    new ApiEndpoint(url, HttpMethod.GET), (Map) new HashMap(), (List) null);
            int code = pair.getCode();
            if (code < 0) {
                throw new ConnectException();
            } else if (code != 200) {
                throw new ResponseCodeException(code);
            }
            NetLoginBean netLoginBean = null;
            try {
                String content = HttpUtils.entityToString(pair.getEntity());
                netLoginBean = JsonSerializer.fromJsonSafe(content, NetLoginBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return netLoginBean;
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return fetchNetLogin();
        }

        @Override
        public void handleResult(Loader loader, HttpResult result) {
            ((QrCodeScanPresenter) (getPresenter())).onNetLoginLoaded(loader, result);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleResult(loader, (HttpResult) data);
        }
    }

    /**
     * Credentials are saved only when the outer status is 0 and the parsed bean's code is also 0.
     * The saved host is that of the login URL, which processBarcode compares against later scans.
     * A bean with any other code shows its rec text as a toast and the scanned URL in the view.
     * Either way the loader is destroyed at the end.
     */
    public void onNetLoginLoaded(Loader<HttpResult<NetLoginBean>> loader, HttpResult<NetLoginBean> result) {
        if("0".equals(result.getStatusCode()) && result.getEntity() != null) {
            NetLoginBean bean = result.getEntity();
            if("0".equals(bean.code)) {
                // 保存用户名/密码
                AppHelper.setStringPref(getContext(),"net_login_user_name",username);
                AppHelper.setStringPref(getContext(),"net_login_password",password);
                AppHelper.setStringPref(getContext(),"net_login_host",Uri.parse(loginUrl).getHost());
                ToastHelper.showToast(getContext().getApplicationContext(),R.string.login_success,Toast.LENGTH_SHORT, 1);
                getContext().finish();
            } else {
                getView().showEmptyMessage(loginUrl);
                ToastHelper.showToast(getContext(),bean.rec,Toast.LENGTH_SHORT, 1);
            }
        }
        destroyLoader(loader.getId());
    }

    @Override
    public void openMyQrCode() {
        Intent intent = new Intent(getContext(), ActMyQrCode.class);
        CampusActivityManager.startIfAllowed(getContext(),intent);
        getContext().finish();
    }

    /**
     * Loads nothing when the account check fails; the dialog from checkJiangsuTelecomAccount is
     * then the only feedback. The scanned text is passed in the Bundle so the loader can pick the
     * Wi-Fi type.
     */
    private void queryTelecomPassword(final String qrcodeMessage) {
        if(checkJiangsuTelecomAccount()) {
            showMessageRes(R.string.sync_with_server);
            Bundle bundle = new Bundle();
            bundle.putString("qrcode", qrcodeMessage);
            restartLoader(R.id.id_query_password, bundle, new TelecomPasswordLoader(getContext(), this));
        }
    }

    public boolean checkJiangsuTelecomAccount() {
        // A missing current user counts as allowed, so only a signed-in user on another carrier
        // sees the alert.
        if (LoochaSettings.getCurrentUser() == null || LoochaSettings.getCurrentUser().isJiangsuTelecomCarrier()) {
            return true;
        } else {
            if (dialog == null) {
                dialog = new CustomDialog.Builder(getContext()).setTitleRes(R.string.alert_title)
                        .setMessageRes(R.string.not_jiangsu_telecom_account).setPositiveButtonRes(R.string.ok, null).create();
            }
            dialog.show();
            return false;
        }
    }

    /**
     * Every outcome opens the password page. Only a status of 0 with a Wi-Fi record passes the
     * scanned code and the password; otherwise both extras are null.
     */
    private void onTelecomPasswordLoaded(Loader<HttpResult<Pair<String, TelecomWifiRes>>> loader, HttpResult<Pair<String, TelecomWifiRes>> result, String barcode) {
        destroyLoader(loader.getId());
        dismissProgress();
        if (result != null && result.getEntity() != null) {
            Pair<String, TelecomWifiRes> telecomWifiResPair = result.getEntity();
            String statusCode = telecomWifiResPair.first;
            TelecomWifiRes wifiRes = telecomWifiResPair.second;
            if (TextUtils.equals(statusCode, "0") && wifiRes != null) {
                openTelecomPasswordPage(barcode, wifiRes.password);
            } else {
                openTelecomPasswordPage(null, null);
            }
        } else {
            openTelecomPasswordPage(null, null);
        }
    }

    static class TelecomPasswordLoader extends NetworkDataLoader {

        public TelecomPasswordLoader(Context context, QrCodeScanPresenter presenter) {
            super(context, presenter);
        }

        public Pair<String, TelecomWifiRes> fetchTelecomPassword() throws ConnectException, ResponseCodeException, ServerResponseException {
            Bundle bundle = getArgs();
            String qrcode = bundle.getString("qrcode");
            Pair<String, TelecomWifiRes> result = null;
            if (!TextUtils.isEmpty(qrcode)) {
                if (qrcode.startsWith("cctp://")) {
                    result = ChatProcessorRegistry.getProcessor(TelecomWifiDao.class).fetchWifiByType(2);
                } else if (qrcode.startsWith("HIWF://")) {
                    result = ChatProcessorRegistry.getProcessor(TelecomWifiDao.class).fetchWifiByType(3);
                }

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                result = ChatProcessorRegistry.getProcessor(TelecomWifiDao.class).fetchDefaultWifi();

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return fetchTelecomPassword();
        }

        @Override
        public void handleResult(Loader loader, HttpResult result) {
            super.handleResult(loader, result);
            ((QrCodeScanPresenter) (getPresenter())).onTelecomPasswordLoaded(loader, result, getArgs().getString("qrcode"));
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleResult(loader, (HttpResult) data);
        }
    }

    private void openTelecomPasswordPage(String qrcode, String password) {
        // Stops the shared GetTelecomPasswordExcute timer before opening the page. Unlike the
        // other routes, this one starts the activity directly instead of going through
        // CampusActivityManager.
        GetTelecomPasswordExcute.getInstance().forceStopTimer();
        Intent intent = new Intent(getContext(), ActGetTelecomPassword.class);
        intent.putExtra("from_qrcode_scanner", true);
        intent.putExtra("qrcode", qrcode);
        intent.putExtra("password", password);
        getContext().startActivity(intent);
        getContext().finish();
    }

    @Override
    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
