/*
 * Adds a goods item to FaceObject's text and drawable. All three are set once in the constructor
 * and never changed.
 */
package com.teltano.loochadroid.model;

import android.graphics.drawable.Drawable;

import com.teltano.loochadroid.model.server.GoodsItem;

/**
 * A face that is a prop (goods item) of the user, sent as a face.
 */
public class PropsFaceObject extends FaceObject {
	private final GoodsItem goodsItem;

	public PropsFaceObject(String text, Drawable drawable, GoodsItem goodsItem) {
		super(text, drawable);
		this.goodsItem = goodsItem;
	}

	public GoodsItem getGoodsItem() {
		return goodsItem;
	}
}
