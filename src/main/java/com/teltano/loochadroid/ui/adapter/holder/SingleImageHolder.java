/*
 * Message item holder that adjusts thumbnail overlays and can open a lone image directly. After
 * the superclass binds thumbnails, play icons show only when there are no thumbnails but there are
 * attachments, and thumbTips shows when there is more than one thumbnail or attachment. showMedia
 * opens the image through LoadableGalleryImageView.openGif when updateText() is true and exactly
 * one item is passed, and defers to the superclass otherwise.
 */
package com.teltano.loochadroid.ui.adapter.holder;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.teltano.loochadroid.LoadableGalleryImageView;
import com.teltano.loochadroid.http.HttpManager;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.List;

public class SingleImageHolder extends MessageItemHolder {
	private boolean singleImage = false;

	public SingleImageHolder(int includeId, View view, Context ctx) {
		super(includeId, view, ctx);
	}

	@Override
	protected void bindThumbsWithTag(int countThumbs, int countAttach, String attachedIds, String thumbs, String images) {
		super.bindThumbsWithTag(countThumbs, countAttach, attachedIds, thumbs, images);
		// Example: countThumbs 0, countAttach 2 shows both icons; countAttach 1 shows only the
		// first; any thumbnail hides both.
		if(countThumbs == 0 && countAttach > 0){
			this.videoPlayIcon1.setVisibility(View.VISIBLE);
			if(countAttach >= 2){
				this.videoPlayIcon2.setVisibility(View.VISIBLE);
			} else {
				this.videoPlayIcon2.setVisibility(View.GONE);
			}
		} else {
			this.videoPlayIcon1.setVisibility(View.GONE);
			this.videoPlayIcon2.setVisibility(View.GONE);
		}
		// Example: one thumbnail and no attachments hides the tips; two thumbnails shows them.
		if(countThumbs > 1 || countAttach > 1){
			thumbTips.setVisibility(View.VISIBLE);
		} else {
			thumbTips.setVisibility(View.GONE);
		}
	}
	@Override
	public void showMedia(String message, List<MContent> thumbs){
		if(updateText() && thumbs.size() == 1){
			// Assumes the item's base is a SyncFile; any other type makes the cast throw.
			SyncFile image = (SyncFile) thumbs.get(0).getBase();
			String imgUrl = image.uri;
			if(!StringUtils.isBlank(imgUrl) && !imgUrl.startsWith("file://") && !imgUrl.startsWith(Environment.getExternalStorageDirectory().getPath())){
				imgUrl = HttpManager.toFullUrl(imgUrl);
			}else if(imgUrl.startsWith("file://")){
				imgUrl = image.local_uri;
			}else {
				imgUrl = "file://" + image.local_uri;
			}
			LoadableGalleryImageView.openGif(context, imgUrl, -1, -1);
		} else {
			super.showMedia(message, thumbs);
		}
	}
	
	public boolean updateText(){
		return singleImage;
	}
}
