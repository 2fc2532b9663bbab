/*
 * Shows a cursor of space messages as a grid of square thumbnails and opens a full-screen browser
 * when one is tapped. bindView tags each cell's image view with its cursor position. onClick reads
 * that tag, and openPhotoBrowser walks the whole cursor to build matching lists of files and
 * message texts. launchBrowser wraps those lists and sends them to GalleryBrowserWithMessage,
 * starting at the tapped index and passing the title set through setTitle.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.GalleryBrowserWithMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.ui.controls.download.SquareLoadableImageView;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;

public class AdapterPhotoGrid extends CheckableCursorAdapter implements View.OnClickListener {
    public AdapterPhotoGrid(Context context) {
        super(context, R.layout.campus_photo_grid_item);
    }

    /**
     * With no cursor, a single placeholder cell is created or reused and bound with a null cursor.
     * That binding leaves the position tag at -1 and loads a null path; when a cursor exists,
     * normal cursor binding applies.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getCursor() == null) {
            if (convertView == null) {
                convertView = newView(context, null, parent);
            }
            bindView(convertView, context, null);
        } else {
            convertView = super.getView(position, convertView, parent);
        }
        return convertView;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        PhotoViewHolder holder = new PhotoViewHolder();
        holder.photoView = (SquareLoadableImageView) view.findViewById(R.id.id_grid_photo_item);
        holder.photoView.setOnClickListener(this);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String path = null;
        // A position of -1 marks a cell with no backing row, and onClick ignores taps on such
        // cells.
        int position = -1;
        if (cursor != null) {
            position = cursor.getPosition();
            if (position >= 0) {
                // The row is decoded through SpaceMessageProcessor3, and its base is cast to a
                // SyncFile; the thumbnail is loaded from its sub_uri.
                SyncFile syncFile = (SyncFile) SpaceMessageProcessor3.cursorToContent(cursor).getBase();
                path = syncFile.sub_uri;
            }
        }
        PhotoViewHolder holder = (PhotoViewHolder) view.getTag();
        holder.photoView.setTag(com.teltano.loochadroid.R.id.position, Integer.valueOf(position));
        holder.photoView.loadImage(path);
    }

    @Override
    public void onClick(View v) {
        Integer position = (Integer) v.getTag(com.teltano.loochadroid.R.id.position);
        if (position >= 0) {
            openPhotoBrowser(position);
        }
    }


    private void openPhotoBrowser(int index) {
        Cursor cursor = getCursor();
        // The walk starts at the first row, so list index i matches cursor position i and the
        // tapped position can serve directly as the start index.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            ArrayList<SyncFile> syncFileList = new ArrayList<>();
            ArrayList<String> messageList = new ArrayList<>();
            do {
                SyncFile syncFile = (SyncFile) SpaceMessageProcessor3.cursorToContent(cursor).getBase();
                syncFileList.add(syncFile);
                String text = null;
                int index_message = cursor.getColumnIndex("_text_message");
                if (index_message != -1) {
                    text = cursor.getString(index_message);
                }
                // A missing _text_message column or a null value becomes an empty string, which
                // keeps messageList the same length and order as syncFileList.
                if (text == null) {
                    text = "";
                }
                messageList.add(text);
            } while (cursor.moveToNext());
            launchBrowser(syncFileList, messageList, index);
        }
    }


    private void launchBrowser(ArrayList<SyncFile> fileUriList, ArrayList<String> textList, int start_index) {
        // Each file is wrapped in a SyncFileCache built from its local_uri, and the wrapper's own
        // hash code becomes its id.
        ArrayList<SyncFileCache> images = new ArrayList<SyncFileCache>();
        for (SyncFile file : fileUriList) {
            SyncFileCache image = null;
            if (StringUtils.isBlank(file.file_id)) {
                image = new SyncFileCache(file.local_uri, file, 0);
                image.id = image.hashCode();
            } else {
                image = new SyncFileCache(file.local_uri, file, 0);
                image.id = image.hashCode();
            }
            images.add(image);
        }
        // The browser receives the wrapped files, the message texts in the same order, the title
        // (null until setTitle is called) and the index of the first picture to show, and it is
        // started through startResultActivity.
        Intent intent = new Intent(getContext(), GalleryBrowserWithMessage.class);
        intent.putExtra("cacheFileList", images);
        intent.putExtra("cache_space_message", textList);
        intent.putExtra("title", title);
        intent.putExtra("pic_index", start_index);
        startResultActivity(intent, 40);
    }


    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public static class PhotoViewHolder {
        public SquareLoadableImageView photoView;
    }
}
