/*
 * Lets the user type a query and search players of one type, showing the matches in a list. After
 * inflation the search field and button are looked up, and the keyboard is raised. A tap with a
 * blank trimmed query only shows a toast. Otherwise loadFirstPage starts a query whose arguments
 * clearSelectionArgs builds from the same trimmed text and the type. Each result replaces the list
 * rather than adding to it, and an empty list brings a toast.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.adapter.AdapterTemplatePlayers;
import com.teltano.loochadroid.model.server.campus.TelecomUsers;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.controls.AbstractControl;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;

public class CampusTemplateSearchPlayers extends AbstractControl {
	private AdapterTemplatePlayers adapter;
	private EditText searchInput;
	private View searchButton;
	private String type;

	public CampusTemplateSearchPlayers(Context context) {
		super(context);
	}
	
	public CampusTemplateSearchPlayers(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);
		searchInput = (EditText) findViewById(R.id.id_top_ten_zone_search);
		searchButton = findViewById(R.id.id_top_ten_zone_action);
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed the same way as in clearSelectionArgs, so whitespace-only
				// input never starts a search from this button.
				if(StringUtils.isBlank(searchInput.getEditableText().toString().trim())){
					ToastHelper.showToast(CampusTemplateSearchPlayers.this.getContext() ,R.string.top_user_search_toast,0,1);
				}else{
					loadFirstPage();
				}
			}
		});
		showKeyboard();
	}

	/**
	 * Makes the field focusable in touch mode and focuses it before asking for the soft keyboard.
	 */
	public void showKeyboard() {
		searchInput.setFocusable(true);
		searchInput.setFocusableInTouchMode(true);
		searchInput.requestFocus();
		// The keyboard request is posted to run 998 ms later instead of being made at once.
		searchInput.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchInput, 0);
			}
		}, 998);
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_top_ten_players_search;
	}

	@Override
	protected void setupAdapter() {
		if (adapter == null) {
			adapter = new AdapterTemplatePlayers(getContext());
		}
		listView.setAdapter(adapter);
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 1343;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusUris.TOPTEN_SEARCH_UPDATE;
	}

	@Override
	protected boolean usesContentUpdate() {
		return false;
	}

	@Override
	protected int getDividerHeight() {
		return 5;
	}

	/**
	 * Reads searchInput, so it must not run before inflateContent has set it. The arguments go in
	 * the order query, then type.
	 */
	@Override
	public void clearSelectionArgs() {
		selectionArgs.clear();
		selectionArgs.add(searchInput.getEditableText().toString().trim());
		selectionArgs.add(type);
	}

	@Override
	protected void onUpdateResult(Object result) {
		super.onUpdateResult(result);
		// Kept local because, unlike the paged lists, each search result is shown on its own with
		// no merge into earlier data.
		TelecomUsers currentUsers = null;
		if (result instanceof TelecomUsers) {
			currentUsers = (TelecomUsers) result;
			fillAdapter(currentUsers, adapter);
			if (currentUsers != null && currentUsers.getList().isEmpty()) {
				ToastHelper.showToast(getContext(), R.string.top_ten_search_player_empty, 0, 1);
			}
		}
	}
}
