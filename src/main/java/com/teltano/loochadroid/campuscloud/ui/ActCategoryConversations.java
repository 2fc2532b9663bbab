/*
 * Shows a cursor-backed list of conversations for one category, titled from the intent's title
 * extra and driven by NoticeListPresenter. getLayoutRes supplies the layout in which
 * createPullToRefreshView finds the list, attaches the adapter and adds a zero-height header. The
 * presenter then feeds the screen through the CursorIndexView callbacks: setData swaps cursors and
 * selectIndex sets the adapter mode. Pulling is disabled, and a result for request 70 can close
 * the screen when the returned friend is now blocked.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.AbsListActivity;
import com.teltano.loochadroid.campuscloud.presenter.CounterView;
import com.teltano.loochadroid.campuscloud.presenter2.NoticeListPresenter;
import com.teltano.loochadroid.campuscloud.view.CursorIndexView;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.ui.adapter.AdapterConversations;

public class ActCategoryConversations extends AbsListActivity<CounterView<CursorIndexView>, ListView> implements CursorIndexView {

    private AdapterConversations adapter;
    private PullToRefreshListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        }
        setPresenter(new NoticeListPresenter());
    }

    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        // DISABLED turns off pull gestures in both directions, so the list changes through
        // presenter updates rather than user pulls.
        return PullToRefreshBase.Mode.DISABLED;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullToRefreshView() {
        listView = (PullToRefreshListView) findViewById(R.id.id_loocha_base_list);
        adapter = new AdapterConversations(this);

        View headerView = new View(this);
		// The header has zero height and so adds no visible space; ListView headers need
		// AbsListView layout params, which is why the RelativeLayout params are wrapped.
		headerView.setLayoutParams(new AbsListView.LayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 0)));
        listView.getRefreshableView().addHeaderView(headerView);
        listView.setAdapter(adapter);
        // A divider height of zero removes the lines between rows.
        listView.getRefreshableView().setDividerHeight(0);
        return listView;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_conversation;
    }

    @Override
    public void setData(Cursor cursor, boolean addOrNot) {
        // Each call swaps in the given cursor whatever the value of addOrNot.
        adapter.changeCursor(cursor);
    }

    @Override
    public void selectIndex(int i) {
        // The null check covers a selection arriving before createPullToRefreshView has built the
        // adapter.
        if (adapter != null) {
            adapter.setMode(i);
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		switch(requestCode){
			case 70:
				// Close the list when the friend has been blocked
				if(getPresenter().getSelectedIndex() == 7 && data!= null){
					String userId = data.getStringExtra("friendUserId");
					if(userId != null && ProcessorRegistry.getProcessor(FriendProcessor2.class).isBlocked(userId)){
						finish();
					}
				}
				break;
			default:
				// All other request codes go to the base class handler.
				super.onActivityResult(requestCode,resultCode,data);
		}
	}
}
