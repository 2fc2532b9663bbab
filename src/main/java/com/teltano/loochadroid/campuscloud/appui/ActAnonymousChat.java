/*
 * Runs a one-to-one anonymous chat on top of ChatBaseActivity. A single lazily created
 * AnonymousChatPresenter is both the activity's presenter and the ChatMessageAdapter's presenter.
 * It reports back through setHint, which supplies the partner's user id, and through addComment,
 * which supplies the chat target and rebuilds the menu. Menu picks and view clicks are forwarded
 * to it by id. Two flags, kept across recreation, decide where the back button leads.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.mvp.presenter.ItemPresenter;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.AnonymousChatSendEditorView;
import com.teltano.loochadroid.campuscloud.presenter.StringPairView;
import com.teltano.loochadroid.campuscloud.presenter2.AnonymousChatPresenter;
import com.teltano.loochadroid.campuscloud.view.CommentListView;
import com.teltano.loochadroid.model.server.campus.GpMember;
import com.teltano.loochadroid.ui.adapter.AdapterChatBase;
import com.teltano.loochadroid.ui.adapter.ChatMessageAdapter;
import com.teltano.loochadroid.ui.view.CommentView;

public class ActAnonymousChat extends ChatBaseActivity implements CommentListView {
	@Override
	protected ItemPresenter createPresenterBuilder() {
		return getEditorPresenter();
	}

	@Override
	public CommentView getCommentView() {
		return super.getCommentViewBase();
	}

	/**
	 * Both flags are written to saved state and read only by onBackPressed.
	 */
	private boolean fromHomepage = false;
	private boolean fromNotice = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			Intent intent = getIntent();
			// Saved state is preferred over the launch extras, so a recreated activity keeps the
			// values written in onSaveInstanceState.
			Bundle bundle = savedInstanceState;
			if (bundle == null) {
				bundle = intent.getExtras();
			}
			// With neither saved state nor extras, bundle is null and both flags stay false.
			if (bundle != null) {
				fromHomepage = bundle.getBoolean("from_homepage", false);
				fromNotice = bundle.getBoolean("is_from_notice", false);
			}
		}
	}


	private StringPairView presenter;

	/**
	 * Created lazily, so createPresenterBuilder and createAdapter get the same instance whichever
	 * runs first.
	 */
	protected StringPairView<CommentListView> getEditorPresenter() {
		if (presenter == null) {
			presenter = new AnonymousChatPresenter();
		}
		return presenter;
	}

	@Override
	protected int getSendEditorLayout() {
		return R.layout.layout_anonymous_chat_send_editor;
	}

	@Override
	protected AdapterChatBase createAdapter() {
		return new ChatMessageAdapter(this, getEditorPresenter());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("from_homepage",fromHomepage);
		outState.putBoolean("is_from_notice",fromNotice);
	}

	@Override
	protected PullToRefreshBase.Mode getPullMode() {
		return PullToRefreshBase.Mode.DISABLED;
	}

	private MediaResource currentUser;
	private String currentUserId;

	@Override
	protected void initToolMenu() {
		// The menu is cleared first, so each call rebuilds it completely. Users who are not logged
		// in also get register and experience items.
		clearPopupMenu();
		if (!LoochaSettings.isLoggedIn()) {
			addPopupItem(R.id.id_campus_register, getString(R.string.register));
			addPopupItem(R.id.id_enter, getString(R.string.guide_experience));
		}
		// The block item appears only after both addComment and setHint have run. Its label reads
		// "enable" when "anony_block_user_set" already holds this target's url and user id, and
		// "ignore" otherwise.
		if (currentUser != null && currentUserId != null) {
			if (LoochaSettings.containsGroupMember("anony_block_user_set",currentUser.url,  currentUserId))
				addPopupItem(R.id.id_block, getString(R.string.enable_message));
			else
				addPopupItem(R.id.id_block, getString(R.string.ignore_message));
		}
		addPopupItem(R.id.id_match, getString(R.string.re_match_user));
	}

	@Override
	public void onMenuItemSelected2(int index) {
		((StringPairView) getPresenter()).onResult(index);
		// The presenter handles the index before the base class does.
		super.onMenuItemSelected2(index);
	}

	@Override
	protected void onNoData() {

	}

	@Override
	public void setHint(String hint) {
		// The hint is taken as the chat partner's user id and passed to the editor's sender and to
		// the adapter. A gender is applied only when the id matches the visitor's anonymous id or
		// the logged-in user's id and the matching cached member or profile exists.
		currentUserId = hint;
        ((AnonymousChatSendEditorView.VcardSender) ((AnonymousChatSendEditorView) editorView).getPresenter()).setTargetUserId(hint);
		((ChatMessageAdapter) adapter).setCurrentUserId(hint);
		if(TextUtils.equals(hint, LoochaSettings.getVisitorAnonymousId())){
            GpMember gpMember = LoochaSettings.getAnonymousMember();
            if(gpMember!=null){
                super.applyGender(gpMember.gender);
            }
		}else if(TextUtils.equals(hint, LoochaSettings.getLoginUserId())){
            ProfileCache profileCache= CampusPreferences.getCachedInfo();
            if(profileCache!=null){
                super.applyGender(profileCache.gender);
            }
		}
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first, then the presenter receives the clicked view's id.
		super.onClick(v);
		((StringPairView) getPresenter()).onResult(v.getId());
	}

	@Override
	public void setCommentEnabled(boolean hasCommentEnabled) {
		if (hasCommentEnabled)
			addPopupItem(R.id.id_block, getString(R.string.enable_message));
		else
			addPopupItem(R.id.id_block, getString(R.string.ignore_message));
	}


	@Override
	public void addComment(MediaResource comment) {
		currentUser = comment;
		// currentUser must be set before initToolMenu, or the block action would be left out.
		initToolMenu();
		((ChatMessageAdapter) adapter).setChatTarget(comment);
		setTitleText((CharSequence) comment.title);
		// Receivers are cleared before this target is added, so the sender addresses exactly one
		// recipient.
		AnonymousChatSendEditorView.VcardSender sender = (AnonymousChatSendEditorView.VcardSender) ((AnonymousChatSendEditorView) editorView).getPresenter();
		sender.clearReceivers();
		sender.addReceiver(comment);
	}

	@Override
	public void onBackPressed() {
		// When opened from neither the homepage nor a notice, back leads to ActNewMain and closes
		// this screen. Otherwise a set CampusPreferences.pendingFlag just closes it. Every other
		// case uses default back handling.
		if(!fromNotice && !fromHomepage) {
			Intent intent =new Intent(this,ActNewMain.class);
			startActivity(intent);
			finish();
		}else if(CampusPreferences.pendingFlag){
			finish();
		}else{
			super.onBackPressed();
		}
	}
}
