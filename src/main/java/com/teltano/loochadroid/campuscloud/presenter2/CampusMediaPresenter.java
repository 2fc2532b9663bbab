/*
 * Turns a cached comment's content entries into sources and visibility settings for a media view
 * with three picture slots, a video icon, a picture count, and audio and voice areas. setContent
 * decodes SyncFile records from the entries through filterFiles, keeps the image and video lists
 * in fields, and drives the view. refresh and onResult later read those same fields, so they only
 * act after setContent has stored a non-null content with matching files. refresh plays the first
 * video, and onResult opens the image gallery at an index adjusted for the slot a video takes.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.campuscloud.presenter.FragmentPresenter;
import com.teltano.loochadroid.campuscloud.view.SyncFileView;
import com.teltano.loochadroid.cachebean.CommentCache;
import com.teltano.loochadroid.cachebean.MContentBean;
import com.teltano.loochadroid.media.ActVideoPlayer;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.FileOpener;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.presenter.BasePresenter;
import com.teltano.mvp.view.Presenter;

import java.util.ArrayList;
import java.util.List;

public class CampusMediaPresenter<V extends Presenter> extends BasePresenter<FragmentActivity, SyncFileView> implements FragmentPresenter<SyncFileView> {
    private CommentCache content;
    /**
     * Filled by setContent and read by refresh and onResult; images and videos are null when the
     * content has no entries at all.
     */
    private List<SyncFile> videos;
    private List<SyncFile> images;

    @Override
    public void setContent(CommentCache content) {
        // A null cache clears the media views and returns before any field is updated.
        if (content == null) {
            resetViews();
            return;
        }
        this.content = content;
        MContentBean bean = this.content.content;
        if (bean == null) {
            resetViews();
            return;
        }
        if (this.content == null || this.content.content == null) {
            getView().setImageGroupVisibility(View.GONE);
        } else {
            // file type 3: images, file type 5: videos
            images = filterFiles(this.content.content.getContents(), 3);
            videos = filterFiles(this.content.content.getContents(), 5);
            // 判断多文件布局是否可见
            if ((images != null && !images.isEmpty()) || (videos != null && !videos.isEmpty())) {
                getView().setImageGroupVisibility(View.VISIBLE);
            } else {
                getView().setImageGroupVisibility(View.GONE);
            }

            // A video takes the first slot: its sub_uri goes there and the second and third slots
            // are hidden, though the image branch below may show them again.
            if (videos != null && videos.size() > 0) {
                //图片显示区域中添加覆盖video图标
                getView().setFileName(videos.get(0).sub_uri);
                getView().setPictrueVisibility(View.VISIBLE);
                getView().setPictrueSecVisibility(View.GONE);
                getView().setPictrueMoreVisibility(View.GONE);
                //显示video标识
                getView().setVideoIconVisibility(View.VISIBLE);
            } else {
                //覆盖video图标不可见
                getView().setVideoIconVisibility(View.GONE);
            }
            if (images != null && images.size() > 0) {
                // With a video present, images shift one slot to the right: images[0] fills the
                // second slot and images[1] the third, so at most two images are shown. For
                // example, one video and two images gives video, images[0], images[1] and a count
                // of 2.
                if (videos != null && !videos.isEmpty()) {
                    switch (images.size()) {
                        case 1:
                            getView().setFilePath(images.get(0).sub_uri);
                            getView().setPictrueSecVisibility(View.VISIBLE);
                            getView().setPictrueMoreVisibility(View.GONE);
                            break;
                        case 2:
                            getView().setFilePath(images.get(0).sub_uri);
                            getView().setPictrueSecVisibility(View.VISIBLE);
                            getView().setFileUrl(images.get(1).sub_uri);
                            getView().setPictrueMoreVisibility(View.VISIBLE);
                            getView().setPictureNumber(images.size());
                            break;
                        // Three or more images with a video still show only images[0] and
                        // images[1], while the count reports the full list size, e.g. 5.
                        default:
                            getView().setFilePath(images.get(0).sub_uri);
                            getView().setPictrueSecVisibility(View.VISIBLE);
                            getView().setFileUrl(images.get(1).sub_uri);
                            getView().setPictrueMoreVisibility(View.VISIBLE);
                            getView().setPictureNumber(images.size());
                            break;
                    }
                } else {
                    // Without a video, images fill the three slots in order; the third slot and
                    // the count appear only from three images on.
                    switch (images.size()) {
                        case 1:
                            getView().setFileName(images.get(0).sub_uri);
                            getView().setPictrueVisibility(View.VISIBLE);
                            getView().setPictrueSecVisibility(View.GONE);
                            getView().setPictrueMoreVisibility(View.GONE);
                            break;
                        case 2:
                            getView().setFileName(images.get(0).sub_uri);
                            getView().setPictrueVisibility(View.VISIBLE);

                            getView().setFilePath(images.get(1).sub_uri);
                            getView().setPictrueSecVisibility(View.VISIBLE);
                            getView().setPictrueMoreVisibility(View.GONE);
                            break;
                        case 3:
                            getView().setFileName(images.get(0).sub_uri);
                            getView().setPictrueVisibility(View.VISIBLE);

                            getView().setFilePath(images.get(1).sub_uri);
                            getView().setPictrueSecVisibility(View.VISIBLE);

                            getView().setFileUrl(images.get(2).sub_uri);
                            getView().setPictrueMoreVisibility(View.VISIBLE);
                            getView().setPictureNumber(images.size());
                            break;
                        // Beyond three images only the first three are shown, and the count
                        // carries the total.
                        default:
                            getView().setFileName(images.get(0).sub_uri);
                            getView().setPictrueVisibility(View.VISIBLE);

                            getView().setFilePath(images.get(1).sub_uri);
                            getView().setPictrueSecVisibility(View.VISIBLE);

                            getView().setFileUrl(images.get(2).sub_uri);
                            getView().setPictrueMoreVisibility(View.VISIBLE);
                            getView().setPictureNumber(images.size());
                            break;
                    }
                }
            }
        }
        // file type 6: voice, file type 4: audio
        int fileType;
        // A non-empty voiceUrl takes priority over music, so content with both shows only the
        // voice area.
        if (!TextUtils.isEmpty(bean.voiceUrl)) {
            fileType = 6;
        } else if (bean.getMusicCount() > 0) {
            fileType = 4;
        } else {
            // -1 marks content with neither; the filter result is then ignored and both areas are
            // hidden.
            fileType = -1;
        }
        List<SyncFile> syncFiles = filterFiles(bean.getContents(), fileType);
        if (fileType != -1) {
            SyncFile syncFile = null;
            if (syncFiles != null && !syncFiles.isEmpty()) {
                syncFile = syncFiles.get(0);
            }
            // When no decoded file matches the chosen type, the audio and voice areas keep
            // whatever visibility they had before.
            if (syncFile != null) {
                if (fileType == 4) {
                    getView().showSyncFile(syncFile);
                    getView().setAudioVisibility(View.VISIBLE);
                    getView().setVoiceVisibility(View.GONE);
                } else {
                    // Voice content passes the file to hideSyncFile instead of showSyncFile and
                    // shows only the voice area.
                    getView().hideSyncFile(syncFile);
                    getView().setVoiceVisibility(View.VISIBLE);
                    getView().setAudioVisibility(View.GONE);
                }
            }
        } else {
            getView().showSyncFile(null);
            getView().setAudioVisibility(View.GONE);
            getView().setVoiceVisibility(View.GONE);
        }
    }

    /**
     * Returns null when contents is null or empty, and otherwise a new list, possibly empty, of
     * the SyncFile records whose type string equals the decimal form of type. For example, 3
     * matches "3" but not "03".
     */
    private List<SyncFile> filterFiles(List<MContent> contents, int type) {
        List<SyncFile> items = null;
        if (contents != null && !contents.isEmpty()) {
            items = new ArrayList<SyncFile>();
            for (MContent mContent : contents) {
                // content type 7 carries a serialized SyncFile
                if (TextUtils.equals(mContent.getType(), String.valueOf(7))) {
                    // A payload that fails to parse is logged and skipped, so one broken entry
                    // does not drop the other files.
                    try {
                        SyncFile file = JsonSerializer.fromJsonString(mContent.getObject_data(), SyncFile.class);
                        if (file != null && TextUtils.equals(file.type, String.valueOf(type))) {
                            items.add(file);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return items;
    }

    /**
     * Hides the first picture slot, the video icon, the image group, and the audio and voice
     * areas, and sets the count to zero.
     */
    private void resetViews() {
        getView().setPictrueVisibility(View.GONE);
        getView().setAudioVisibility(View.GONE);
        getView().setVoiceVisibility(View.GONE);
        getView().setVideoIconVisibility(View.GONE);
        getView().setImageGroupVisibility(View.GONE);
        getView().setPictureNumber(0);
    }

    @Override
    public void refresh() {
        // Only the first video is played, using its uri rather than the sub_uri shown in the
        // picture slot, and the activity is started through CampusActivityManager.startIfAllowed.
        if (content != null && content.content != null && videos != null && !videos.isEmpty()) {
            Intent intent = new Intent(getContext(), ActVideoPlayer.class);
            intent.setDataAndType(Uri.parse(videos.get(0).uri), "video/*");
            CampusActivityManager.startIfAllowed(getContext(), intent);
        }
    }

    @Override
    public void onResult(int eventID) {
        if (content != null && content.content != null && images != null && !images.isEmpty()) {
            // When a video occupies the first slot, eventID is lowered by one so that it indexes
            // images, e.g. eventID 1 opens images[0]; without a video, eventID is passed
            // unchanged.
            if (videos != null && !videos.isEmpty()) {
                FileOpener.openGallery(images, getContext(), eventID - 1);
            } else {
                FileOpener.openGallery(images, getContext(), eventID);
            }
        }
    }
}
