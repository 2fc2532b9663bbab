/*
 * Presents the fixed class options from the class_select_options string array as a grid. Tapping
 * one returns the option's text in the "data" extra with RESULT_OK and closes the page. The
 * options are loaded into a MatrixCursor and handed to ClassControl through onQueryResult. The
 * control's adapter then supplies the same cursor back to the click handler to read the chosen
 * name.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.teltano.presenter.BasePresenter;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.SlidingContentActivity;
import com.teltano.loochadroid.ui.adapter.AdapterSchool;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.controls.AbstractGridControl;
import com.teltano.loochadroid.utils.AppLogger;

/**
 * 班级选择页面
 *
 */
public class ActCampusClassSelect extends SlidingContentActivity {

	private ClassControl classControl;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setTitleResId(R.string.campus_choose_class);
		classControl = new ClassControl(this);
		classControl.inflateContent(this);
		// The "_id" column holds the array index and "_name" holds the text. For example, the
		// third option becomes the row with _id 2.
		MatrixCursor cur = new MatrixCursor(new String[] { "_id", "_name" });
		String[] data = getResources().getStringArray(R.array.class_select_options);
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				String a = data[i];
				cur.addRow(new Object[] { i, a });
			}
		}
		// The cursor is filled before setBody, so the grid has its rows as soon as the page is
		// shown.
		classControl.onQueryResult(cur);
		setBody(classControl);
		setPresenter(new BasePresenter());
		getPresenter().addSubPresenter(classControl.getPresenter());
	}

	private static class ClassControl extends AbstractGridControl implements AdapterView.OnItemClickListener {

		private AdapterSchool adapter = null;

		public ClassControl(Context context) {
			super(context);
		}

		@Override
		public void inflateContent(Context context) {
			super.inflateContent(context);
			// The grid may be null after inflation, and in that case no click listener is
			// attached.
			if (gridView != null) {
				gridView.setOnItemClickListener(this);
			}
		}

		@Override
		public CheckableCursorAdapter getLoadContentAdapter() {
			// The adapter is created once and reused, so onItemClick reads the cursor from the
			// same adapter the grid displays.
			if (adapter == null) {
				adapter = new AdapterSchool(getContext());
			}
			return adapter;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// If the cursor cannot reach the tapped position, only a warning is logged and the
			// page stays open without a result.
			if (!adapter.getCursor().moveToPosition(position)) {
				AppLogger.warn("AsyncControl", "move cusor error..");
			} else {
				Cursor cur = adapter.getCursor();
				Intent intent = new Intent();
				// The name column is found by its label rather than by a fixed index.
				intent.putExtra("data", cur.getString(cur.getColumnIndex("_name")));
				((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
				((Activity) getContext()).finish();
			}
		}
	}
}
