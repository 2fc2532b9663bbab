/*
 * Single-field text editor screen. A caller starts it with extras for a title, tips, initial text,
 * a byte limit, phone-style input, or a friend whose alias is being edited, and gets the trimmed
 * text back as its result. onCreate copies the extras into fields, and showLoading builds and
 * caches the body view from them. The confirm button returns a RESULT_OK intent carrying "data"
 * and, for a friend, the friend with its alias replaced. About a second after creation the soft
 * keyboard is toggled, and finish hides it again.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.util.ByteLengthFilter;
import com.teltano.loochadroid.util.InputCharFilter;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能描述：通用编辑框 使用姿势：注册为activity，startActivityForResult，onActivityResult中取回编辑结果。
 */
public class ActCampusEdit extends SecondaryPageActivity {
	private String title;
	private String tips;
	// 当前值.
	private String data;
	private EditText contentEdit;
	private TextView tipsView;
	private View contentView;
	private View confirmView;
	private Friend friend;
	/**
	 * Limit handed to ByteLengthFilter; it stays 12 unless the caller sends "editLimit".
	 */
	private int editLimit = 12;
	private boolean isMobile = false;
	/**
	 * Passed to InputCharFilter; it only changes when the "nospace" extra is present.
	 */
	private boolean noSpace = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = this.getIntent();
		if (intent != null) {
			title = intent.getStringExtra("title");
			editLimit = intent.getIntExtra("editLimit", editLimit);
			tips = intent.getStringExtra("tips");
			data = intent.getStringExtra("data");
			isMobile = intent.getBooleanExtra("isMobile",isMobile);
			// A friend extra overrides any title and data extras. The text starts as the friend's
			// alias, or as the name when the alias is blank.
			if (intent.hasExtra("friend")) {
				friend = (Friend) intent.getSerializableExtra("friend");
				title=this.getString(R.string.menu_friends_alias);
				data=friend.alias;
				if(StringUtils.isBlank(data)){
					data=friend.name;
				}
			}
			if(intent.hasExtra("nospace")){
				noSpace = intent.getBooleanExtra("nospace", false);
			}
		}
		// Fetched before super.onCreate and before returnToHome, because the timer task started
		// there reads this field.
		inputMethod = (InputMethodManager) this.getSystemService(Service.INPUT_METHOD_SERVICE);
		super.onCreate(savedInstanceState);
		returnToHome();
	}
	
	// 延时一秒切换软键盘
	private void returnToHome() {
		// One-shot timer: after 1000 ms the task runs on the timer's own thread and toggles the
		// soft keyboard once.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				inputMethod.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 1000);
	}

	@Override
	protected View applyExitAnimation() {
		// A blank title extra falls back to the default title string resource.
		if (!StringUtils.isBlank(title)) {
			this.getPageControl().setTitleText(title);
		} else {
			this.getPageControl().setTitleText(R.string.profile_edit_name_titled);
		}
		return null;
	}

	protected InputMethodManager inputMethod = null;

	@Override
	protected void showLoading() {
		// The body is inflated and wired only on the first call; later calls just add the cached
		// view to the page again.
		if (contentView == null) {
			contentView = getLayoutInflater().inflate(R.layout.layout_campus_edit_body, null);
			contentEdit = (EditText) contentView.findViewById(R.id.id_campus_edit_content);
			// The filters are set before setText below, so the initial text also passes through
			// the byte limit and the character filter.
			contentEdit.setFilters(new InputFilter[] { new ByteLengthFilter(editLimit),new InputCharFilter(noSpace)});
			if(isMobile){
				contentEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			}
			if (!StringUtils.isBlank(data)) {
				contentEdit.setText(data);
				// Places the cursor after the last character of the preset text.
				contentEdit.setSelection(contentEdit.length());
			}
			tipsView = (TextView) contentView.findViewById(R.id.id_campus_content_tips);
			if (StringUtils.isBlank(tips)) {
				tipsView.setVisibility(View.GONE);
			} else {
				tipsView.setText(tips);
				tipsView.setVisibility(View.VISIBLE);
			}
			confirmView = contentView.findViewById(R.id.id_campus_confirm);
			confirmView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Surrounding whitespace is dropped; an empty result is still returned with
					// RESULT_OK.
					String inputText = contentEdit.getText().toString().trim();
					Intent intent = new Intent();
					intent.putExtra("data", inputText);
					// The passed-in friend object gets its alias overwritten and is sent back
					// whole under "friend".
					if (friend != null) {
						friend.alias = inputText;
						intent.putExtra("friend", friend);
					}
					ActCampusEdit.this.setResult(RESULT_OK, intent);
					ActCampusEdit.this.finish();
				}
			});
		}
		addPageView(contentView);
	}

	@Override
	public void finish() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard on every finish, including the confirm path, using the edit field's
		// window token.
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		super.finish();
	}

}
