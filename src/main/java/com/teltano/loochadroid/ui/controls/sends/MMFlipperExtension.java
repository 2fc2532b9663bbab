/*
 * Puts "prop" faces, read from a goods Cursor, in front of the built-in faces. Indexes below
 * propCount are served from cursor rows, and larger indexes are shifted down by propCount before
 * reaching the base lookups. When needProps is set, startObserving registers a ContentObserver on
 * the props URI and starts a background query and a sync. Each query result replaces the cursor
 * and rebuilds the pages. release unregisters the observer, cancels both tasks and closes the
 * cursor.
 */
package com.teltano.loochadroid.ui.controls.sends;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.http.download.resource.IconLoader;
import com.teltano.loochadroid.model.PropsFaceObject;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.GoodsProcessor;

public class MMFlipperExtension extends MMFlipper {
	private Cursor cursor;
	/**
	 * Cached row count of the cursor, changed only by updatePropCount, so the index split follows
	 * the last refresh, not each cursor swap.
	 */
	private int propCount;
	private LoadPropsTask loadTask;
	private SyncPropsTask syncTask;

	public MMFlipperExtension(Context context) {
		super(context);
	}

	public MMFlipperExtension(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MMFlipperExtension(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void startObserving() {
		super.startObserving();
		if (needProps) {
			getContext().getContentResolver().registerContentObserver(CampusUris.GOODS_PROPS_EMO_QUERY, true, observer);
			startLoad();
			startSync();
		}
	}

	@Override
	protected boolean sendEmo(int index) {
		boolean isSend = false;
		// A prop is sent as a PropsFaceObject named "[:" + name + ":" + src + "]", carrying the
		// full GoodsItem.
		if (index < propCount) {
			GoodsItem projectFave = getPropAt(index);
			if (null != projectFave) {
				Drawable emoDrawable = IconLoader.getIcon(projectFave.name, projectFave.src);
				dispatchFace(new PropsFaceObject(wrapPropName(new StringBuilder(projectFave.name).append(":").append(projectFave.src)), emoDrawable, projectFave));
				isSend = true;
			}
		} else{
			isSend = super.sendEmo(index);
			// A failed base send re-reads the prop count and rebuilds the pages.
			if(!isSend){
				refreshPropPages();
			}
		}
		return isSend;
	}

	@Override
	protected Drawable getEmoDrawable(int index) {
		if (index < propCount) {
			return getPropDrawable(index);
		}
		// With 3 props, index 5 maps to built-in face 2.
		return super.getEmoDrawable(index - propCount);
	}

	@Override
	protected int getEmoTotalCount() {
		return propCount + super.getEmoTotalCount();
	}

	@Override
	protected String getEmoName(int index) {
		if (index < propCount) {
			return getPropName(index);
		}
		return super.getEmoName(index - propCount);
	}

	private void updatePropCount() {
		propCount = (null != cursor) ? cursor.getCount() : 0;
	}

	private String getPropName(int index) {
		// Unlike the base method, a missing row gives "" rather than null.
		return (null != cursor && cursor.moveToPosition(index)) ? wrapPropName(new StringBuilder(cursor.getString(cursor.getColumnIndex("_name")))) : "";
	}

	private String wrapPropName(StringBuilder projectName) {
		// Wraps in place: "cake" becomes "[:cake]".
		return projectName.insert(0, "[:").append("]").toString();
	}

	private GoodsItem getPropAt(int index) {
		GoodsItem faveObject = null;
		if (null != cursor && cursor.moveToPosition(index)) {
			String id = cursor.getString(cursor.getColumnIndex("_id"));
			String name = cursor.getString(cursor.getColumnIndex("_name"));
			String src = cursor.getString(cursor.getColumnIndex("_icon_src"));
			long type = cursor.getLong(cursor.getColumnIndex("_type"));
			faveObject = new GoodsItem();
			faveObject.id = id;
			faveObject.name = name;
			faveObject.src = src;
			// The numeric _type column is stored as a string.
			faveObject.type = String.valueOf(type);
		}
		return faveObject;
	}

	private Drawable getPropDrawable(int index) {
		return (null != cursor && cursor.moveToPosition(index)) ? IconLoader.getIcon(cursor.getString(cursor.getColumnIndex("_name")), cursor.getString(cursor
				.getColumnIndex("_icon_src"))) : null;
	}

	@Override
	public void release() {
		getContext().getContentResolver().unregisterContentObserver(observer);
		if (null != loadTask) {
			loadTask.cancel(true);
		}
		if (null != syncTask) {
			syncTask.cancel(true);
		}
		swapCursor(null);
	}

	/**
	 * The Handler binds to the thread that constructs this view, so onChange and the reload it
	 * starts run there.
	 */
	private ContentObserver observer = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			startLoad();
		}
	};

	private void startLoad() {
		// Starts only when logged in and no earlier load is still pending or running; a change
		// arriving during a load is skipped.
		if (LoochaSettings.isLoggedIn() && (null == loadTask || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
			loadTask = new LoadPropsTask();
			loadTask.execute();
		}
	}

	private void refreshPropPages() {
		updatePropCount();
		refreshPages();
	}

	/**
	 * The old cursor is closed after the swap, so nothing may keep using it; passing null leaves
	 * no cursor.
	 */
	public void swapCursor(Cursor cursor) {
		Cursor oldCursor = this.cursor;
		this.cursor = cursor;
		if (null != oldCursor && !oldCursor.isClosed()) {
			oldCursor.close();
		}
	}

	private class LoadPropsTask extends AsyncTask<Void, Void, Cursor> {
		@Override
		protected Cursor doInBackground(Void... params) {
			// Runs off the UI thread; onPostExecute then swaps the cursor and rebuilds pages on
			// the UI thread.
			return GoodsProcessor.getInstance().queryByTypeRange(getContext().getApplicationContext(), String.valueOf(11), String.valueOf(13));
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			super.onPostExecute(cursor);
			swapCursor(cursor);
			refreshPropPages();
		}
	}

	private void startSync() {
		if (LoochaSettings.isLoggedIn() && (null == syncTask || syncTask.getStatus() == AsyncTask.Status.FINISHED)) {
			syncTask = new SyncPropsTask();
			syncTask.execute();
		}
	}

	/**
	 * Runs the props sync in the background and returns nothing; it never touches the cursor
	 * itself.
	 */
	private class SyncPropsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			GoodsProcessor.getInstance().loadEmoProps(getContext().getApplicationContext(), "0");
			return null;
		}
	}

}
