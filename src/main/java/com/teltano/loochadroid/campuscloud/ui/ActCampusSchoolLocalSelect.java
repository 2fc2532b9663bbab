/*
 * Reuses the school search screen but swaps in a control that queries and updates schools through
 * the local campus URIs. Tapping a row returns that school's name and server id to the caller in a
 * RESULT_OK intent, hides the keyboard and finishes. ActCampusRealName reads the school extra
 * under request code 51.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.controls.SchoolControl;
import com.teltano.loochadroid.utils.AppLogger;

public class ActCampusSchoolLocalSelect extends ActCampusSchoolSelect {

    @Override
    protected SchoolControl onRetry() {
        SchoolControl control = new LocalSchoolControl(ActCampusSchoolLocalSelect.this);
        // Type -1 with a null province and city is passed here in place of the values the parent
        // read from the intent.
        control.init(ActCampusSchoolLocalSelect.this, -1, null, null);
        return control;
    }

    private static class LocalSchoolControl extends SchoolControl {

        @Override
        public int getAsyncQueryToken() {
            return 3120;
        }

        @Override
        protected int getAsyncUpdateToken() {
            return 3121;
        }

        @Override
        public Uri getAsyncQueryUri() {
            return CampusUris.SCHOOL_LOCAL_QUERY;
        }

        @Override
        protected Uri getAsyncUpdateUri() {
            return CampusUris.SCHOOL_LOCAL_UPDATE;
        }

        public LocalSchoolControl(Context context) {
            super(context);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A position the cursor cannot move to is only logged, and the screen stays open.
            if (!getAdapterSchool().getCursor().moveToPosition(position)) {
                AppLogger.warn("AsyncControl", "move cusor error..");
            } else {
                Cursor cursor = getAdapterSchool().getCursor();
                Intent intent = new Intent();

                // The row's _name is returned as the school extra and its _id as school_server_id.
                String schoolName = cursor.getString(cursor.getColumnIndex("_name"));
                String schoolServerId = cursor.getString(cursor.getColumnIndex("_id"));
                intent.putExtra("school", schoolName);
                intent.putExtra("school_server_id", schoolServerId);

                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
                ((Activity) getContext()).finish();
            }
        }
    }
}
