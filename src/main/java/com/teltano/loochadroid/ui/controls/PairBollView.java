/*
 * Composes a post that needs an image and at least 8 characters of text, then shows a dialog where
 * a number rolls until the user taps to stop it, and sends the drawn number with spaceMessage.
 * initImageList starts FetchRangeTask, which asks the server for a "min,max" range and sets state
 * to 0 on success, 2 on connection or response-code errors, and 1 otherwise. rollRunnable reposts
 * itself every 100 ms on this view's handler, and stopRecording enables the confirm button only
 * when state is 0 and the roll is stopped. minNumber, maxNumber and rolledNumber are written in
 * doInBackground and read by the UI thread, while state is set in onPreExecute and onPostExecute.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.model.server.CampusServerResponse;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor4;
import com.teltano.loochadroid.ui.controls.campusactivity.ActivitiesDialogUtil;
import com.teltano.loochadroid.ui.controls.campusactivity.ActivityView;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.utils.AsyncTaskHelper;
import com.teltano.loochadroid.utils.PhotoPicker;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.util.ToastHelper;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Random;

public class PairBollView extends VoiceSendControl {

	private LoadableBigImageView imageView;
	private View deleteImageView;
	private View addImageView;
	/**
	 * 1 means the range is not loaded (initial, loading or failed), 2 means a network error and 0
	 * means the range is loaded; only 0 lets confirm be enabled.
	 */
	private int state = 1;
	private FetchRangeTask fetchTask;
	/**
	 * Defaults until the server range arrives; rolledNumber is the value shown when rolling stops
	 * and the one sent on confirm.
	 */
	private int rolledNumber = 100;
	private int minNumber = 0;
	private int maxNumber = 100;

	public PairBollView(Context context, ArrayList<SyncFileCache> pCache, SpaceMessage spaceMessage) {
		super(context, pCache, null, spaceMessage);
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_campus_pair_send;
	}

	@Override
	protected void initImageList() {
		imageView = (LoadableBigImageView) findViewById(R.id.id_image_show);
		deleteImageView = findViewById(com.teltano.loochashareutil.R.id.id_image_delete);
		addImageView = findViewById(R.id.id_textview_add_image);

		imageView.setOnClickListener(this);
		deleteImageView.setOnClickListener(this);
		addImageView.setOnClickListener(this);
		// The range fetch starts as soon as the image views exist, ahead of any publish tap.
		getNumberLimit();
	}

	@Override
	protected void refreshImageList() {
		// Only the first cache entry of type 3 is shown; its index is tagged on the preview and
		// delete views, and the add button is hidden.
		boolean isLockSet = false;
		if (cacheFileList != null && !cacheFileList.isEmpty()) {
			for (int i = 0; i < cacheFileList.size(); i++) {
				SyncFileCache cacheFile = cacheFileList.get(i);
				if (cacheFile.getType() == 3) {
					imageView.setVisibility(View.VISIBLE);
					deleteImageView.setVisibility(View.VISIBLE);
					addImageView.setVisibility(View.GONE);
					imageView.setTag(com.teltano.loochadroid.R.id.indexPosition, i);
					deleteImageView.setTag(com.teltano.loochadroid.R.id.position, i);
					imageView.loadImage(cacheFile.localUri);
					imageView.setClickable(true);
					addImageView.setClickable(false);
					isLockSet = true;
					break;
				}
			}
		}
		// A null list, an empty list or a list with no type-3 entry falls back to the add-image
		// state.
		if (!isLockSet) {
			imageView.setVisibility(View.GONE);
			deleteImageView.setVisibility(View.GONE);
			addImageView.setVisibility(View.VISIBLE);
			imageView.setClickable(false);
			addImageView.setClickable(true);
		}

	}

	@Override
	protected void resetVoice() {
		voiceView.setVisibility(View.GONE);
		audioButton.setText(R.string.space_double_voice);
	}

	@Override
	protected int getInputLimit() {
		return 140;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_campus_publish) {
			// State 1 blocks opening the roll dialog, but state 2 still opens it, and the dialog
			// then shows the network error with confirm disabled.
			if (state == 1) {
				ToastHelper.showToast(getContext(), R.string.pair_boll_remind, Toast.LENGTH_SHORT, 1);
			} else {
				// validateImages checks only that cacheFileList is non-empty, not that it holds a
				// type-3 entry.
				if (!validateImages()) {
					return;
				}
				String content = editText.getText().toString();
				if (content == null || StringUtils.isBlank(content.trim())) {
					ToastHelper.showToast(getContext(), R.string.pair_boll_no_text, Toast.LENGTH_SHORT, 1);
				} else if (content.length() < 8) {
					ToastHelper.showToast(getContext(), R.string.pair_boll_text_unenough, Toast.LENGTH_SHORT, 1);
				} else {
					startRecording();
				}
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void beginLeftSwitch() {
	}

	@Override
	public void onShow() {
		super.onShow();
		// Any fetch still running when the view is shown is cancelled and dropped, leaving state
		// at whatever it last held.
		if (fetchTask != null) {
			fetchTask.cancel(true);
			fetchTask = null;
		}
	}

	protected boolean validateImages() {
		if (cacheFileList == null || cacheFileList.isEmpty()) {
			ToastHelper.showToast(getContext(), R.string.pair_boll_no_image, Toast.LENGTH_SHORT, 1);
			return false;
		} else {
			return true;
		}
	}

	private ActivitiesDialogUtil.ActivityDialog rollDialog;
	private ActivityView rollMessageView;
	private TextView rollNumberView;
	/**
	 * Each tick shows the final rolledNumber and refreshes the button once the user has stopped
	 * and the range is loaded; otherwise it shows nextInt(100) + 1, i.e. 1 to 100, and reposts.
	 * The loop also ends through removeCallbacks on dismiss or restart.
	 */
	private Runnable rollRunnable = new Runnable() {

		@Override
		public void run() {
			if (state == 0 && stopped) {
				rollNumberView.setText(String.valueOf(rolledNumber));
				stopRecording();
			} else {
				Random random = new Random();
				rollNumberView.setText(String.valueOf(random.nextInt(100) + 1));
				postDelayed(this, 100);
			}
		}
	};

	private void startRecording() {
		// Built once and reused; later calls only reset the message and restart the roll.
		if (rollDialog == null) {
			RelativeLayout layout = new RelativeLayout(getContext());
			rollMessageView = new ActivityView(getContext());
			rollMessageView.setBackground(R.drawable.bg_select_pair_number);
			layout.addView(rollMessageView);
			TextView messageTextView = rollMessageView.getMessageView();
			messageTextView.setTextSize(18);
			messageTextView.setTextColor(Color.parseColor("#555555"));
			messageTextView.setGravity(Gravity.CENTER);

			rollNumberView = new TextView(getContext());
			rollNumberView.setTextColor(Color.WHITE);
			rollNumberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
			rollNumberView.setGravity(Gravity.CENTER);
			rollNumberView.setBackgroundResource(R.drawable.bg_pair_number);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.topMargin = getResources().getDimensionPixelSize(R.dimen.pair_boll_dialog_top);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layout.addView(rollNumberView, params);
			// Each tap toggles: the first stops the roll and draws the final value, and the next
			// one resumes rolling with a single queued tick.
			rollNumberView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!stopped) {
						stopped = true;
						// nextInt(max - min) + min gives min to max - 1, e.g. range "10,20" yields
						// 10..19; maxNumber must exceed minNumber or nextInt throws
						// IllegalArgumentException.
						rolledNumber = new Random().nextInt(maxNumber - minNumber) + minNumber;
						if (state == 1) {
							ToastHelper.showToast(getContext(), R.string.pair_boll_remind, Toast.LENGTH_SHORT, 1);
						} else if (state == 2) {
							ToastHelper
									.showToast(
											getContext(),
											com.seltevo.portalclient.R.string.network_error_try_later,
											Toast.LENGTH_SHORT);
						}
					} else {
						stopped = false;
						removeCallbacks(rollRunnable);
						post(rollRunnable);
					}
					// Re-evaluates the confirm button after every toggle.
					stopRecording();
				}
			});
			rollDialog = new ActivitiesDialogUtil.ActivityDialog(getContext());
			rollDialog.setCustomView(layout);
			// Acts only after the roll is stopped, then finishes the host, which requires the
			// context to be an Activity.
			rollDialog.setPositiveButton(com.teltano.loochadroid.R.string.string_campus_confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (stopped) {
						spaceMessage.setRandomNumber(String.valueOf(rolledNumber));
						sendToServer();
						((Activity) getContext()).finish();
					}
				}
			});

			rollDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Removing the pending tick stops the rolling loop when the dialog closes by
					// any path.
					removeCallbacks(rollRunnable);
				}
			});
		}
		rollDialog.show();
		// A finished but failed fetch shows its failure text; while the fetch is still running or
		// after it succeeded, the instruction text is shown, with red font tags and a line break
		// passed in as format arguments.
		if (fetchTask != null && fetchTask.getStatus() == AsyncTaskHelper.BaseAsyncTask.Status.FINISHED && state != 0) {
			if (state == 1) {
				rollMessageView.setMessage(getResources().getString(R.string.pair_boll_remind));
			} else if (state == 2) {
				rollMessageView.setMessage(getResources().getString(com.seltevo.portalclient.R.string.network_error_try_later));
			}
		} else {
			String red = "<font color=\"#aa240a\">";
			String end = "</font>";
			String remind = getResources().getString(R.string.pair_boll_number_remind, red, end, "<br>");
			rollMessageView.setMessage(remind);
		}
		// Each opening restarts the roll from scratch, and removing any queued tick first keeps a
		// single loop running.
		stopped = false;
		removeCallbacks(rollRunnable);
		post(rollRunnable);
		stopRecording();
	}

	/**
	 * True once the user has tapped the number to stop the roll.
	 */
	private boolean stopped = false;

	private void stopRecording() {
		if (rollDialog != null && rollDialog.isShowing()) {
			View posButton = rollDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			posButton.setEnabled(state == 0 && stopped);
		}
	}

	@Override
	public void openGallery() {
		PhotoPicker.pickImage(getFragment(), (Activity) getContext(), 41);
	}

	/**
	 * Fetches the allowed number range; the Integer result becomes state in onPostExecute.
	 */
	private class FetchRangeTask extends AsyncTaskHelper.BaseAsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			// Runs before the background work, marking the range as not loaded and disabling
			// confirm if the dialog is open.
			state = 1;
			stopRecording();
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				SpaceMessageProcessor4 messageProcessor = (SpaceMessageProcessor4) SpaceMessageProcessor4.getInstance();
				CampusServerResponse response = messageProcessor.requestCampusResponse(String.valueOf(2));
				// A status of "0" means success and the message holds "min,max"; a missing comma
				// or non-numeric part throws, is caught below and yields 1.
				if (response != null && String.valueOf(0).equals(response.getStatus())) {
					String[] range = response.wordMessage.message.split(",");
					minNumber = Integer.parseInt(range[0]);
					maxNumber = Integer.parseInt(range[1]);
					rolledNumber = new Random().nextInt(maxNumber - minNumber) + minNumber;
					return 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Only ConnectException and ResponseCodeException map to 2; any other exception
				// and a non-zero status end at return 1.
				if (e instanceof ConnectException || e instanceof ResponseCodeException) {
					return 2;
				} else if (e instanceof ServerResponseException && String.valueOf(443).equals(String.valueOf(((ServerResponseException) e).getCode()))) {
					CampusServerResponse response = (CampusServerResponse) ((ServerResponseException) e).getResponse();
				}
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Failure text goes into the dialog if it is open, otherwise into a toast, and state 2
			// uses the toast overload without the trailing argument.
			state = result;
			int messageRes = R.string.pair_boll_remind;
			switch (state) {
			case 2:
				messageRes = com.seltevo.portalclient.R.string.network_error_try_later;
				break;
			default:
				break;
			}
			if (state != 0) {
				if (rollDialog != null && rollDialog.isShowing()) {
					rollMessageView.setMessage(getResources().getString(messageRes));
				} else {
					if (state == 2) {
						ToastHelper.showToast(getContext(), messageRes, Toast.LENGTH_SHORT);
					} else {
						ToastHelper.showToast(getContext(), messageRes, Toast.LENGTH_SHORT, 1);
					}
				}
			}
		}
	}

	private void getNumberLimit() {
		// A previous task that was not cancelled is cancelled before it is replaced by a new one.
		if (fetchTask != null && !fetchTask.isCancelled()) {
			fetchTask.cancel(true);
			fetchTask = null;
		}
		fetchTask = new FetchRangeTask();
		fetchTask.execute(2, new String[0]);
	}
}
