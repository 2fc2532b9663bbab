/*
 * Lets the user edit a name in one text field that has a clear button, a byte-based length limit
 * and a save item in the popup menu. FriendAliasPresenter drives the screen through the FriendView
 * callbacks. setFriendCount installs the limit, setFriendRemark fills in the current text and
 * setFriendName sets the title. Choosing a menu item sends the trimmed text and the item index to
 * the presenter's onActionClick. The ByteLengthFilter callback showToast shows the tip and sets
 * overLimit, the text watcher clears the flag once the text fits again, and isFriendOnline reports
 * that flag.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.campuscloud.presenter.StringIntView;
import com.teltano.loochadroid.campuscloud.presenter2.FriendAliasPresenter;
import com.teltano.loochadroid.campuscloud.view.FriendView;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.util.ByteLengthFilter;
import com.teltano.loochadroid.util.InputCharFilter;
import com.teltano.loochadroid.utils.StringUtils;

public class ActChatRoomNameEdit extends SlidingContentActivity<StringIntView<FriendView>> implements FriendView, ByteLengthFilter.LengthLimitCallback {

	private EditText nameEdit;
	private ImageView clearButton;
	private TextView tipsView;
	/**
	 * The limit is in the units countBytes produces; it stays 0 until the presenter calls
	 * setFriendCount.
	 */
	private int maxLength;
	private Friend friend;
	/**
	 * Set by the filter callback when input hits the limit, and cleared by the text watcher.
	 */
	private boolean overLimit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_chat_room_edit_body);
		setPresenter(new FriendAliasPresenter());
		initEditViews();
	}

	@Override
	public void onMenuItemSelected2(int index) {
		String name = nameEdit.getText().toString().trim();
		getPresenter().onActionClick(name, index);
	}

	protected void initEditViews() {
		addPopupItem(R.id.id_save, getString(R.string.group_profile_edit_save), 0, 0);
		nameEdit = (EditText) findViewById(R.id.id_campus_edit_content);
		clearButton = (ImageView) findViewById(R.id.delete);
		// Clearing the text fires the watcher, which then hides this button again.
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nameEdit.setText("");
			}
		});
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
				// The watcher re-measures the text so the tip hides once it is back within the
				// limit; showing the tip is left to the filter callback. For example, with
				// maxLength 10, "ab" plus four two-byte characters counts 2 + 8 = 10, which hides
				// the tip.
				if(countBytes(s.toString()) <= maxLength){
					overLimit = false;
					tipsView.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		tipsView = (TextView) findViewById(R.id.id_campus_content_tips);
		// The keyboard opens as soon as the views are wired, so the user can type at once.
		showKeyboard();
	}

	@Override
	public void finish() {
		// The keyboard is hidden before finishing so it does not stay up over the next screen.
		hideKeyboard();
		super.finish();
	}

	@Override
	public void showMessage(String message) {
		ToastHelper.showToast(this, message, Toast.LENGTH_SHORT);
	}

	public void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
	}

	public void showKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED with toggleSoftInput flips the keyboard's current state instead of targeting
		// nameEdit.
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	@Override
	public void setFriendLoading(boolean loading) {
		if(nameEdit != null && loading){
			nameEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		}
	}

	@Override
	public void showFriend(Friend friend) {
		this.friend = friend;
	}

	@Override
	public void setFriendCount(int count) {
		maxLength = count;
		// Filters run in array order: the byte filter first, which reports overflow back to this
		// activity, and then InputCharFilter; setFilters replaces any earlier filters.
		ByteLengthFilter lengthFilter = new ByteLengthFilter(count);
		lengthFilter.setCallback(this);
		if(nameEdit != null){
			nameEdit.setFilters(new InputFilter[]{lengthFilter,new InputCharFilter()});
		}

	}

	@Override
	public void setFriendName(String name) {
		setTitleText(name);
	}

	@Override
	public void setFriendRemark(String remark) {
		// A blank remark leaves the field as it is.
		if(StringUtils.isBlank(remark)){
			return;
		}
		if(nameEdit != null){
			nameEdit.setText(remark);
			// Places the caret after the existing text so typing appends to it.
			nameEdit.setSelection(nameEdit.length());
		}

	}

	@Override
	public boolean isFriendOnline() {
		// Returns the over-limit flag so the presenter can see whether the last input reached the
		// limit.
		return overLimit ? true : false;
	}

	@Override
	public void showToast() {
		tipsView.setVisibility(View.VISIBLE);
		// Stays true until the watcher measures text within maxLength.
		overLimit = true;
	}

	@Override
	public void hideToast() {

	}

	@Override
	public boolean isToastShowing() {
		return false;
	}

	// Counts multi-byte characters as two
	private int countBytes(String string) {
		// Each character is encoded alone with the default charset; for example, "ab" followed by
		// two multi-byte characters counts 1 + 1 + 2 + 2 = 6.
		int count = 0;
		for(int i=0;i<string.length();i++){
			if(string.subSequence(i,i+1).toString().getBytes().length> 1){
				count+=2 ;
			}else{
				count++;
			}
		}
		return count;
	}
}
