/*
 * Presenter that shows or hides a SyncFile and fills its parts: name, path and url text, a picture
 * count, and int visibility values for audio, voice, the video icon, an image group and three
 * picture areas.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.mvp.view.Presenter;

public interface SyncFileView extends Presenter {

    public void showSyncFile(SyncFile syncFile);

    public void hideSyncFile(SyncFile syncFile);

    public void setFileName(String name);

    public void setFilePath(String path);

    public void setFileUrl(String url);

    public void setAudioVisibility(int visibility);

    public void setImageGroupVisibility(int visibility);

    public void setPictrueMoreVisibility(int visibility);

    public void setPictrueSecVisibility(int visibility);

    public void setPictrueVisibility(int visibility);

    public void setPictureNumber(int value);

    public void setVideoIconVisibility(int visibility);

    public void setVoiceVisibility(int visibility);

}
