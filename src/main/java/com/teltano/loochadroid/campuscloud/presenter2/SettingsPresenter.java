/*
 * Runs a settings screen in which each toggle packs its checkbox state into a Bundle and restarts
 * its own loader. The loader syncs or saves the change in the background and returns an int code:
 * 0 for success, -1 for a connection failure, -2 for a server or response error, and -3 when there
 * were no args. Its deliverResult passes the code to a matching on…Changed method. That method
 * destroys the loader, resets the view states, then updates one view setter or shows a toast.
 * Other actions export database files, clear caches and processor data, and check for an update on
 * an executor, posting the outcome through a static Handler.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.ChatRoomDao;
import com.teltano.loochadroid.campuscloud.dao.PhotoTagDao;
import com.teltano.loochadroid.campuscloud.dao.VisitorDao;
import com.teltano.loochadroid.campuscloud.presenter.ToggleView;
import com.teltano.loochadroid.campuscloud.view.MenuVisibilityView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.CampusApiPaths;
import com.teltano.loochadroid.http.param.FormField;
import com.teltano.loochadroid.http.param.impl.StringFormField;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.provider.processor.ActionCreditProcessor;
import com.teltano.loochadroid.provider.processor.AppVersionChecker;
import com.teltano.loochadroid.provider.processor.AppVersionChecker.VersionCheckListener;
import com.teltano.loochadroid.provider.processor.ContactInviteProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.provider.processor.NoticesProcessor;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.RemoteSyncProcessor;
import com.teltano.loochadroid.provider.processor.SyncEntityProcessor;
import com.teltano.loochadroid.provider.processor.UserNearbyProcessor;
import com.teltano.loochadroid.ui.ActLoochaAutoDownLoad;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.executor.LoochaExecutor;
import com.teltano.microvideo.MicroVideoManager;
import com.teltano.presenter.LoaderPresenter;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsPresenter extends LoaderPresenter<MenuVisibilityView> implements ToggleView<MenuVisibilityView> {

	/**
	 * The fields are set in performRequest and read in deliverResult, so the callback sees the
	 * values from the same run. enabled is true when checkbox_state was 0, which means
	 * setNotificationState got isChecked true.
	 */
	private static class ImplSettingLoader extends AsyncPresenterLoader {

		boolean enabled;
		private int checkState;
		private int implSetting;

		@Override
		public Object loadInBackground() {
			return performRequest();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverResult(loader, (Integer) data);
		}

		public ImplSettingLoader(Context context, SettingsPresenter presenter) {
			super(context, presenter);
		}

		public void deliverResult(Loader<Integer> loader, Integer resultCode) {
			if (getPresenter() != null) {
				((SettingsPresenter) getPresenter()).onNotificationStateChanged(loader, resultCode, implSetting, enabled);
			}
		}

		/**
		 * Syncs the setting remotely only for a logged-in user, then writes the local flag picked
		 * by implSetting: 3 sound, 7 vibrate, 4 contact posting, 5 personal messages, 8 buzz
		 * shake. Any other id is only synced. Flags for 3, 4, 5 and 7 are stored as !enabled,
		 * while 8 stores enabled. Example: isChecked true gives checkState 0, so enabled is true
		 * and "notification_sound" is written false.
		 */
		public Integer performRequest() {
            Bundle bundle = getArgs();
			// Stays -3 when the Bundle is null or empty.
			Integer result = -3;
			if (bundle != null && !bundle.isEmpty()) {
				checkState = bundle.getInt("checkbox_state");
				implSetting = bundle.getInt("impl_setting");
				enabled = (checkState == 0);
				try {
                    if(LoochaSettings.isLoggedIn()){
                        // If the sync throws, the local flag below is never written and the
                        // matching error code is returned.
                        ProcessorRegistry.getProcessor(RemoteSyncProcessor.class).syncWithId(implSetting, String.valueOf(checkState));
                    }
					if (implSetting == 3) {
						AppHelper.setBooleanPref(BaseApplication.getInstance(), "notification_sound", !enabled);
						LoochaSettings.notificationSound = !enabled;
					} else if (implSetting == 7) {
						AppHelper.setBooleanPref(getContext(), "notification_vibrate", !enabled);
						LoochaSettings.notificationVibrate = !enabled;
					} else if (implSetting == 4) {
						LoochaSettings.setPostContacts(!enabled);
						// Contacts are uploaded only when the flag has just been turned on.
						if (LoochaSettings.postContacts) {
							ContactInviteProcessor.getInstance().uploadLocalContactsAsync();
						}
					} else if (implSetting == 5) {
						AppHelper.setBooleanPref(BaseApplication.getInstance(), "notification_personal_new_msg", !enabled);
						LoochaSettings.personalNewMsgNotify = !enabled;
					} else if (implSetting == 8) {
						CampusPreferences.setBuzzingAlertShake(enabled);
					}
					result = 0;
				} catch (ServerResponseException e) {
					e.printStackTrace();
					result = -2;
				} catch (ResponseCodeException e) {
					e.printStackTrace();
					result = -2;
				} catch (ConnectException e) {
					e.printStackTrace();
					result = -1;
				}
			}
			return result;
		}
	}

	private static class ExportDatabaseLoader extends AsyncPresenterLoader {

		@Override
		public Object loadInBackground() {
			return performRequest();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverResult(loader, (Void) data);
		}

		public ExportDatabaseLoader(Context context, SettingsPresenter presenter) {
			super(context, presenter);
		}

		public void deliverResult(Loader<Void> loader, Void result) {
			if (getPresenter() != null) {
				((SettingsPresenter) getPresenter()).onExportFinished(loader, result);
			}
		}

		/**
		 * The app data directory is taken as the parent of getFilesDir(), and its "databases"
		 * child is scanned. Each db_*.db file is copied to the external storage root as
		 * copy_<name>. Example: /data/data/pkg/files leads to /data/data/pkg/databases/db_main.db,
		 * which is copied to <external>/copy_db_main.db. Exceptions are printed and swallowed, and
		 * null is always returned, so the completion toast shows either way.
		 */
		public Void performRequest() {
			try {
				String dir = BaseApplication.getInstance().getFilesDir().getAbsolutePath();
				dir = dir.substring(0, dir.lastIndexOf(File.separator));
				File databaseDir = new File(dir + File.separator + "databases");
				if (databaseDir.exists() && databaseDir.isDirectory()) {
					for (File file : databaseDir.listFiles()) {
						if (file.exists() && file.isFile()) {
							String fileName = file.getName();
							if (fileName.startsWith("db_") && fileName.endsWith(".db")) {
								File dest = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "copy_" + fileName);
								FileUtils.copyFile(file, dest);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	private void onExportFinished(Loader<Void> loader, Void result) {
		// The loader is destroyed before the toast, as in every callback here.
		destroyLoader(loader.getId());
		ToastHelper.showToast(getContext(), "Export Complete", Toast.LENGTH_SHORT, 1);
	}

	@Override
	public void exportDatabase() {
		// The start toast shows at once on the calling thread, while the copying runs in the
		// loader.
		ToastHelper.showToast(getContext(), "Export Begin...", Toast.LENGTH_SHORT, 1);
		restartLoader(R.id.id_export_database, null, new ExportDatabaseLoader(getContext(), this));
	}

	@Override
	public void setBuzzAlert(boolean checked){
		Bundle bundle =  new Bundle();
		bundle.putBoolean("checkbox_state",checked);
		restartLoader(R.id.id_change_buzz_alert_state, bundle, new BuzzAlertLoader(getContext(), this));
	}

	private static class BuzzAlertLoader extends AsyncPresenterLoader{
		private boolean buzzAlert;

		@Override
		public Object loadInBackground() {
			return performRequest();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverResult(loader, (Integer) data);
		}

		public BuzzAlertLoader(Context context, SettingsPresenter presenter) {
			super(context, presenter);
		}

		public void deliverResult(Loader<Integer> loader, Integer result) {
			if (getPresenter() != null) {
				((SettingsPresenter)getPresenter()).onBuzzAlertChanged(loader,result,buzzAlert);
			}
		}

		/**
		 * Syncs setting id 1 with "1" for on and "0" for off. The local buzz preference is saved
		 * only after that sync returns without throwing.
		 */
		public Integer performRequest() {
			Bundle bundle = getArgs();
			Integer result = -3;
			if(bundle != null && !bundle.isEmpty()){
				buzzAlert = bundle.getBoolean("checkbox_state");
				int value = buzzAlert ? 1 : 0;
				try {
					ProcessorRegistry.getProcessor(RemoteSyncProcessor.class).syncWithId(
							1, String.valueOf(value));
					CampusPreferences.setBuzzingAlert(buzzAlert);
					result = 0;
				} catch (ServerResponseException e) {
					e.printStackTrace();
					result = -2;
				} catch (ResponseCodeException e) {
					e.printStackTrace();
					result = -2;
				} catch (ConnectException e) {
					e.printStackTrace();
					result = -1;
				}
			}
			return result;
		}
	}

	/**
	 * Code 0 passes the new state to setAllVisible, and -1 shows the network toast. Every other
	 * code, -2 and -3 included, shows the failure toast.
	 */
	private void onBuzzAlertChanged(Loader<Integer> loader, Integer integer, boolean buzzAlert) {
		destroyLoader(loader.getId());
		getView().resetStates();
		if(integer==0){
			getView().setAllVisible(buzzAlert);
		}else if(integer==-1){
			ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
		}else{
			ToastHelper.showToast(getContext(), R.string.change_buzzing_state_fail, Toast.LENGTH_SHORT, 1);
		}
	}

	@Override
	public void setAccostEnabled(boolean isChecked){
		Bundle bundle = new Bundle();
		bundle.putBoolean("checkbox_state", isChecked);
		restartLoader(R.id.id_change_accost_enable, bundle, new AccostLoader(getContext(), this));
	}

	private static class AccostLoader extends AsyncPresenterLoader{

		@Override
		public Object loadInBackground() {
			return performRequest();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverResult(loader, (Integer) data);
		}

		public AccostLoader(Context context, SettingsPresenter presenter) {
			super(context, presenter);
		}

		public void deliverResult(Loader<Integer> loader, Integer result) {
			if (getPresenter() != null) {
				((SettingsPresenter) getPresenter()).onAccostChanged(loader, result);
			}
		}

		/**
		 * The mapping is inverted: enabled sends value 0 and disabled sends 1 for record key "0".
		 * A ResponseCodeException falls through to the final return of -2.
		 */
		public Integer performRequest() {
			Bundle bundle = getArgs();
			boolean enabled = bundle.getBoolean("checkbox_state", false);
			int value = enabled ? 0 : 1;
			try {
				ProcessorRegistry.getProcessor(SyncEntityProcessor.class).saveRecord("0", String.valueOf(2), value);
				return 0;
			} catch (ConnectException e) {
				e.printStackTrace();
				return -1;
			} catch (ServerResponseException e) {
				e.printStackTrace();
				return -2;
			} catch (ResponseCodeException e) {
				e.printStackTrace();
			}
			return -2;
		}
	}

	private void onAccostChanged(Loader<Integer> loader, Integer result) {
		destroyLoader(loader.getId());
		getView().resetStates();
		// A null result becomes -1000 so the switch never unboxes null and instead takes the
		// default branch.
		int resultCode = result == null ? -1000 : result;
		switch (resultCode) {
		case 0:

			// On success the state is read back from the "0" record rather than taken from the
			// request.
			boolean accost = ProcessorRegistry.getProcessor(SyncEntityProcessor.class).hasEntity("0");
			getView().setSearchVisible(accost);
			break;
		case -1:
			ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
			break;
		case -2:
		default:
			ToastHelper.showToast(getContext(), R.string.unknown_error, Toast.LENGTH_SHORT, 1);
			break;
		}
	}

	private static class ClearCacheLoader extends AsyncPresenterLoader {

		@Override
		public Object loadInBackground() {
			return performRequest();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverResult(loader, (Integer) data);
		}

		public ClearCacheLoader(Context context, SettingsPresenter presenter) {
			super(context, presenter);
		}

		public void deliverResult(Loader<Integer> loader, Integer result) {
			if (getPresenter() != null) {
				((SettingsPresenter) getPresenter()).onCacheCleared(loader, result);
			}
		}

		/**
		 * Empties the photo, thumbnail, camera, tmp, external cache and micro-video directories,
		 * then clears or cancels the data held by the listed processors. Always returns 0, so its
		 * callback never branches on failure.
		 */
		public Integer performRequest() {
			FileUtils.deleteDirectoryContents(new File(LoochaSettings.photoCacheDir));
			FileUtils.deleteDirectoryContents(new File(LoochaSettings.photoThumbCacheDir));
			FileUtils.deleteDirectoryContents(new File(LoochaSettings.cameraPhotoCacheDir));
			FileUtils.deleteDirectoryContents(new File(LoochaSettings.tmpDir));
			FileUtils.deleteDirectoryContents(new File(LoochaSettings.getExternalCacheDir()));
			// Micro Video.
			FileUtils.deleteDirectoryContents(new File(MicroVideoManager.MICRO_VIDEO_PATH));
			ProcessorRegistry.getProcessor(SyncEntityProcessor.class).clear2();
			ProcessorRegistry.getProcessor(PhotoTagDao.class).clear2();
			ProcessorRegistry.getProcessor(VisitorDao.class).clear2();
			ProcessorRegistry.getProcessor(FriendProcessor2.class).clear2();
			GroupProcessor.getInstance().release();
			ProcessorRegistry.getProcessor(ChatRoomDao.class).clear2();
			ActionCreditProcessor.getInstance().cancelRefresh();
			NoticesProcessor.getInstance().cancelRefresh();
			ProcessorRegistry.getProcessor(PersonalMessageProcessor.class).clear2();
			ProcessorRegistry.getProcessor(GpChatProcessor.class).clear2();
			return 0;
		}
	}

	private void onCacheCleared(Loader<Integer> loader, Integer occupied) {
		destroyLoader(loader.getId());
		// Closes the progress begun by showMessageRes in clearCache.
		dismissProgress();
	}

	@Override
	public void loadSettings() {
		getView().setInviteVisible(AppHelper.getBooleanPrefInFile(getContext(), "notification_sound", "loocha_preference.xml", true));
		getView().setMoreVisible(AppHelper.getBooleanPrefInFile(BaseApplication.getInstance(), "notification_vibrate", "loocha_preference.xml", true));
		getView().setTopVisible(AppHelper.getBooleanPrefInFile(getContext(), "notification_personal_new_msg","loocha_preference.xml",true));
		getView().setShareVisible(AppHelper.getBooleanPrefInFile(BaseApplication.getInstance(), "key_post_contacts","loocha_preference.xml" ,true));
		getView().setReportVisible(!CampusPreferences.hideGpsLocation);
		boolean accost = ProcessorRegistry.getProcessor(SyncEntityProcessor.class).hasEntity("0");
		getView().setSearchVisible(accost);
		getView().setAllVisible(CampusPreferences.isBuzzingAlert());
		getView().setCollectVisible(!CampusPreferences.isBuzzingAlertShake());
	}

	@Override
	public void setNotificationState(boolean isChecked, int implSetting) {
		Bundle bundle = new Bundle();
		bundle.putInt("checkbox_state", isChecked ? 0 : 1);
		bundle.putInt("impl_setting", implSetting);
		restartLoader(R.id.id_change_state, bundle, new ImplSettingLoader(getContext(), this));
	}

	/**
	 * Each view setter gets !enabled, which matches the flag ImplSettingLoader just stored, except
	 * for 8, whose stored flag is enabled.
	 */
	private void onNotificationStateChanged(Loader<Integer> loader, Integer resultCode, int implSetting, boolean enabled) {
		destroyLoader(loader.getId());
		getView().resetStates();
		if (resultCode == 0) {
			if (implSetting == 3) {
				getView().setInviteVisible(!enabled);
			}else if (implSetting == 7) {
				getView().setMoreVisible(!enabled);
			}else if (implSetting == 4) {
				getView().setShareVisible(!enabled);
			}else if (implSetting == 5) {
				getView().setTopVisible(!enabled);
			} else if (implSetting == 8) {
				getView().setCollectVisible(!enabled);
			}
		} else if (resultCode == -1) {
			ToastHelper.showToast(BaseApplication.getInstance(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
		} else {
			ToastHelper.showToast(BaseApplication.getInstance(), R.string.change_buzzing_state_fail, Toast.LENGTH_SHORT, 1);
		}
	}

	@Override
	public void checkUpdate() {
		// The version check runs on LoochaExecutor, off the calling thread.
		LoochaExecutor.getInstance().execute(new CheckUpdateTask());
	}

	/**
	 * Splits the returned Uri on "/" into the versionInfo array for the download screen.
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
	 * context, not from an Activity. Any exception in the posted block is printed and dropped.
	 */
	public static class CheckUpdateTask implements Runnable {

		@Override
		public void run() {
			AppVersionChecker.getInstance().checkAppVersion(BaseApplication.getInstance(), new VersionCheckListener() {

				@Override
				public void onCheckResult(boolean needUpgrade, boolean needForce, final Uri url, final int resultCode) {
					// The listener may run off the main thread, so the toast and activity start
					// are posted to uiHandler.
					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							try {
								final Context context = BaseApplication.getInstance();
								if (resultCode == -1) {
									ToastHelper.showToast(context, R.string.network_error_try_later, Toast.LENGTH_SHORT);
								} else {
									String[] versionInfo = url.toString().split("/");
									if (needUpgrade) {
										Intent intent = new Intent();
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
										intent.putExtra("versionInfo", versionInfo);
										intent.putExtra("forceUpdate", needForce);
										intent.putExtra("checkTime" , false);
										intent.setClass(context, ActLoochaAutoDownLoad.class);
										context.startActivity(intent);
									} else {
										ToastHelper.showToast(context, R.string.str_version_need_not_update, Toast.LENGTH_SHORT, 1);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			});

		}
	}

	@Override
	public void clearCache() {
		showMessageRes(R.string.clearing_cache);
		restartLoader(R.id.id_clear_cache_loader, null, new ClearCacheLoader(getContext(), this));
	}
	
	/**
	 * A Handler made in a static initializer binds to the Looper of the thread that first loads
	 * this class.
	 */
	private static Handler uiHandler = new Handler();

	private static class HideGpsLoader extends AsyncPresenterLoader {

		private boolean disabled;

		@Override
		public Object loadInBackground() {
			return performRequest();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverResult(loader, (Integer) data);
		}

		public HideGpsLoader(Context context, SettingsPresenter presenter) {
			super(context, presenter);
		}

		public void deliverResult(Loader<Integer> loader, Integer result) {
			if (getPresenter() != null) {
				((SettingsPresenter) getPresenter()).onHideGpsChanged(loader, result, disabled);
			}
		}

		/**
		 * checkbox_state holds hideGps, which setHideOpenGps sets to !isChecked, so disabled ends
		 * up equal to isChecked. Example: isChecked true gives hideGps false, and the form field
		 * "disabled" is sent as "1". Any exception or missing args returns -1, so -2 is never
		 * produced here.
		 */
		public Integer performRequest() {
			Bundle bundle = getArgs();
			if (bundle != null && !bundle.isEmpty()) {
				boolean hideGps = bundle.getBoolean("checkbox_state");
				disabled = !hideGps;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", LoochaSettings.getLoginUserId());
				List<FormField> list = new ArrayList<FormField>();
				FormField formField = new StringFormField();
				formField.setName("disabled");
				formField.setBody(hideGps ? "0" : "1");
				list.add(formField);
				try {
					UserNearbyProcessor.getInstance().postJson(map, CampusApiPaths.TracUpdate, null, list, BaseServerResponse.class);
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof ServerResponseException && ((ServerResponseException) e).getStatusMessage().equals("-1")) {
					}
					return -1;
				}
				return 0;
			}
			return -1;
		}
	}

	private void onHideGpsChanged(Loader<Integer> loader, Integer resultCode, boolean disabled) {
		destroyLoader(loader.getId());
		getView().resetStates();
		// Only success writes the preference and the static flag. Codes without a case, such as
		// -2, which this loader never returns, leave just the view reset.
		switch (resultCode) {
		case 0:
			getView().setReportVisible(!disabled);
			AppHelper.setBooleanPref(getContext(), CampusPreferences.hideGpsKey, disabled);
			CampusPreferences.hideGpsLocation = disabled;
			break;
		case -1:
			ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
			break;
		case -2:
			ToastHelper.showToast(getContext(), R.string.unknown_error, Toast.LENGTH_SHORT, 1);
		}
	}

	@Override
	public void setHideOpenGps(boolean isChecked) {
		Bundle bundle = new Bundle();
		// The state is inverted here; HideGpsLoader turns it back into the disabled flag.
		bundle.putBoolean("checkbox_state", !isChecked);
		restartLoader(R.id.id_hide_open_gps, bundle, new HideGpsLoader(getContext(), this));
	}


	@Override
	public boolean isEnabled(){
		File file = new File(LoochaSettings.tmpDir,"tmp" + getApkName());
		return file.exists();
	}

	private String getApkName(){
		return AppHelper.getAppContext().getSharedPreferences("loocha_preference.xml",Context.MODE_PRIVATE).getString("apk_name","");
	}
}
