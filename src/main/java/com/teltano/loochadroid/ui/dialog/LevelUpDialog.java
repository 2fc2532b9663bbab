/*
 * Announces a user's new level, offers to apply the honorary title that came with it, and embeds a
 * recommendation control. showLevel fills the views and shows the dialog. The use button starts
 * HonoraryUpdateTask, which calls GoodsProcessor off the main thread behind a reused progress
 * dialog and reports the outcome by toast. honoraryTitle records the title in effect from this
 * dialog: showLevel clears it, a successful update sets it to the level's title, and the
 * recommendation control can replace it through onResult. Callers read it with getHonoraryTitle.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.model.server.UserLevelInfo;
import com.teltano.loochadroid.provider.processor.GoodsProcessor;
import com.teltano.loochadroid.ui.adapter.HonoraryBuyAdapter;
import com.teltano.loochadroid.ui.controls.CommdityRecommendHTControl;
import com.teltano.loochadroid.util.ToastHelper;

/**
 * 升级对话框
 */
public class LevelUpDialog extends AbstractDialog implements HonoraryBuyAdapter.ResultCallback {

	private TextView levelText;
	private View honoraryLayout;
	private TextView honoraryText;
	private Button useButton;
	private CommdityRecommendHTControl recommendView;
	private Button okButton;
	/**
	 * Created lazily by showProgress and reused for every later update.
	 */
	protected CustomProgressDialog progressDialog;

	private UserLevelInfo levelInfo;
	private String honoraryTitle;
	private CampusTitledHead headView;

	public LevelUpDialog(Context context) {
		super(context);
	}

	@Override
	protected View createTitleView() {

		// Builds the head only once; later calls return the same view.
		if (headView == null) {
			headView = new CampusTitledHead(getContext());
			headView.initView();
			headView.setTitle(R.string.level_up_success);
			headView.getHeadHomeView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LevelUpDialog.this.dismiss();
				}
			});
		}
		return headView;
	}

	@Override
	protected View createContentView() {

		View content = LayoutInflater.from(context).inflate(R.layout.layout_campus_level_up_dialog, null);
		levelText = (TextView) content.findViewById(R.id.id_dialog_level_up_level);
		honoraryLayout = content.findViewById(R.id.id_dialog_level_up_get_honorary_layout);
		honoraryText = (TextView) content.findViewById(R.id.id_dialog_level_up_honorary);
		useButton = (Button) content.findViewById(R.id.id_dialog_level_up_use);
		recommendView = (CommdityRecommendHTControl) content.findViewById(R.id.id_dialog_level_up_recommend);
		recommendView.setChangeHonoraryListener(this);
		recommendView.setLimit(3);
		recommendView.inflateContent(getContext());
		okButton = (Button) content.findViewById(R.id.id_dialog_level_up_ok);
		// Registers both buttons; their taps arrive in onClick, which tells them apart by id.
		setOnClickListeners(useButton, okButton);
		return content;
	}

	/**
	 * Needs createContentView to have run, since levelText and the other views are used without
	 * null checks; a null level does nothing.
	 */
	public void showLevel(UserLevelInfo level) {
		if (level != null) {
			honoraryTitle = null;
			this.levelInfo = level;
			// Level 12, for example, shows as "lv  12", with two spaces.
			String levelDescription = "lv  " + levelInfo.level;
			levelText.setText(levelDescription);
			if (levelInfo.honorary_title != null) {
				honoraryLayout.setVisibility(View.VISIBLE);
				honoraryText.setText(levelInfo.honorary_title);
				// Re-enabled here because a successful use leaves the button disabled from the
				// previous showing.
				useButton.setEnabled(true);
			} else {
				honoraryLayout.setVisibility(View.GONE);
			}
			if (recommendView != null) {
				recommendView.onHide();
			}
			super.show();
		}
	}

	public void setCacheCondition(CacheCondition condition) {
		if (recommendView != null) {
			recommendView.setCacheCondition(condition);
		}
	}

	@Override
	public void dismiss() {
		if (recommendView != null) {
			recommendView.pause();
		}
		super.dismiss();
	}

	@Override
	public void release() {
		if (recommendView != null) {
			recommendView.onShow();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_dialog_level_up_use) {
			// Disabled first so repeated taps can't start a second request; onPostExecute
			// re-enables it only on failure.
			v.setEnabled(false);
			new HonoraryUpdateTask().execute(levelInfo.honorary_id);
		} else if (v.getId() == R.id.id_dialog_level_up_ok) {
			dismiss();
		}
	}

	@Override
	public void onResult(String honoraryAvatar) {
		// The recommendation control reports a chosen title here, replacing any title set by a
		// successful use.
		this.honoraryTitle = honoraryAvatar;
	}

	/**
	 * 下面是使用称号后的事情
	 */
	private class HonoraryUpdateTask extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			// Starts false, so an exception thrown by useHonorary is reported as a failure.
			Boolean result = false;
			try {
				result = GoodsProcessor.getInstance().useHonorary(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the main thread before doInBackground, so the spinner is
			// already up while the request runs.
			showProgress(getContext().getString(R.string.update_honorary_title)).show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result) {
				ToastHelper.showToast(getContext(), R.string.update_honorary_title_success, Toast.LENGTH_SHORT);
				honoraryTitle = levelInfo.honorary_title;
			} else {
				ToastHelper.showToast(getContext(), R.string.update_honorary_title_fail, Toast.LENGTH_SHORT);
				useButton.setEnabled(true);
			}
		}
	}

	protected CustomProgressDialog showProgress(String title) {
		// The first call builds the spinner dialog; later calls only change its message and return
		// the same instance.
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getContext());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(title);
		} else {
			progressDialog.setMessage(title);
		}
		return progressDialog;
	}

	public UserLevelInfo getLevelInfo() {
		return levelInfo;
	}

	public String getHonoraryTitle() {
		return honoraryTitle;
	}
}
