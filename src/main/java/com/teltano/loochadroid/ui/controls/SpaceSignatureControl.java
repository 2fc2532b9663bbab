/*
 * Pull-to-refresh list of one space owner's signature messages, queried through a content URI with
 * the owner id, page index and message type as selection arguments. It keeps a single adapter,
 * which is created on first request unless one was supplied. The adapter is tied to the music
 * service and has its notifications switched across the show, hide and pause calls that the base
 * control drives.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterSpaceMessage;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;

public class SpaceSignatureControl extends AbstractControlPullToRefresh {
	private AdapterSpaceMessage adapter;
	/**
	 * Message type passed as the third selection argument unless it is replaced through
	 * setSpaceMessageType.
	 */
	private String spaceMessageType = String.valueOf(1000);
	private String spaceOwnerId;

	public SpaceSignatureControl(Context context) {
		super(context);
	}

	public SpaceSignatureControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);

		// Registers the adapter for music playback state only when the service is running; onShow
		// removes it again.
		if (MusicService.getInstance() != null) {
			MusicService.getInstance().addStateListener(adapter);
		}
	}

	/**
	 * Space message adapter with its own item layout, whose first item is locked.
	 */
	private static class AdapterSpaceSignature extends AdapterSpaceMessage {
		public AdapterSpaceSignature(Context context) {
			super(context, R.layout.layout_space_signature_item);
			setFirstItemLocked(true);
		}
	}

	@Override
	public CheckableCursorAdapter getLoadContentAdapter() {
		if (adapter == null) {
			adapter = new AdapterSpaceSignature(getContext());
		}
		return adapter;
	}

	@Override
	public void onShow() {
		if (MusicService.getInstance() != null) {
			MusicService.getInstance().removeStateListener(adapter);
		}
		super.onShow();
	}

	@Override
	public void onHide() {
		super.onHide();
		if (adapter != null) {
			adapter.enableNotifications();
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (adapter != null) {
			adapter.disableNotifications();
		}
	}

	@Override
	public int getAsyncQueryToken() {
		return 91005;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ContentUris2.spaceSignatureUri;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 91006;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ContentUris2.spaceSignatureUpdateUri;
	}

	@Override
	protected boolean isModeUpdatable() {
		return false;
	}

	/**
	 * Leaves only the owner id in the arguments. clearSelectionArgs later rebuilds the full list
	 * of owner id, page index and message type, in that order.
	 */
	public void setSpaceOwnerId(String spaceOwnerId) {
		this.spaceOwnerId = spaceOwnerId;
		selectionArgs.clear();
		selectionArgs.add(this.spaceOwnerId);
	}

	@Override
	public void clearSelectionArgs() {
		selectionArgs.clear();
		selectionArgs.add(spaceOwnerId);
		selectionArgs.add(pageIndex);
		selectionArgs.add(spaceMessageType);
	}

	public void setSpaceMessageType(String spaceMessageType) {
		this.spaceMessageType = spaceMessageType;
	}

	/**
	 * A replacement is used by getLoadContentAdapter only if it is set before that method first
	 * runs, because that method creates its own adapter only when the field is null.
	 */
	public void setAdapterSpaceMessage(AdapterSpaceMessage adapter) {
		this.adapter = adapter;
	}

}
