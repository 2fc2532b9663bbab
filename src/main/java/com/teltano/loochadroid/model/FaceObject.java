/*
 * An immutable pair: both fields are final and set once by the constructor, and there are only
 * getters.
 */
package com.teltano.loochadroid.model;

import android.graphics.drawable.Drawable;

/**
 * A face (emoticon) picked in the face panel: its text tag and the drawable that shows it.
 */
public class FaceObject {
	private final String text;
	private final Drawable drawable;

	public FaceObject(String text, Drawable drawable) {
		this.text = text;
		this.drawable = drawable;
	}

	public String getText() {
		return text;
	}

	public Drawable getDrawable() {
		return drawable;
	}
}
