/*
 * Edits a one-line text for the user's space, either their own mood signature or a text for
 * someone else. Intent extras pick the mode, the preset text and the length limit.
 * SignatureEditControl counts the text in weighted characters, where a character that encodes to
 * more than one byte counts as two. It trims input past the limit and shows how much room is left.
 * For the user's own signature, sending returns the text as the activity result instead of posting
 * it.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.sends.SpaceContentDialogEditControl;
import com.teltano.loochadroid.util.InputCharFilter;

@ActivityConfig(needLogin = true)
public class ActLoochaSignatureSend extends ActLoochaSContentSend {

	private CharSequence contentText;
	private boolean forOther = true;
	private boolean needMore = true;
	private int inputLimit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are stored before super.onCreate, so they are already set when any base-class
		// setup there runs. Without an intent the fields keep their initial values: forOther and
		// needMore are true, and inputLimit is 0.
		Intent intent=getIntent();
		if(intent!=null) {
			contentText=intent.getCharSequenceExtra("content_text");
			forOther=intent.getBooleanExtra("for_other", false );
			needMore=intent.getBooleanExtra("need_more", true);
			inputLimit=intent.getIntExtra("input_limit", -1);
		}
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	protected View createTitleView() {
		// The mood title and the history menu item appear only for the user's own signature when
		// needMore is set; for every mode this returns null.
		if(!forOther && needMore) {
			getTitleBar().setTitleText(getString(R.string.usersapce_today_mood));
			getTitleBar().addPopupMenuIconItem(R.id.id_more, getString(R.string.history_mood), 0,0);
		}
		return null;
	}

	@Override
	protected void initEditControl() {
		// The control is built once. With preset text, sending stays disabled until the first
		// edit, when afterTextChanged turns it back on.
		if(editControl == null) {
			SignatureEditControl edit= new SignatureEditControl(this);
			edit.setGroupType(groupType);
			editControl = edit;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			if(contentText!=null){
				editControl.setText(contentText);
				edit.setSendEnabled(false);
			}
			addEditView(editControl, layoutParams);
		}
	}

    @Override
    public void onMenuItemSelected2(int itemId) {
        switch (itemId) {
            case R.id.id_more:
                // Opens the history list for the logged-in user, passed as a MediaResource of id,
                // name and avatar.
                Intent intent=new Intent(BaseApplication.getInstance(), ActCampusSignatureList.class);
                intent.putExtra("chat_friend", new MediaResource(LoochaSettings.getLoginUserId()
                        , LoochaSettings.getCurrentUser().name, LoochaSettings.getCurrentUser().avatar));
                startActivity(intent);
                break;
        }
    }

	@Override
	protected void onResume() {
		// Tool view backgrounds are made transparent before the base resume runs.
		if(toolViews!=null){
			for(int i=0;i<toolViews.length;i++){
				toolViews[i].setBackgroundResource(R.drawable.transparent_background);
			}
		}
		super.onResume();
	}

	public class SignatureEditControl extends SpaceContentDialogEditControl {
		private int limit;

		public SignatureEditControl(Context context) {
			super(context);
		}

		/**
		 * An inputLimit of -1 takes the limit from resources: the announce limit for others, the
		 * signature limit for the user's own text.
		 */
		private void initLimit(){
			if(inputLimit==-1){
				limit=BaseApplication.getInstance().getResources().getInteger(forOther?R.integer.announce_count_limit:R.integer.signature_count_limit);
			}else{
				limit=inputLimit;
			}
		}

		public void setSendEnabled(boolean send){
			if(sendButton != null){
				sendButton.setEnabled(send);
			}
		}

		@Override
		protected int getLayout(){
			return R.layout.layout_loocha_signature_edit_controls;
		}

        @Override
        public void initViews() {
			initLimit();
            super.initViews();
			final TextView limitTxt= (TextView) findViewById(R.id.id_edit_content_limit);
			limitTxt.setText(String.valueOf(limit) + "/" + String.valueOf(limit));
			// The LengthFilter caps the raw character count at limit. Because wide characters
			// count twice, the watcher below can trim the text even further.
			contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit), new InputCharFilter()});
			contentEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// characters wider than one byte count twice against the limit
					int digitLength = 0;
					int length = s.toString().length();
					String text = s.toString();
					// Worked example with limit 4 and the text "ab中文": a and b bring the count to
					// 2, 中 encodes to more than one byte and brings it to 4, and 文 would make 6,
					// so it is deleted. index-- with continue then re-checks the character that
					// shifted into that slot. The counter shows 0/4.
					for(int index = 0; index < length; index++) {
						int text_length = text.subSequence(index, index + 1).toString().getBytes().length;
						if(text_length > 1) {
							if(digitLength + 2 > limit) {
								s.delete(index, index + 1);
								text = s.toString();
								length = text.length();
								index--;
								continue;
							} else {
								digitLength += 2;
							}
						} else {
							if(digitLength + 1 > limit) {
								s.delete(index, index + 1);
								text = s.toString();
								length = text.length();
								index--;
								continue;
							} else {
								digitLength += 1;
							}
						}
					}
					// The send button is enabled after any text change, which undoes the disabling
					// done for preset text.
					limitTxt.setText(String.valueOf(limit - digitLength) + "/" + String.valueOf(limit));
					if(!sendButton.isEnabled()){
						setSendEnabled(true);
					}
				}
			});
        }

        @Override
		protected String sendMessage() {
			String result = null;
			// Text for someone else goes through the base send. The user's own signature is
			// returned as the space_signature extra with RESULT_OK instead.
			if(forOther){
				result=super.sendMessage();
			}else {
				result = takeInputText();
				if(result !=null) {
					hideKeyboard();
					final String signature = result;
					// After hideKeyboard, setting the result and finishing are posted 50 ms later
					// on the edit view. The text is returned at once, before the activity
					// finishes.
					contentEdit.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent date = new Intent();
							date.putExtra("space_signature", signature);
							ActLoochaSignatureSend.this.setResult(Activity.RESULT_OK, date);
							((Activity) getContext()).finish();
						}
					}, 50);
				}
			}
			return result;
		}
	}
}
