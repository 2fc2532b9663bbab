/*
 * Screen listing nearby users, each with an avatar, name, gender icon, distance, an optional voice
 * clip and an add button. NearbySearchPresenter delivers users through setData, which either
 * replaces the list or appends to it, and pull-to-refresh is turned off. The add button opens an
 * AddFriendWithVoiceDialog that is built once; when it closes, onDismiss passes its message and
 * voice items to the presenter. The gender popup follows the same one-item toggle as the nearby
 * map screen, and each change is sent to setLimit.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.DialogListPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.NearbySearchPresenter;
import com.teltano.loochadroid.campuscloud.view.UserSortView;
import com.teltano.loochadroid.campuscloud.appui.view.CircleVoicePlayerView;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.ui.dialog.AddFriendWithVoiceDialog;
import com.teltano.loochadroid.util.CampusHelper;

import java.util.ArrayList;
import java.util.List;

@ActivityConfig(needLogin = true)
public class ActNearbyUser extends AbsListActivity<DialogListPresenter<UserSortView>, ListView> implements DialogInterface.OnDismissListener, UserSortView {
	private int gender = 2;
	private UserAdapter adapter;
	private AddFriendWithVoiceDialog addFriendDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResId(R.string.nearby_person);
		setPresenter(new NearbySearchPresenter());
	}

	@Override
	protected PullToRefreshBase.Mode getPullMode() {
		return PullToRefreshBase.Mode.DISABLED;
	}

	@Override
	protected PullToRefreshBase<ListView> createPullToRefreshView() {
		// The adapter is created here, and setData needs it, so this must run before any data
		// arrives.
		PullToRefreshListView pullToRefreshView = (PullToRefreshListView) findViewById(R.id.id_list);
		adapter = new UserAdapter(this);
		pullToRefreshView.getRefreshableView().setAdapter(adapter);
		return pullToRefreshView;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.layout_nearby_user;
	}

	@Override
	public void setData(List<UserNearBy> users, boolean isLoadMore) {
		adapter.setData(users, isLoadMore);
	}

	/**
	 * Builds the dialog on first use, calls create() and sets this activity as its dismiss
	 * listener, then reuses the same instance.
	 */
	private AddFriendWithVoiceDialog onRetry() {
		if (addFriendDialog == null) {
			addFriendDialog = new AddFriendWithVoiceDialog(this);
			addFriendDialog.create();
			addFriendDialog.setOnDismissListener(this);
		}
		return addFriendDialog;
	}

	public class UserViewHolder {
		TextView nameView;
		TextView genderView;
		TextView distanceView;
		UserAvatarView avatarView;
		TextView friendView;
		Button addButton;
		CircleVoicePlayerView voiceView;
	}

	private class UserAdapter extends BaseAdapter implements View.OnClickListener {
		private List<UserNearBy> users;
		private Context context;

		public UserAdapter(Context context) {
			this.context = context;
			this.users = new ArrayList<>();
		}

		/**
		 * A null list is ignored and nothing is redrawn. Replacing keeps the caller's list itself,
		 * so a later append adds into that same list.
		 */
		public void setData(List<UserNearBy> users, boolean isAppend) {
			if (users != null) {
				if (isAppend)
					this.users.addAll(users);
				else
					this.users = users;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserViewHolder holder;
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.layout_nearby_user_item, null);
				holder = new UserViewHolder();
				holder.avatarView = UserAvatarView.findAvatar(view);
				holder.nameView = (TextView) view.findViewById(R.id.id_name);
				holder.friendView = (TextView) view.findViewById(R.id.id_friend);
				holder.genderView = (TextView) view.findViewById(R.id.id_gender);
				holder.addButton = (Button) view.findViewById(R.id.id_add);
				holder.distanceView = (TextView) view.findViewById(R.id.id_distance);
				holder.voiceView = (CircleVoicePlayerView) view.findViewById(R.id.id_voice_button);
				// Sub-presenters are registered only when a row is first inflated, so recycled
				// rows do not register them again.
				getPresenter().addSubPresenter(holder.voiceView.getPresenter());
				getPresenter().addSubPresenter(holder.avatarView.getPresenter());
				view.setTag(holder);
			} else {
				holder = (UserViewHolder) view.getTag();
			}
			UserNearBy user = users.get(position);
			FriendCache cacheUser = new FriendCache(user.getId(), user.getName(), user.getAvatar());
			holder.avatarView.setCacheUser(cacheUser);
			holder.nameView.setText(cacheUser.getDisplayName());
			CampusHelper.applyVerifyName(holder.nameView, user.getId());
			// Blocked users get the friend label shown, and the same check below gives them the
			// invite text and no add listener.
			if (ProcessorRegistry.getProcessor(FriendProcessor2.class).isBlocked(user.getId())) {
				holder.friendView.setVisibility(View.VISIBLE);
			} else {
				holder.friendView.setVisibility(View.GONE);
			}
			// The else branch clears the icon, so a recycled row does not keep the previous user's
			// gender icon.
			if (1 == user.sex) {
				holder.genderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_boy_near_by);
			} else if (2 == user.sex) {
				holder.genderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_girl_near_by);
			}else{
				holder.genderView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			}
			if (ProcessorRegistry.getProcessor(FriendProcessor2.class).isBlocked(user.getId())) {
				holder.addButton.setText(R.string.invite_add);
				// The listener is cleared because a recycled row may still carry the adapter
				// listener from an earlier user.
				holder.addButton.setOnClickListener(null);
			} else {
				holder.addButton.setText(R.string.friend_add);
				holder.addButton.setOnClickListener(this);
				// onClick reads the user back from this tag.
				holder.addButton.setTag(R.id.id_friend, user);
			}

			// Example: "1500" shows as "1" with the km format, and "800" shows as "800" in metres.
			// A non-numeric string makes parseInt throw.
			int distance = Integer.parseInt(user.distance);
			int formatID = R.string.distance_formate_m;
			if (distance >= 1000) {
				formatID = R.string.distance_formate_km;
				distance /= 1000;
			}
			String distanceString = getString(formatID, "" + distance);
			holder.distanceView.setText(distanceString);

			if (!TextUtils.isEmpty(user.audio)) {
				holder.voiceView.setVisibility(View.VISIBLE);
				SyncFile syncFile = new SyncFile();
				syncFile.uri = user.audio;
				syncFile.type = String.valueOf(6);
				holder.voiceView.getPresenter().setAudioFile(syncFile);
				holder.voiceView.getPresenter().onStart();
			} else {
				// Hiding the voice view keeps a recycled row from showing the previous user's
				// clip.
				holder.voiceView.setVisibility(View.GONE);
			}
			// A row tap is forwarded to the avatar presenter's onClick, using the holder stored as
			// the row's tag.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserViewHolder viewHolder = (UserViewHolder) v.getTag();
					if (viewHolder != null) {
						viewHolder.avatarView.getPresenter().onClick(viewHolder.avatarView);
					}
				}
			});

			return view;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.id_add) {
				// Only rows for users who are not blocked get this listener and the tag, so the
				// user here is set.
				UserNearBy user = (UserNearBy) v.getTag(R.id.id_friend);

				MediaResource mediaResource = new MediaResource(user.getId(), user.getName(), user.getAvatar());
				onRetry().showWithFriend(mediaResource);
			}
		}
	}

	@Override
	public void onSort(int zoomLevel) {
		// Clears the popup and adds one item for the current gender: 1 shows the man icon, 2 the
		// woman icon, and any other value leaves the popup empty.
		clearPopupMenu();
		this.gender = zoomLevel;
		if (gender == 1) {
			addPopupItem(R.id.id_gender_man, "", R.drawable.ic_pop_gender_man, 0);
		} else if (gender == 2) {
			addPopupItem(R.id.id_gender_woman, "", R.drawable.ic_pop_gender_woman, 0);
		}
	}

	// The popup shows the current filter; picking it switches to the other gender
	@Override
	public void onMenuItemSelected2(int itemId) {
		// Example: the man item appears only while gender is 1. Picking it sets gender 2, sends 2
		// to setLimit, and onSort(2) swaps in the woman item.
		switch (itemId) {
		case R.id.id_gender_man:
			gender = 2;
			getPresenter().setLimit(gender);
			onSort(gender);
			break;
		case R.id.id_gender_woman:
			gender = 1;
			getPresenter().setLimit(gender);
			onSort(gender);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only this screen's dialog counts. Result 1 calls showDialog with false and result 3 with
		// true; any other result does nothing.
		if (dialog == addFriendDialog) {
			int result = addFriendDialog.getResult();
			switch (result) {
			case 1:
				getPresenter().showDialog(addFriendDialog.getMessage(), addFriendDialog.getVoiceItems(), false);
				break;
			case 3:
				getPresenter().showDialog(addFriendDialog.getMessage(), addFriendDialog.getVoiceItems(), true);
				break;
			default:
				break;
			}
		}

	}
}
