/*
 * Scans QR codes through an embedded ScanFragment and passes each decoded string to a
 * QrCodeScanPresenter. onCreate installs the presenter and the fragment and wires up the cancel,
 * flash and my-QR-code controls. Any exception during that setup shows a toast and closes the
 * screen. handleBarcode notifies ScanStateHelper before passing the text on. The view callbacks
 * either restart scanning after a delay or open a dialog that asks for network login credentials
 * for a given address.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.PresenterActivity;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.scanning.ScanFragment;
import com.teltano.loochadroid.campuscloud.presenter.MessageEditView;
import com.teltano.loochadroid.campuscloud.presenter2.QrCodeScanPresenter;
import com.teltano.loochadroid.campuscloud.view.ClearableView;
import com.teltano.loochadroid.loader.DecodeCallback;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ScanStateHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;

@ActivityConfig(needLogin = true)
public class ActQRCodeScanner extends PresenterActivity<MessageEditView<ClearableView>> implements View.OnClickListener,ClearableView,DecodeCallback
{
    private static final String TAG = ActQRCodeScanner.class.getSimpleName();
    private ScanFragment scannerFragment;
    private Button flashButton;
    private ScanStateHelper scanStateHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_qrcode_scanner);
        // Set before any control is wired, so every later getPresenter() call has a presenter.
        setPresenter(new QrCodeScanPresenter());
        scanStateHelper = new ScanStateHelper(this);
        scanStateHelper.init();

        try{
            scannerFragment = new ScanFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.id_scanner_container,scannerFragment);
            fragmentTransaction.commit();
            // commit() only schedules the add, so the callback is set on the instance before the
            // transaction runs.
            scannerFragment.setDecodeCallback(this);
            Button cancelBt = (Button)findViewById(R.id.cancel_bt);
            flashButton = (Button)findViewById(R.id.flash_light_bt);
            cancelBt.setOnClickListener(this);
            flashButton.setOnClickListener(this);
            View codeLayout = findViewById(R.id.id_my_qr_code);
            codeLayout.setOnClickListener(this);
            // When the screen is started with the for_gd_telecom extra, the my-QR-code entry is
            // hidden but keeps its space.
            if(getIntent().hasExtra("for_gd_telecom")) {
                codeLayout.setVisibility(View.INVISIBLE);
            }

        }catch (Exception e){
            e.printStackTrace();
            ToastHelper.showToast(this,getString(R.string.cannot_open_qr_code_scan_page),Toast.LENGTH_SHORT);
            finish();
        }
    }

    @Override
    public void handleBarcode(String bcodestr, Bitmap barcodeImg, float scaleFactor) {
        // The state helper is notified first, then the raw string goes to the presenter.
        scanStateHelper.onBarcodeScanned();
        getPresenter().processBarcode(bcodestr);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.cancel_bt) {
            // Cancel takes the same path as the back key: finish with no transition.
            onBackPressed();
        } else if(v.getId() == R.id.flash_light_bt) {
            try{
                // Toggles the torch. If this throws, a toast says the flash light is unavailable
                // and the label is left unchanged.
                if(scannerFragment.isTorchOn()) {
                    scannerFragment.setTorch(false);
                } else {
                    scannerFragment.setTorch(true);
                }
                // Reads the torch state back after the toggle, so the label matches the torch's
                // real state.
                updateFlashText();
            }catch (Exception e){
                ToastHelper.showToast(this,getString(R.string.flash_light_unavailable),Toast.LENGTH_SHORT);
            }
        } else if(v.getId() == R.id.id_my_qr_code) {
            getPresenter().openMyQrCode();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0,0);
    }

    private void updateFlashText(){
        if(!scannerFragment.isTorchOn()){
            flashButton.setText(R.string.flash_light_);
        }else {
            flashButton.setText(R.string.close_flash_light_);
        }
    }

    @Override
    public void showEmptyView() {
        // Resumes scanning after a delay of 1000 in the fragment's units; cancelling the login
        // dialog also ends up here.
        scannerFragment.restartScanningIn(1000);
    }

    @Override
    public void showEmptyMessage(final String ip) {
        // Inflated without a parent; the dialog builder attaches it with margins.
        View root = getLayoutInflater().inflate(R.layout.layout_net_login_dialog, null);

        final CustomDialog dialog = new CustomDialog.Builder(this).setTitleRes(R.string.login).
                setContentViewWithMargin(root).create();
        final EditText userNameEdit = (EditText)root.findViewById(R.id.id_user_name);
        final EditText passwordEdit = (EditText)root.findViewById(R.id.id_password);

        root.findViewById(R.id.id_dialog_custom_positive_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank user name and then a blank password are checked in that order. Either
                // one shows a toast and returns with the dialog still open. Only when both are
                // filled do the address and credentials reach the presenter and the dialog close.
                if (StringUtils.isBlank(userNameEdit.getText().toString())) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.enter_login_user_name),
                            Toast.LENGTH_SHORT);
                    return;
                } else if (StringUtils.isBlank(passwordEdit.getText().toString())) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.enter_login_password),
                            Toast.LENGTH_SHORT);
                    return;
                } else {
                    getPresenter().loginNetAccount(ip, userNameEdit.getText().toString(), passwordEdit.getText().toString());
                    dialog.dismiss();
                }
            }
        });
        root.findViewById(R.id.id_dialog_custom_negative_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling restarts scanning before the dialog closes, so the scanner does not
                // stay idle.
                showEmptyView();
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
