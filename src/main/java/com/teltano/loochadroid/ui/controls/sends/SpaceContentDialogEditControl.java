/*
 * A dialog-style space-message editor that builds on SpaceContentEditControl and adds an @-friends
 * photo grid, an optional "show to home" checkbox and a length filter on the text box.
 * takeInputText moves the edit-box text into the inherited pendingItems, with one "@time(server) "
 * prefix for each friend in atFriendsInfo, and onAtTargetSelected adds a single SyncFileCache
 * target to the same list. On send, the friends are copied from the grid adapter, the base class
 * publishes pendingItems, and the hosting Activity is finished once a group id comes back. While
 * the checkbox is checked, the attach, @ and thumbnail controls are hidden, and onClick requires a
 * type-3 target before sending.
 */
package com.teltano.loochadroid.ui.controls.sends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsSelect;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.ui.adapter.PhotoGridAdapter;
import com.teltano.loochadroid.util.ByteLengthFilter;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the checkbox's checked-change listener so the editor layout can follow the
 * checkbox state.
 */
public class SpaceContentDialogEditControl extends SpaceContentEditControl implements CompoundButton.OnCheckedChangeListener {
	protected  TextView relatePersonView;
	protected  GridView photoGrid;
	protected  PhotoGridAdapter photoGridAdapter;
	private CheckBox showToHomeCheck;
	/**
	 * Decides only whether the relate-person (@) view is shown, both in setSupportAt and when the
	 * checkbox is unchecked again.
	 */
	private boolean supportAt = false;

	
	/**
	 * Of the code shown, only sendMessage assigns this, from the photo grid adapter, and
	 * takeInputText reads it to build the @ prefixes.
	 */
	protected  ArrayList<RecordPair> atFriendsInfo = null;
	public SpaceContentDialogEditControl(Context context) {
		super(context);
	}
	public SpaceContentDialogEditControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayout() {
		return R.layout.layout_loocha_dialog_message_edit_controls_with_at;
	}

	protected void onContentChanged() {
		takeInputText();
	}

	protected void onContentCleared() {
		takeInputText();
	}

	/**
	 * getContext() must be an Activity, or the cast throws ClassCastException. The selection comes
	 * back to that Activity's onActivityResult under request code 19.
	 */
	protected void openAtFriendsSelect() {
		Intent intent = new Intent(getContext(), ActCampusFriendsSelect.class);
		((Activity) getContext()).startActivityForResult(intent, 19);
	}


	@SuppressWarnings("unchecked")
	public void onAtTargetSelected(SyncFileCache content, int position) {
		// Only one @ target is kept at a time. A new selection replaces the previous one in
		// pendingItems, and a null selection leaves it unchanged.
		if (content != null) {
			if (selectedAtTarget != null) {
				pendingItems.remove(selectedAtTarget);
			}
			selectedAtTarget = content;
			pendingItems.add(content);
		}
		// Runs even when content is null, so any pending edit text is still moved into pendingItems.
		takeInputText();
	}

    @Override
    protected void fillMessage(SpaceMessage message) {
        super.fillMessage(message);
        if (message!=null){
            // If the layout has no checkbox, the message is always marked as not for the home
            // page.
            message.setForHomePage(showToHomeCheck!=null&&showToHomeCheck.isChecked());
        }
    }
    @Override
	protected String sendMessage() {
		// The friends must be snapshotted before super.sendMessage(), because that call builds the
		// content text from atFriendsInfo.
		if (photoGridAdapter != null) {
			atFriendsInfo = photoGridAdapter.getItems();
		}

		String groupId = super.sendMessage();
		// A null group id means nothing was published (for example, pendingItems were empty). In that
		// case the keyboard and activity stay open so the user can keep editing.
		if (groupId != null) {
			inputMethodManager.hideSoftInputFromInputMethod(contentEdit.getWindowToken(), 3);
			((Activity) getContext()).finish();
		}
		return groupId;
	}

	private SyncFileCache selectedAtTarget;

    @Override
	public void initViews() {
		super.initViews();
		// The @ view starts hidden. Only setSupportAt(true) or unchecking the checkbox (when
		// supportAt is true) makes it visible.
		relatePersonView = (TextView) findViewById(R.id.id_loocha_widget_message_edit_controls_relate_person);

		if(relatePersonView!=null){
		 relatePersonView.setVisibility(GONE);
		 relatePersonView.setOnClickListener(this);
		}

		photoGrid = (GridView) findViewById(R.id.id_photo_grid);
		if(photoGrid!=null) {
			photoGrid.setAdapter(getPhotoGridAdapter());
			// A fully transparent selector, so grid items show no highlight when they are pressed.
			photoGrid.setSelector(new ColorDrawable(0x0000));
			// The same lazily created adapter is both the grid's data source and its item-click
			// handler.
			photoGrid.setOnItemClickListener(getPhotoGridAdapter());
		}
        showToHomeCheck= (CheckBox) findViewById(R.id.id_show_to_home);
        if(showToHomeCheck!=null){
            showToHomeCheck.setOnClickListener(this);
            // The click listener runs the personal-@ check. The checked-change listener switches
            // which controls are visible.
            showToHomeCheck.setOnCheckedChangeListener(this);
        }
		// setFilters replaces the whole filter array, so any filter the base class or layout put
		// on contentEdit is dropped here.
		contentEdit.setFilters(new InputFilter[] { new ByteLengthFilter(20000) });
	}
	public void updateShowToHomeVisibility(String spaceType,String owner){
        // The checkbox shows only when spaceType is "5", owner is "2004" and the group type is not
        // "2". All three values must be non-null because equals is called on them, so setGroupType
        // must have been called first.
        if(spaceType.equals(String.valueOf(5))&&owner.equals(String.valueOf(2004))&&!getGroupType().equals(String.valueOf(2))){
            if(showToHomeCheck!=null){
                showToHomeCheck.setVisibility(VISIBLE);
            }
        }else{
            if(showToHomeCheck!=null){
                showToHomeCheck.setVisibility(GONE);
            }

        }
    }

	/**
	 * Creates the adapter on first use. Because it is synchronized, concurrent first calls still
	 * end up with one instance, and initViews's two calls get the same object.
	 */
	public synchronized PhotoGridAdapter getPhotoGridAdapter() {
		if (photoGridAdapter == null) {
			photoGridAdapter = new PhotoGridAdapter(getContext());
		}
		return photoGridAdapter;
	}

	@Override
	protected String takeInputText() {
		String text = contentEdit.getText().toString().trim();
		StringBuilder contentBuilder = new StringBuilder();
		if (atFriendsInfo != null && atFriendsInfo.size() > 0) {

			for (int i = 0; i < atFriendsInfo.size(); i++) {
				RecordPair recordPair = atFriendsInfo.get(i);
				// For example, a pair whose time is "abc" and whose server is "7" puts "@abc(7) "
				// in front of the typed text.
				contentBuilder.append("@").append(recordPair.time).append('(').append(recordPair.server).append(')').append(" ");
			}

		}
		contentBuilder.append(text);

		String returnText = contentBuilder.toString();
		// Blank results are not added. Otherwise the text goes into pendingItems and the edit box is
		// cleared, so calling this twice adds the text only once.
		if (!StringUtils.isBlank(returnText)) {
			pendingItems.add(returnText);
			contentEdit.setText("");
		}
		return returnText;
	}

	public void setAtFriendsInfo(ArrayList<RecordPair> infos) {
		// photoGridAdapter must already exist (created by initViews or getPhotoGridAdapter). The
		// list reaches atFriendsInfo only when sendMessage runs.
		photoGridAdapter.setItems(infos);
		photoGridAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
        if (v.getId() == R.id.id_show_to_home) {
            // Checking the box while a personal target (type 4, 5 or 6) is pending undoes the
            // check and shows a toast. setChecked(false) also fires onCheckedChanged, which brings
            // the hidden controls back.
            if (showToHomeCheck!=null&&showToHomeCheck.isChecked() && hasPersonalAt(pendingItems)) {
                showToHomeCheck.setChecked(false);
                ToastHelper.showToast(getContext(), getContext().getResources().getString(R.string.str_campus_show_to_home_with_content), Toast.LENGTH_SHORT, 1);
            }
        } else if (v.getId() == R.id.id_loocha_widget_message_edit_controls_relate_person) {
		openAtFriendsSelect();
	} else if (v.getId() == com.teltano.loochashareutil.R.id.id_loocha_widget_message_edit_controls_send) {
            //已选中显示到首页
            if(showToHomeCheck!=null&&showToHomeCheck.isChecked()){
                // A home-page post needs a type-3 target in pendingItems. This branch sends
                // directly and does not run the network check below.
                if(hasGroupAt(pendingItems)){
                    sendMessage();
                    hideFacePanel();
                }else{
                    ToastHelper.showToast(getContext(), getContext().getResources().getString(R.string.top_ten_sign_up_select_picture), Toast.LENGTH_SHORT, 1);
                }
            }else if (v.getId() == com.teltano.loochashareutil.R.id.id_loocha_widget_message_edit_controls_send&&!NetworkUtils.isNetworkAvailable(getContext())) {
				ToastHelper.showToast(getContext(), getContext().getString(com.seltevo.portalclient.R.string.network_error_try_later), Toast.LENGTH_SHORT);
			}else{
				// A normal send with the network up goes to the base class's send handling.
				super.onClick(v);
			}
		}else{
            super.onClick(v);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // relatePersonView is dereferenced without a null check, so the layout must contain it
        // whenever the checkbox exists.
        if(isChecked){
            topGroup.setVisibility(GONE);
            attachButton.setVisibility(GONE);
            relatePersonView.setVisibility(GONE);
            thumbnailGroup.setVisibility(GONE);
        }else {
            topGroup.setVisibility(VISIBLE);
            attachButton.setVisibility(VISIBLE);
            if(supportAt) {
                relatePersonView.setVisibility(VISIBLE);
            }
            thumbnailGroup.setVisibility(VISIBLE);
        }

    }
    public boolean hasPersonalAt(List<Object> items) {
        for (Object object : items) {
            if (object instanceof SyncFileCache) {
                // Returns true at the first SyncFileCache whose type is 4, 5 or 6. Plain text
                // items are skipped, and an empty list gives false.
                if (((SyncFileCache) object).getType() == Integer.valueOf(4) || ((SyncFileCache) object).getType() == Integer.valueOf(5) || ((SyncFileCache) object).getType() == Integer.valueOf(6)) {
                    return true;
                }
            }
        }
        return false;
    }
    public boolean hasGroupAt(List<Object> items){
        for (Object object : items) {
            if (object instanceof SyncFileCache) {
                // Same scan as hasPersonalAt, but it looks for a type-3 target.
                if (((SyncFileCache) object).getType() == Integer.valueOf(3)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Passing false does not hide a view that is already visible.
     */
    public void setSupportAt(boolean supportAt){
        this.supportAt=supportAt;
        if(supportAt&&relatePersonView!=null){
            relatePersonView.setVisibility(VISIBLE);
        }
    }
}
