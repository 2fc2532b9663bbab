/*
 * Renders a comment's attachments: up to three square image thumbnails with a count label, a video
 * icon and two audio players. A CampusMediaPresenter drives them all through the SyncFileView
 * callbacks. The presenter decides what is shown by calling the load and visibility setters. It
 * also binds audio files to the two embedded players, whose presenters are registered as its
 * sub-presenters. Taps on a thumbnail go back to the presenter as an index, and a tap on the video
 * icon as a refresh.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.mvp.view.Presenter;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.FragmentPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.CampusMediaPresenter;
import com.teltano.loochadroid.campuscloud.view.SyncFileView;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.AudioPlayerView;
import com.teltano.loochadroid.ui.view.BaseLayout;

public class CommentContentView extends BaseLayout<FragmentPresenter<SyncFileView>> implements View.OnClickListener ,SyncFileView {

    private LoadableImageView pictureView;

    private AudioPlayerView audioView;

    private AudioPlayerView voiceView;

    private ImageView videoIcon;

    private LoadableImageView secondPictureView;

    private LoadableImageView morePictureView;

    private TextView pictureCountView;

    private View imageGroupLine;

    public CommentContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public CommentContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_comment_content_view, this);
        pictureView = (LoadableImageView) findViewById(R.id.id_comment_content_picture);
        secondPictureView = (LoadableImageView) findViewById(R.id.id_comment_image);
        morePictureView = (LoadableImageView)findViewById(R.id.id_comment_image_more);
        audioView = (AudioPlayerView) findViewById(R.id.id_comment_content_audio);
        pictureCountView = (TextView) findViewById(R.id.id_comment_content_picture_number);
        voiceView = (AudioPlayerView) findViewById(R.id.id_comment_content_voice);
        videoIcon = (ImageView) findViewById(R.id.id_comment_content_video_icon);
        pictureView.setOnClickListener(this);
        secondPictureView.setOnClickListener(this);
        morePictureView.setOnClickListener(this);
        videoIcon.setOnClickListener(this);
        imageGroupLine = findViewById(R.id.id_get_password_line1);
        // Each thumbnail gets a third of the screen width after subtracting 32 px three times; on
        // a 1080 px screen that is (1080 - 96) / 3 = 328 px. Without an application instance the
        // inflated sizes stay.
        if (BaseApplication.getInstance() != null) {
            setPictureWidthHeight((BaseApplication.getInstance().getScreenWidth() - 32 * 3) / 3);
        }
        setPresenter(new CampusMediaPresenter<>());
        // Both embedded players must already have their presenters here, so the audio views create
        // them during inflation.
        getPresenter().addSubPresenter(audioView.getPresenter());
        getPresenter().addSubPresenter(voiceView.getPresenter());
    }


    @Override
    public void setFileName(String fileName) {
        // These three setters each load the given string into one thumbnail: this one into the
        // first, setFilePath into the second and setFileUrl into the third.
        pictureView.loadImage(fileName);
    }

    @Override
    public void setFilePath(String filePath) {
        secondPictureView.loadImage(filePath);
    }

    @Override
    public void setFileUrl(String fileUrl) {
        morePictureView.loadImage(fileUrl);
    }

    @Override
    public void setPictrueVisibility(int visibility) {
        pictureView.setVisibility(visibility);
    }

    @Override
    public void setPictrueSecVisibility(int visibility) {
        secondPictureView.setVisibility(visibility);
    }

    @Override
    public void setPictrueMoreVisibility(int visibility) {
        morePictureView.setVisibility(visibility);
    }

    @Override
    public void showSyncFile(SyncFile syncFile) {
        // showSyncFile binds the file to audioView, and hideSyncFile below binds it to voiceView;
        // each then starts that player's presenter.
        audioView.getPresenter().setAudioFile(syncFile);
        audioView.getPresenter().onStart();
    }

    @Override
    public void hideSyncFile(SyncFile syncFile) {
        voiceView.getPresenter().setAudioFile(syncFile);
        voiceView.getPresenter().onStart();
    }

    @Override
    public void setAudioVisibility(int visibility) {
        audioView.setVisibility(visibility);
    }

    @Override
    public void setVoiceVisibility(int visibility) {
        voiceView.setVisibility(visibility);
    }

    @Override
    public void setPictureNumber(int count) {
        // The label is visible only for more than two pictures, but its text is set for every
        // count. For example, 5 shows the label formatted with "5", while 2 sets the text but
        // keeps the label hidden.
        if(count <= 2){
            pictureCountView.setVisibility(View.GONE);
        }else {
            pictureCountView.setVisibility(View.VISIBLE);
        }
        pictureCountView.setText(getContext().getString(R.string.multi_photo_count_total,String.valueOf(count)));
    }

    /**
     * 设置三个图片的宽高 边长
     * @param size
     */
    public void setPictureWidthHeight(int size ){
        // Writes into the existing layout params, making all three thumbnails squares of the same
        // side.
        pictureView.getLayoutParams().width =  size;
        pictureView.getLayoutParams().height = size;

        secondPictureView.getLayoutParams().width = size;
        secondPictureView.getLayoutParams().height = size;

        morePictureView.getLayoutParams().width = size;
        morePictureView.getLayoutParams().height = size;
    }
    
	@Override
	public void onClick(View v) {
		// The three thumbnails report positions 0, 1 and 2 through onResult, while the video icon
		// triggers refresh instead.
		if (v.getId() == R.id.id_comment_content_picture) {
            getPresenter().onResult(0);
		} else if (v.getId() == R.id.id_comment_content_video_icon) {
            getPresenter().refresh();
		} else if (v.getId() == R.id.id_comment_image) {
            getPresenter().onResult(1);
		} else if (v.getId() == R.id.id_comment_image_more) {
            getPresenter().onResult(2);
		}
	}

    @Override
    public void setVideoIconVisibility(int visibility){
        videoIcon.setVisibility(visibility);
    }

    @Override
    public void setImageGroupVisibility(int visibility) {imageGroupLine.setVisibility(visibility);}

    public void setAudioPlayerUUID(String uuid){
        // Both players get the same UUID.
        audioView.setPlayerUUID(uuid);
        voiceView.setPlayerUUID(uuid);
    }
}
