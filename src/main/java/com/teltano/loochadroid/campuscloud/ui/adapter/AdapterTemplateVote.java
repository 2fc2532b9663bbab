/*
 * Shows a list of contestants in a voting template, one row each with avatar, name, gender, school
 * or department, music, declaration, rank and vote count, and handles the row's taps. A tap on a
 * row opens the contestant's preview; the vote button checks login and mobile binding, then opens
 * the gift-vote screen through startGiftVote. The invite button opens a dialog that loads an
 * invite text template and then routes to contacts, a WeChat share or a third-party account
 * screen. Setters store the activity info, group id, display mode, record id, round count and
 * flower option, which the row binding and the click handlers read later.
 */
package com.teltano.loochadroid.campuscloud.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.callback.DefaultShareManager;
import com.teltano.callback.ShareCallback;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusBindAccountsRelation;
import com.teltano.loochadroid.campuscloud.ui.ActCampusInvite;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateGiftVote;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.model.server.campus.TelecomUser;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.ui.controls.TemplateContestantControl;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.ui.controls.tasks.StringTemplateLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.HashSet;

/**
 * 普通模板投票adapter
 * 
 */
public class AdapterTemplateVote extends ArrayAdapter<TelecomUser> implements OnClickListener, ShareCallback {

	/**
	 * Activity info string set by setDisplayInfo and forwarded unchanged as the "_activities_info"
	 * extra to the preview and gift-vote screens.
	 */
	protected String activitiesInfo;
	/** 识别学生模板投票和班级投票  */
	protected int displayMode;
	/**
	 * Sent as the "group_Id" extra when a contestant's preview is opened.
	 */
	protected String groupId;
	/**
	 * When true every row hides its vote button; change it through setVoteHidden so the visible
	 * rows are redrawn.
	 */
	private boolean voteHidden = false;
	/**
	 * Passed to StringTemplateLoader.loadPage when an invite text is fetched.
	 */
	protected String recordId;
	/**
	 * Compared with each contestant's round to pick the reminder icon state.
	 */
	protected int totalRounds;
	protected boolean flowerAndKissEnabled;

	public AdapterTemplateVote(Context pContext) {
		super(pContext, R.layout.layout_campus_learn_pa_vote_item);
	}

	/**
	 * Layout inflated for every new row; an override must keep all the view ids that getView looks
	 * up and casts.
	 */
	protected int getItemLayoutId(){
		return R.layout.layout_campus_learn_pa_vote_item;
	}

	public void setTotalRounds(int pTotalRounds) {
		totalRounds = pTotalRounds;
	}

	public void setRecordId(String pRecordId) {
		recordId = pRecordId;
	}

	public void setFlowerAndKissEnabled(boolean flowerAndKissEnabled) {
		this.flowerAndKissEnabled = flowerAndKissEnabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Listeners are attached only when a row is first inflated; they read the position and
		// entity from view tags that are refreshed on every bind, so a recycled row always acts on
		// the item it currently shows.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(getItemLayoutId(), parent, false);
			holder = new ViewHolder();
			holder.avatarView = (UserAvatarLoadableImageView)convertView.findViewById(R.id.id_space_message_item_avatar);
			holder.remindView = convertView.findViewById(R.id.id_top_ten_contestant_remind);
			holder.nameView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_name);
			holder.genderView = (ImageView)convertView.findViewById(R.id.id_campus_top_ten_gender);
			holder.schoolView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_school_info);
			holder.musicView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_music_name);
			holder.voteView = convertView.findViewById(R.id.id_campus_top_ten_vote);
			holder.giftView = convertView.findViewById(R.id.id_campus_top_ten_gift_k);
			holder.giftDescView = (TextView)convertView.findViewById(R.id.id_campus_top_ten_gift_k_desc);
			holder.descView = (TextView) convertView.findViewById(R.id.id_campus_top_ten_desc);
			holder.rankView = (TextView) convertView.findViewById(R.id.id_campus_top_ten_rank);
			holder.voteCountView = (TextView) convertView.findViewById(R.id.id_campus_top_ten_vote_count);
            convertView.setOnClickListener(this);

			holder.voteView.setOnClickListener(new OnClickListener() {
                @Override
				public void onClick(View v) {
					// The position tag is written near the end of getView, so it always matches
					// the last bind of this row.
					int position = (Integer)v.getTag(R.id.position);
					TelecomUser item = getItem(position);
					if (item != null && item.entity != null) {
						// Checks run in order: voting for oneself is refused first, then an
						// unbound mobile number sends the user to binding, and only then does the
						// gift-vote screen open.
						if(LoochaSettings.isLoggedIn() && LoochaSettings.getLoginUserId().equals(item.entity.getId())){
							ToastHelper.showToast(getContext(), R.string.top_ten_canot_vote_self, Toast.LENGTH_SHORT, 1);
						}else if (!AppHelper.isMobileBound()) {
							ToastHelper.showToast(getContext(), R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
							AppHelper.startBindActivity();
						} else {
							startGiftVote(getContext(), item.entity.getId(), activitiesInfo,item.activity_user_id,flowerAndKissEnabled);
						}
					}
				}
			});

			holder.giftView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!AppHelper.isMobileBound()) {
						ToastHelper.showToast(getContext(), R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
						AppHelper.startBindActivity();
					} else {
						// The entity is tagged on each bind, so a row whose item is null keeps the
						// entity from its previous bind.
						UserEntity userEntity = (UserEntity)v.getTag(R.id.userid);
						if (userEntity != null) {
							String id=userEntity.getId();
							String name=userEntity.getName();
							// On the user's own row the dialog is titled to invite fans and built
							// with isFans true; on anyone else's row it asks to help invite, with
							// isFans false.
							if(!StringUtils.isBlank(id) && LoochaSettings.getLoginUserId().equals(id)){
								String title = getContext().getString(R.string.top_ten_invite_fans);
								showInviteDialog(title,true,name);
							}else{
								String title = getContext().getString(R.string.top_ten_help_invite);
								showInviteDialog(title,false,name);
							}
						}
					}
				}
			});
		}else{
			// The holder is stored on the row at the end of its first bind, so recycled rows
			// always carry one.
			holder = (ViewHolder)convertView.getTag();
		}

		//是否显示投票按钮
		if(!voteHidden){
			holder.voteView.setVisibility(View.VISIBLE);
		}else{
			holder.voteView.setVisibility(View.GONE);
		}
		//是否显示关注
		View attention = convertView.findViewById(R.id.id_campus_top_ten_attention);
		TelecomUser item = getItem(position);
		if (item != null) {
			// This branch reads item.entity without a null check, unlike the vote click handler.
			holder.avatarView.loadImage(item.entity.getAvatar());
			holder.nameView.setText(item.entity.getName());
			if(LoochaSettings.isLoggedIn() && LoochaSettings.getLoginUserId().equals(item.entity.getId())){
				// The button label chosen here matches the dialog title the gift click handler
				// shows for the same row.
				holder.giftDescView.setText(R.string.top_ten_invite_fans);
				holder.giftView.setTag(R.id.userid,item.entity);
			}else{
				holder.giftDescView.setText(R.string.top_ten_help_invite);
				holder.giftView.setTag(R.id.userid,item.entity);
			}
			// A gender of "1" shows the boy icon; any other value, null included, shows the girl
			// icon.
			if (String.valueOf(1).equals(item.gender)) {
				holder.genderView.setImageResource(R.drawable.ic_boy_blue);
			} else {
				holder.genderView.setImageResource(R.drawable.ic_girl_red);
			}

			//参与班级活动或系统活动
			if (displayMode == DEPART_ACTIVITY_TYPE) {
				holder.schoolView.setText(item.depart_name);
			} else {
				holder.schoolView.setText(item.school_name);
			}

			if (!TextUtils.isEmpty(item.music_name)) {
				// Only the media extension is stripped from the music file name; an empty or null
				// name clears the text.
				holder.musicView.setText(FileUtils.stripMediaExtension(item.music_name));
			} else {
				holder.musicView.setText("");
			}

			holder.descView.setText(item.declaration);

			holder.rankView.setText(item.rank);

			// Counts above 9999 are shown in units of ten thousand, rounded down: 12345 gives "1"
			// plus the ten-thousand word, while 9999 stays "9999".
			int voteCount = ValueParser.parseInt(item.vote_count);
			String count = String.valueOf(voteCount);
			if (voteCount > 9999) {
				count = String.valueOf(voteCount/10000) + getContext().getString(R.string.ten_thousand);
			}
			holder.voteCountView.setText(getContext().getString(R.string.top_ten_vote_count_2, count));

			// The round is parsed with 1 as the fallback and passed with totalRounds to decide the
			// reminder icon.
			int round = ValueParser.parseInt(item.round, 1);
			TemplateContestantControl.updateRemindIcon(holder.remindView, round, totalRounds);

			attention.setVisibility(String.valueOf(1).equals(item.follow_flag) ? View.VISIBLE : View.GONE);
		} else {
			// A null item blanks every field, so a recycled row shows no leftover data.
			holder.avatarView.loadImage(null);
			holder.nameView.setText("");
			holder.genderView.setImageResource(R.drawable.ic_boy_blue);
			holder.schoolView.setText("");
			holder.musicView.setText("");
			holder.descView.setText("");
			holder.rankView.setText("");
			holder.voteCountView.setText("");
		}
		// Tags are rewritten on every bind; both click handlers and the row click read them.
		convertView.setTag(holder);
		convertView.setTag(R.id.position, position);
		holder.voteView.setTag(R.id.position, position);
		holder.giftView.setTag(R.id.position, position);
		attention.setVisibility(View.GONE);
		if (item != null) {
			// The school line is rebuilt as school name followed by department name, with empty
			// parts skipped: school "A" and department "B" give "AB".
			StringBuilder sbSchool = new StringBuilder();
			sbSchool.append(TextUtils.isEmpty(item.school_name) ? "" : item.school_name);
			sbSchool.append(TextUtils.isEmpty(item.depart_name) ? "" : item.depart_name);
			holder.schoolView.setText(sbSchool.toString());
		}
		convertView.setOnClickListener(this);



		return convertView;
	}

	static public class ViewHolder{
		public UserAvatarLoadableImageView avatarView = null;
		public View remindView = null;
		public TextView nameView = null;
		public ImageView genderView = null;
		public TextView schoolView = null;
		public TextView musicView = null;
		View voteView = null;
		View giftView = null;
		TextView giftDescView = null;
		public TextView descView = null;
		public TextView rankView = null;
		public TextView voteCountView = null;
	}


	/**
	 * Redraws the list so every visible row picks up the new vote button visibility.
	 */
	public void setVoteHidden(boolean voteHidden) {
		this.voteHidden = voteHidden;
		notifyDataSetChanged();
	}

	/**
	 * Share results are not acted on; the adapter is only passed as the callback for the WeChat
	 * invite share.
	 */
	@Override
	public void onComplete(String platform, Object params) {
	}

	@Override
	public void onFailed(String platform, int errorCode) {
	}
	
	protected static final int DEPART_ACTIVITY_TYPE = 1;
	/**
	 * Display mode DEPART_ACTIVITY_TYPE (1) binds the department name, and any other value binds
	 * the school name; until this is called, mode 0 and null strings are used.
	 */
	public void setDisplayInfo(String info, String groupId, int displayMode) {
		activitiesInfo = info;
		this.groupId = groupId;
		this.displayMode = displayMode;
	}

	/**
	 * Opens the contestant's preview with the activity info, the contestant's user id and the
	 * group id, through CampusActivityManager.startIfAllowed.
	 */
	protected void openActivityPreview(int position) {
        TelecomUser item = getItem(position);
        if (item != null) {
			Intent intent = new Intent(getContext(), ActCampusTemplatePre.class);
			intent.putExtra("_activities_info", activitiesInfo);
			intent.putExtra("userId", item.entity.getId());
			intent.putExtra("group_Id", groupId);
			CampusActivityManager.startIfAllowed(getContext(), intent);
		}
    }
	
	/**
	 * Static so other screens can start a gift vote. Checks run in order: no network shows an
	 * error, voting for oneself shows a tip, and otherwise the gift-vote screen opens. pContext is
	 * cast to Activity, so it must be an Activity.
	 */
	public static void startGiftVote(Context pContext, String pUserId, String pActivitiesInfo, String recordId, boolean showFlowerAndKiss) {
		if(!NetworkUtils.isNetworkAvailable(pContext)){
			ToastHelper.showToast(pContext, R.string.network_error_try_later, Toast.LENGTH_SHORT, 0);
		}else if(LoochaSettings.getLoginUserId().equals(pUserId)){
			ToastHelper.showToast(pContext, R.string.top_ten_vote_gift_self_tips, Toast.LENGTH_SHORT, 1);
		}else {
			// The contestant is passed as a MediaResource built only from the user id, in the
			// "chat_friend" extra, and recordId goes in the "record_id" extra.
			MediaResource so = new MediaResource(pUserId, null, null);
			Intent intent = new Intent(pContext, ActCampusTemplateGiftVote.class);
			intent.putExtra("_activities_info", pActivitiesInfo);
			intent.putExtra("chat_friend", so);
			intent.putExtra("record_id", recordId);
			intent.putExtra("show_flower_and_kiss", showFlowerAndKiss);
			CampusActivityManager.startIfAllowed((Activity) pContext, intent);
		}
    }

	/**
	 * Lists five invite channels (index 0 contacts, 1 Tencent, 2 Sina, 3 Renren, 4 WeChat).
	 * Picking one loads an invite template, fills in the friend's name, then routes by index.
	 */
	private void showInviteDialog(String title, final boolean isFans,final String friendName){
		new CustomDialog.Builder(getContext())
				.setTitle4(title).setListItems(new String[]{
						getContext().getString(R.string.top_ten_invite_fans_contact),
						getContext().getString(R.string.top_ten_invite_fans_tencent),
						getContext().getString(R.string.top_ten_invite_fans_sina),
						getContext().getString(R.string.top_ten_invite_fans_renren),
						getContext().getString(R.string.top_ten_invite_fans_weichat)
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// The template type depends on the dialog kind and whether contacts was
						// chosen: for fans, contacts gives 2 and the others give 1; for helpers,
						// contacts gives 4 and the others give 3.
						int inviteType;
						if (isFans) {
							if (which == 0) {
								inviteType = 2;
							} else {
								inviteType = 1;
							}
						} else {
							if (which == 0) {
								inviteType = 4;
							} else {
								inviteType = 3;
							}
						}
						new StringTemplateLoader(new StringTemplateLoader.Listener() {
							@Override
							public void onPageLoaded(int pageType, String result, Object reaction) {
								String inviteMessage = null;
								// Every "{friend_name}" placeholder is replaced; a null result
								// throws, which is caught, leaving inviteMessage null.
								try {
									inviteMessage = result.replace("{friend_name}", friendName);
								} catch (Exception e) {
									e.printStackTrace();
									inviteMessage = result;
								}
								// Index 0 opens the contact invite screen, index 4 shares to a
								// WeChat session, and indices 1 to 3 open the account binding
								// screen.
								if (which == 0) {
									Intent intent = new Intent(getContext(), ActCampusInvite.class);
									intent.putExtra("title", getContext().getString(R.string.top_ten_invite_fans_contact));
									intent.putExtra("invite_message", inviteMessage);
									getContext().startActivity(intent);
								} else if (which == 4) {
									HashSet<String> selectedPlatForms = new HashSet<>();
									selectedPlatForms.add("WeiChatSession");
									DefaultShareManager.getInstance().share(inviteMessage, null, inviteMessage, inviteMessage, null, selectedPlatForms, null, true, false, false, null, null, 1, AdapterTemplateVote.this);
								} else {
									Intent intent = new Intent(getContext(), ActCampusBindAccountsRelation.class);
									intent.putExtra("title", getContext().getResources().getString(R.string.top_ten_invite_fans_third));
									// The selected index, 1 to 3, is passed as the tab to open on
									// that screen.
									intent.putExtra("tab_index", which);
									intent.putExtra("type", "20");
									intent.putExtra("invite_message", inviteMessage);
									CampusActivityManager.startIfAllowed(getContext(), intent);
								}
							}
						}).loadPage(recordId,inviteType);
					}
				})
				.create()
				.show();
	}

	/**
	 * Row taps read the position tag written during getView and open that contestant's preview.
	 */
	@Override
	public void onClick(View v) {
		int position = (Integer)v.getTag(R.id.position);
		openActivityPreview(position);
	}
}
