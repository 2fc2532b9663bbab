/*
 * Holds the adverts shown by an AdvertiseFlipView and draws the current one onto a canvas of fixed
 * size. setAdvertises copies the list and goes back to the first advert. moveToNext and
 * moveToPrevious wrap round. drawPage clears to white, then draws the advert's cached logo
 * stretched over the page. With no cached logo it draws the advert's name centred.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.teltano.loochadroid.model.server.campus.Advertise;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the adverts of an AdvertiseFlipView and the current one, and draws a page: the advert's
 * logo when it is in the cache, else its name.
 */
public class AdvertisePager {

	private final AdvertiseFlipView flipView;
	private final Context context;
	private final int width;
	private final int height;
	/**
	 * Holds a copy, so later changes to the caller's list do not affect paging.
	 */
	private final List<Advertise> advertises = new ArrayList<Advertise>();
	/**
	 * Stays 0 on an empty list; getCurrentAdvertise checks for empty before using it.
	 */
	private int currentIndex = 0;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AdvertisePager(AdvertiseFlipView flipView, Context context, int width, int height) {
		this.flipView = flipView;
		this.context = context;
		this.width = width;
		this.height = height;
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// 16 scaled pixels, following the user's font scale.
		textPaint.setTextSize(context.getResources().getDisplayMetrics().scaledDensity * 16);
	}

	public void setAdvertises(List<Advertise> list) {
		advertises.clear();
		if (list != null) {
			advertises.addAll(list);
		}
		// A new list always starts from the first advert.
		currentIndex = 0;
	}

	public int getCount() {
		return advertises.size();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public Advertise getCurrentAdvertise() {
		return advertises.isEmpty() ? null : advertises.get(currentIndex);
	}

	/** Wraps round to the first advert after the last. */
	public void moveToNext() {
		if (!advertises.isEmpty()) {
			currentIndex = (currentIndex + 1) % advertises.size();
		}
	}

	/** Wraps round to the last advert before the first. */
	public void moveToPrevious() {
		if (!advertises.isEmpty()) {
			// Adding the size keeps the sum non-negative: with 4 adverts, index 0 gives (0 - 1 +
			// 4) % 4 = 3.
			currentIndex = (currentIndex - 1 + advertises.size()) % advertises.size();
		}
	}

	public void drawPage(Canvas canvas) {
		// Cleared to white first, so an empty list gives a blank page.
		canvas.drawColor(Color.WHITE);
		Advertise advertise = getCurrentAdvertise();
		if (advertise == null) {
			return;
		}
		Bitmap logo = null;
		if (!TextUtils.isEmpty(advertise.logo)) {
			String path = FileUtils.getCacheFilePath(advertise.logo);
			// Only a logo already in the file cache is drawn; nothing is fetched here.
			if (path != null && new File(path).exists()) {
				logo = BitmapFactory.decodeFile(path);
			}
		}
		if (logo != null) {
			// A null source rect stretches the whole logo over width by height without keeping its
			// aspect.
			canvas.drawBitmap(logo, null, new Rect(0, 0, width, height), null);
			// The bitmap is decoded again on each draw and freed right after it is drawn.
			logo.recycle();
		} else if (advertise.name != null) {
			// The text is centred horizontally; the y value is the baseline, so the text sits just
			// above the middle.
			canvas.drawText(advertise.name, width / 2f, height / 2f, textPaint);
		}
	}
}
