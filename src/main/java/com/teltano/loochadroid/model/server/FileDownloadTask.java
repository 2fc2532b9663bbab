/*
 * Represents a stored download entry. readFromCursor fills it from a database row, getFileName
 * derives a display name from its URL, and equalsTo compares entries by URL. The attached
 * FileDownload carries the transfer progress and status.
 */
package com.teltano.loochadroid.model.server;

import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.utils.StringUtils;

public class FileDownloadTask extends BaseServerEntity {
    public String fileName;
    public String image;
    public String downloadFileUrl;//下载文件URL
    public FileDownload fileDownload;

    public String getFileName() {
        String temp = null;
        if(!StringUtils.isBlank(downloadFileUrl)){
            int last = downloadFileUrl.length();
            if(downloadFileUrl.contains("?")){
                // Only a "/" before the first "?" counts, so last is never smaller than first.
                last = downloadFileUrl.indexOf("?");
            }
            int first = 0;
            if(downloadFileUrl.contains("/")){
                first = downloadFileUrl.lastIndexOf("/", last)+1;
            }
            CharSequence sequence = downloadFileUrl.subSequence(first,last);
            if(null != sequence){
                temp=sequence.toString();
            }else{
                temp=downloadFileUrl;
            }
        }else{
            temp = fileName;
        }
        return temp;
    }

    /**
     * Reads the cursor's current row, so the cursor must already be positioned on a row and must
     * expose the _id, _file_name, _image and _url columns.
     */
    public  void readFromCursor(Cursor c){
        this.setId(c.getString(c.getColumnIndex("_id")));
        this.fileName=c.getString(c.getColumnIndex("_file_name"));
        this.image=c.getString(c.getColumnIndex("_image"));
        this.downloadFileUrl=c.getString(c.getColumnIndex("_url"));
    }
    /**
     * True for the same instance or matching downloadFileUrl values under TextUtils.equals, so two
     * tasks whose URLs are both null also count as equal.
     */
    public boolean equalsTo(FileDownloadTask task) {
        if (task == null) {
            return false;
        }
        if (this == task) {
            return true;
        }
        if (TextUtils.equals(downloadFileUrl, task.downloadFileUrl)) {
            return true;
        }
        return false;
    }
}
