/*
 * Drives a multi-step screen for getting a telecom Wi-Fi password and binding by QR code. Six step
 * panels share one layout, and each showStepN method hides the other five, shows its own and
 * records the step in the step field. The presenter calls back through the BindView methods.
 * handleStatus maps status codes to a panel, branching on whether the presenter reports isReady().
 * Clicks go back to the presenter through onClick, where tipCount and step decide which tip or
 * result page comes next. initView must inflate the layout before findStepViews looks up the
 * panels, and must set the presenter before showEmpty2 queries it.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.PlayerPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.NormalTelecomPresenter;
import com.teltano.loochadroid.campuscloud.view.AdvertiseView;
import com.teltano.loochadroid.campuscloud.view.BindView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.Map;

public class GetTelecomPasswordNormalView extends BaseLayout<PlayerPresenter<BindView>> implements View.OnClickListener,BindView{

    /**
     * Created on first use by getCZTipDialog and then reused, so resetBind always shows the same
     * dialog instance.
     */
    private CustomDialog tipDialog;

    /**
     * Receives result data and retry requests. onShow resets it to null, so it must be set again
     * after each show for showResultData and beginLeftSwitch to reach anyone.
     */
    private AdvertiseView.AdvertiseListener replaceContentListener;

    /**
     * Panel shown before any password is fetched. Its disconnect link is visible only when a local
     * QR code is stored.
     */
    private View step1View;

    /**
     * Tip panel whose description text and button label are swapped for each tip page.
     */
    private View step2View;

    /**
     * 查看密码的关键页面
     */
    private View step3View;

    /**
     * Waiting panel while binding by QR code. It holds the animated waiting text.
     */
    private View step4View;

    /**
     * Bind result panel. Its button carries the status as a tag, which onClick reads back.
     */
    private View step5View;

    /**
     * Upload result panel shown through showMessage.
     */
    private View step6View;
    /**
     * 显示提醒的具体规则
     */
    private int tipCount = 0;

    /**
     * 当前页面的步骤
     */
    private PageStep step = PageStep.STEP1;

    /**
     * Path handed to the presenter's setText2 when the help button on the result panel is tapped.
     */
    private static String helpPagePath = "/telecom/wifi/help.html";

    /**
     * Builds the layout, the presenter and the panel references at once. No panel is chosen until
     * the presenter calls back.
     */
    public GetTelecomPasswordNormalView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Must be called after onShow, because onShow clears this listener.
     */
    public void setReplaceContentListener(AdvertiseView.AdvertiseListener replaceContentListener) {
        this.replaceContentListener = replaceContentListener;
    }

    /**
     * 设置是否是通过扫描二维码跳转过来的
     */
    public void setIsJumpFromQRCodeScanner(boolean visible){
        // Forwards the flag to the presenter. The view keeps no copy of it.
        getPresenter().setVisible(visible);
    }

    /**
     * 设置是否是从一键上网跳转过来的
     */
    public void setIsJumpFromOneKeyOnline(boolean enabled){
        getPresenter().setEnabled2(enabled);
    }

    /**
     * Order matters: inflating first lets findViewById work, and the presenter must exist before
     * showEmpty2 calls getPresenter().isReady().
     */
    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_china_telecom_password_normal, this);
        setPresenter(new NormalTelecomPresenter());
        showEmpty2();
        findStepViews();
    }

    /**
     * 首次进入时显示提示对话框
     */
    private void showEmpty2(){
        // The dialog appears only while the in-memory first-visit flag is on and the presenter is
        // not ready.
        if(LoochaSettings.cookieFirstTelecomPage && !getPresenter().isReady()){
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_telecom_pwd_dialog_view, null);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.id_telecom_dialog_checkbox);
            // Checking the box turns the first-visit flag off, both in memory and in the
            // store_first_login preference file, so later visits skip the dialog. Unchecking turns
            // the flag back on.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    /**
                     * 选中的时候，相当于是false
                     */
                    if(!isChecked){
                        LoochaSettings.cookieFirstTelecomPage = true;
                        AppHelper.setBooleanPrefInFile(getContext(), "cookie_first_enter_telecom_page", true, "store_first_login");
                    }else{
                        LoochaSettings.cookieFirstTelecomPage = false;
                        AppHelper.setBooleanPrefInFile(getContext(), "cookie_first_enter_telecom_page", false, "store_first_login");
                    }
                }
            });

            // The OK handler does nothing itself; the checkbox listener has already saved the
            // user's choice by the time the dialog is closed.
            new CustomDialog.Builder(getContext())
                    .setTitle(R.string.alert_title)
                    .setContentView2(view)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {

                        }
                    })
                    .create().show();
        }
    }

    /**
     * Must run after the layout is inflated, because every showStepN dereferences these six
     * fields.
     */
    private void findStepViews(){
        step1View = findViewById(R.id.id_china_telecom_step_1);
        step2View = findViewById(R.id.id_china_telecom_step_2);
        step3View = findViewById(R.id.id_china_telecom_step_3);
        step4View = findViewById(R.id.id_china_telecom_step_4);
        step5View = findViewById(R.id.id_china_telecom_step_5);
        step6View = findViewById(R.id.id_china_telecom_step_6);
    }

    /**
     * Click listeners are attached again on every call. setOnClickListener replaces the previous
     * listener, so repeated calls do not stack handlers.
     */
    private void showStep1(){
        this.step = PageStep.STEP1;
        step2View.setVisibility(View.GONE);
        step3View.setVisibility(View.GONE);
        step4View.setVisibility(View.GONE);
        step5View.setVisibility(View.GONE);
        step6View.setVisibility(View.GONE);
        step1View.setVisibility(View.VISIBLE);
        step1View.findViewById(R.id.id_confirm_button_step_1).setOnClickListener(this);
        step1View.findViewById(R.id.id_kickoff_device).setOnClickListener(this);
        step1View.findViewById(R.id.id_disconnect).setOnClickListener(this);
        // Non-empty text from loadLocalQrcode() means a QR code is stored locally. Only then is
        // the disconnect link offered.
        if(!TextUtils.isEmpty(CampusPreferences.loadLocalQrcode())){
            step1View.findViewById(R.id.id_disconnect).setVisibility(View.VISIBLE);
        }else{
            step1View.findViewById(R.id.id_disconnect).setVisibility(View.GONE);
        }
    }

    /**
     * Takes two string resource ids: the tip text and the confirm button label. For example,
     * onClick with tipCount 0 passes tip2 and next.
     */
    private void showStep2(int diaplayStringId, int stringId){
        this.step = PageStep.STEP2;
        step1View.setVisibility(View.GONE);
        step3View.setVisibility(View.GONE);
        step4View.setVisibility(View.GONE);
        step5View.setVisibility(View.GONE);
        step6View.setVisibility(View.GONE);
        step2View.setVisibility(View.VISIBLE);
        Button button = (Button) step2View.findViewById(R.id.id_confirm_button_step_2);
        button.setText(stringId);
        button.setOnClickListener(this);

        TextView description = (TextView)step2View.findViewById(R.id.id_description);
        description.setText(diaplayStringId);
    }

    private void showStep3(int status, CharSequence passwordText){
        showStep3(status, passwordText, null);
    }

    /**
     * A null passwordText keeps the previous result text; showProgress relies on this during its
     * countdown. textAppend is added after the "get again" label.
     */
    private void showStep3(int status, CharSequence passwordText, CharSequence textAppend){
        this.step = PageStep.STEP3;
        step1View.setVisibility(View.GONE);
        step2View.setVisibility(View.GONE);
        step4View.setVisibility(View.GONE);
        step5View.setVisibility(View.GONE);
        step6View.setVisibility(View.GONE);
        step3View.setVisibility(View.VISIBLE);

        // Style is applied before the text is set. Statuses with no style rule leave the current
        // style untouched.
        setStep3Style(status);

        Button button = (Button) step3View.findViewById(R.id.id_confirm_button_step_3);
        button.setOnClickListener(this);

        Button button1 = (Button) step3View.findViewById(R.id.id_text);
        button1.setOnClickListener(this);

        step3View.findViewById(R.id.id_kickoff_device).setOnClickListener(this);

        step3View.findViewById(R.id.id_disconnect_step_3).setOnClickListener(this);
        if(!TextUtils.isEmpty(CampusPreferences.loadLocalQrcode())){
            step3View.findViewById(R.id.id_disconnect_step_3).setVisibility(View.VISIBLE);
        }else{
            step3View.findViewById(R.id.id_disconnect_step_3).setVisibility(View.GONE);
        }
        TextView textView = (TextView) step3View.findViewById(R.id.id_get_password_result);
        if(null != passwordText){
            textView.setText(passwordText);
        }

        // The label is rebuilt from the base string on each call, so a countdown suffix replaces
        // the old one instead of piling up. For example, textAppend "(5)" gives the base label
        // followed by (5), and an empty textAppend gives the bare label.
        button.setText(new StringBuilder().append(getContext().getString(R.string.str_get_china_telecom_password_again ))
        .append(TextUtils.isEmpty(textAppend) ? "" : textAppend).toString());
    }

    /**
     * 根据状态要显示不同的样式
     */
    private void setStep3Style(int status){
        // -1 means "not chosen". Statuses outside both lists, such as 0 or -100, skip the restyle
        // below.
        float textSize = -1;
        int textColor = -1;
        // Statuses 2, 4, 8 and 9 use the tip dimension in grey. Statuses 3 and 6, which display
        // the presenter's message, use the larger password dimension in teal.
        if(status == 2 || status == 4
                || status == 8 || status == 9){
            textSize = getResources().getDimension(R.dimen.tip_get_psw);
            textColor = Color.parseColor("#ffafafaf");
        }else if(status == 3
                || status == 6){
            textSize = getResources().getDimension(R.dimen.psw_get_psw);
            textColor = Color.parseColor("#0fb9ac");
        }

        if(textSize != -1 || textColor != -1){
            TextView textView = (TextView) step3View.findViewById(R.id.id_get_password_result);
            // getDimension returns pixels, hence COMPLEX_UNIT_PX rather than the default sp unit.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(textColor);
        }
    }

    /**
     * Only status -100 with a non-negative tick changes the text. Any other input only switches to
     * this panel.
     */
    private void showStep4(int status, CharSequence contentText,int tick){
        /**
         * 扫描绑定二维码中
         */
        this.step = PageStep.STEP4;
        step1View.setVisibility(View.GONE);
        step2View.setVisibility(View.GONE);
        step3View.setVisibility(View.GONE);
        step5View.setVisibility(View.GONE);
        step6View.setVisibility(View.GONE);
        step4View.setVisibility(View.VISIBLE);
        TextView textView = (TextView) step4View.findViewById(R.id.id_scanner_password_status);
        AppLogger.debug("setupStep4", new Object[]{"status : ", String.valueOf(status), " tick : ", String.valueOf(tick), " contentText : ", contentText});
        if(status == -100 && tick >= 0){
            // A tick of 0 or 1 ends the wait and shows the bind result panel with status -1002.
            // showStep5 treats -1002 as the rebind case.
            if(tick <= 1){
                showStep5(-1002, "");
            }else{
                StringBuffer stringBuffer = new StringBuffer(getContext().getString(R.string.binded_by_qrcode_waitting));
                // Dots plus trailing spaces always total three characters, so the text keeps its
                // width. Tick 5 gives 5 % 3 = 2, so one dot and two spaces. Tick 6 gives three
                // dots and no spaces.
                for(int i = 0;i < 3 - tick % 3;i++){
                    stringBuffer.append(".");
                }
                for(int i = 0;i < tick % 3;i++){
                    stringBuffer.append(" ");
                }
                textView.setText(stringBuffer.toString());
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The status is stored as the button tag so that onClick can tell which action the button
     * stands for.
     */
    private void showStep5(int status, CharSequence contentText){
        this.step = PageStep.STEP5;
        step1View.setVisibility(View.GONE);
        step2View.setVisibility(View.GONE);
        step3View.setVisibility(View.GONE);
        step4View.setVisibility(View.GONE);
        step6View.setVisibility(View.GONE);
        step5View.setVisibility(View.VISIBLE);

        TextView textView = (TextView) step5View.findViewById(R.id.id_scanner_password_result);
        Button button = (Button) step5View.findViewById(R.id.id_confirm_button_step_5);
        button.setOnClickListener(this);
        button.setTag(status);
        // -1000 means the bind succeeded and the flow can continue. The button reads Next and the
        // message is hidden.
        if(status == -1000){
            textView.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            button.setText(R.string.next);
        }else if(status == 9 || status == 4){
            textView.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
            textView.setText(contentText);
        }else {
            textView.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            button.setText(R.string.binded_by_qrcode_rebind);
        }
    }

    /**
     * When a password was already obtained, codes are first mapped to their variants: 3 to 6, 1 or
     * 5 to 7, and 2 to 8. For example, status 2 with hasPassword becomes 8, which shows the
     * binded-getting timeout text when not ready.
     */
    @Override
    public void showMessageWithFlag(int status, String message, boolean hasPassword){
        /**
         * 已获取过密码时换成对应的状态
         */
        if(hasPassword){
            if(status == 3){
                status = 6;
            }else if(status == 1 || status == 5){
                status = 7;
            }else if(status == 2){
                status = 8;
            }
        }
        handleStatus(status, message);
    }

    /**
     * When not ready, the countdown is shown on the result panel's button. For example, time 3
     * passes "(3)", giving the label followed by (3). When ready, it drives the bind waiting
     * panel, but only if neither step 5 nor step 6 is recorded.
     */
    @Override
    public void showProgress(int status, int time) {
        if(!getPresenter().isReady()){
            /**
             * 提示时间
             */
            if(time <= 1){
                showStep3(-100, null ,"");
            }else{
                showStep3(-100, null, "(" + String.valueOf(time) + ")");
            }
        }else if(step != PageStep.STEP5 && step != PageStep.STEP6){
            if(time <= 1){
                // A time of 1 or less passes tick 0, which makes showStep4 jump straight to the
                // bind result panel.
                showStep4(-100, "", 0);
            }else{
                showStep4(-100, "", time);
            }
        }
    }

    /**
     * Enables or disables the step 2 and step 3 confirm buttons together, whichever panel is
     * showing.
     */
    @Override
    public void setBtnEnable(boolean enabled) {
        step2View.findViewById(R.id.id_confirm_button_step_2).setEnabled(enabled);
        step3View.findViewById(R.id.id_confirm_button_step_3).setEnabled(enabled);
    }

    @Override
    public void setBindedStatus(int status) {
        showStep5(status, "");
    }

    @Override
    public void showMessage(int status, String message) {
        showStep6(status, message);
    }

    /**
     * Status 0 colours the message teal; any other status colours it grey.
     */
    private void showStep6(int status, CharSequence contentText){
        this.step = PageStep.STEP5;
        step1View.setVisibility(View.GONE);
        step2View.setVisibility(View.GONE);
        step3View.setVisibility(View.GONE);
        step4View.setVisibility(View.GONE);
        step5View.setVisibility(View.GONE);
        step6View.setVisibility(View.VISIBLE);

        TextView textView = (TextView) step6View.findViewById(R.id.id_upload_qrcode_status);
        textView.setText(contentText);
        step6View.findViewById(R.id.id_chinacn_wifi_step_6).setOnClickListener(this);
        if(status != 0){
            textView.setTextColor(Color.parseColor("#737373"));
        }else{
            textView.setTextColor(Color.parseColor("#32bdb0"));
        }
    }

    /**
     * 根据状态切换显示的步骤
     */
    private void handleStatus(int status, String message){
        // Status 0 means nothing has been fetched yet. When ready, it shows the first tip page
        // unless step is USELESS. When not ready, it shows the confirm result page if tipCount is
        // above zero, otherwise step 1. Statuses not matched below, such as 1 or 5 without a
        // stored password, change nothing.
        if(status == 0){
            if(getPresenter().isReady()){
                /**
                 * 绑定的时候要特殊处理一下
                 */
                if(step != PageStep.USELESS){
                    showStep2(R.string.get_telecom_psw_tip1, R.string.buzzing_me_ok);
                }
            }else{
                if(this.tipCount > 0){
                    showStep3(status, getContext().getString(R.string.str_get_china_telecom_password_confirm), "");
                }
                else {
                    showStep1();
                }
            }
        }else if(status == 2){
            // Statuses 2 and 8 are shown only when not ready and are ignored when ready.
            if(!getPresenter().isReady()){
                showStep3(status, getContext().getString(R.string.str_get_china_telecom_password_status_timeout));
            }
        }else if(status == 3){
            // When ready, statuses 3 and 6 go to the bind result panel with its Next button
            // (-1000). When not ready, they show the message on the result panel.
            if(getPresenter().isReady()){
                showStep5(-1000, "");
            }else{
                showStep3(status, (CharSequence)message);
            }
        }else if(status == 4){
            if(getPresenter().isReady()){
                showStep5(status, getContext().getString(R.string.str_get_china_telecom_password_status_bind_error));
            }else {
                showStep3(status, getContext().getString(R.string.str_get_china_telecom_password_status_bind_error));
            }
        }else if(status == 6){
            // Statuses 6 and 7 set tipCount to 3, so a later status 0 goes to the result page
            // instead of replaying the tips.
            tipCount = 3;
            if(getPresenter().isReady()){
                showStep5(-1000, "");
            }else {
                showStep3(status, (CharSequence)message);
            }
        }else if(status == 7){
            // Status 7 only records that the tips are done; it switches no panel.
            tipCount = 3;
        }else if(status == 8){
            if(!getPresenter().isReady()){
                showStep3(status, getContext().getString(R.string.str_get_china_telecom_password_binded_getting_timeout));
            }
        }else if(status == 9){
            if(getPresenter().isReady()){
                // Status 9's message is parsed as HTML before it is displayed, on either panel.
                showStep5(status, Html.fromHtml(message));
            }else {
                showStep3(status, Html.fromHtml(message));
            }
        }
    }

    /**
     * Presenter results are forwarded as they are. They are dropped when no listener is set, as
     * happens right after onShow.
     */
    @Override
    public void showResultData(int status, Map<String, Object> map) {
        if(replaceContentListener != null){
            replaceContentListener.onStatusChanged(status, map);
        }
    }

    @Override
    public void onShow() {
        replaceContentListener = null;
        super.onShow();
    }

    /**
     * On step 1, the whole panel is shown again to refresh its listeners and disconnect link. On
     * step 3, only the disconnect link is refreshed. Other steps are left alone.
     */
    @Override
    public void isReady() {
        if(step == PageStep.STEP1){
            showStep1();
        }else if(step == PageStep.STEP3){
            View view = step3View.findViewById(R.id.id_disconnect_step_3);
            view.setOnClickListener(this);
            if(TextUtils.isEmpty(CampusPreferences.loadLocalQrcode())){
                view.setVisibility(View.GONE);
            }else{
                view.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * STEP5 and STEP6 stop showProgress from replacing the panel. STEP1 and STEP3 are the steps
     * isReady refreshes.
     */
    enum PageStep{
        /**
         * 重新绑定时使用，避免再次显示提示
         */
        USELESS,
        /**
         * 获取密码和绑定前
         */
        STEP1,
        /**
         * 获取密码和绑定信息提示等待界面
         */
        STEP2,
        /**
         * 获取密码和绑定结果界面
         */
        STEP3,
        /**
         * 绑定过程的等待界面
         */
        STEP4,
        STEP5,
        STEP6
    }

    /**
     * Built once and kept. Touching outside the dialog does not dismiss it.
     */
    private CustomDialog getCZTipDialog() {
        if (null == tipDialog) {
            tipDialog = new CustomDialog.Builder(getContext())
                    .setTitle(R.string.alert_title).setPositiveButton(getContext().getString(R.string.ok), (DialogInterface.OnClickListener) null)
                    .setMessage(Html.fromHtml(getContext().getString(R.string.cz_get_telecom_success))).create();
            tipDialog.setCanceledOnTouchOutside(false);
        }
        return tipDialog;
    }

    /**
     * Dispatches by view id. Ids that match no branch are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_confirm_button) {
            getPresenter().onHide();
        } else if (view.getId() == R.id.id_disconnect) {
            getPresenter().stop();
        } else if(view.getId() == R.id.id_get_password_close) {
            handleBackPressed();
        }else if(view.getId() == R.id.id_text){
            getPresenter().setText2(helpPagePath);
        }else if(view.getId() == R.id.id_resend_sms){
            getPresenter().setFlags(true, true);
        }else if(view.getId() == R.id.id_confirm_button_step_1){
            // Every confirm action is guarded by beginLeftSwitch(). A false result ignores the click.
            if(getPresenter().beginLeftSwitch()){
                showStep2(R.string.get_telecom_psw_tip1, R.string.buzzing_me_ok);
                this.tipCount = 0;
            }
        }else if(view.getId() == R.id.id_confirm_button_step_2){
            // The step 2 button walks the tip pages: tipCount 0 shows tip2, 1 shows tip3, and 2 or
            // more calls setFlags(false, false). The count then increments, so the third tap after
            // step 1 reaches the presenter.
            if(this.getPresenter().beginLeftSwitch()){
                if(tipCount == 0){
                    showStep2(R.string.get_telecom_psw_tip2, R.string.next);
                }else if(tipCount == 1){
                    showStep2(R.string.get_telecom_psw_tip3, R.string.next);
                }else{
                    getPresenter().setFlags(false, false);
                }
                tipCount += 1;
            }
        }else if(view.getId() == R.id.id_confirm_button_step_3){
            if(getPresenter().beginLeftSwitch()){
                // A tipCount of 3 marks the tips as seen, so a later status 0 lands on the result
                // page.
                tipCount = 3;
                getPresenter().onHide();
            }
        }else if(view.getId() == R.id.id_confirm_button_step_4){
            getPresenter().setFlags(false, false);
        }else if(view.getId() == R.id.id_confirm_button_step_5){
            // Reads the status stored by showStep5. -1000 pauses the presenter. 9 and 4 do
            // nothing; their button is hidden anyway. Any other value starts a rebind after
            // setting step to USELESS, which suppresses the tip page for the next status 0.
            Integer state = (Integer)view.getTag();
            if(state != null){
                if(state == -1000){
                    getPresenter().pause();
                }else if(state != 9 && state != 4){
                    this.step = PageStep.USELESS;
                    getPresenter().setFlags(false, false);
                }
            }
        }else if(view.getId() == R.id.id_disconnect_step_3){
            getPresenter().stop();
        }else if(view.getId() == R.id.id_kickoff_device){
            getPresenter().reset();
        }else if(view.getId() == R.id.id_chinacn_wifi_step_6){
            ((Activity)(getContext())).getIntent().removeExtra("from_qrcode_scanner");
            ((Activity)(getContext())).getIntent().putExtra("from_scanner_finish", true);
            beginLeftSwitch();
        }
    }

    /**
     * Showing the dialog only when it is not already showing keeps repeated calls from stacking
     * it.
     */
    @Override
    public void resetBind() {
        if(!getCZTipDialog().isShowing()){
            getCZTipDialog().show();
        }
    }

    /**
     * Unlike the presenter's boolean beginLeftSwitch, this view callback only forwards a retry
     * request to the listener, if one is set.
     */
    @Override
    public void beginLeftSwitch() {
        if(replaceContentListener != null){
            replaceContentListener.onRetry();
        }
    }
}
