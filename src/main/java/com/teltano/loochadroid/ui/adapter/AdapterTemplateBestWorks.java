/*
 * Renders a ranked list of space messages. Each row shows the first picture, music or video file
 * found in the message's content and its 1-based rank on a colored badge. getView reuses
 * ArrayAdapter's inflation and caches the child views in a BestWorkViewHolder. Each visible layer
 * carries its SyncFile under the id_key tag, and onClick uses that tag to open the file or toggle
 * music. playingFileId follows MusicService through onStateChanged, and each change calls
 * notifyDataSetChanged so that the play, pause and loading icons are redrawn.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.utils.FileOpener;

import java.util.ArrayList;

public class AdapterTemplateBestWorks extends ArrayAdapter<SpaceMessage> implements View.OnClickListener,MusicService.MusicStateChangeListener{
    /**
     * Id of the file that MusicService last reported as preparing or playing, and empty after a
     * stop or pause. Only onStateChanged sets it.
     */
    private String playingFileId;
    public AdapterTemplateBestWorks(Context context){
        // The item layout is passed with id_position as ArrayAdapter's text view. super.getView
        // writes the item's toString() there, and the rank number then overwrites it.
        super(context,R.layout.layout_campus_best_works,R.id.id_position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position,convertView,parent);
        BestWorkViewHolder viewHolder = (BestWorkViewHolder) convertView.getTag();
        // A recycled view already carries its holder, so the lookups run once per inflated view.
        if(viewHolder == null){
            viewHolder = new BestWorkViewHolder();
            viewHolder.positionView = (TextView) convertView.findViewById(R.id.id_position);
            viewHolder.musicLayer = convertView.findViewById(R.id.id_music);
            viewHolder.pictureLayer = convertView.findViewById(R.id.id_picture);
            viewHolder.videoLayer = convertView.findViewById(R.id.id_video);

            viewHolder.musicProgress = (ProgressBar) convertView.findViewById(R.id.id_music_progress);
            viewHolder.musicIcon = (ImageView) convertView.findViewById(R.id.id_music_icon);
            viewHolder.musicName = (TextView) convertView.findViewById(R.id.id_music_name);
            viewHolder.musicDesc = (TextView) convertView.findViewById(R.id.id_music_desc);

            viewHolder.pictureView = (LoadableBigImageView) convertView.findViewById(R.id.id_picture_pic);
            viewHolder.pictureDesc = (TextView) convertView.findViewById(R.id.id_picture_desc);
            viewHolder.videoView = (LoadableBigImageView) convertView.findViewById(R.id.id_video_pic);
            viewHolder.videoDesc = (TextView) convertView.findViewById(R.id.id_video_desc);
            convertView.setTag(viewHolder);
        }

        SpaceMessage spaceMessage = getItem(position);
        SyncFile syncFile = findSyncFile(spaceMessage);
        // With no matching file, all three layers are hidden and only the rank is shown.
        if(syncFile != null){
            // Each type branch makes only its own layer visible, binds it, tags it with the file
            // and sets this adapter as its click listener.
            if(String.valueOf(3).equals(syncFile.type)){
                viewHolder.pictureLayer.setVisibility(View.VISIBLE);
                viewHolder.musicLayer.setVisibility(View.GONE);
                viewHolder.videoLayer.setVisibility(View.GONE);
                viewHolder.pictureView.loadImage(syncFile.sub_uri);
                viewHolder.pictureDesc.setText(spaceMessage.getContent().name);
                viewHolder.pictureLayer.setTag(R.id.id_key, syncFile);
                viewHolder.pictureLayer.setOnClickListener(this);
                viewHolder.positionView.setText(String.valueOf(position+1));
            }else if(String.valueOf(4).equals(syncFile.type)){
                viewHolder.musicLayer.setVisibility(View.VISIBLE);
                viewHolder.pictureLayer.setVisibility(View.GONE);
                viewHolder.videoLayer.setVisibility(View.GONE);
                viewHolder.musicName.setText(syncFile.name);
                viewHolder.musicDesc.setText(spaceMessage.getContent().name);
                viewHolder.musicLayer.setTag(R.id.id_key, syncFile);
                viewHolder.musicLayer.setOnClickListener(this);
                viewHolder.positionView.setText(String.valueOf(position+1));

                // Icon and spinner are reset first because the view may come from a recycled
                // playing row. The playing file shows the pause icon. While the service is not yet
                // in PLAY, for example in PREPARE, the icon is hidden and the spinner is shown
                // instead.
                viewHolder.musicIcon.setVisibility(View.VISIBLE);
                viewHolder.musicProgress.setVisibility(View.INVISIBLE);
                if(!TextUtils.isEmpty(syncFile.getId())&&syncFile.getId().equals(playingFileId)){
                    if(MusicService.getInstance().getState()!= MusicService.State.PLAY){
                        viewHolder.musicIcon.setVisibility(View.INVISIBLE);
                        viewHolder.musicProgress.setVisibility(View.VISIBLE);
                    }
                    viewHolder.musicIcon.setImageResource(com.teltano.loochashareutil.R.drawable.icon_campus_music_pause);
                }else{
                    viewHolder.musicIcon.setImageResource(com.teltano.loochashareutil.R.drawable.icon_campus_music_play);
                }
            }else if(String.valueOf(5).equals(syncFile.type)){
                viewHolder.videoLayer.setVisibility(View.VISIBLE);
                viewHolder.musicLayer.setVisibility(View.GONE);
                viewHolder.pictureLayer.setVisibility(View.GONE);
                viewHolder.videoView.loadImage(syncFile.sub_uri);
                viewHolder.videoDesc.setText(spaceMessage.getContent().name);
                viewHolder.videoLayer.setTag(R.id.id_key, syncFile);
                viewHolder.videoLayer.setOnClickListener(this);
                viewHolder.positionView.setText(String.valueOf(position+1));
            }
        }else{
            viewHolder.pictureLayer.setVisibility(View.GONE);
            viewHolder.musicLayer.setVisibility(View.GONE);
            viewHolder.videoLayer.setVisibility(View.GONE);
            viewHolder.positionView.setText(String.valueOf(position+1));
        }

        // Each of the first three ranks gets its own badge color; every later rank shares a fourth
        // color.
        if(position == 0){
            viewHolder.positionView.setBackgroundColor(0xff32a4c9);
        }else if(position == 1){
            viewHolder.positionView.setBackgroundColor(0xfff9b552);
        }else if(position == 2){
            viewHolder.positionView.setBackgroundColor(0xfff28281);
        }else{
            viewHolder.positionView.setBackgroundColor(0xffdcdcdc);
        }
        return convertView;
    }

    /**
     * Scans the message's content entries in order and returns the base of the first type 7 entry
     * whose SyncFile type is 3, 4 or 5, the three types getView can show. The base is cast to
     * SyncFile, so a type 7 entry must hold one. A null message, null content or no matching entry
     * gives null.
     */
    public SyncFile findSyncFile(SpaceMessage spaceMessage){
        if(spaceMessage != null){
            Content content = spaceMessage.getContent();
            if(content != null){
                for( MContent mContent : content.content) {
                    if(mContent!=null&&String.valueOf(7).equals(mContent.getType())) {
                        SyncFile file = (SyncFile) mContent.getBase();
                        if(file != null && (String.valueOf(3).equals(file.type)
                                || String.valueOf(4).equals(file.type)
                                || String.valueOf(5).equals(file.type))){
                            return file;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // getView tagged each layer with its SyncFile under id_key. Picture and video both open
        // the gallery, and music goes to toggleMusic.
        switch (v.getId()){
            case R.id.id_music:
                toggleMusic((SyncFile)v.getTag(R.id.id_key));
                break;
            case R.id.id_picture:
                openFile((SyncFile)v.getTag(R.id.id_key));
                break;
            case R.id.id_video:
                openFile((SyncFile)v.getTag(R.id.id_key));
                break;
        }
    }

    /**
     * Stops playback when this file is the one playing or preparing; otherwise it plays the file
     * in a loop. A file with an empty id is ignored. The row icons change later, through
     * onStateChanged, not here.
     */
    public void toggleMusic(SyncFile syncFile){
        if(!TextUtils.isEmpty(syncFile.getId())){
            if(syncFile.getId().equals(playingFileId)
                    &&(MusicService.getInstance().getState()== MusicService.State.PLAY
                        || MusicService.getInstance().getState()== MusicService.State.PREPARE)){
                MusicService.getInstance().stop();

            }else{
                MusicService.getInstance().playFileWithLoop(syncFile,true);
            }
        }
    }

    /**
     * FileOpener.openGallery takes a list, so the single file is wrapped in a new one-element
     * list.
     */
    public void openFile(SyncFile syncFile) {
        ArrayList<SyncFile> syncFiles = new ArrayList<>();
        syncFiles.add(syncFile);
        FileOpener.openGallery(syncFiles, getContext());
    }

    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale locale, SyncFileCache cache) {
        switch (state){
            case STOP:
            case PAUSE:
                playingFileId = "";
                notifyDataSetChanged();
                break;
            case PREPARE:
            case PLAY:
                playingFileId = cache.syncFile.getId();
                notifyDataSetChanged();
                break;
        }
    }

    /**
     * Holds one row's views so that getView looks them up only once per inflated view.
     */
    public static class BestWorkViewHolder {
        TextView positionView;
        View musicLayer;
        View pictureLayer;
        View videoLayer;

        ProgressBar musicProgress;
        ImageView musicIcon;
        TextView musicName;
        TextView musicDesc;

        LoadableBigImageView pictureView;
        TextView pictureDesc;

        LoadableBigImageView videoView;
        TextView videoDesc;
    }
}
