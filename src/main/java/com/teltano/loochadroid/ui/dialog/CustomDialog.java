/*
 * Builds and shows app-styled dialogs from one inflated layout with a title bar, a content area
 * and two text buttons. Builder inflates the layout and creates the CustomDialog up front, so
 * click handlers wired during building can dismiss that dialog. create() hands the finished view
 * to the dialog, and onCreate makes it the content. After create(), the dialog's own setters look
 * up parts by id in the same view and update them, mostly doing nothing when a part is absent.
 * Button and list-item clicks call the caller's listener with the dialog and a button constant or
 * position, then dismiss, except in single-choice lists.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.utils.ListViewUtil;

public class CustomDialog extends Dialog {

    private View contentView;
    private Context context;

    public CustomDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    /**
     * Private, so only Builder.create sets the view. It returns this so create can hand back the
     * dialog directly.
     */
    private CustomDialog setCustomView(View view){
        contentView = view;
        return this;
    }

    private String getString2(int resId){
        return context.getResources().getString(resId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contentView must have been set by Builder.create before the dialog is shown, because it
        // is installed here.
        setContentView(contentView);
    }

    @Override
    public void setTitle(int resId){
        setTitleText(getString2(resId));
    }

    /**
     * Needs contentView already set. A layout without the title id makes the call have no effect.
     */
    public void setTitleText(String title){
        TextView textView = (TextView) contentView.findViewById(R.id.id_dialog_custom_title_text);
        if(textView != null){
            textView.setText(title);
        }
    }

    /**
     * The listener receives the Dialog button constant that was passed in, BUTTON_POSITIVE or
     * BUTTON_NEGATIVE. The dialog is dismissed after it runs, whether or not a listener was given.
     * Any other resId finds no button and nothing happens.
     */
    public void setButton(int resId,String title,final DialogInterface.OnClickListener listener){
        final int buttonId = resId;
        TextView button = getButton(resId);
        if(button != null){
            button.setText(title);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onClick(CustomDialog.this,buttonId);
                    }
                    dismiss();
                }
            });
        }
    }

    /**
     * Maps Dialog's BUTTON_POSITIVE and BUTTON_NEGATIVE constants to this layout's button views.
     * Any other value, or no content view yet, gives null.
     */
    public TextView getButton(int resId){
        if(contentView != null){
            switch (resId){
                case BUTTON_POSITIVE:
                    return (TextView) contentView.findViewById(R.id.id_dialog_custom_positive_btn);
                case BUTTON_NEGATIVE:
                    return (TextView) contentView.findViewById(R.id.id_dialog_custom_negative_btn);
            }
        }
        return null;
    }

    public void setPositiveButton(String title, final DialogInterface.OnClickListener listener){
        setButton(BUTTON_POSITIVE,title,listener);
    }

    public void setNegativeButton(String title,final DialogInterface.OnClickListener listener){
        setButton(BUTTON_NEGATIVE,title,listener);
    }

    public void setContentText(String text){
        if(contentView != null){
            TextView contentText = (TextView) contentView.findViewById(R.id.id_dialog_content_text);
            if(contentText != null){
                contentText.setText(text);
            }
        }
    }

    public void setContentTextSize(int size){
        if(contentView != null){
            TextView contentText = (TextView) contentView.findViewById(R.id.id_dialog_content_text);
            if(contentText != null){
                contentText.setTextSize(size);
            }
        }
    }

    public void setRightTitleText(String text){
        if(contentView != null){
            TextView contentText = (TextView) contentView.findViewById(R.id.id_dialog_custom_right_title_text);
            if(contentText != null){
                contentText.setText(text);
            }
        }
    }

    public void setContentTextResource(int resId){
        setContentText(getString2(resId));
    }

    /**
     * Reads the field that Builder.setInputMessage shows. Returns an empty string when the layout
     * has no input field.
     */
    public String getInputText(){
        EditText edit = (EditText) contentView.findViewById(R.id.id_dialog_content_input);
        return edit!=null ? edit.getEditableText().toString() : "";
    }

    /**
     * Works only when Builder.showProgressContent(1) added the progress layout. The bar's own max
     * is used for the percentage label.
     */
    public void setProgress(int progress){
        ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.id_dialog_content_progressbar);
        if(progressBar != null){
            progressBar.setProgress(progress);
            updateProgressText(progress, progressBar.getMax());
        }
    }

	private void updateProgressText(int progress, int max) {
		TextView percentageText = (TextView) contentView.findViewById(R.id.id_dialog_progress_text);
		if(percentageText != null) {
			// Integer percentage, multiplied before dividing so small fractions are kept: progress
			// 37 of max 200 gives 3700 / 200 = 18%.
			percentageText.setText(String.valueOf(progress * 100 / max) + "%");
		}

	}

    /**
     * 设置列表项，点击任一项后关闭对话框
     * @param strs 列表项
     * @param listener 点击回调
     */
    public void setItems(String[] strs, final DialogInterface.OnClickListener listener){
        ListView listView = (ListView) contentView.findViewById(R.id.id_dialog_content_list);
        if(listView != null) {
            // The cast requires the list to have been built with a ListDialogAdapter, as
            // setListItems and setSingleChoiceItems do. A different adapter passed to
            // setListAdapter fails here.
            ListDialogAdapter adapter = (ListDialogAdapter) listView.getAdapter();
            adapter.setItems(strs);
            // Run again after the items change, as setListAdapter does when the list is first
            // built.
            ListViewUtil.getListViewHeight(listView);
            // Replaces any earlier item listener, so a click reports the position and then closes
            // the dialog.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(listener != null) {
                        listener.onClick(CustomDialog.this, position);
                    }
                    CustomDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Fluent builder. The content area accepts one main body, guarded by contentAdded, plus one
     * overlapping footer view, guarded by footerAdded. Title and button setters can be called any
     * number of times, and the last call wins.
     */
    public static class Builder{
        private Context context;
        private View contentView;
        private LinearLayout contentLayout;
        /**
         * Created in the constructor so button and list handlers can refer to it before create()
         * is called.
         */
        private CustomDialog dialog;

        private TextView titleView;
        private TextView rightTitleView;

        private TextView positiveButton;
        private TextView negativeButton;

        /**
         * Set by the first body-adding call. Later calls to setMessage, setContentView2,
         * setContentViewWithMargin, setInputMessage or setSingleChoiceItems are then ignored.
         */
        private boolean contentAdded = false;
        private boolean footerAdded = false;

        public Builder(Context context){
            this.context = context;
            this.dialog = new CustomDialog(context);
            this.contentView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_custom, null);

            titleView = (TextView) contentView.findViewById(R.id.id_dialog_custom_title_text);
            rightTitleView = (TextView) contentView.findViewById(R.id.id_dialog_custom_right_title_text);
            contentLayout = (LinearLayout) contentView.findViewById(R.id.id_dialog_custom_content_layout);
            positiveButton = (TextView) contentView.findViewById(R.id.id_dialog_custom_positive_btn);
            negativeButton = (TextView) contentView.findViewById(R.id.id_dialog_custom_negative_btn);
        }

        private String getString3(int resId){
            return context.getResources().getString(resId);
        }

        /**
         * 设置头部背景图片
         */
        public Builder setTitleBackground(int resId){
        	View headerView = contentView.findViewById(R.id.id_dialog_custom_title_layout);
        	if(headerView != null){
        		headerView.setBackgroundResource(resId);
        	}
        	return this;
        }
        
        /**
         * 标题颜色
         * @param color 颜色值
         */
        public Builder setTitleColor(int color){
        	titleView.setTextColor(color);
        	return this;
        }
        
        public Builder setTitle4(String title){
            titleView.setText(title);
            return this;
        }
        
        public Builder setRightTitle(String title){
        	rightTitleView.setText(title);
        	return this;
        }
        
        /**
         * 右侧标题颜色
         * @param color 颜色值
         */
        public Builder setRightTitleColor(int color){
        	rightTitleView.setTextColor(color);
        	return this;
        }
        
        public Builder setTitleRes(int resId){
            return setTitle4(getString3(resId));
        }

        public Builder setTitle(int resId){
            return setTitleRes(resId);
        }

        public Builder setTitle(String title){
            return setTitle4(title);
        }

        public Builder setIcon(int icon){
            return setTitleIcon(icon);
        }

        public Builder setTitleIcon(int icon){
            // The icon is drawn on the left of the title text at its own intrinsic size.
            Drawable drawable = context.getResources().getDrawable(icon);
            titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            return this;
        }

        public Builder setMessage(CharSequence message){

            // Uses the same layout as setInputMessage but only fills in the message text.
            if(!contentAdded){
                contentAdded = true;
                LayoutInflater.from(context).inflate(R.layout.dialog_content_input, contentLayout);
                TextView contentText = (TextView) contentLayout.findViewById(R.id.id_dialog_content_text);
                contentText.setText(message);
            }
            return this;
        }

        public Builder setMessageRes(int resId){
            return setMessage(getString3(resId));
        }

        public Builder setMessage(int resId){
            return setMessageRes(resId);
        }

        public Builder setContentView2(View contentView){
            if(!contentAdded){
                contentAdded = true;
                // Fills the width and wraps the height. The content area's padding is cleared so
                // the view reaches the edges.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                contentLayout.addView(contentView, params);
                contentLayout.setPadding(0,0,0,0);
            }
            return this;
        }

        public Builder setContentViewWithMargin(View contentView){
        	if(!contentAdded){
                contentAdded = true;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Keeps the content area's padding and adds margins of 20 px at the sides and 15
                // px at the top and bottom, since setMargins takes pixels.
                params.setMargins(20, 15, 20, 15);
                contentLayout.addView(contentView, params);
            }
            return this;
        }
        
        public Builder addContentViewOverlap(View extendView){
        	// Only the first overlap view is added; later ones are ignored.
        	if(!footerAdded){
        		footerAdded = true;
        		LinearLayout.LayoutParams extendParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        		// The negative top margin of dimen_18_dp pulls the view up over the bottom of
        		// whatever precedes it. The index getChildCount() appends it last.
        		extendParams.setMargins(0, -context.getResources().getDimensionPixelSize(R.dimen.dimen_18_dp), 0, 0);
        		contentLayout.addView(extendView, contentLayout.getChildCount(), extendParams);
        	}
        	return this;
        }

        public Builder setInputMessage(String message, String prefill){
            if(!contentAdded){
                contentAdded = true;
                LayoutInflater.from(context).inflate(R.layout.dialog_content_input, contentLayout);
                TextView contentText = (TextView) contentLayout.findViewById(R.id.id_dialog_content_text);
                // A null message hides the text so only the input shows. An empty string keeps the
                // text view visible.
                if(message == null){
                    contentText.setVisibility(View.GONE);
                }
                else {
                    contentText.setText(message);
                }
                EditText editText = (EditText) contentLayout.findViewById(R.id.id_dialog_content_input);
                // The input field is made visible here, unlike in setMessage, which inflates the
                // same layout.
                editText.setVisibility(View.VISIBLE);
                if(prefill != null){
                    editText.setText(prefill);
                    // The cursor goes after the prefilled text, so prefill "abc" puts it at
                    // position 3.
                    editText.setSelection(prefill.length());
                }

            }
            return this;
        }

        public Builder showProgressContent(int type){
            // Only type 1 adds anything; other values return the builder unchanged. This is not
            // guarded by contentAdded, so the progress layout is added below any body already
            // present.
            if(type == 1){
                View layout = LayoutInflater.from(context).inflate(R.layout.dialog_content_progress, null);
                if(layout != null){
                    ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.id_dialog_content_progressbar);
                    if(progressBar != null){
                        // When content already exists above, the bar's top margin is dropped. The
                        // cast assumes the bar's parent in dialog_content_progress is a
                        // RelativeLayout.
                        if(contentLayout.getChildCount() > 0) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                            params.topMargin = 0;
                            progressBar.requestLayout();
                        }

                    }
                    contentLayout.addView(layout);
                }
            }

            return this;
        }

        /**
         * 列表选择
         * @param strs 列表项
         * @param listener 点击回调
         */
        public Builder setListItems(String[] strs, DialogInterface.OnClickListener listener){
            // Passes -1 as the adapter's chosen item. It checks contentAdded but leaves it unset,
            // and the list itself is built in setListAdapter.
            if(!contentAdded){
                ListDialogAdapter adapter = new ListDialogAdapter(context, strs, -1);
                return setListAdapter(adapter, listener);
            }

            return this;
        }

        /**
         * Inflates a list into the content area without checking contentAdded. Any BaseAdapter
         * works here, but CustomDialog.setItems later expects a ListDialogAdapter.
         */
        public Builder setListAdapter(BaseAdapter adapter, final DialogInterface.OnClickListener listener){
            LayoutInflater.from(this.context).inflate(R.layout.dialog_content_list, contentLayout);
            ListView listView = (ListView) contentLayout.findViewById(R.id.id_dialog_content_list);
            listView.setAdapter(adapter);

            ListViewUtil.getListViewHeight(listView);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if(listener != null) {
                        // The listener gets the clicked position, and the dialog always closes
                        // afterwards.
                        listener.onClick(Builder.this.dialog, position);
                    }
                    Builder.this.dialog.dismiss();
                }
            });
            return this;
        }

        /**
         * 单选列表框
         * @param strs 列表项
         * @param defaultChoose 默认选中项
         * @param listener 点击回调
         */
        public Builder setSingleChoiceItems(String[] strs, int defaultChoose, final DialogInterface.OnClickListener listener){
            if(!contentAdded){
                contentAdded = true;
                LayoutInflater.from(this.context).inflate(R.layout.dialog_content_list, contentLayout);
                ListView listView = (ListView) contentLayout.findViewById(R.id.id_dialog_content_list);
                final ListDialogAdapter adapter = new ListDialogAdapter(this.context, strs, defaultChoose);
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Clicks keep the dialog open: the adapter is told the new position, then
                        // the listener is called without a null check, so one must be supplied.
                        adapter.setMode(position);
                        listener.onClick(Builder.this.dialog, position);
                    }
                });
            }

            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener){
            return setPositiveButtonRes(resId, listener);
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener){
            return setNegativeButtonRes(resId, listener);
        }

        public Builder setPositiveButtonRes(int resId, DialogInterface.OnClickListener listener){
            return setPositiveButton(getString3(resId), listener);
        }

        public Builder setPositiveButton(String text, final DialogInterface.OnClickListener listener){
            // Makes the button visible; a null text keeps the layout's own label. A click calls
            // the listener with BUTTON_POSITIVE and then dismisses.
            positiveButton.setVisibility(View.VISIBLE);

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onClick(Builder.this.dialog,BUTTON_POSITIVE);
                    }
                    Builder.this.dialog.dismiss();
                }
            });
            if(text != null){
                positiveButton.setText(text);
            }
            return this;
        }

        public Builder setNegativeButtonRes(int resId, DialogInterface.OnClickListener listener){
            return setNegativeButton(getString3(resId),listener);
        }

        public Builder setNegativeButton(String text,final DialogInterface.OnClickListener listener){
            // Same as setPositiveButton but reports BUTTON_NEGATIVE.
            negativeButton.setVisibility(View.VISIBLE);

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onClick(Builder.this.dialog, BUTTON_NEGATIVE);
                    }
                    Builder.this.dialog.dismiss();
                }
            });
            if(text != null){
                negativeButton.setText(text);
            }
            return this;
        }

        /**
         * Returns the same dialog instance each time, with this builder's view attached. show()
         * then runs onCreate, which installs the view.
         */
        public CustomDialog create(){
            return dialog.setCustomView(contentView);
        }
    }
}
