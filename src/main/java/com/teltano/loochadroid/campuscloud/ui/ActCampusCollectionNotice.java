/*
 * Displays a collected-piece notice from the "piece_notice" extra in a dialog, with no activity
 * transition. If the extra is missing, the activity finishes and no dialog is created. The dialog
 * picks its title from the notice's object type, loads the piece image, and shows the message with
 * bracketed parts coloured. Its confirm button opens ActCampusPkRuleLink on the user's jigsaw
 * detail page. Each dismissal also finishes this activity. The dialog's head view serves as the
 * status-bar padding view.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.LegacyBaseActivity;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.model.server.PieceNotice;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.dialog.ActivityDialog;
import com.teltano.loochadroid.utils.QueryParams;
import com.teltano.loochadroid.utils.StringUtils;

public class ActCampusCollectionNotice extends LegacyBaseActivity {

    private PieceNoticeDialog noticeDialog;
    private PieceNotice pieceNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both ids are 0, so the activity opens without any transition animation.
        overridePendingTransition(0, 0);
        if (getIntent() != null && getIntent().hasExtra("piece_notice")) {
            pieceNotice = (PieceNotice) getIntent().getSerializableExtra("piece_notice");
        } else {
            this.finish();
        }
        // Without the extra, finish has already been requested and pieceNotice stays null, so the
        // dialog step is skipped.
        if (pieceNotice != null) {
            noticeDialog = new PieceNoticeDialog(this);
            noticeDialog.showNotice(pieceNotice);
        }
        initStatusBar();
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.trans_gray;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return noticeDialog.headView;
    }

    /**
     * The type parameter has the same name as the outer class and no bound, so the constructor
     * argument is typed by it and cast to Activity for the base constructor.
     */
    private static class PieceNoticeDialog<ActCampusCollectionNotice> extends ActivityDialog {
        private String graphId;
        public CampusTitledHead headView;
        private LoadableBigImageView pieceImage;
        private TextView messageView;
        private View confirmView;

        public PieceNoticeDialog(ActCampusCollectionNotice ctx) {
            super((Activity) ctx);
        }

        @Override
        protected View createTitleView() {
            // The head is built once. Its home button dismisses the dialog, which also finishes
            // the activity.
            if (headView == null) {
                headView = new CampusTitledHead(this.getContext());
                headView.initView();
                headView.setTitle(R.string.collection_piece_get);
                headView.getHeadHomeView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
            return headView;
        }

        @Override
        protected View createContentView() {
            View layout = LayoutInflater.from(this.context).inflate(R.layout.layout_campus_piece_notice, null);
            pieceImage = (LoadableBigImageView) layout.findViewById(R.id.id_campus_piece_image);
            confirmView = layout.findViewById(R.id.id_campus_confirm);
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ActCampusPkRuleLink.class);
                    intent.putExtra("title", getContext().getString(R.string.my_fragments_collection));
                    intent.putExtra("back", true);
                    // Builds a relative address such as jigsaw/detail.html?user_id=<login
                    // id>&self=true, and the shared query string from QueryParams is appended
                    // after it.
                    String url = "jigsaw/detail.html?user_id=" + LoochaSettings.getLoginUserId() + "&self=" + String.valueOf(true);
                    intent.putExtra("intent_url", url + QueryParams.buildQueryString());
                    getContext().startActivity(intent);
                    dismiss();
                }
            });
            messageView = (TextView) layout.findViewById(R.id.id_campus_message);
            return layout;
        }

        public boolean showNotice(PieceNotice pieceNotice) {
            try {
                // Only an object type equal to "121" gives the "piece get" title. Any other value,
                // including null, gives the "piece done" title.
                if(String.valueOf(121).equals(pieceNotice.objType)){
                    headView.setTitle(R.string.collection_piece_get);
                }else{
                    headView.setTitle(R.string.collection_piece_done);
                }
                pieceImage.loadImage(pieceNotice.img_url);
                graphId = pieceNotice.graph_id;
                if(!StringUtils.isBlank(pieceNotice.message)){
                    // Every "[" and "]" is swapped for a coloured font tag, so "got [3] pieces"
                    // becomes got <font color="#fa8e67">3</font> pieces before Html.fromHtml
                    // renders it.
                    String text =  pieceNotice.message.replace("[","<font color=\"#fa8e67\">").replace("]","</font>");
                    this.messageView.setText(Html.fromHtml(text));
                }else{
                    // A blank message hides the text view instead of showing empty space.
                    this.messageView.setVisibility(View.GONE);
                }
                super.show();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public void dismiss() {
            // Every dismissal, from the home button or the confirm button, goes through
            // dismissAndFinish, so closing the dialog also closes the host activity.
            dismissAndFinish();
        }
    }
}
