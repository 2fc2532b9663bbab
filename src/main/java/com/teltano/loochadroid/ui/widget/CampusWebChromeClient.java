/*
 * Connects WebView file inputs to an activity result. onShowFileChooser keeps the page's callback
 * and starts the chooser intent. The owning activity must pass its onActivityResult calls on to
 * this class, so that the parsed URIs reach the page and the callback is cleared.
 */
package com.teltano.loochadroid.ui.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The chrome client of the campus web pages: a page's file input opens a picker, and the picked
 * file reaches the page when the activity hands its result to onActivityResult.
 */
public class CampusWebChromeClient extends WebChromeClient {

	private static final int FILE_CHOOSER_REQUEST = 0x4643;

	protected final Activity activity;
	private ValueCallback<Uri[]> filePathCallback;

	public CampusWebChromeClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
		if (filePathCallback != null) {
			// Only one chooser is pending at a time: an older callback receives null, as if
			// cancelled, before it is replaced.
			filePathCallback.onReceiveValue(null);
		}
		filePathCallback = callback;
		try {
			activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
		} catch (ActivityNotFoundException e) {
			filePathCallback = null;
			// Returning false with no callback kept tells WebView that no chooser was shown.
			return false;
		}
		return true;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILE_CHOOSER_REQUEST && filePathCallback != null) {
			// parseResult gives null for a cancelled result, which the page sees as no file
			// chosen.
			filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
			filePathCallback = null;
		}
	}
}
