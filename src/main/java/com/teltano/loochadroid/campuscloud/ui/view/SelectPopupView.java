/*
 * A TextView that opens a drop-down PopupWindow of choices when tapped, styled from XML
 * attributes. It reports the chosen item's view id to a weakly held listener, can copy the item's
 * text into itself, and swaps its right-hand drawable between the expanded and collapsed states.
 * readAttributes runs in the constructor, and the popup is built in onFinishInflate, so showPopup
 * works only after the view has been inflated from XML. itemViews lets showPopup hide the entry
 * matching the last selection.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SelectPopupView extends TextView implements View.OnClickListener {
	
	public interface SelectPopupListener{
		public void onSelected(int id);
	}
	
	private PopupWindow popupWindow;
	private LinearLayout popupLayout;
	/**
	 * Held weakly so the popup does not keep the listener alive. Once the listener is collected,
	 * clicks still update the text and the selection but reach no one.
	 */
	private WeakReference<SelectPopupListener> listenerRef;
	/**
	 * A LinkedHashMap keeps the insertion order when updateItemVisibility iterates the items.
	 */
	private Map<Integer, TextView> itemViews;
	/**
	 * Read from is_show_all. When false, showPopup hides the last selected item; when true, every
	 * item stays visible.
	 */
	private boolean refreshOnShow;
	
	private Drawable popBackground;
	private int itemBackgroundRes;
	
	/**
	 * Stays 0 until the first item click.
	 */
	private int selectedId = 0;
	private int popupOffsetWidth = 0;
	private int selectedDrawableRes = 0;
	private int expandedDrawableRes = 0;
	private boolean replaceText = true;

	private int extraDrawableRes = 0;
	public SelectPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemViews = new LinkedHashMap<Integer, TextView>();
		readAttributes(context, attrs);
	}

	@SuppressLint("NewApi") public SelectPopupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemViews = new LinkedHashMap<Integer, TextView>();
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs){
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SelectPopupView);
		// The click handler that opens the popup is attached only inside this branch.
		if(array != null){
			popBackground = array.getDrawable(R.styleable.SelectPopupView_popup_background);
			// Falls back to bg_default_pop_item when no item background is given.
			itemBackgroundRes = array.getResourceId(R.styleable.SelectPopupView_popup_item_background, R.drawable.bg_default_pop_item);
			refreshOnShow = array.getBoolean(R.styleable.SelectPopupView_is_show_all, false);
			selectedDrawableRes = array.getResourceId(R.styleable.SelectPopupView_drawable_init, 0);
			expandedDrawableRes = array.getResourceId(R.styleable.SelectPopupView_drawable_show, 0);
			popupOffsetWidth = array.getDimensionPixelOffset(R.styleable.SelectPopupView_item_width, 0);
			replaceText = array.getBoolean(R.styleable.SelectPopupView_need_replace_text, true);
			extraDrawableRes = array.getResourceId(R.styleable.SelectPopupView_extraDrawable,0);
			array.recycle();
			setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showPopup();
				}
			});
		}
	}

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View menuView = LayoutInflater.from(getContext()).inflate(R.layout.layout_topic_sort_menu, null);
		popupLayout = (LinearLayout) menuView.findViewById(R.id.id_select_popup_line);
		if(popBackground != null)
			popupLayout.setBackgroundDrawable(popBackground);
		// The focusable popup with a non-null background drawable lets a touch outside the popup
		// or the back key dismiss it.
		popupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.NoAnimation);
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores the collapsed drawable on every dismissal, including one caused by a
				// touch outside the popup.
				if(selectedDrawableRes != 0){
					setCompoundDrawablesWithIntrinsicBounds(0, 0, selectedDrawableRes, 0);
				}
			}
		});
		popupLayout.removeAllViews();
	}
	
	public void setSelectPopupListener(SelectPopupListener listener){
		// Only the first listener is kept; later calls are ignored.
		if(listenerRef == null)
			listenerRef = new WeakReference<SelectPopupView.SelectPopupListener>(listener);
	}
	
	public void showPopup(){
		if(!refreshOnShow){
			updateItemVisibility();
		}
		int offset = 0;
			// Centers a wider popup under the text. Example: with popupOffsetWidth 300 and a
			// measured width of 200, the offset is 50 and the popup is shown at x = -50.
			offset = (popupOffsetWidth > 0) ? ((popupOffsetWidth - getMeasuredWidth()) / 2) : 0;
		popupWindow.showAsDropDown(this, offset * -1, 0);
		if(expandedDrawableRes != 0){
			setCompoundDrawablesWithIntrinsicBounds(0, 0, expandedDrawableRes, 0);
		}
	}
	
	
	private void updateItemVisibility(){
		Iterator<Integer> iterator = itemViews.keySet().iterator();
		int id;
		while (iterator.hasNext()) {
			id = iterator.next();
			if(selectedId == id){
				itemViews.get(id).setVisibility(GONE);
			}else{
				itemViews.get(id).setVisibility(VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The listener is called before selectedId changes, so it sees the new id only as its
		// argument.
		if(listenerRef != null && listenerRef.get() != null){
			listenerRef.get().onSelected(view.getId());
		}
		selectedId = view.getId();

		if(replaceText){
			// The clicked item must be a TextView for this cast to hold.
			setText(((TextView)view).getText());
		}
		popupWindow.dismiss();
	}

}
