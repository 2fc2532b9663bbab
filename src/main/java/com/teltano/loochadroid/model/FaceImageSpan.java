/*
 * ImageSpan that carries one extra caller-supplied object alongside its image; either constructor
 * sets it, from a Drawable or a resource id, and getObj returns it unchanged.
 */
package com.teltano.loochadroid.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class FaceImageSpan  extends ImageSpan {

	private Object obj  ;
	
	public FaceImageSpan(Drawable b, Object obj) {
		super(b);
		this.obj = obj;
	}
	
	public FaceImageSpan(Context context, int resourceId, Object obj){
		super(context, resourceId);
		this.obj = obj;
	}

	public Object getObj() {
		return obj;
	}


}
