/*
 * Chat room message search screen whose ChatRoomSearchPresenter (a MsgHandler) drives it through
 * CursorSyncView callbacks. setData passes each cursor to the presenter and to the base list, then
 * scrolls once to the position recorded by setSyncStatus. clearSync inflates the search overlay
 * and assigns the search fields, so it must run before refreshSync, updateCursor or any text
 * callback. Typing sends the query to the presenter's onSearch, and result cursors given to
 * updateCursor are shown by SearchResultAdapter. Tapping a result sends that row's local _id
 * string to the presenter's onItemSelected.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.ChatRoomSendEditorView;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter.MsgHandler;
import com.teltano.loochadroid.campuscloud.presenter2.ChatRoomSearchPresenter;
import com.teltano.loochadroid.campuscloud.view.CursorSyncView;
import com.teltano.loochadroid.ui.adapter.AdapterChatBase;
import com.teltano.loochadroid.ui.adapter.AdapterChatRoomMessage;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.mvp.presenter.ReceiverPresenter;

/***
 * 聊天室消息列表
 * 
 */
public class ActChatRoomForSearch extends ChatBaseActivity implements TextWatcher, View.OnClickListener,ReceiverPresenter.ReceiverCallback, CursorSyncView {
	/**
	 * Each call builds a new ChatRoomSearchPresenter, and createPresenterBuilder hands it to the
	 * base class.
	 */
	protected MsgHandler<CursorSyncView> createPresenter() {
		return new ChatRoomSearchPresenter();
	}
	
	@Override
	protected ItemPresenter createPresenterBuilder() {
		return createPresenter();
	}

	@Override
	protected int getSendEditorLayout() {
		return R.layout.layout_chat_room_send_editor;
	}

	@Override
	protected void onInitData() {

	}

	@Override
	public void onMenuItemSelected2(int actionId) {

	}

	@Override
	protected AdapterChatBase createAdapter() {
		return new AdapterChatRoomMessage(this);
	}

	@Override
	protected void showClearDialog() {

	}

	/**
	 * Only passes the group id to the send editor; the list's scroll target comes from
	 * setSyncStatus and setData.
	 */
	@Override
	public void scrollToPosition(long groupId) {
		((ChatRoomSendEditorView) editorView).setGroupId(groupId);   
	}
	
	@Override
	public void setData(final Cursor cursor, boolean isLoadMore) {
		((MsgHandler)getPresenter()).loadCursor(cursor);
		super.setData(cursor, isLoadMore);
		// The scroll is posted so it runs after the list has taken the new rows. Because
		// autoScroll is then cleared, it happens only once: for example, selectedPosition 12 puts
		// row 12 at the top with offset 0. If setSyncStatus never ran, selectedPosition is still 0
		// and the list goes to the top.
		if (cursor != null) {
			pullRefreshView.getRefreshableView().post(new Runnable() {
				@Override
				public void run() {
					if (isAutoScroll() && selectedPosition != -1) {
						pullRefreshView.getRefreshableView().setSelectionFromTop(selectedPosition, 0);
						setAutoScroll(false);
					}
				}
			});
		}
	}

	/**
	 * Starts true so that the first non-null cursor triggers the scroll; both accessors are
	 * synchronized.
	 */
	private boolean autoScroll = true;

	public synchronized void setAutoScroll(boolean flag) {
		autoScroll = flag;
	}

	public synchronized boolean isAutoScroll() {
		return autoScroll;
	}

	private int selectedPosition;

	@Override
	public void setSyncStatus(int selectedPosition) {
		// Any position other than -1 hides the send editor; -1 leaves the editor's visibility
		// unchanged.
		if (selectedPosition != -1) {
			((ChatRoomSendEditorView) editorView).setVisibility(View.GONE);
		}
		this.selectedPosition = selectedPosition;
	}

	@Override
	public void clearSync() {
		// With a null root the attach flag has no effect; the overlay is attached by addView
		// below.
		ViewGroup viewRoot = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_search_pop_window, null, true);
		searchInput = (EditText) viewRoot.findViewById(R.id.id_search);
		resultList = (ListView) viewRoot.findViewById(R.id.id_search_group);
		emptyView = viewRoot.findViewById(R.id.id_empty);
		viewRoot.findViewById(R.id.id_go_back).setOnClickListener(this);
		clearImage = (ImageView) viewRoot.findViewById(R.id.search_box_clear);
		clearImage.setOnClickListener(this);
		searchInput.addTextChangedListener(this);
		// The adapter starts with no cursor, and its rows appear only after updateCursor supplies
		// one.
		searchAdapter = new SearchResultAdapter(this, R.layout.layout_message_search);
		resultList.setAdapter(searchAdapter);
		searchInput.setFocusable(true);
		contentLayout.addView(viewRoot);
		((ChatRoomSendEditorView) editorView).setVisibility(View.GONE);
	}

	/**
	 * These stay null until clearSync runs, so refreshSync, updateCursor and the text callbacks
	 * need clearSync to have run first.
	 */
	private EditText searchInput;
	private ListView resultList;
	private View emptyView;
	private ImageView clearImage;
	private SearchResultAdapter searchAdapter;

	@Override
	public void refreshSync() {
		// Clearing the text fires onTextChanged, which hides the results and calls onSearch with
		// an empty string.
		searchInput.setText("");
	}

	@Override
	public void updateCursor(Cursor cursor) {
		// A null cursor is ignored, so the previous results stay on screen.
		if (cursor != null) {
			searchAdapter.changeCursor(cursor);
		}
	}

	/**
	 * Shows search hits from a cursor, without automatic requery; row clicks are handled here
	 * rather than by the activity.
	 */
	class SearchResultAdapter extends ResourceCursorAdapter implements View.OnClickListener {
		private Context context;

		public SearchResultAdapter(Context context, int layout) {
			super(context, layout, null, false);
			this.context = context;
		}

		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
			// An empty query hides both the list and the empty view. Otherwise the empty view
			// shows only for a cursor with zero rows, and a null cursor leaves visibility
			// unchanged.
			if (TextUtils.isEmpty(searchInput.getText().toString())) {
				emptyView.setVisibility(View.INVISIBLE);
				resultList.setVisibility(View.INVISIBLE);
			} else {
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						emptyView.setVisibility(View.INVISIBLE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// If the base getView throws, the row is built by hand: convertView is reused or a new
			// view is made, the cursor (when there is one) is moved to the position, and the row
			// is bound.
			try {
				view = super.getView(position, convertView, parent);
			} catch (Exception e) {
				final Cursor cursor = getCursor();
				if (convertView == null) {
					view = newView(context, cursor, parent);
				} else {
					view = convertView;
				}
				if (cursor != null) {
					cursor.moveToPosition(position);
				}
				bindView(view, context, cursor);
			}
			return view;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View convertView = super.newView(context, cursor, parent);
			SearchResultHolder holder = (SearchResultHolder) convertView.getTag();
			// The holder is built once per inflated view, and its item view sends clicks to this
			// adapter's onClick.
			if (null == holder) {
				holder = new SearchResultHolder();
				holder.itemView = convertView.findViewById(R.id.id_item);
				holder.avatarView = (UserAvatarView) convertView.findViewById(R.id.id_avatar);
				holder.nameView = (TextView) convertView.findViewById(R.id.id_name);
				holder.contentView = (TextView) convertView.findViewById(R.id.id_msg_content);
				holder.timeView = (TextView) convertView.findViewById(R.id.id_time);
				holder.itemView.setOnClickListener(this);
				convertView.setTag(holder);
			}
			return convertView;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			SearchResultHolder holder = (SearchResultHolder) view.getTag();
			// A null or empty cursor leaves the row as it was. The row's _id is stored as a string
			// under id_key, so an _id of 42 becomes "42" for the click handler.
			if (cursor != null && cursor.getCount() > 0) {
				String id = cursor.getString(cursor.getColumnIndex("_publisher_id"));
				String name = cursor.getString(cursor.getColumnIndex("_publisher_name"));
				String avartar = cursor.getString(cursor.getColumnIndex("_publisher_avatar"));
				FriendCache cacheUser = new FriendCache(id, name, avartar);
				holder.avatarView.setCacheUser(cacheUser);
				holder.nameView.setText(name);
				String content = cursor.getString(cursor.getColumnIndex("_text_message"));
				holder.contentView.setText(content);
				String time = DateUtils2.formatRelativeTime(context, cursor.getLong(cursor.getColumnIndex("_time")));
				holder.timeView.setText(time);
				long localId = cursor.getLong(cursor.getColumnIndex("_id"));
				holder.itemView.setTag(R.id.id_key, String.valueOf(localId));
			}
		}

		@Override
		public void onClick(View v) {
			// Only the item view is handled; it passes the stored _id string to the presenter.
			switch (v.getId()) {
			case R.id.id_item:
				String id = (String) v.getTag(R.id.id_key);
				((MsgHandler) getPresenter()).onItemSelected(v.getId(), id);
				break;
			}
		}
	}

	/**
	 * Handles the go-back button and the clear icon, passing the view id with no payload.
	 */
	@Override
	public void onClick(View v) {
		((MsgHandler) getPresenter()).onItemSelected(v.getId(), null);
	}

	public static class SearchResultHolder {
		public View itemView;
		public UserAvatarView avatarView;
		public TextView nameView;
		public TextView contentView;
		public TextView timeView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// A non-empty query shows the clear icon and the list; an empty one hides the icon, the
		// list and the empty view. The presenter is searched on every change, including the empty
		// one.
		if (!TextUtils.isEmpty(s)) {
			clearImage.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.VISIBLE);
		} else {
			clearImage.setVisibility(View.GONE);
			resultList.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.INVISIBLE);
		}
		((MsgHandler) getPresenter()).onSearch(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly instead of going through the base key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
