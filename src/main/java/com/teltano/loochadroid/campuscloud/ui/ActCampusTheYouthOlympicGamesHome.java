/*
 * Hosts the youth games home page: the activity sets the title and shows one
 * YouthOlympicGamesFragment. That fragment's buttons open screening lists, start a media post
 * through ChallengeMenuDialog, or go back or home. Results that reach the fragment's
 * onActivityResult are turned into SyncFileCache entries or forwarded, then handed to
 * ChallengeMenuDialog's send helpers. When the page is opened with "intent_from_nav", leaving it
 * restarts ActNewMain instead of using plain back navigation.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.ui.secondary.SecondaryPageFragment;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.ui.dialog.ChallengeMenuDialog;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;

public class ActCampusTheYouthOlympicGamesHome extends SlidingContentActivity{
	
	private YouthOlympicGamesFragment fragment;
	private boolean fromNavigation = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// fromNavigation is false when either the intent or the extra is missing.
		fromNavigation = getIntent() != null && getIntent().getBooleanExtra("intent_from_nav", false);
		setTitleText(getString(R.string.str_campus_the_youth_olypic_games_home_title));
		fragment = new YouthOlympicGamesFragment();
		showFragment(fragment);
	}

	@Override
	public void onBackPressed() {
		// When opened from navigation, back opens ActNewMain with the window animations and
		// finishes this page; otherwise normal back handling runs.
		if (fromNavigation) {
			onRetry();
		} else {
			super.onBackPressed();
		}
	}

	private void onRetry() {
		if(fromNavigation){
			startActivity(new Intent(ActCampusTheYouthOlympicGamesHome.this,ActNewMain.class));
			overridePendingTransition(R.anim.anim_window_in, R.anim.anim_window_out);
		}
		// finish runs whether or not the main page was started.
		finish();
	}
	
	public static class YouthOlympicGamesFragment extends SecondaryPageFragment implements View.OnClickListener {
		
		/**
		 * Built lazily by getSelectDialog and then reused for later taps.
		 */
		private CustomDialog dialog;
		/**
		 * Dismissed after multi-image results, but only when it is non-null.
		 */
		private CustomProgressDialog progressDialog;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.layout_campus_activities_the_youth_olypic_games_home, null);
			view.findViewById(R.id.btnQSLS).setOnClickListener(this);
			view.findViewById(R.id.btnYDFC).setOnClickListener(this);
			view.findViewById(R.id.btnQGJX).setOnClickListener(this);
			view.findViewById(R.id.btnQCFY).setOnClickListener(this);
			view.findViewById(R.id.btnZYZ).setOnClickListener(this);
			view.findViewById(R.id.id_campus_the_youth_olypic_games_home_btnCamera).setOnClickListener(this);
			view.findViewById(R.id.id_campus_friends_head_home).setOnClickListener(this);
			// When the "back" extra is true, the head icon becomes a back arrow, and onClick then
			// treats that icon as back instead of home.
			if (getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra("back", false)) {
				((ImageView) view.findViewById(R.id.id_campus_friends_head_home)).setImageResource(R.drawable.ic_page_head_icon_back);
			}
			return view;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
		    case R.id.id_campus_the_youth_olypic_games_home_btnCamera:
			    // Posting requires login; without it the login page opens instead of the dialog.
			    if(LoochaSettings.isLoggedIn()){
			    	getSelectDialog().show();
			    }else{
			    	CampusActivityManager.startLogin(getActivity());
			    }
				break;
			case R.id.id_campus_friends_head_home:
				if (getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra("back", false)) {
					getActivity().onBackPressed();
				} else {
					goHome();
				}
				break;
			// Each category button passes its own fixed number and title string to
			// CampusHelper.openScreening.
			case R.id.btnZYZ:
				CampusHelper.openScreening(getActivity(),24,getActivity().getString(R.string.str_campus_the_youth_olypic_games_home_ZYZ));
				break;
			case R.id.btnQSLS:
				CampusHelper.openScreening(getActivity(),20,getActivity().getString(R.string.str_campus_the_youth_olypic_games_home_QSLS));
				break;
			case R.id.btnYDFC:
				CampusHelper.openScreening(getActivity(),21,getActivity().getString(R.string.str_campus_the_youth_olypic_games_home_YDFC));
				break;
			case R.id.btnQGJX:
				CampusHelper.openScreening(getActivity(),22,getActivity().getString(R.string.str_campus_the_youth_olypic_games_home_QGJX));
				break;
			case R.id.btnQCFY:
				CampusHelper.openScreening(getActivity(),23,getActivity().getString(R.string.str_campus_the_youth_olypic_games_home_QCFY));
				break;
			default:
				break;
			}
		}
		
		private void goHome() {
			// Starts the main page with the window animations and finishes the host activity,
			// matching the activity's own back path from navigation.
			startActivity(new Intent(getActivity(), ActNewMain.class));
			getActivity().overridePendingTransition(R.anim.anim_window_in, R.anim.anim_window_out);
			getActivity().finish();
		}
		
		private CustomDialog getSelectDialog() {
			// The ChallengeMenuDialog is given this fragment and 1. It is told which CustomDialog
			// wraps it only after create, because that dialog does not exist before then.
			if (dialog == null) {
				ChallengeMenuDialog challengeMenuDialog = new ChallengeMenuDialog(getActivity(), this, 1);
				dialog = new CustomDialog.Builder(getActivity())
						.setTitle4(getActivity().getString(R.string.str_campus_the_youth_olypic_games_home_title))
						.setContentViewWithMargin(challengeMenuDialog)
						.create();
				challengeMenuDialog.setCustomDialog(dialog);
			}
			return dialog;
		}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Results are handled only when they are OK and carry data, and super is called in
			// every case afterwards.
			if (data != null && resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case 1:
					// Only the first returned path is used; it is wrapped with -1 and 3 and sent
					// as a one-item list.
					ArrayList<String> tmpPath = data.getStringArrayListExtra("_result_file_list");
					SyncFileCache cacheFile = SyncFileCache.fromFile(tmpPath.get(0),
							-1, 3);
					ArrayList<SyncFileCache> cacheFiles = new ArrayList<SyncFileCache>();
					cacheFiles.add(cacheFile);
					ChallengeMenuDialog.startVoiceSend(getActivity(), this, cacheFiles, 1);
					break;
				case 34:
				// Both codes share forwardResult, which sends a space message built from the
				// returned extras.
				case 52:
					forwardResult(data);
					break;
				case 41:
					ArrayList<String> photoPaths = data.getStringArrayListExtra("_result_file_list");
					ArrayList<SyncFileCache> imageCacheFiles = new ArrayList<SyncFileCache>();
					// Blank paths are skipped, so the list sent may be shorter than photoPaths, or
					// even empty.
					for (String imagePath : photoPaths) {
						if (!StringUtils.isBlank(imagePath)) {
							imageCacheFiles.add(SyncFileCache.fromFile(imagePath, -1, 3));
						}
					}
					ChallengeMenuDialog.startVoiceSend(getActivity(), this, imageCacheFiles, 1);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
				case 45:
					// Without "cacheFileList" nothing is sent and only a warning is logged.
					if (data.hasExtra("cacheFileList")) {
						ArrayList<SyncFileCache> selectedCacheFiles = (ArrayList<SyncFileCache>) data.getSerializableExtra("cacheFileList");
						ChallengeMenuDialog.startMusicSend(selectedCacheFiles, getActivity(), this, 1);
					} else {
						AppLogger.warn("ActCampusTheYouthOlympicGamesHome", "take music error!");
					}
					break;
				default:
					break;

				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		private void forwardResult(Intent data) {
            ArrayList<SyncFileCache> selectedCacheFiles = (ArrayList<SyncFileCache>) data.getSerializableExtra("cacheFileList");
            String message = data.getStringExtra("title");
            // The raw at_friend_id_list is stored unchanged in IdList.ids, so a missing extra
            // leaves ids null.
            ArrayList atFriendsIds = (ArrayList) data.getSerializableExtra("at_friend_id_list");
            IdList atFriendIds = new IdList();
            atFriendIds.ids = atFriendsIds;
            ChallengeMenuDialog.sendSpaceMessage(data, selectedCacheFiles, message, atFriendIds);
		}
	}
}
