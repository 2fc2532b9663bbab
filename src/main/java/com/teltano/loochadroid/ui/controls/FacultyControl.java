/*
 * Shows the schools belonging to one faculty in a grid and returns the tapped school to the
 * calling activity. `init` must be called with the faculty id before anything loads, because
 * `clearSelectionArgs` appends that id to the query arguments. A tap reads the row at that
 * position from the adapter's cursor, then sets a result and finishes the host activity, so the
 * context must be an `Activity`.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.teltano.loochadroid.model.server.campus.CampusDepartment;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterSchool;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.utils.AppLogger;

public class FacultyControl extends AbstractGridControl implements AdapterView.OnItemClickListener {
	
	private String facultyId;
	private AdapterSchool schoolAdapter = null;
	
	public FacultyControl(Context context){
		super(context);
	}
	
	public FacultyControl(Context context, AttributeSet attrs){
		super(context,attrs);
	}

    /**
     * The id is stored before inflating because loading during `inflateContent` can already build
     * selection arguments from it.
     */
    public void init(Context context,String id){
		this.facultyId = id;
		super.inflateContent(context);
	    if(gridView!=null){
	        gridView.setOnItemClickListener(this);
	    }
	}
	
	
	@Override
	public CheckableCursorAdapter getLoadContentAdapter() {
		// Creates a new adapter on every call and keeps it in `schoolAdapter`, which `onItemClick`
		// reads from.
		schoolAdapter=new AdapterSchool(getContext());
		return schoolAdapter;
	}

	@Override
	public int getAsyncQueryToken() {
		return 3105;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return CampusUris.FACULTY_QUERY;
	}
	
	@Override
    protected int getAsyncUpdateToken() {
    	return 3106;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.FACULTY_UPDATE;
    }
    
    @Override
    protected boolean isEmptyViewEnabled() {
    	return false;
    }
    
    @Override
    public void clearSelectionArgs() {
    	super.clearSelectionArgs();
    	// The faculty id follows the base arguments, so with a null id a null argument is added.
    	selectionArgs.add(facultyId);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position the cursor cannot reach is logged and ignored, leaving the activity open.
		if(!schoolAdapter.getCursor().moveToPosition(position)) {
			AppLogger.warn("AsyncControl", "move cusor error..");
			return;
		}
		Cursor cursor = schoolAdapter.getCursor();
		Intent intent = new Intent();
		String campusId = cursor.getString(cursor.getColumnIndex("_server_id"));
		String name = cursor.getString(cursor.getColumnIndex("_name"));
		CampusDepartment campusDepartment = new CampusDepartment();
		campusDepartment.setId(campusId);
		campusDepartment.name = name;
		// The result extra carries only the server id and name, taken from the `_server_id` and
		// `_name` columns.
		intent.putExtra("faculty", campusDepartment);
		((Activity)getContext()).setResult(Activity.RESULT_OK,intent);
		((Activity)getContext()).finish();

	}

    @Override
    protected boolean shouldHideLoadingOnChange() {
        return true;
    }

}
