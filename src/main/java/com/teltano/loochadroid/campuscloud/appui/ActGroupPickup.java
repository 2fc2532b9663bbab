/*
 * Runs a translucent overlay where the user picks one of two PageSize options (TWENTY or FIFTY),
 * types a short text and hands it to the AccostPresenter. A button click stores the option in
 * selectedOption and checks it with the presenter's onResult. If that passes and the presenter is
 * both busy and closed, the comment bar opens; otherwise a dialog offers to call open(). The send
 * button calls close() on the presenter, and onRetry, when the presenter is open, sends the text
 * with selectedOption through requestAction. A countdown built from a stored last-send time, a
 * server delay setting and SNTP time fills the hint until the delay since the last stored send has
 * passed.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.ActionDialogPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.AccostPresenter;
import com.teltano.loochadroid.campuscloud.view.PagedListView;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ActGroupPickup extends SlidingContentActivity<ActionDialogPresenter<PagedListView>> implements TextWatcher, View.OnClickListener, PagedListView {

    /**
     * Tick period in milliseconds for the cooldown timer; each tick rewrites the remaining time,
     * so 1000 gives one mm:ss update per second.
     */
    public static long countdownInterval = 1000;

    private View button1;
    private View button2;

    private View checkedView1;
    private View checkedView2;

    private TextView infoView;

    public TextView hintView;
    CountDownTimer countDownTimer;

    /**
     * lastSendTime, sendDelay and serverTime are loaded together in onScrollEnd and are only used
     * there to decide whether a countdown runs.
     */
    private Long lastSendTime;
    private Long sendDelay;
    private Long serverTime;
    /**
     * Only used as the denominator of the character counter in onTextChanged, so five typed
     * characters read as 5/72.
     */
    private final int maxLength = 72;

    /**
     * Set from the clicked button's tag before the presenter check. showCommentInput uses it to
     * highlight a button and onRetry passes it to requestAction, so it stays null until a button
     * has been clicked.
     */
    private PagedListView.PageSize selectedOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_group_pick_up);
        setOverlayStyle(true);
        setFrameMode(0);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Neither initViews3 nor onScrollEnd calls getPresenter, so they can run before
        // setPresenter; the click handlers that need the presenter can only fire after onCreate
        // returns.
        initViews3();
        setPresenter(new AccostPresenter());
        // Tapping id_container finishes the activity; the same view is also handed to
        // setCustomFootBarTouchDismissView in initViews3.
        findViewById(R.id.id_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActGroupPickup.this.finish();
            }
        });
    }

    public void initViews3() {
        button1 = findViewById(R.id.id_btn_1);
        button2 = findViewById(R.id.id_btn_2);
        checkedView1 = findViewById(R.id.id_checked_1);
        checkedView2 = findViewById(R.id.id_checked_2);
        // hintView must be assigned before onScrollEnd runs on the next line, because onScrollEnd
        // writes either the countdown or the ready hint into it.
        hintView = (TextView) findViewById(R.id.id_hint);
        onScrollEnd();
        infoView = (TextView) findViewById(R.id.id_info);
        TextView btn1 = (TextView) findViewById(R.id.id_btn_text_1);
        TextView btn2 = (TextView) findViewById(R.id.id_btn_text_2);
        TextView btnNotice1 = (TextView) findViewById(R.id.id_btn_notice_1);
        TextView btnNotice2 = (TextView) findViewById(R.id.id_btn_notice_2);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        // Each tag carries the PageSize its button stands for, and onClick reads it back into
        // selectedOption.
        button1.setTag(PageSize.TWENTY);
        button2.setTag(PageSize.FIFTY);
        String btn1Text = getString(R.string.send_chat_to_females, PageSize.TWENTY.getPageSize());
        SpannableString span1 = new SpannableString(btn1Text);
        // Colours the characters at indexes 4 and 5 (end 6 is exclusive) of the formatted label
        // with bg_hi_pick_up; both labels use the same fixed range.
        span1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bg_hi_pick_up)), 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn1.setText(span1);
        String btn1Text2 = getString(R.string.send_chat_to_females, PageSize.FIFTY.getPageSize());
        SpannableString span2 = new SpannableString(btn1Text2);
        span2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bg_hi_pick_up)), 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        btn2.setText(span2);
        // Each notice shows the option's getMaxCount, the same value that onClick passes to
        // onResult.
        btnNotice1.setText(getString(R.string.send_chat_to_females_price_part_2, PageSize.TWENTY.getMaxCount()));
        btnNotice2.setText(getString(R.string.send_chat_to_females_price_part_2, PageSize.FIFTY.getMaxCount()));
        // The holder is also stored as the bar's tag; showCommentInput reaches the edit field
        // through that tag, and it is the same object as commentHolder.
        commentBar = findViewById(R.id.id_comment_bar);
        commentHolder = new CommentBarHolder();
        commentHolder.editContent = (EditText) findViewById(R.id.id_content);
        commentHolder.editContent.addTextChangedListener(this);
        commentHolder.countView = (TextView) findViewById(R.id.id_count);
        commentHolder.sendButton = findViewById(R.id.id_send);
        commentHolder.sendButton.setOnClickListener(this);
        commentBar.setTag(commentHolder);
        setCustomFootBarTouchDismissView(findViewById(R.id.id_container));
    }

    private CommentBarHolder commentHolder;
    private View commentBar;

    /**
     * Groups the comment bar's input field, counter and send button so they travel together as the
     * bar's tag.
     */
    public static class CommentBarHolder {
        public EditText editContent;
        public TextView countView;
        public View sendButton;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void setTabIndex(int index) {
        // Indexes 0, 1 and 2 each choose an info text; any other index leaves infoView unchanged.
        switch (index) {
            case 0: {
                infoView.setText(R.string.send_chat_with_males_and_females);
                break;
            }
            case 1: {
                infoView.setText(R.string.send_chat_with_males);
                break;
            }
            case 2: {
                infoView.setText(R.string.send_chat_with_females);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_send: {
                // The text is trimmed before the empty check, so whitespace-only input gets the
                // no-voice toast. Otherwise this handler only calls close() on the presenter and
                // does not send the text itself.
                String voice = commentHolder.editContent.getText()
                        .toString().trim();
                if (TextUtils.isEmpty(voice)) {
                    ToastHelper.showToast(this,
                            getString(R.string.double_space_no_voice),
                            Toast.LENGTH_SHORT);
                } else {
                    getPresenter().close();
                }
                break;
            }
            case R.id.id_btn_1: {
                selectedOption = (PageSize) v.getTag();
                // onResult gets the option's max count. On true, the comment bar opens only if the
                // presenter reports both isBusy and isClosed; on false, the dialog built in
                // isLoggedIn is shown.
                if (getPresenter().onResult(selectedOption.getMaxCount())) {
                    if (getPresenter().isBusy() && getPresenter().isClosed()) {
                        showCommentInput();
                    }
                } else {
                    isLoggedIn();
                }
                break;
            }
            // Same flow as id_btn_1; only the tag read from the view differs.
            case R.id.id_btn_2: {
                selectedOption = (PageSize) v.getTag();
                if (getPresenter().onResult(selectedOption.getMaxCount())) {
                    if (getPresenter().isBusy() && getPresenter().isClosed()) {
                        showCommentInput();
                    }
                } else {
                    isLoggedIn();
                }
                break;
            }
        }
    }

    public void showCommentInput() {
        // Highlights the button that matches selectedOption and unselects the other; if
        // selectedOption is neither option, both backgrounds stay as they were.
        if (PageSize.TWENTY == selectedOption) {
            button1.setBackgroundResource(R.drawable.bg_grouppickup_content_select);
            button2.setBackgroundResource(R.drawable.bg_grouppickup_content_unselect);

        } else if (PageSize.FIFTY == selectedOption) {
            button1.setBackgroundResource(R.drawable.bg_grouppickup_content_unselect);
            button2.setBackgroundResource(R.drawable.bg_grouppickup_content_select);
        }
        // Both check marks are hidden and the field is cleared, so every opening starts from empty
        // text, and the TextWatcher resets the counter to 0/72.
        checkedView2.setVisibility(View.GONE);
        checkedView1.setVisibility(View.GONE);
        commentHolder.editContent.setText("");
        commentBar.setVisibility(View.VISIBLE);
        showSoftKeyboard(((CommentBarHolder) commentBar.getTag()).editContent);
    }

    @Override
    public void onRetry() {
        // The text is used only while the presenter isOpen; on every path the bar is then hidden
        // and the keyboard closed.
        if (getPresenter().isOpen()) {
            String voice = commentHolder.editContent.getText().toString();
            // A blank text shows the toast, hides the bar and returns before any request is built.
            if (StringUtils.isBlank(voice)) {
                ToastHelper.showToast(this,
                        getString(R.string.double_space_no_voice),
                        Toast.LENGTH_SHORT);
                commentBar.setVisibility(View.GONE);
                hideKeyboard();
                return;
            }
            // The text is wrapped in an ActionResultHolder and sent together with the option from
            // the last button click.
            ActionDialogPresenter.ActionResultHolder resultHolder = new ActionDialogPresenter.ActionResultHolder();
            resultHolder.add(voice);
            getPresenter().requestAction(selectedOption, resultHolder);
        }
        commentBar.setVisibility(View.GONE);
        hideKeyboard();
    }

    public void isLoggedIn() {
        // The confirm button calls open() on the presenter; cancel only closes the dialog.
        new CustomDialog.Builder(this).setTitleRes(R.string.alert_title)
                .setMessageRes(R.string.campus_activities_create_no_enough_credit)
                .setPositiveButtonRes(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPresenter().open();
                    }
                }).setNegativeButtonRes(R.string.cancel, null)
                .create().show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field instead of s, so the counter always matches the full current text.
        String current = commentHolder.editContent.getText().toString();
        commentHolder.countView.setText(current.length() + "/" + maxLength);
    }

    @Override
    public void setPageSize(int reason) {
        // reason is used as a string resource id for the message, so callers pass an R.string
        // value.
        new CustomDialog.Builder(this).setTitleRes(R.string.alert_title)
                .setMessageRes(reason)
                .setPositiveButtonRes(R.string.ok, null).create().show();
    }

    @Override
    public void onScrollEnd() {
        // When nothing has been stored yet, the last send time is 0, so delta becomes the whole
        // server time.
        lastSendTime = AppHelper.getLongPref(AppHelper.getAppContext(), "store_accost_send_date", 0l);
        sendDelay = ServerSetting.getServerSetting().getGroupPickupDelay();
        serverTime = SntpTimeService.getInstance().getCurrentTime();
        // Example: with a delay of 600000 ms and the last send 120000 ms ago, delta is 120000 <
        // 600000, so the timer runs for 480000 ms and the first tick shows about 08:00.
        long delta = serverTime - lastSendTime;
        if (delta < sendDelay) {
            countDownTimer = new CountDownTimer(sendDelay - delta, countdownInterval) {
                public void onTick(long time) {
                    // onTick receives the remaining milliseconds and formats them as minutes and
                    // seconds into the wait hint, building a new formatter on each tick.
                    SimpleDateFormat fmt = new SimpleDateFormat("mm:ss");
                    // the value is a remaining duration, so format it without a local offset
                    fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String formStr = fmt.format(new Date(time));
                    hintView.setText(getString(R.string.send_chat_with_females_wait_for_hint, formStr));
                }

                public void onFinish() {
                    // When the countdown ends, the wait text is replaced by the same ready hint
                    // used when no countdown is needed.
                    hintView.setText(R.string.send_chat_with_females_hint);
                }
            };
            countDownTimer.start();
        } else {
            hintView.setText(R.string.send_chat_with_females_hint);
        }
    }

    @Override
    protected int[] getEnterAnimations() {
        return new int[]{0, 0};
    }

    @Override
    protected int[] getExitAnimations() {
        return new int[]{0, 0};
    }
}
