/*
 * Lists school names from a cursor. newView caches the name TextView in a SchoolHolder set as the
 * row's tag, and bindView reads that holder back to show the "_name" column.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;

public class AdapterSchool extends CheckableCursorAdapter
{

	public static class SchoolHolder
	{
		public TextView nameView;
	}

	public AdapterSchool(Context context)
	{
		super(context, R.layout.layout_loocha_school_item);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = super.newView(context, cursor, parent);
		SchoolHolder holder = new SchoolHolder();
		holder.nameView = (TextView) view.findViewById(R.id.id_loocha_item_name);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		SchoolHolder holder = (SchoolHolder) view.getTag();
		String schoolName = cursor.getString(cursor.getColumnIndex("_name"));
		// Stores the row's cursor position under the position key, separate from the holder tag,
		// so code that holds only the view can read which row it shows.
		view.setTag(com.teltano.loochadroid.R.id.position, cursor.getPosition());
		holder.nameView.setText(schoolName);
	}

}
