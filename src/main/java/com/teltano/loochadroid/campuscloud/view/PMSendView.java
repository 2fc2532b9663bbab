/*
 * Declares a Cursor-typed GenericView for a send screen. It returns its PMSendEditorView, shows a
 * MediaResource photo, clears input, toggles enablement and shows an int text count.
 */
package com.teltano.loochadroid.campuscloud.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.ui.view.PMSendEditorView;
import com.teltano.mvp.view.GenericView;

public interface PMSendView extends GenericView<Cursor>{
	public PMSendEditorView getEditor();

	public void showPhoto(MediaResource media);

    void clearInput();

    public void setEnabled(boolean enabled);

    void setTextCount(int count);
}
