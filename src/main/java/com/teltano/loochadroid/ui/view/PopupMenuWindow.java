/*
 * Opens a focusable popup where -1 means MATCH_PARENT for both sizes, and closes it when its
 * content view is clicked. A MenuCollapseListener, when set, replaces the plain dismiss.
 */
package com.teltano.loochadroid.ui.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

public class PopupMenuWindow extends PopupWindow implements View.OnClickListener{

	private MenuCollapseListener listener;
	public PopupMenuWindow(View v) {
		super(v, -1, -1, true);
		v.setOnClickListener(this);
		setBackgroundDrawable(new BitmapDrawable());
	}


	@Override
	public void onClick(View v) {
		handleDismiss();
	}

	public void handleDismiss(){
		if(listener == null) {
			dismiss();
		} else {
			listener.dismissPopup();
		}
	}

	public void setMenuCollapseListener(MenuCollapseListener listener) {
		this.listener = listener;
	}

	public interface MenuCollapseListener {
		public void dismissPopup();
	}
}
