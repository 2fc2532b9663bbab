/*
 * Binds contestant rows for a vote list in which each row has a vote button and an invite button.
 * getView inflates the layout from getLayoutId, caches the views in a TopTenVoteViewHolder and
 * writes the bound position into the tags of the row, the vote button and the invite button. A tap
 * on the row goes through this adapter's onClick to openParticipant. The vote button calls
 * AdapterTemplateVote.startGiftVote unless the entry belongs to the logged-in user, and the invite
 * button opens showInviteDialog. That dialog loads inviteTemplate through StringTemplateLoader
 * and, once the text arrives, starts either a contact-invite screen or a bind-accounts screen.
 */
package com.teltano.loochadroid.campuscloud.ui.adapter;

import com.teltano.loochadroid.utils.StringUtil;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusBindAccountsRelation;
import com.teltano.loochadroid.campuscloud.ui.ActCampusInvite;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.model.server.campus.TelecomUser;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.ui.controls.TopTenContestantControl;
import com.teltano.loochadroid.ui.controls.tasks.StringTemplateLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.StringUtils;

public class AdapterTopTenVote extends ArrayAdapter<TelecomUser> implements View.OnClickListener {
	/**
	 * Only openParticipant reads this, and it is set through setActivityInfo.
	 */
	protected String groupId;
	protected String activityId;
	protected int status;
	/**
	 * When 1, rows show the department name instead of the school name.
	 */
	protected int mode;
	/**
	 * Passed to StringTemplateLoader.loadPage when an invite option is chosen; it stays null until
	 * setInviteTemplate is called.
	 */
	protected String inviteTemplate;

	/**
	 * Protected so a subclass can return another layout; getView inflates this, while the
	 * constructor always gives the superclass the default layout.
	 */
	protected int getLayoutId() {
		return R.layout.layout_campus_top_ten_vote_item;
	}

	public AdapterTopTenVote(Context context) {
		super(context, R.layout.layout_campus_top_ten_vote_item);
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setInviteTemplate(String inviteTemplate) {
		this.inviteTemplate = inviteTemplate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopTenVoteViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(getLayoutId(), parent, false);
			holder = new TopTenVoteViewHolder();
			holder.avatar = (UserAvatarView) convertView.findViewById(R.id.id_space_message_item_avatar);
			holder.contestantRemind = convertView.findViewById(R.id.id_top_ten_contestant_remind);
			holder.name = (TextView) convertView.findViewById(R.id.id_campus_top_ten_name);
			holder.gender = (ImageView) convertView.findViewById(R.id.id_campus_top_ten_gender);
			holder.schoolInfo = (TextView) convertView.findViewById(R.id.id_campus_top_ten_school_info);
			holder.musicName = (TextView) convertView.findViewById(R.id.id_campus_top_ten_music_name);
			holder.voteView = convertView.findViewById(R.id.id_campus_top_ten_vote);
			holder.giftView = convertView.findViewById(R.id.id_campus_top_ten_gift_k);
			holder.giftDesc = (TextView) convertView.findViewById(R.id.id_campus_top_ten_gift_k_desc);
			holder.desc = (TextView) convertView.findViewById(R.id.id_campus_top_ten_desc);
			holder.rank = (TextView) convertView.findViewById(R.id.id_campus_top_ten_rank);
			holder.voteCount = (TextView) convertView.findViewById(R.id.id_campus_top_ten_vote_count);
			// The adapter itself handles row taps, and its onClick reads the row's position tag.
			convertView.setOnClickListener(this);
			holder.voteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag(R.id.position);
					TelecomUser model = getItem(position);
					if (model != null && model.entity != null) {
						// A logged-in user voting for their own entry gets a toast instead.
						// Otherwise startGiftVote receives the entry's user id, the adapter's
						// activityId, the record id and true.
						if (LoochaSettings.isLoggedIn() && LoochaSettings.getLoginUserId().equals(model.entity.getId())) {
							ToastHelper.showToast(getContext(), R.string.top_ten_canot_vote_self, Toast.LENGTH_SHORT);
						} else {
							AdapterTemplateVote.startGiftVote(getContext(), model.entity.getId(), activityId, model.activity_user_id, true);
						}
					}
				}
			});
			holder.giftView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The user tag holds the row's entity and is set whenever an item is bound.
					UserEntity entity = (UserEntity) v.getTag(R.id.userid);
					if (entity != null) {
						String id = entity.getId();
						String name = entity.getName();
						String content;
						// An entry with a non-empty id equal to the login id gets the fans-invite
						// title and self set to true. Anyone else gets the help-invite title and
						// self set to false. The entry's name is passed along for the template
						// placeholder.
						if (!StringUtil.isEmpty(id) && LoochaSettings.getLoginUserId().equals(id)) {
							content = getContext().getString(R.string.top_ten_invite_fans);
							showInviteDialog(content, true, name);
						} else {
							content = getContext().getString(R.string.top_ten_help_invite);
							showInviteDialog(content, false, name);
						}
					}
				}
			});
		} else {
			holder = (TopTenVoteViewHolder) convertView.getTag();
		}
		// The corner marker is looked up on every bind rather than kept in the holder. It shows
		// only when follow_flag equals "1", and it is left as it was for a null item.
		View cornerVoteView = convertView.findViewById(R.id.id_campus_top_ten_attention);
		TelecomUser item = getItem(position);
		if (item != null) {
			CacheUser cacheUser = new CacheUser(item.entity.getId(), item.entity.getName(), item.entity.getAvatar());
			holder.avatar.setCacheUser(cacheUser);
			// The name is read back from the CacheUser built from the same entity, so it matches
			// what the avatar holds.
			holder.name.setText(cacheUser.getName());
			// The own-entry check decides the button text; the user tag is set for every row and
			// read by the invite handler.
			if (LoochaSettings.isLoggedIn() && LoochaSettings.getLoginUserId().equals(item.entity.getId())) {
				holder.giftDesc.setText(R.string.top_ten_invite_fans);
				holder.giftView.setTag(R.id.userid, item.entity);
			} else {
				holder.giftDesc.setText(R.string.top_ten_help_invite);
				holder.giftView.setTag(R.id.userid, item.entity);
			}
			if (String.valueOf(1).equals(item.gender)) {
				holder.gender.setImageResource(R.drawable.ic_boy_blue);
			} else {
				holder.gender.setImageResource(R.drawable.ic_girl_red);
			}
			if (mode == 1) {
				holder.schoolInfo.setText(item.depart_name);
			} else {
				holder.schoolInfo.setText(item.school_name);
			}

			// The music name is shown with its media extension stripped, or cleared when it is
			// empty.
			if (!TextUtils.isEmpty(item.music_name)) {
				holder.musicName.setText(FileUtils.stripMediaExtension(item.music_name));
			} else {
				holder.musicName.setText("");
			}
			holder.desc.setText(item.declaration);
			holder.rank.setText(item.rank);
			int voteCount = ValueParser.parseInt(item.vote_count);
			String vote = String.valueOf(voteCount);
			// large vote counts are shown in units of ten thousand
			if (voteCount > 9999) {
				vote = String.valueOf(voteCount / 10000) + getContext().getString(R.string.ten_thousand);
			}
			holder.voteCount.setText(getContext().getString(R.string.top_ten_vote_count, vote));
			// The round is parsed with 1 as the second argument, and the result goes together with
			// the adapter-wide status to set up the remind view.
			int currentTurn = ValueParser.parseInt(item.round, 1);
			TopTenContestantControl.applyRoundStatus(holder.contestantRemind, currentTurn, status);
			cornerVoteView.setVisibility(String.valueOf(1).equals(item.follow_flag) ? View.VISIBLE : View.GONE);
		} else {
			holder.avatar.setAvatar(null);
			holder.avatar.setCacheUser(null);
			holder.name.setText("");
			holder.gender.setImageResource(R.drawable.ic_boy_blue);
			holder.schoolInfo.setText("");
			holder.musicName.setText("");
			holder.desc.setText("");
			holder.rank.setText("");
			holder.voteCount.setText("");
		}
		convertView.setTag(holder);
		convertView.setTag(R.id.position, position);
		// The buttons get their own position tags because their listeners are separate from the
		// row's; the vote listener uses this tag to fetch the item.
		holder.voteView.setTag(R.id.position, position);
		holder.giftView.setTag(R.id.position, position);

		return convertView;
	}

	public void setActivityInfo(String activityId, String groupId, int mode) {
		this.activityId = activityId;
		this.groupId = groupId;
		this.mode = mode;
	}

	/**
	 * Sends the adapter's activity and group ids with the entry's user id to the template preview
	 * screen; it is protected so a subclass can open something else.
	 */
	protected void openParticipant(int position) {
		TelecomUser item = getItem(position);
		if (item != null) {
			Intent mIntent = new Intent(getContext(), ActCampusTemplatePre.class);
			mIntent.putExtra("_activities_info", activityId);
			mIntent.putExtra("userId", item.entity.getId());
			mIntent.putExtra("group_Id", groupId);
			CampusActivityManager.startIfAllowed(getContext(), mIntent);
		}
	}

	private void showInviteDialog(String content, final boolean self, final String friendName) {
		// The list has the contact-invite entry first and three further entries after it; which is
		// the index into this list.
		new CustomDialog.Builder(getContext()).setTitle(content).setListItems(new String[]{getContext().getString(R.string.top_ten_invite_fans_contact), getContext().getString(R.string.top_ten_invite_fans_tencent), getContext().getString(R.string.top_ten_invite_fans_sina), getContext().getString(R.string.top_ten_invite_fans_renren)}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// invite type depends on whether the user invites for himself and on the chosen channel
				final int i;
				// This traces as follows: for the user's own entry, the first option gives type 2
				// and any other gives 1; for someone else, the first gives 4 and any other gives
				// 3. For example, picking the third entry for another contestant loads type 3.
				if (self) {
					if (which == 0) {
						i = 2;
					} else {
						i = 1;
					}
				} else {
					if (which == 0) {
						i = 4;
					} else {
						i = 3;
					}
				}
				StringTemplateLoader sender = new StringTemplateLoader(new StringTemplateLoader.Listener() {

					@Override
					public void onPageLoaded(int type, String url, Object object) {
						try {
							// The {friend_name} placeholder becomes the entry's name. If the text
							// or the name is null, replace throws; the exception is printed and
							// the original text is still used below.
							url = url.replace("{friend_name}", friendName);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The first option opens the contact-invite screen with a direct
						// startActivity. The others open the bind-accounts screen with which (1 to
						// 3) as tab_index and type "20", started through startIfAllowed.
						if (which == 0) {
							Intent mIntent = new Intent(getContext(), ActCampusInvite.class);
							mIntent.putExtra("title", getContext().getString(R.string.top_ten_invite_fans_contact));
							mIntent.putExtra("invite_message", url);
							getContext().startActivity(mIntent);
						} else {
							Intent intent = new Intent(getContext(), ActCampusBindAccountsRelation.class);
							String title = getContext().getResources().getString(R.string.top_ten_invite_fans_third);
							intent.putExtra("title", title);
							intent.putExtra("tab_index", which);
							intent.putExtra("type", "20");
							intent.putExtra("invite_message", url);
							CampusActivityManager.startIfAllowed(getContext(), intent);
						}
					}
				});
				// Starts loading the template with the computed type; the listener above runs when
				// the page is loaded.
				sender.loadPage(inviteTemplate, i);
			}
		}).create().show();
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag(R.id.position);
		openParticipant(position);
	}

	/**
	 * Public and static, with the two button fields and giftDesc left package-private.
	 */
	public static class TopTenVoteViewHolder {
		public UserAvatarView avatar;
		public View contestantRemind;
		public TextView name;
		public ImageView gender;
		public TextView schoolInfo;
		public TextView musicName;
		View voteView;
		View giftView;
		TextView giftDesc;
		public TextView desc;
		public TextView rank;
		public TextView voteCount;
	}
}
