/*
 * Binds a cursor of friend rows, sorted by the _pinyin column, into list items. Each item has a
 * letter header on the first row of its letter group, an avatar, a display name, and either an
 * arrow or a checkbox depending on the choice mode. newView builds a ViewHolder and wires its
 * clicks, and bindView fills it and tags the group view with the row position, the friend id and a
 * Friend. handleItemClick and prepareDialog read those tags back: in choice mode 0 a tap opens the
 * user space and a long press may show a menu, while other modes toggle a selection keyed by the
 * numeric friend id. The header's check text swaps the cursor between all and online friends, and
 * while the online list is shown with showCountHeader set, changeCursor ignores swaps made from
 * outside.
 */
package com.teltano.loochadroid.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterFriends extends AbstractCampusAdapter implements View.OnClickListener, SectionIndexer {
	public static final String TAG = AdapterFriends.class.getSimpleName();
	/**
	 * Receives selection callbacks from handleItemClick: onItemSelected in choice mode 1,
	 * onFriendSelected in choice mode 2; a null listener means no callback is made.
	 */
	public static interface SelectListener{
		public void onItemSelected(int position);
		public void onFriendSelected(Friend friend, boolean selected);
	}
	private SelectListener listener;
	private boolean showCountHeader = false;
	/**
	 * True while the cursor holds only online friends, after the check text was tapped; it also
	 * picks the checked or unchecked icon in the header.
	 */
	private boolean allChecked = false;
	/**
	 * -1 means not yet computed; bindView fills it lazily from the cursor count and onClick
	 * refreshes it when the full list is reloaded.
	 */
	private int allCount = -1;
	/**
	 * -1 means not yet computed; bindView fills it from a one-off online query that is closed at
	 * once.
	 */
	private int onlineCount = -1;

	private int reservedCount;
	/**
	 * Search text passed to both friend queries in onClick.
	 */
	private String keyword;

	public static class ViewHolder{
		public AvatarHolder avatarHolder;
		public View groupView;
		public TextView nameText;
		public View arrowView;
		public CheckBox checkBox;
		public TextView pinyinFirstText;
		public RelativeLayout pinyinCountLayout;
		public View pinyinDivider;
		public TextView checkText;
		public TextView countText;
	}

	public AdapterFriends(Context context,int layoutRes) {
		super(context,layoutRes);
	}

	public AdapterFriends(Context context){
		this(context, R.layout.layout_loocha_friends_item);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	// Binary search over the pinyin-sorted cursor for the first entry starting with the letter
	public int findPositionForLetter(String letter){
		if (sectionPositions.containsKey(letter)) {
			return sectionPositions.get(letter);
		}
		int count = getCount();
		int start = 0;
		int end = count;
		int mid = (start + end) / 2;
		while (mid < end) {
			Cursor cursor = (Cursor) getItem(mid);
			// A null row steps mid back one at a time without changing start or end; only a null
			// at row 0 gives -1.
			if(cursor == null ){
				if(mid == 0){
					return -1;
				}else{
					mid--;
					continue;
				}
			}
			String first = "";
			try{
				first = cursor.getString(cursor.getColumnIndex("_pinyin")).trim().substring(0, 1).toUpperCase();
			}catch(Exception e){
			}
			int result = first.compareTo(letter);
			if (result < 0) {
				start = mid + 1;
				if (start >= count) {
					return count;
				}
			} else if (result > 0) {
				end = mid;
			} else {
				if (start == mid) {
					return mid;
				}
				end = mid;
			}
			mid = (start + end) / 2;
		}
		return mid;
	}

	private List<String> sectionLabels = new ArrayList<String>();
	private HashMap<String,Integer> sectionPositions = new HashMap<String,Integer>();
	@Override
	public Object[] getSections() {
		return sectionLabels.toArray(new String[sectionLabels.size()]);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if(getCursor() == null){
			return -1;
		}
		// '#' jumps to the end, letters up to 'Z' are searched
		if(sectionIndex == 35){
			return getCursor().getCount();
		}
		for(int i = sectionIndex; i <= 90; i++){
			String letter = ""+(char)i;
			int position = findPositionForLetter(letter);
			if(position>=0){
				sectionPositions.put(letter, position);
				return position;
			}
			sectionPositions.put(letter, -1);
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 1.
		return 1;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		ViewHolder holder = new ViewHolder();
		holder.avatarHolder = new AvatarHolder(R.id.id_loocha_friends_item_avatar, view);
		holder.groupView = view.findViewById(R.id.id_loocha_friends_item_group);
		holder.groupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleItemClick(v);
			}
		});
		holder.groupView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return prepareDialog(view);
			}
		});
		holder.nameText = (TextView) view.findViewById(R.id.id_loocha_friends_item_name);
		holder.arrowView = view.findViewById(R.id.id_loocha_friends_item_arrow);
		holder.checkBox = (CheckBox) view.findViewById(R.id.id_loocha_friends_item_check);
		holder.pinyinFirstText = (TextView) view.findViewById(R.id.id_pinyin_first);
		holder.pinyinCountLayout = (RelativeLayout) view.findViewById(R.id.id_pinying_count_check);
		holder.pinyinDivider = view.findViewById(R.id.id_pinyin_divider);
		holder.checkText = (TextView) view.findViewById(R.id.id_check);
		holder.countText = (TextView) view.findViewById(R.id.id_count);
		holder.checkText.setOnClickListener(this);
		view.setTag(holder);

		return view;
	}

	protected void handleItemClick(View view) {
		// The position tag is set by bindView, so a click before binding would find no tag.
		int position =  (Integer) view.getTag(com.teltano.loochadroid.R.id.position);
		if (getChoiceMode() == 0) {
			MediaResource friend = getFriendAt(position);
			if (friend != null) {
				Intent i = new Intent();
				i.setClass(getContext(), ActUserSpace.class);
				i.putExtra("chat_friend", friend);
				getContext().startActivity(i);
			}
		} else {
			String indexPos = (String) view.getTag(com.teltano.loochadroid.R.id.indexPosition);
			try {
				int checkPosition = Integer.parseInt(indexPos);
				// In select mode 1 a new selection is refused once the count reaches 10 minus
				// reservedCount, but an already selected friend can still be toggled off. Example:
				// reservedCount 3 and 7 selected gives the toast for an eighth.
				if (getSelectedCount() >= 10 - reservedCount && getSelectMode() == 1 && !isSelected(checkPosition)) {
					ToastHelper.showToast(getContext(),getContext().getString(R.string.at_can_not_more_than_ten), 0, 1);
					return;
				}
				// The selection key is the friend id, parsed from the indexPosition tag; a
				// non-numeric id throws, is swallowed, and nothing is toggled or reported.
				this.toggleSelection(checkPosition);
				if (getChoiceMode() == 1) {
					if (listener != null)
						listener.onItemSelected(position);
				}
				if (getChoiceMode() == 2) {
					if (listener != null)
						listener.onFriendSelected((Friend) view.getTag(R.id.id_tag), isSelected(checkPosition));
				}
			} catch (NumberFormatException e) {
			}
		}
	}

	/**
	 * Moves the adapter's shared cursor to the row and builds a MediaResource with version "1";
	 * returns null when the position cannot be reached.
	 */
	protected MediaResource getFriendAt(int position) {
		MediaResource friend = null;
		if (getCursor().moveToPosition(position)) {
			String user = getCursor().getString(getCursor().getColumnIndex("_friend_id"));
			String name = getCursor().getString(getCursor().getColumnIndex("_name"));
			String avatar = getCursor().getString(getCursor().getColumnIndex("_avatar"));
			friend = new MediaResource(user, name, avatar);
			friend.version ="1";
		}
		return friend;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (view == null)
			return;
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null)
			return;
		// Resets the header widgets first, because recycled views may still show them from an
		// earlier row.
		holder.checkText.setVisibility(View.GONE);
		holder.countText.setVisibility(View.INVISIBLE);
		int position = cursor.getPosition();
		String lastPinyin = "";
		// A row starts a new letter group when its first _pinyin character differs from the
		// previous row's. The cursor steps back to read the previous row and then forward again,
		// so the reads below see the row being bound.
		if(position>=1){
			cursor.moveToPrevious();
			lastPinyin = cursor.getString(cursor.getColumnIndex("_pinyin")).trim().substring(0, 1);
		}
		if(position>=1){
			cursor.moveToNext();
		}
		if (holder.pinyinFirstText != null) {
			String pinyin = cursor.getString(cursor.getColumnIndex("_pinyin")).trim().substring(0, 1);
			if (pinyin != null && !TextUtils.equals(lastPinyin, pinyin)) {
				// A leading '~' is shown as '#'.
				holder.pinyinFirstText.setText(pinyin.toUpperCase().replace('~', '#'));
				holder.pinyinFirstText.setVisibility(View.VISIBLE);
				holder.pinyinCountLayout.setVisibility(View.VISIBLE);
				holder.pinyinDivider.setVisibility(View.VISIBLE);
				if(showCountHeader){
					// The check text and the online/total count, such as "(3/20)", appear only on
					// row 0 and only when showCountHeader is set.
					holder.checkText.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
					holder.countText.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
					holder.checkText.setCompoundDrawablesWithIntrinsicBounds(allChecked ? R.drawable.ic_friend_checked : R.drawable.ic_friend_unchecked,0,0,0);
					if(position == 0){
						if(onlineCount == -1){
							Cursor c = FriendProcessor.getInstance().queryOnlineFriends(getContext(),null);
							onlineCount = c.getCount();
							c.close();
						}
						if(allCount == -1){
							allCount = cursor.getCount();
						}
						String allFriend = "("+onlineCount+"/"+allCount+")";
						holder.countText.setText(allFriend);
					}
				}
			} else {
				holder.countText.setText("");
				holder.pinyinFirstText.setVisibility(View.GONE);
				holder.pinyinCountLayout.setVisibility(View.GONE);
				holder.pinyinDivider.setVisibility(View.GONE);
			}
		}

		String avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
		String name = cursor.getString(cursor.getColumnIndex("_name"));
		String alias = cursor.getString(cursor.getColumnIndex("_alias"));
		// A non-blank alias replaces the name for display and in the tagged Friend.
		if (!StringUtils.isBlank(alias)) {
			name = alias;
		}
		String user = cursor.getString(cursor.getColumnIndex("_friend_id"));
		FriendCache friend = new FriendCache(user, name, avatar);
		int colIndex = cursor.getColumnIndex("_flag");
		String flag = null;
		if (colIndex != -1) {
			flag = cursor.getString(colIndex);
		}
		holder.avatarHolder.setUser(avatar, name, user,true);
		holder.nameText.setText(friend.getDisplayName());
		CampusHelper.applyVerifyName(holder.nameText,user);
		// The friend id doubles as the selection key that handleItemClick and bindCheckState parse
		// as an int.
		holder.groupView.setTag(com.teltano.loochadroid.R.id.indexPosition,user);
		int pos = cursor.getPosition();
		holder.groupView.setTag(com.teltano.loochadroid.R.id.position,pos);
		Friend f = new Friend();
		f.setId(cursor.getString(cursor.getColumnIndex("_record_id")));
		f.friend = user;
		f.name = name;
		f.avatar = avatar;
		f.alias = alias;
		holder.groupView.setTag(R.id.id_tag, f);
		bindCheckState(holder, pos);
	}

	protected void bindCheckState(ViewHolder holder, int pos) {
		// Choice modes 0 and 1 show the arrow; other modes show the checkbox, checked when the
		// numeric friend id is selected, and left unchecked for a non-numeric id.
		if (getChoiceMode() == 1 || getChoiceMode() == 0) {
			holder.checkBox.setVisibility(View.GONE);
			holder.arrowView.setVisibility(View.VISIBLE);
		} else {
			holder.arrowView.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
			if(getCursor().moveToPosition(pos)){
				String user = getCursor().getString(getCursor().getColumnIndex("_friend_id"));
				boolean isChecked =false;
				try {
					isChecked = isSelected(Integer.parseInt(user));
				} catch (NumberFormatException e) {
				}
				holder.checkBox.setChecked(isChecked);
			}
		}
	}

	@Override
	public boolean prepareDialog(View view) {
		// Only choice mode 0 can open the menu, and it opens only for rows whose _flag fails
		// FriendProcessor.isStateOk; returning false leaves the long press unconsumed.
		super.prepareDialog(view);
		if (getChoiceMode() != 0)
			return false;
		int position = (Integer)view.getTag(com.teltano.loochadroid.R.id.position);
		if (!getCursor().moveToPosition(position)) {
			AppLogger.warn(TAG, "couldn't move cursor to position ", position);
			return false;
		}
		Cursor cursor = getCursor();
		String name = cursor.getString(cursor.getColumnIndex("_name"));
		String id = cursor.getString(cursor.getColumnIndex("_record_id"));
		String friend = cursor.getString(cursor.getColumnIndex("_friend_id"));
		String flag = cursor.getString(cursor.getColumnIndex("_flag"));
		String alias = cursor.getString(cursor.getColumnIndex("_alias"));
		if(FriendProcessor.getInstance().isStateOk(flag))
		{
			return false;
		}
		Friend f = new Friend();
		f.setId(id);
		f.friend = friend;
		f.flag = flag;
		f.name = name;
		f.alias=alias;
		Intent i = new Intent();
		// The Friend, with its flag and alias, is carried in the Intent under "friend" for the
		// menu handler, and the row name is the dialog title.
		i.putExtra("friend",f);
		ArrayList<Integer> list = new ArrayList<Integer>();
		addMenuItems(list);
		dialog.show(getContext(), list, name, i);
		return true;
	}

	/**
	 * Subclasses can override this to change the menu; entries appear in the order they are added.
	 */
	protected  void addMenuItems(ArrayList<Integer> list){
		list.add(R.string.menu_friend_delete);
		list.add(R.string.menu_friends_alias);
	}

	@Override
	public void onClick(View view) {
		// Toggles between the full list and the online-only list. Going online with no online
		// friends shows a toast and leaves the current cursor and allChecked unchanged.
		if(view.getId() == R.id.id_check){
			Cursor cursor;
			if(allChecked){
				cursor = FriendProcessor.getInstance().queryFriendsExcluding(getContext(),keyword,null);
				allCount = cursor.getCount();
			}else{
				cursor = FriendProcessor.getInstance().queryOnlineFriends(getContext(),keyword);
				onlineCount = cursor.getCount();
				if(onlineCount == 0 ){
					Toast.makeText(getContext(),R.string.no_online_friends,Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The refreshing flag lets this swap past the changeCursor override, which would
			// otherwise ignore it while the online list is shown.
			setRefreshing(true);
			changeCursor(cursor);
			setRefreshing(false);
			allChecked = !allChecked;
			notifyDataSetChanged();
		}
	}
	private boolean refreshing = false;
	public synchronized void setRefreshing(boolean refreshing ){
		this.refreshing = refreshing;
	}

	/**
	 * Returns the refreshing flag, which is true only during onClick's own cursor swap.
	 */
	public synchronized boolean notifySelectionChanged(){
		return refreshing;
	}

	// While the online-only list is shown, only cursor changes made by this adapter are applied
	@Override
	public void changeCursor(Cursor c) {
		// Applies the cursor unless showCountHeader and allChecked are both set and no refresh
		// from onClick is in progress.
		if(notifySelectionChanged() || !showCountHeader ||!allChecked){
			super.changeCursor(c);
		}
	}

	public int getSelectMode() {
		return selectMode;
	}

	/**
	 * Compared with 1 in handleItemClick to turn on the selection cap.
	 */
	private int selectMode;

	/**
	 * Select mode 1 caps the choice at 10 friends, less those already chosen.
	 */
	public void setSelectType(int selectMode) {
		this.selectMode = selectMode;
	}

	/**
	 * The friends already chosen elsewhere, which count against the cap of select mode 1.
	 */
	public void setAlreadySelected(int reservedCount) {
		this.reservedCount = reservedCount;
	}

}
