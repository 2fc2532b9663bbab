/*
 * Shows the notice list for a logged-in user. NoticePresenter is set as the presenter and sends
 * cursors back through onCursorChanged, which swaps each one into AdapterNotices and shows or
 * hides the empty-state text. The two popup menu items pass a "mark all read" or "clear selected"
 * request back to the presenter. On destroy, read notices are submitted through the adapter before
 * its cursor is detached.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.presenter.TextActionView;
import com.teltano.loochadroid.campuscloud.presenter2.NoticePresenter;
import com.teltano.loochadroid.campuscloud.view.CursorConsumerView;
import com.teltano.loochadroid.ui.adapter.AdapterNotices;
import com.teltano.loochadroid.ui.view.NavigationImageButton;

@ActivityConfig(needLogin = true)
public class ActCampusNotice extends SlidingContentActivity<TextActionView<CursorConsumerView>> implements CursorConsumerView{

	private ListView listView;
	private AdapterNotices adapter;
	private TextView emptyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The body layout must be set before initNoticeViews, because that method looks up the
		// list and the empty text by id inside it.
		setBodyLayout(R.layout.layout_notice_control_pull_to_refresh);
		setPresenter(new NoticePresenter());
		initNoticeViews();
	}

	private void initNoticeViews(){
		listView = (ListView) findViewById(R.id.id_loocha_notice_list);
		listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.dimen_1_dp));
		listView.setDivider(getResources().getDrawable(R.drawable.notices_divider));
		adapter = new AdapterNotices(this);
		listView.setAdapter(adapter);
		emptyText=(TextView) findViewById(R.id.id_loocha_list_empty_text);
		setTitleResId(R.string.conversation_notice);

		addPopupItem(R.id.id_popup_add,getString(R.string.clear_up_remind));
		addPopupItem(R.id.id_popup_ignore,getString(R.string.set_read));
		setNavigationType(NavigationImageButton.NavigationType.BACK);

	}

	@Override
	public void onCursorChanged(Cursor cursor) {

		if (adapter != null){
			adapter.changeCursor(cursor);
		}
		// A null cursor and a cursor with zero rows both count as empty, so the no-reminder text
		// is shown; any row hides it.
		if (cursor != null && cursor.getCount() > 0) {
			emptyText.setVisibility(View.GONE);
		}else{
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(R.string.no_reminder);
		}
	}

	@Override
	public void onMenuItemSelected2(int id) {
		switch (id){
			case R.id.id_popup_ignore:
				getPresenter().markAllRead();
				break;

			case R.id.id_popup_add:{
				if(adapter!=null) {
					// The adapter builds the id string from its current selection, and that string
					// goes unchanged to the presenter.
					String ids = adapter.notifySelectionChanged();
					getPresenter().clearNotices(ids);
				}
				break;
			}
		}
	}


	@Override
	protected void onDestroy() {
		// Read notices are submitted while the cursor is still attached, and only then is the
		// adapter given a null cursor; with no cursor, nothing is submitted.
		if(adapter !=null && adapter.getCursor()!= null){
			adapter.submitReadNotices();
			adapter.changeCursor(null);
		}
		super.onDestroy();
	}

}
