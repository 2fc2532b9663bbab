/*
 * Builds a CursorLoader whose query parts all come from a CursorPresenter, then hands the finished
 * cursor and reset events back to that presenter. The presenter is looked up again at each step
 * through a soft reference, so each step does nothing for it once it has been collected.
 */
package com.teltano.loochadroid.loader2;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.mvp.presenter.CursorPresenter;

/**
 * description:
 * 用于CursorPresenter的标准读取器
 */
public class CursorDataLoader extends SoftRefCursorLoaderCallbacks {

	public CursorDataLoader(Context context, CursorPresenter presenter) {
		super(context, presenter);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		CursorLoader loader = new CursorLoader(getContext());
		CursorPresenter cursorPresenter = (CursorPresenter) getPresenter();
		// Without a presenter, the loader is returned with no URI or query set.
		if (cursorPresenter != null) {
			loader.setUri(cursorPresenter.getContentUri());
			loader.setProjection(cursorPresenter.getProjection());
			loader.setSortOrder(cursorPresenter.getSortOrder());
			loader.setSelectionArgs(cursorPresenter.getSelectionArgs());
			String selection = cursorPresenter.getSelection();
			// A null or empty selection becomes "" so the suffix can be appended after a space:
			// selection "x = 1" with suffix "AND y = 2" gives "x = 1 AND y = 2", while an empty
			// selection gives " AND y = 2".
			if (TextUtils.isEmpty(selection)) {
				selection = "";
			}
			if (!TextUtils.isEmpty(cursorPresenter.getSelectionSuffix())) {
				selection = selection + " " + cursorPresenter.getSelectionSuffix();
			}
			loader.setSelection(selection);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader task, Object o) {
		deliverCursor(task, (Cursor) o);
	}

	public void deliverCursor(Loader<Cursor> loader, Cursor data) {
		CursorPresenter presenter = (CursorPresenter) getPresenter();
		if (presenter != null) {
			presenter.onCursorLoaded(data);
		}
	}

	@Override
	public void onLoaderReset(Loader task) {
		CursorPresenter presenter = (CursorPresenter) getPresenter();
		if (presenter != null) {
			presenter.onCursorReset();
		}
	}
}
