/*
 * Lists audio from the external MediaStore and lets the user browse folders or pick one track. The
 * picked track is returned in the hosting Activity's result extras and the Activity finishes.
 * folderStack holds the entered folders and currentFolder mirrors its top. goBack pops the stack
 * and either re-runs the root query or asks the adapter to browse the parent.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.adapter.AdapterMusicPick;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;

import java.util.ArrayList;
import java.util.Stack;

public class CampusMusicPickControl extends AbstractControl implements AdapterView.OnItemClickListener {
    private String rootId="0";
    private String rootName="Album";
    /**
     * Entered folders, innermost on top. It is empty at the root.
     */
    protected Stack<SyncFileCache> folderStack =new Stack<SyncFileCache>();
    protected SyncFileCache currentFolder = null;


    public CampusMusicPickControl(Context context) {
        super(context);
    }

    public CampusMusicPickControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        getListView().setOnItemClickListener(this);
    }

    @Override
    public CheckableCursorAdapter getLoadContentAdapter() {
        if (contentAdapter == null) {
            contentAdapter = new AdapterMusicPick(getContext().getApplicationContext());
        }
        return contentAdapter;
    }

    @Override
    public int getAsyncQueryToken() {
        return 99003;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Queries with no projection and no selection, passing only selectionArgs and getOrderBy. The
     * token and URI are looked up once and cached. A pending query with the same token is
     * cancelled first, so an older result cannot replace the new one.
     */
    @Override
    protected void startQuery() {
        if (asyncQueryToken == 0) {
            asyncQueryToken = getAsyncQueryToken();
        }
        if (asyncQueryUri == null) {
            asyncQueryUri = getAsyncQueryUri();
        }
        clearSelectionArgs();
        // With no arguments, null is passed instead of an empty array.
        String[] selectArgs = null;
        if (selectionArgs.size() > 0) {
            selectArgs = new String[selectionArgs.size()];
            selectionArgs.toArray(selectArgs);
        }
        queryHandler.cancelOperation(asyncQueryToken);
        queryHandler.startQuery(asyncQueryToken, null, asyncQueryUri, null, null, selectArgs, getOrderBy());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (contentAdapter !=null && contentAdapter instanceof AdapterMusicPick) {
            SyncFileCache syncFileCache = ((AdapterMusicPick) contentAdapter).getMusicAt(position);
            if (syncFileCache != null && syncFileCache.syncFile != null) {
                if (syncFileCache.isDirectory()) {
                    enterFolder(syncFileCache);
                } else {
                    pickItem(syncFileCache);
                }
            }
        }
    }

    /**
     * The folder is pushed before browsing so goBack can return from it.
     */
    protected void enterFolder(SyncFileCache syncfile) {
        pushFolder(syncfile);
        ((AdapterMusicPick)contentAdapter).browseDirectory(syncfile.localUri);
    }

    protected void pushFolder(SyncFileCache syncfile) {
        currentFolder=syncfile;
        folderStack.push(syncfile);
    }

    /**
     * Returns false at the root so the caller can handle back itself. For example, with stack [A,
     * B], B is popped and A is browsed. With [A], the stack empties and the root query runs again.
     */
    public boolean goBack() {
        boolean result;
        if (folderStack.isEmpty()) {
            result = false;
        } else {
            folderStack.pop();
            currentFolder = folderStack.isEmpty() ? null : folderStack.peek();
            if (currentFolder == null) {
                startQuery();
            } else {
                ((AdapterMusicPick)contentAdapter).browseDirectory(currentFolder.localUri);
            }
            result = true;
        }
        return result;
    }

    /**
     * The track is put in a one-element list under "cacheFileList" and on its own under "content".
     * The context must be an Activity, or the casts throw.
     */
    protected void pickItem(SyncFileCache music) {
        ArrayList<SyncFileCache> musicsList = new ArrayList<SyncFileCache>();
        musicsList.add(music);
        Intent intent =new Intent();
        intent.putExtra("cacheFileList",musicsList);
        intent.putExtra("content",music);
        ((Activity)(this.getContext())).setResult(Activity.RESULT_OK,intent);
        ((Activity)(this.getContext())).finish();
    }

    @Override
    protected int getDividerHeight() {
        return 2;
    }

    @Override
    protected Drawable getDividerDrawable() {
        return getResources().getDrawable(R.drawable.icon_muisc_play_divider);
    }

    @Override
    protected int getEmptyString() {
        return R.string.str_campus_music_pick_none;
    }
}
