/*
 * Opens message attachments from their SyncFile records. open parses the file's type leniently and
 * sends types 3 and 5 to openGallery. openGallery wraps each file with its local_uri in a
 * SyncFileCache and starts GalleryBrowser through CampusActivityManager. Every other type goes to
 * openLocalFile, which starts an ACTION_VIEW intent on the downloaded copy.
 */
package com.teltano.loochadroid.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.media.GalleryBrowser;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens a message's attachments: pictures (types 3 and 5) in the app's gallery, other files in
 * whatever app of the device views their kind.
 */
public class FileOpener {

    public static void openGallery(List<SyncFile> files, Context context) {
        // With no index, the gallery opens on the first picture of the list.
        openGallery(files, context, 0);
    }

    public static void openGallery(List<SyncFile> files, Context context, int index) {
        ArrayList<SyncFileCache> images = new ArrayList<SyncFileCache>();
        for (SyncFile item : files) {
            SyncFileCache cacheFile = new SyncFileCache(item.local_uri, item, 0);
            cacheFile.id = cacheFile.hashCode();
            images.add(cacheFile);
        }
        Intent intent = new Intent(context, GalleryBrowser.class);
        // The gallery gets its pictures and its starting position only through these two extras,
        // "cacheFileList" and "pic_index".
        intent.putExtra("cacheFileList", images);
        intent.putExtra("pic_index", index);
        // Whether the gallery actually opens is up to startIfAllowed, not a direct startActivity.
        CampusActivityManager.startIfAllowed(context, intent);
    }

    public static void open(SyncFile file, Context context) {
        // A missing or non-numeric type parses to -1, which is neither picture type, so that file
        // is opened as a local file; "5.0" still gives 5 through ValueParser's decimal fallback.
        int type = ValueParser.parseInt(file.type, -1);
        if (type == 3 || type == 5) {
            ArrayList<SyncFile> files = new ArrayList<SyncFile>();
            files.add(file);
            openGallery(files, context);
        } else {
            // The boolean result is dropped here, so a file with no local copy or no viewer app
            // just does nothing.
            openLocalFile(file, context);
        }
    }

    /**
     * Opens the downloaded copy of the file in a viewer app; false when there is no copy or no app.
     */
    public static boolean openLocalFile(SyncFile file, Context context) {
        if (StringUtils.isBlank(file.local_uri)) {
            return false;
        }
        Uri uri = file.local_uri.contains("://") ? Uri.parse(file.local_uri) : Uri.fromFile(new File(file.local_uri));
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
        // NEW_TASK lets a Context that is not an Activity start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
