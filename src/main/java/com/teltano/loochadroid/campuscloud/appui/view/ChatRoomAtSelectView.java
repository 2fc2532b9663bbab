/*
 * Shows a group's members from a cursor and reports the tapped member to a listener. The
 * constructor inflates the layout, installs an adapter with no cursor, then attaches a
 * GroupMemberSearchPresenter for the group id. Rows appear once bindCursor swaps in a cursor. Each
 * inflated row registers its avatar's presenter under this view's presenter. A tap on a row reads
 * back the member stored during binding.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.StringActionView;
import com.teltano.loochadroid.campuscloud.presenter2.GroupMemberSearchPresenter;
import com.teltano.loochadroid.campuscloud.view.CursorBindView;
import com.teltano.loochadroid.ui.view.BaseLayout;

public class ChatRoomAtSelectView extends BaseLayout<StringActionView<CursorBindView>> implements CursorBindView {

	private ListView listView;
	private MemberAdapter adapter;
	private OnSelectItemListener listener;

	public ChatRoomAtSelectView(Context context, String groupId) {
		super(context);
		init(context, groupId);
	}

	protected void init(final Context context, String groupId) {
		// Inflating into this layout attaches the children, so findViewById on the next line can
		// find the list.
		LayoutInflater.from(context).inflate(R.layout.layout_chatroom_at_select_list, this);
		listView = (ListView) findViewById(R.id.id_list);
		// The adapter starts without a cursor, so the list stays empty until bindCursor is called.
		adapter = new MemberAdapter(context, R.layout.layout_chatroom_at_select_list_item);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		// The presenter is set before any cursor can arrive, because newView calls getPresenter()
		// for every row it inflates.
		setPresenter(new GroupMemberSearchPresenter(groupId));
	}

	/**
	 * The listener may stay null; taps are then ignored.
	 */
	public void setOnSelectItemListener(OnSelectItemListener listener) {
		this.listener = listener;
	}

	@Override
	public void bindCursor(Cursor cursor) {
		// changeCursor closes the previous cursor; passing null empties the list.
		adapter.changeCursor(cursor);
	}

	private class MemberAdapter extends ResourceCursorAdapter implements View.OnClickListener {

		public MemberAdapter(Context context, int layout) {
			// No cursor yet and autoRequery off; data only changes through changeCursor.
			super(context, layout, null, false);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// CursorAdapter.getView throws IllegalStateException when the cursor is invalid or
			// cannot move to the position, which sends control to the manual path below.
			try {
				view = super.getView(position, convertView, parent);
			} catch (Exception e) {
				// Fall back to creating and binding the row by hand
				Context context = getContext();
				Cursor cursor = getCursor();
				if (convertView == null) {
					view = newView(context, cursor, parent);
				} else {
					view = convertView;
				}
				// With a null cursor the row is not moved, and bindView skips binding, so the row
				// keeps whatever it showed before.
				if (cursor != null) {
					cursor.moveToPosition(position);
				}
				bindView(view, context, cursor);
			}
			return view;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = super.newView(context, cursor, parent);
			// A freshly inflated row has no holder yet, so the holder is built once per inflated
			// row and cached in the tag.
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.avatar = UserAvatarView.findAvatar(view);
				holder.name = (TextView) view.findViewById(R.id.id_name);
				holder.container = view.findViewById(R.id.id_list_item);
				// Clicks are taken on the inner container, not through the ListView item click, so
				// onClick receives the container that carries the member tag.
				holder.container.setOnClickListener(this);
				view.setTag(holder);
				// This runs once per inflated row, so every avatar presenter created is tied to
				// this view's presenter.
				getPresenter().addSubPresenter(holder.avatar.getPresenter());
			}
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) view.getTag();
			// A null or empty cursor leaves the row unbound.
			if (cursor != null && cursor.getCount() > 0) {
				CacheChatRoomMember member = new CacheChatRoomMember();
				member.fromCursor(cursor);
				// The avatar view takes a FriendCache, built here from the member's uid as a
				// string, its name and its avatar.
				FriendCache friendCache = new FriendCache(String.valueOf(member.getUid()), member.name, member.avatar);
				holder.avatar.setCacheUser(friendCache);
				holder.name.setText(member.getDisplayName());
				// The member is stored on the container so that onClick can read it back from the
				// view it receives.
				holder.container.setTag(R.id.cache_element, member);
			}
		}

		@Override
		public void onClick(View v) {
			// If the row was never bound, the tag is null and null is passed to the listener.
			CacheChatRoomMember item = (CacheChatRoomMember) v.getTag(R.id.cache_element);
			if (listener != null) {
				listener.onItemSelected(item);
			}
		}
	}

	public static class ViewHolder {
		public UserAvatarView avatar;
		public TextView name;
		public View container;
	}

	public interface OnSelectItemListener {
		void onItemSelected(CacheChatRoomMember value);
	}
}
