/*
 * Shows the artwork embedded in a local file. decodeBitmap asks ArtworkLoader for the raw artwork
 * bytes and decodes them. When there are no bytes, or the lookup or decode throws, it returns a
 * placeholder bitmap instead. That placeholder is built once from the music drawable and shared by
 * every instance.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.util.ArtworkLoader;

public class AlbumLoadableImageView extends LoadableImageView{
	public AlbumLoadableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AlbumLoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlbumLoadableImageView(Context context) {
		super(context);
	}

	@Override
	public Bitmap decodeBitmap(String localPath, int maxWith, int maxHeight) {
		try{
			byte[] artwork = ArtworkLoader.getArtwork(localPath);
			if(artwork != null){
				return BitmapFactory.decodeByteArray(artwork,0,artwork.length);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return getDefaltBitmap();
	}


	@Override
	protected int getDefaultImage() {
		return R.drawable.ic_campus_music_pick_file;
	}
	/**
	 * Static, so it is filled on the first fallback and then reused by all instances; the drawable
	 * behind getDefaultImage must be a BitmapDrawable for the cast to succeed.
	 */
	public static Bitmap defaultBitmap = null;
	private Bitmap getDefaltBitmap(){
		if(defaultBitmap == null){
			defaultBitmap	= ((BitmapDrawable)getContext().getResources().getDrawable(getDefaultImage())).getBitmap();
		}
		return defaultBitmap;
	}

	@Override
	protected int getBrokenImage() {
		return R.drawable.ic_campus_music_pick_file;
	}
}
