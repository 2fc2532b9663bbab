/*
 * Shows a full-screen translucent dialog where the user types a short mood or picks one from a
 * list of earlier moods, then passes the trimmed text to a MoodSendListener. The constructor
 * builds every view through initViews, so setMoods, clearInput and setSendListener work before the
 * dialog is shown. setMoods fills MoodListAdapter and sizes the list in rows, and the two bottom
 * controls switch it between a two-row and an eight-row height. Tapping a row copies its text into
 * the input box, and a TextWatcher recolours the send button as the box goes empty or non-empty.
 */
package com.teltano.loochadroid.campuscloud.appui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.util.ByteLengthFilter;
import com.teltano.loochadroid.util.InputCharFilter;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.List;

public class MoodsDialog extends Dialog implements View.OnClickListener {

    /**
     * The list last loaded into the adapter by setMoods; the bottom-control clicks size the list
     * from it.
     */
    private List<String> moods;
    private MoodListAdapter moodAdapter;
    private ListView moodList;
    private EditText inputEdit;
    private TextView sendView;
    private ImageView expandView;
    private TextView collapseView;
    private MoodSendListener sendListener;
    private Context context;
    private boolean expanded = false;

    public MoodsDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window cancel the dialog, and taps on the root layout dismiss it
        // through the listener set in initViews.
        this.setCanceledOnTouchOutside(true);
    }

    protected void initViews() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_moods_dialog, null);
        inputEdit = (EditText) dialogView.findViewById(R.id.id_moods_input);
        sendView = (TextView) dialogView.findViewById(R.id.id_confirm_send_mood);
        moodList = (ListView) dialogView.findViewById(R.id.id_moods_list);
        expandView = (ImageView) dialogView.findViewById(R.id.id_moods_bottom);
        collapseView = (TextView) dialogView.findViewById(R.id.id_moods_bottom02);
        // A tap on the root layout that no clickable child takes closes the dialog.
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.setContentView(dialogView);

        moodAdapter = new MoodListAdapter(context);
        moodList.setAdapter(moodAdapter);
        // inputWatcher is a field initializer, which Java runs before the constructor body calls
        // initViews, so it is already non-null here.
        inputEdit.addTextChangedListener(inputWatcher);
        // Input is limited to 36 units by ByteLengthFilter after InputCharFilter has run, since
        // filters apply in array order.
        inputEdit.setFilters(new InputFilter[] { new InputCharFilter(), new ByteLengthFilter(36)});
        sendView.setOnClickListener(this);
        expandView.setOnClickListener(this);
        collapseView.setOnClickListener(this);
    }

    /**
     * If the adapter already holds entries, the new list is not loaded and moods keeps its old
     * value; only the list height is reset from the new list's size. Otherwise the list replaces
     * the adapter contents and is shown at up to two rows, or hidden with both bottom controls
     * when it is empty.
     */
    public void setMoods(List<String> moods) {
        if (moodAdapter.getCount() > 0) {
            moodList.setVisibility(View.VISIBLE);
            expandView.setVisibility(View.GONE);
            // Caps the height at two rows: 5 moods give 2 rows, 1 mood gives 1, and 0 gives a zero
            // height.
            int lines = moods.size() > 1 ? 2 : moods.size();
            moodList.getLayoutParams().height = lines * StringUtils.dipToPixels(context, 38);
            moodList.invalidate();
            collapseView.setVisibility(View.VISIBLE);
        } else {
            this.moods = moods;
            moodAdapter.clear();
            // With notify-on-change off, each add skips its own refresh, and a single
            // notifyDataSetChanged follows once every mood is in.
            moodAdapter.setNotifyOnChange(false);
            for (String mood : this.moods) {
                moodAdapter.add(mood);
            }
            moodAdapter.setNotifyOnChange(true);
            moodAdapter.notifyDataSetChanged();
            if (moodAdapter.getCount() > 0) {
                moodList.setVisibility(View.VISIBLE);
                expandView.setVisibility(View.GONE);
                int lines = moods.size() > 1 ? 2 : moods.size();
                moodList.getLayoutParams().height = lines * StringUtils.dipToPixels(context, 38);
                moodList.invalidate();
                collapseView.setVisibility(View.VISIBLE);
            } else {
                moodList.setVisibility(View.GONE);
                expandView.setVisibility(View.GONE);
                collapseView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends and clears only when a listener is set; without one, the typed text stays in
            // the box.
            case R.id.id_confirm_send_mood:
                if (sendListener != null) {
                    sendListener.onSend(inputEdit.getText().toString().trim());
                    clearInput();
                }
                break;
            // Shrinks the list to at most two rows and swaps in collapseView; this reads moods, so
            // setMoods must have loaded a list first.
            case R.id.id_moods_bottom:
                expandView.setVisibility(View.GONE);
                collapseView.setVisibility(View.VISIBLE);
                int lines = moods.size() > 1 ? 2 : moods.size();
                moodList.getLayoutParams().height = lines * StringUtils.dipToPixels(context, 38);
                moodList.invalidate();
                break;
            case R.id.id_moods_bottom02:
                expandView.setVisibility(View.VISIBLE);
                collapseView.setVisibility(View.GONE);
                // Grows the list to at most eight rows: 3 moods give 3 rows, and 12 moods give 8.
                lines = moods.size() > 7 ? 8 : moods.size();
                moodList.getLayoutParams().height = lines * StringUtils.dipToPixels(context, 38);
                moodList.invalidate();
                break;
        }
    }

    public void clearInput() {
        inputEdit.setText("");
    }

    public void clearInputFocus() {
        inputEdit.clearFocus();
    }

    public void setSendListener(MoodSendListener sendListener) {
        this.sendListener = sendListener;
    }

    public interface MoodSendListener {
        public void onSend(String content);
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Tests the raw, untrimmed text, so spaces alone turn the button red even though
            // onSend would then get an empty string.
            if (!TextUtils.isEmpty(inputEdit.getText())) {
                sendView.setTextColor(getContext().getResources().getColor(R.color.color_red_pressed));
            } else {
                sendView.setTextColor(getContext().getResources().getColor(R.color.white));
            }
        }
    };

    class MoodListAdapter extends ArrayAdapter<String> implements View.OnClickListener {

        LayoutInflater inflater;

        public MoodListAdapter(Context context) {
            super(context, R.layout.layout_list_pop_item);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            MoodViewHolder tag;
            if (view == null) {
                view = inflater.inflate(R.layout.layout_list_pop_item, null);
                tag = new MoodViewHolder();
                tag.textView = (TextView) view.findViewById(R.id.id_list_popup_item);
                // The adapter handles every row click and reads which mood was tapped from the
                // R.id.id_text tag set on each bind.
                tag.textView.setOnClickListener(this);
                view.setTag(R.id.content, tag);
            } else {
                tag = (MoodViewHolder) view.getTag(R.id.content);
            }
            tag.textView.setText(getItem(position));
            // Set on every bind, because a recycled row would otherwise keep the mood of its
            // previous position.
            tag.textView.setTag(R.id.id_text, getItem(position));
            // Even positions (0, 2, 4, ...) get the gray background and odd positions get white.
            int bgColorRes = position % 2 == 0 ? R.color.bg_list_pop_item_gray2 : R.color.bg_list_pop_item_white;
            tag.textView.setBackgroundColor(getContext().getResources().getColor(bgColorRes));
            return view;
        }

        @Override
        public void onClick(View v) {
            String content = (String) v.getTag(R.id.id_text);
            // Replaces whatever was typed, and afterTextChanged then recolours the send button for
            // the new text.
            clearInput();
            inputEdit.setText(content);
        }

        class MoodViewHolder {
            TextView textView;
        }
    }
}
