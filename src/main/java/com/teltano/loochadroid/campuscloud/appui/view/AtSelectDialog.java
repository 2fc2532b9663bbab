/*
 * Hosts a ChatRoomAtSelectView under a search box and forwards every edit of the box to that
 * view's presenter as a search query. onCreate builds the view with the keyword given to the
 * constructor and wires the back button and the search field. show starts the presenter and
 * dismiss destroys it before closing. setSelectListener only takes effect once onCreate has run,
 * because atSelectView is null until then.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.teltano.loochadroid.campuscloud.R;

public class AtSelectDialog extends Dialog implements TextWatcher, View.OnClickListener {

    ChatRoomAtSelectView atSelectView;
    EditText searchEdit;
    Context context;
    String keyword;

    public AtSelectDialog(Context context, int theme, String keyword) {
        super(context, theme);
        this.context = context;
        this.keyword = keyword;
    }

    public void setSelectListener(ChatRoomAtSelectView.OnSelectItemListener selectItemListener) {
        if (atSelectView != null) {
            atSelectView.setOnSelectItemListener(selectItemListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is created before setContentView and then added into the layout's LinearLayout
        // container, so it becomes a child of the inflated dialog layout.
        atSelectView = new ChatRoomAtSelectView(context, keyword);
        setContentView(R.layout.layout_chatroom_at_select_dialog);
        ((LinearLayout) findViewById(R.id.id_at_select_dialog)).addView(atSelectView);
        findViewById(R.id.id_back).setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.id_search);
        searchEdit.addTextChangedListener(this);
    }

    @Override
    public void show() {
        super.show();
        atSelectView.getPresenter().onStart();
    }

    @Override
    public void dismiss() {
        // The presenter is shut down before the dialog is removed. The back button also ends here
        // through onClick.
        atSelectView.getPresenter().onDestroy();
        super.dismiss();

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_back) {
            dismiss();
        }
    }

    public void search(String keyword) {
        this.atSelectView.getPresenter().onSearchTextChanged(keyword);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        search(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
