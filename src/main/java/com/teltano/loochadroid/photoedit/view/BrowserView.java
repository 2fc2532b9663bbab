/*
 * Screen operations the browser presenter calls: set the selection mode, show directories and a
 * media cursor, look up directories, toggle and read selections.
 */
package com.teltano.loochadroid.photoedit.view;

import android.database.Cursor;

import com.teltano.mvp.view.Presenter;

import java.io.File;
import java.util.List;

public interface BrowserView extends Presenter {
    void setBrowseMode(int selectionLimit, boolean noGif);

    void showCursor(Cursor cursor);

    void showDirectories(List<File> files);

    File getDirectory(int position);

    void notifySelection(int position);

    List<String> getSelectedPaths();
}
