package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.mvp.view.ComponentView;
import com.teltano.mvp.view.GenericView;

/**
 * 基础CursorView
 */
public interface CursorBaseView extends ComponentView, GenericView<Cursor> {
}
