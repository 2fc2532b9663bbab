/*
 * Shows a titled list dialog of labelled choices and reports the chosen item's type and value to
 * an ItemSelectListener. Callers add items and set a title, then call show(), which builds the
 * dialog from the reused builder. Choosing an item notifies the listener and dismisses the dialog.
 * Every dismissal clears the items and drops the dialog, so items must be added again before the
 * next show().
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.teltano.loochadroid.R;

import java.util.ArrayList;
import java.util.List;

public class OperationsDialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

	public static class Item {
		public int type;
		public String label;
		public Object value;
	}

	public static interface ItemSelectListener {
		public void onItemSelected(int type, Object selectedValue);
	}

	private Context context;
	private String title;
	private CustomDialog.Builder builder;
	private List<Item> items;
	private CustomDialog dialog;
	private ItemSelectListener listener;

	public OperationsDialog(Context context, ItemSelectListener listener) {
		this.context = context;
		this.listener = listener;
		initItems();
		initBuilder();
	}

	private void initItems() {
		items = new ArrayList<Item>();
	}

	private void initBuilder() {
		builder = new CustomDialog.Builder(context);
		builder.setTitleRes(R.string.operations);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Skips any item with a null label or value, so list positions always match the items list.
	 */
	public void addItem(int type, String label, Object value) {
		if (label == null || value == null) {
			return;
		}
		Item item = new Item();
		item.type = type;
		item.label = label;
		item.value = value;
		items.add(item);
	}

	private void resetState() {
		clearItems();
		dismissDialog();
	}

	private void clearItems() {
		items.clear();
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	/**
	 * With no items, setListItems is skipped; the title set here replaces the builder's default
	 * title.
	 */
	public void show() {
		if (items != null && items.size() > 0) {
			builder.setListItems(getItemLabels(), this);
		}
		dialog = builder.create();
		dialog.setOnDismissListener(this);
		dialog.setTitleText(title);
		dialog.show();
	}

	public boolean isShowing() {
		return dialog != null ? dialog.isShowing() : false;
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private String[] getItemLabels() {
		int size = items.size();
		String[] labels = new String[size];
		for (int i = 0; i < size; i++) {
			labels[i] = items.get(i).label;
		}
		return labels;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		if (items != null && items.size() > 0) {
			Item item = items.get(which);
			if (item == null || listener == null) {
				return;
			}
			listener.onItemSelected(item.type, item.value);
		}
		dialog.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		resetState();
	}

}
