/*
 * Shows a post list on top of PkListViewBase, using a SingleTypePresenter and an
 * AdapterDoubleArea. It supplies a header whose logo is loaded from a bundled asset image.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter2.SingleTypePresenter;
import com.teltano.loochadroid.ui.adapter.AdapterDoubleArea;
import com.teltano.loochadroid.utils.BitmapUtils;

/**
 * 手拉手的在线好帖
 */
public class HandInHandPostListView extends PkListViewBase {
	/**
	 * 头部的图标
	 */
    private ImageView headerLogoView;

	/**
	 * Sets the presenter after the base constructor has finished its own setup.
	 */
	public HandInHandPostListView(Context context) {
		super(context);
		setPresenter(new SingleTypePresenter());
	}

	@Override
	protected ResourceCursorAdapter createAdapter() {
		return new AdapterDoubleArea(getContext());
	}

	@Override
	protected View getHeaderView() {
		View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_home_double_headerview, null);
		headerLogoView = (ImageView) headerView.findViewById(R.id.id_campus_user_rank_logo);
        Bitmap bitmap = BitmapUtils.loadAssetBitmap("hand_in_hand_post_head.jpg");
		// If the asset fails to load, the logo keeps whatever the header layout defines.
		if(bitmap != null){
			headerLogoView.setImageBitmap(bitmap);
		}
		return headerView;
	}

}
