/*
 * Plugs the campus edition into the shared AppConfig hooks. It chooses which activity, service and
 * dialog classes the framework opens, and it turns server results about credits, rank and login
 * chests into on-screen notices. handleEvent sorts each result by its type into a Runnable task
 * and posts it to a main-looper Handler, so the notice is shown on the main thread whichever
 * thread delivered the result. The tasks share CreditToastTask as their base, which holds the
 * context, credit text and extra-credit map. releaseProcessors and logout chain to the base class
 * first and then drop campus caches.
 */
package com.teltano.loochadroid.campuscloud;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.Toast;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.appui.ActAnonymousChat;
import com.teltano.loochadroid.campuscloud.appui.ActChatRoom;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalChat;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomDao;
import com.teltano.loochadroid.campuscloud.dao.PhotoTagDao;
import com.teltano.loochadroid.campuscloud.dao.VisitorDao;
import com.teltano.loochadroid.campuscloud.service.CampusCloudService;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGamePropsNotice;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGiftDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGiftList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusLoginChest;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMusicPick;
import com.teltano.loochadroid.campuscloud.ui.ActCampusNewGroupSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPushToTalk;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPushToTalkNotification;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPushToTalkPopup;
import com.teltano.loochadroid.campuscloud.ui.ActNewFriendsList;
import com.teltano.loochadroid.model.server.ActionCredits;
import com.teltano.loochadroid.model.server.UserRankNotice;
import com.teltano.loochadroid.photoedit.ui.ActLoochaPhotoEditor;
import com.teltano.loochadroid.provider.processor.ActionCreditProcessor;
import com.teltano.loochadroid.provider.processor.ContactInviteProcessor;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.push2talk.Push2TalkManager;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.Map;

public class CampusAppDelegate extends AppConfig {
	@Override
	public Class<? extends Activity> getIndexActivityClass() {
		return ActCampusRegisterAndLogin.class;
	}

	@Override
	public Class<? extends Activity> getDetailActivityClass() {
		return ActNewMain.class;
	}

	@Override
	public Class<? extends Activity> getSettingsActivityClass() {
		return ActNewMain.class;
	}

	@Override
	public Class<? extends Activity> getPhotoActivityClass() {
		return ActPersonalChat.class;
	}

	@Override
	public Class<? extends Activity> getWebActivityClass() {
		return ActPersonalChat.class;
	}

	@Override
	public Class<? extends Activity> getNoticeActivityClass() {
		return ActCampusFriendsSelect.class;
	}

	@Override
	public void setCurrentAccount(String account) {
		// Setting the account here also starts push-to-talk for that account through the
		// Push2TalkManager singleton.
		Push2TalkManager.getInstance().startPushToTalk(1, account);
	}

	@Override
	public Class<? extends Service> getSyncServiceClass() {
		return CampusCloudService.class;
	}

	@Override
	public Class<? extends Activity> getPublishActivityClass() {
		return ActCampusPushToTalk.class;
	}

	@Override
	public Class<? extends Activity> getCampusActivityClass() {
		return ActCampusPushToTalkNotification.class;
	}

	@Override
	public Class<? extends Activity> getChatActivityClass() {
		return ActCampusPushToTalkPopup.class;
	}

	@Override
	public boolean supportsFeature() {
		// The answer comes from the campus_version boolean resource, so it follows the packaged
		// resources and not any runtime setting.
		return BaseApplication.getInstance().getResources().getBoolean(R.bool.campus_version);
	}

	@Override
	public Class<? extends Activity> getFriendActivityClass() {
		return ActCampusNewGroupSpace.class;
	}

	@Override
	public Class<? extends Activity> getGroupActivityClass() {
		return ActCampusGamePropsNotice.class;
	}

	@Override
	public Class<? extends Activity> getSearchActivityClass() {
		return ActCampusMusicPick.class;
	}

	@Override
	public Class<? extends Activity> getAboutActivityClass() {
		return ActCampusGiftDetail.class;
	}

	@Override
	public Class<? extends Activity> getLoginActivityClass() {
		return ActCampusGiftList.class;
	}
	/**
	 * Created lazily on first use and bound to the main looper, so every task posted from
	 * handleEvent runs on the UI thread, where the tasks' Toast and startActivity calls are made.
	 */
	private Handler handler;
	public Handler getHandler(){
		if(handler==null){
			handler = new Handler(android.os.Looper.getMainLooper());
		}
		return handler;
	}
	/**
	 * Returns true for any String, ActionCredits or UserRankNotice result, even when nothing ends
	 * up shown, and false for null or any other type. A String is a credit amount: "0" with a null
	 * or empty map posts nothing, while "5", or "0" with a non-empty map, posts a CreditToastTask.
	 */
	@Override
	public boolean handleEvent(Context context, Object result,Map<String,Integer> more) {
		boolean handled = false;
		if(result != null) {
			if(result instanceof String) {
				String credit = (String) result;
				if(!"0".equals(credit) || (more!=null && !more.isEmpty())){
					getHandler().post(new CreditToastTask(context, credit,more));
				}
				handled = true;
			} else if(result instanceof ActionCredits) {
				ActionCredits credits = (ActionCredits) result;
				handled = true;
				getHandler().post(new LoginChestTask(context,credits.loginTimes,credits.now_credit,credits.chestType,credits.chest_id,credits.commos));
			}else if(result instanceof UserRankNotice){
				UserRankNotice userRankNotice = (UserRankNotice) result;
				handled = true;
				// The notice message travels in the task's credit slot, and no extra map is
				// passed.
				getHandler().post(new RankCreditTask(context,userRankNotice.rank,userRankNotice.message,null));
			}
		}
		return handled;
	}

	/**
	 * Builds one toast line from the base credit and up to ten named extras, and shows nothing if
	 * both are empty; a blank or "0" credit is first turned into "". Example: credit "5" with
	 * {exp=3} gives "5  +3exp", shown as "%c  +5  +3exp"; credit "0" with the same map gives "
	 * 3exp", shown as "%c  +  3exp".
	 */
	public static void showCreditAddition(Context context, String credit,Map<String,Integer> more){
		if(StringUtils.isBlank(credit)||"0".equals(credit)) {
			credit = "";
		}
		if(more!=null&&!more.isEmpty()) {
			int max = 0;
			// Keys are taken in the map's iteration order. Blank keys are skipped and do not count
			// toward the limit of ten, and once ten are used the remaining keys are passed over
			// without ending the loop.
			for(String key:more.keySet()) {
				if(max>=10) {
					continue;
				}
				if(!StringUtils.isBlank(key)) {
					max++;
					Integer value = more.get(key);
					if(credit == null){
						credit = "";
					}
					// The first extra after an empty credit gets no plus sign; each later extra,
					// or any extra after a real credit, is joined with "  +".
					if(!StringUtils.isBlank(credit)) {
						credit += "  +"+value+key;
					}else {
						credit += "  "+value+key;
					}
				}
			}
		}
		if(!StringUtils.isBlank(credit)&&!"0".equals(credit)) {
			// "%c" is only a two-character slot for the credit icon: the ImageSpan below covers
			// indices 0 to 2, where "  +" first starts, and draws the drawable over those
			// characters.
			String creditShow = "%c  +" + credit;
			Drawable d = context.getResources().getDrawable(R.drawable.ic_credit_addition);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			SpannableString span = new SpannableString(creditShow);
			span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.decrease_credit)), 0, creditShow.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ImageSpan(d,DynamicDrawableSpan.ALIGN_BASELINE), 0, creditShow.indexOf("  +"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			Toast.makeText(context, span, Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	public Class<? extends Activity> getLaunchActivityClass() {
		return ActLoochaPhotoEditor.class;
	}

	@Override
	public Class<? extends Activity> getProfileActivityClass() {
		return ActNewFriendsList.class;
	}

	public Class<? extends Activity> getChatRoomActivityClass() {
		return ActChatRoom.class;
	}

	@Override
	public boolean supportsMultiAccount() {
		// Each call also marks contact-invite data as changed, so this query has a side effect
		// beyond returning true.
		ContactInviteProcessor.getInstance().saveChangeFlag(true);
		return true;
	}

	@Override
	public ProgressDialog createProgressDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	@Override
	public Dialog createAlertDialog(Context context, String message) {
		// A null listener is passed for the confirm button, so pressing it runs no code of this
		// class.
		return new CustomDialog.Builder(context)
				.setTitle(R.string.alert_title)
				.setMessage(message)
				.setPositiveButton(R.string.string_campus_confirm, null)
				.create();
	}

	@Override
	public void releaseProcessors() {
		// Base processors are released first; after that the campus DAO caches are cleared, group
		// state is released and the credit refresh is cancelled.
		super.releaseProcessors();
		ProcessorRegistry.getProcessor(PhotoTagDao.class).clear2();
		ProcessorRegistry.getProcessor(VisitorDao.class).clear2();
		GroupProcessor.getInstance().release();
		ProcessorRegistry.getProcessor(ChatRoomDao.class).clear2();
		ActionCreditProcessor.getInstance().cancelRefresh();
	}

	@Override
	public Class<? extends Activity> getMessageActivityClass() {
		return ActAnonymousChat.class;
	}

	/**登录宝箱或连续登录积分提示*/
	private static class LoginChestTask extends CreditToastTask{
		/**
		 * These hold the ActionCredits values as strings; credit and more come from the base
		 * class.
		 */
		private String loginTimes;
		private String chestType;
		private String chestId;
		public LoginChestTask(Context context, String loginTimes, String credit, String chestType, String chestId, Map<String,Integer> more) {
			super(context, credit, more);
			this.loginTimes = loginTimes;
			this.chestType = chestType;
			this.chestId = chestId;
		}

		@Override
		public void run() {
			// A non-blank chest type opens ActCampusLoginChest with the chest details, and
			// otherwise a toast reports the login count and credit. NEW_TASK lets the start work
			// from a context that need not be an Activity, and EXCLUDE_FROM_RECENTS keeps the
			// chest screen out of the recents list.
			if(!StringUtils.isBlank(chestType)){
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.putExtra("credit", credit);
				intent.putExtra("loginTimes", loginTimes);
				intent.putExtra("chestType", chestType);
				intent.putExtra("chestId", chestId);
				intent.setClass(BaseApplication.getInstance(), ActCampusLoginChest.class);
				context.startActivity(intent);
			}else {
				ToastHelper.showToast(context, context.getResources().getString(R.string.credit_continu_login_receive,loginTimes, credit), Toast.LENGTH_SHORT);
			}
		}
	}


	/**提升到多少等级*/
	private static class RankCreditTask extends CreditToastTask {
		/**
		 * Here the base credit field carries the notice message, and more is null when the task
		 * comes from handleEvent.
		 */
		private String rank;
		public RankCreditTask(Context context, String rank,String credit,Map<String,Integer> more) {
			super(context, credit, more);
			this.rank = rank;

		}

		@Override
		public void run() {
			ToastHelper.showToast(context, context.getResources().getString(R.string.credit_rank_receive, rank,credit), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * The base task captures its arguments when it is posted and, unless a subclass overrides run,
	 * renders them through showCreditAddition.
	 */
	private static class CreditToastTask implements Runnable {
		protected Context context;
		protected String credit;
		protected Map<String,Integer> more;

		public CreditToastTask(Context context, String credit,Map<String,Integer> more) {
			this.context = context;
			this.credit = credit;
			this.more = more;
		}

		@Override
		public void run() {
			showCreditAddition(context, credit,more);
		}
	}

	@Override
	public void logout() {
		// After the base logout, reset drops the cached school and profile values and the chat
		// room lists, so the next account reloads them from preferences.
		super.logout();
		CampusPreferences.reset();
	}
}
