/*
 * Base for views that show a QR code and switch between a content area and a state area.
 * Subclasses supply the layout and the presenter, which the constructor installs through initView.
 * setQRCode puts a bitmap on the inline image, and tapping that image opens an enlarged dialog
 * built on first use. showTip and hideProgress flip between the two areas and maintain
 * stateAreaShown, which beginLeftSwitch reports back.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.CheckablePresenter;
import com.teltano.loochadroid.campuscloud.view.TipView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.BaseLayout;

public abstract class GetTelecomPasswordQRCodeBaseView<V extends TipView> extends BaseLayout<CheckablePresenter<V>> implements View.OnClickListener,TipView{

    /**
     * Package-visible so subclasses can dismiss it. showQRCodeDialog builds it on first use.
     */
    CustomDialog qrCodeDialog;
    View qrCodeDialogView;

    /**
     * initView runs from this constructor, so subclass overrides run before any subclass field
     * initializers.
     */
    public GetTelecomPasswordQRCodeBaseView(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public void onShow() {
        if(qrCodeDialog != null){
            qrCodeDialog.dismiss();
        }
        if(qrCodeDialogView != null){
            // The dialog and its view are both dropped and created again on next use.
            qrCodeDialogView = null;
            qrCodeDialog = null;
        }
        super.onShow();
    }

    /**
     * The layout must be inflated before the presenter is set, since subclasses look up views
     * right after this call.
     */
    protected void initView(Context context){
        LayoutInflater.from(context).inflate(getInflateLayout(), this);
        setPresenter(createPresenter());
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.id_qrcode){
            Object object = view.getTag();
            // Only a Bitmap tag, which setQRCode sets, opens the dialog; otherwise the click is
            // ignored.
            if(object instanceof Bitmap){
                showQRCodeDialog((Bitmap)object);
            }
        }
    }

    private void showQRCodeDialog(Bitmap bitmap){
        // The dialog and its view are created when absent. Later calls only replace the bitmap.
        if(qrCodeDialog == null){
            qrCodeDialogView = LayoutInflater.from(getContext()).inflate(R.layout.layout_telecom_qr_code_dialog, null);
            qrCodeDialog = new CustomDialog.Builder(getContext())
                    .setTitle(R.string.str_qrcode)
                    .setContentView2(qrCodeDialogView).create();
        }

        ImageView imageView = (ImageView)qrCodeDialogView.findViewById(R.id.id_my_qr_code);
        imageView.setImageBitmap(bitmap);
        System.gc();
        qrCodeDialog.show();
    }

    @Override
    public void setQRCode(Bitmap bitmap) {
        /**
         * 只在二维码控件显示时才设置图片
         */
        ImageView imageView = (ImageView) findViewById(R.id.id_qrcode);
        // When the image is missing or hidden, the bitmap is discarded and nothing is stored for
        // later.
        if(imageView != null && imageView.isShown()){
            imageView.setImageBitmap(bitmap);
            imageView.setOnClickListener(this);
            imageView.setTag(bitmap);
        }
    }

    private boolean stateAreaShown = false;
    @Override
    public void showTip(int status, CharSequence message) {
        stateAreaShown = true;
        View contentArea = findViewById(R.id.id_content_area);
        contentArea.setVisibility(View.GONE);

        View stateArea = findViewById(R.id.id_state_area);
        stateArea.setVisibility(View.VISIBLE);
        ((TextView)stateArea.findViewById(R.id.id_status)).setText(message);

        // Status 0 shows the message in teal and closes any open QR dialog. Other statuses show it
        // in grey.
        if(status != 0){
            ((TextView)stateArea.findViewById(R.id.id_status)).setTextColor(Color.parseColor("#737373"));
        }else{
            ((TextView)stateArea.findViewById(R.id.id_status)).setTextColor(Color.parseColor("#32bdb0"));
            if(qrCodeDialog != null){
                qrCodeDialog.dismiss();
            }
        }
    }

    /**
     * Returns false while the state area is up, so callers ignore confirm clicks until
     * hideProgress runs.
     */
    @Override
    public boolean beginLeftSwitch() {
        return !stateAreaShown;
    }

    @Override
    public void hideProgress() {
        // Resetting the flag here makes beginLeftSwitch return true again.
        stateAreaShown = false;
        View contentArea = findViewById(R.id.id_content_area);
        contentArea.setVisibility(View.VISIBLE);

        View stateArea = findViewById(R.id.id_state_area);
        stateArea.setVisibility(View.GONE);
    }

    /**
     * Called once from initView, after the layout is inflated.
     */
    protected abstract CheckablePresenter createPresenter();
    protected abstract int getInflateLayout();
}
