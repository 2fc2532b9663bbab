/*
 * Tracks one file download that is identified by its URL. The URL constructor starts it IDLE with
 * zero id-independent counters and a local path derived from the URL. setStatus maps a status name
 * onto the enum, and listeners are attached through downObj. Both equals and hashCode depend only
 * on url, so a lookup in a hash-based collection by a new instance with the same URL finds the
 * stored one.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.http.download.DownloadListener2;
import com.teltano.loochadroid.http.download.DownloadManager2;
import com.teltano.loochadroid.utils.HashCodeUtil;

import java.io.Serializable;

public class FileDownload implements Serializable{

    public static final long serialVersionUID = -3180977552979216059L;

    public static final int NONE = -1;
    public static final int FAIL_NO_SPACE_LEFT = 1;

    public static final long ID_DEFAULT = -1;

    public String url;
    public long id;
    public Status status;
    public long size;
    public long current;
    public long rate;
    public String localPath;
    public int failReason;
    public DownloadListener2 downObj;

    /**
     * Leaves every field at its Java default: status null, id 0, localPath null, unlike the URL
     * constructor.
     */
    public FileDownload(){

    }

    public FileDownload(String url){
        // -1 matches ID_DEFAULT.
        this.id = -1;
        this.url = url;
        this.status = Status.IDLE;
        this.size = 0;
        this.current = 0;
        this.rate = 0;
        localPath = DownloadManager2.getLocalFilePath(url);
    }

    public enum Status{
        IDLE,WAITING,LOADING,PAUSE,FAILED,FINISH
    }

    /**
     * Matches the exact enum constant name, e.g. "PAUSE". Any other text, including lowercase or
     * null, leaves status as it was.
     */
    public void setStatus(String status) {
        for (Status statusEnum:Status.values()) {
            if (statusEnum.toString().equals(status)) {
                this.status = statusEnum;
                break;
            }
        }
    }

    @Override
    public int hashCode() {
        return HashCodeUtil.combineHash(23, url);
    }

    /**
     * Equal when the other object is a FileDownload whose url is non-null and matches this url; a
     * null url on the other object never matches.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(o != null && o instanceof FileDownload){
            String url = ((FileDownload)o).url;
            if(url != null && url.equals(this.url)){
                result = true;
            }
        }
        return result;
    }

}
