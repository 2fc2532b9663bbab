/*
 * Lets the user search players of a type by text and lists the matches from
 * CampusDataProvider.URI_TOP_TEN_SEARCH_PLAYERS. The action button starts a first-page load only
 * when the trimmed input is non-empty. The request then reads that same input and the type through
 * clearSelectionArgs. Each response goes straight to the adapter, with a toast when it holds no
 * players.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import com.teltano.loochadroid.utils.StringUtil;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.adapter.AdapterTopPlayers;
import com.teltano.loochadroid.model.server.campus.TelecomUsers;
import com.teltano.loochadroid.provider.CampusDataProvider;
import com.teltano.loochadroid.ui.controls.AbstractControl;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;

public class CampusTopTenSearchPlayers extends AbstractControl {

	private EditText searchInput;
	private String type;
	private View actionButton;
	private AdapterTopPlayers adapter;
	
	public CampusTopTenSearchPlayers(Context context) {
		super(context);
	}

	public CampusTopTenSearchPlayers(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setType(String type) {
		this.type = type;
	}
	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);
		searchInput  = (EditText) findViewById(R.id.id_top_ten_zone_search);
		actionButton = findViewById(R.id.id_top_ten_zone_action);
		actionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty, so "  " shows the prompt toast and sends
				// no request.
				if(StringUtil.isEmpty(searchInput.getEditableText().toString().trim())) {
					ToastHelper.showToast(getContext(), R.string.top_user_search_toast, Toast.LENGTH_SHORT);
				} else {
					loadFirstPage();
				}
				
			}
		});

	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_top_ten_players_search;
	}


	@Override
	protected void setupAdapter() {
		if (adapter == null) {
			adapter = new AdapterTopPlayers(getContext());
		}
		listView.setAdapter(adapter);

	}

	@Override
	protected int getAsyncUpdateToken() {
		return 1343;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusDataProvider.URI_TOP_TEN_SEARCH_PLAYERS;
	}

	@Override
	protected boolean usesContentUpdate() {
		return false;
	}
	@Override
	protected int getDividerHeight(){
		// Same divider height as CampusTopTenVoteControl.
		return 5;
	}
	@Override
	public void clearSelectionArgs() {
		selectionArgs.clear();
		// The text is read again when the request is built rather than captured at click time, and
		// it is trimmed the same way as in the click check.
		selectionArgs.add(searchInput.getEditableText().toString().trim());
		selectionArgs.add(type);
	}
	@Override
	protected void onUpdateResult(Object data) {
		super.onUpdateResult(data);
		if(data instanceof TelecomUsers) {
			TelecomUsers users = (TelecomUsers) data;
			// No merge with earlier results happens here, so each search's own response is what
			// fillAdapter receives.
			fillAdapter(users, adapter);
			if(users != null && users.getList().isEmpty()){
				// A response with an empty player list still reaches the adapter before the toast
				// is shown.
				ToastHelper.showToast(getContext(), R.string.top_ten_search_player_empty, Toast.LENGTH_SHORT);
			}
		}
	}
	
}
