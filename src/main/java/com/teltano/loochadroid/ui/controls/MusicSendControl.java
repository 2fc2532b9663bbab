/*
 * Extends the news editor so a post carries one piece of music plus images. The chosen track sits
 * at index 0 of musicList. Picking a track in the music picker replaces the list, refreshes the
 * music row and starts a background task that saves the track's artwork as a temporary JPEG added
 * to the image list. One MediaPlayer previews the track, the publish button is enabled only when
 * both music and images are present, and getCombineCacheFileList puts the music ahead of the
 * images.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMusicPick;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.util.ArtworkLoader;
import com.teltano.loochadroid.util.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class MusicSendControl extends NewsSendControl {
    protected ArrayList<SyncFileCache> musicList;
    protected MediaPlayer player;

    /**
     * A null list becomes an empty one, so later size and clear calls work. A list that is passed
     * in is used as is.
     */
    public MusicSendControl(Context context, ArrayList<SyncFileCache> list, ArrayList<SyncFileCache> musicFiles, SpaceMessage spaceMessage) {
        super(context, list, spaceMessage);
        if (musicFiles == null) {
            musicList = new ArrayList<SyncFileCache>();
        } else {
            musicList = musicFiles;
        }
        player = new MediaPlayer();
    }

    @Override
    public void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);
        // Stores the current music list under "cacheContactList" in the given bundle.
        bundle.putSerializable("cacheContactList", musicList);
    }

    @Override
    public void onSaveState(Bundle bundle) {
        super.onSaveState(bundle);
        // Replaces musicList only when the bundle holds that key, so a null or unrelated bundle
        // leaves it unchanged.
        if (bundle != null && bundle.containsKey("cacheContactList"))
            musicList = (ArrayList<SyncFileCache>) bundle.getSerializable("cacheContactList");
    }

    private TextView addHint;
    private View musicGroup;
    private ImageView musicIcon;
    private TextView musicTips;
    private ImageView deleteIcon;

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        addHint = (TextView) findViewById(R.id.id_add_musice_hint);
        musicGroup = findViewById(R.id.id_message_item_music_group);
        // The row starts unclickable. showEmptyState makes it clickable so tapping it opens the
        // picker, and showMusicState disables it again.
        musicGroup.setClickable(false);
        musicIcon = (ImageView) findViewById(R.id.id_message_item_music_icon);
        musicTips = (TextView) findViewById(R.id.id_message_item_music_tips);
        deleteIcon = (ImageView) findViewById(R.id.id_music_delete);
        musicGroup.setOnClickListener(this);
        musicIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        // Puts the icon back to "play" when the preview reaches its end by itself.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                musicIcon.setImageResource(com.teltano.loochashareutil.R.drawable.icon_campus_music_play);
            }
        });

        // Shows either the chosen track or the empty prompt, depending on what the constructor
        // received.
        refreshMusicView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_message_item_music_group) {
            openMusic();
        } else if (v.getId() == R.id.id_message_item_music_icon) {
            onMusicIconClick();
        } else if (v.getId() == R.id.id_music_delete) {
            // Removing the track empties the list, stops any preview and re-checks the publish
            // button, which then stays disabled.
            musicList.clear();
            showEmptyState();
            beginLeftSwitch();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void openMusic() {
        Intent intent = new Intent(getContext(), ActCampusMusicPick.class);
        intent.putExtra("space_owner_id", LoochaSettings.getLoginUserId());
        intent.putExtra("space_type", String.valueOf(0));
        intent.putExtra("message_type", String.valueOf(0));
        intent.putExtra("enterprise_id", "1");
        // Request code 45 is matched in onActivityResult3 to take the picked track.
        startActivityForResult(intent, 45);
    }

    private void refreshMusicView() {
        if (getMusic() != null) {
            showMusicState();
        } else {
            showEmptyState();
        }
    }

    /**
     * In the empty state the prompt is visible, the delete slot shows an add icon, the player is
     * stopped and the icon is reset to "play".
     */
    private void showEmptyState() {
        addHint.setVisibility(View.VISIBLE);
        deleteIcon.setImageResource(R.drawable.ic_friend_add_list);
        musicTips.setVisibility(View.GONE);
        musicIcon.setVisibility(View.GONE);
        musicGroup.setClickable(true);
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        musicIcon.setImageResource(com.teltano.loochashareutil.R.drawable.icon_campus_music_play);
    }

    private void showMusicState() {
        addHint.setVisibility(View.GONE);
        deleteIcon.setImageResource(R.drawable.icon_campus_music_delete);
        musicTips.setVisibility(View.VISIBLE);
        musicTips.setText(getMusic().getName());
        musicIcon.setVisibility(View.VISIBLE);
        musicGroup.setClickable(false);
    }

    /**
     * Only the first entry counts as the track. Returns null when the list is null or empty.
     */
    private SyncFileCache getMusic() {
        if (musicList != null && musicList.size() > 0)
            return musicList.get(0);
        return null;
    }

    @Override
    protected void beginLeftSwitch() {
        // When music is missing, both inner branches set the same disabled state. So the button is
        // enabled only when musicList and cacheFileList are both non-empty. A track with no images
        // leaves it disabled in the disabled text colour.
        if (musicList == null || musicList.isEmpty()) {
            if (cacheFileList == null || cacheFileList.isEmpty()) {
                publishButton.setEnabled(false);
                publishButton.setClickable(false);
                publishButton.setTextColor(getResources().getColor(R.color.text_disable));
            } else {
                publishButton.setEnabled(false);
                publishButton.setClickable(false);
                publishButton.setTextColor(getResources().getColor(R.color.text_disable));
            }
        } else {
            if (cacheFileList == null || cacheFileList.isEmpty()) {
                publishButton.setEnabled(false);
                publishButton.setClickable(false);
                publishButton.setTextColor(getResources().getColor(R.color.text_disable));
            } else {
                publishButton.setEnabled(true);
                publishButton.setClickable(true);
                publishButton.setTextColor(getResources().getColor(R.color.button_text_color));
            }
        }
    }

    @Override
    protected ArrayList<SyncFileCache> getCombineCacheFileList() {
        // Appends the images to musicList itself and returns it, so the combined list is the track
        // followed by the images.
        if (musicList != null) {
            musicList.addAll(cacheFileList);
        }
        return musicList;
    }


    @Override
    public int getInflateLayout() {
        return R.layout.layout_campus_music_send;
    }

    @Override
    public void onActivityResult3(int requestCode, int resultCode, Intent data) {
        super.onActivityResult3(requestCode, resultCode, data);
        // Only a successful result from the picker (request 45) carrying a non-empty list replaces
        // the track. The list from the intent becomes musicList.
        if (resultCode == Activity.RESULT_OK && requestCode == 45) {
            if (data.hasExtra("cacheFileList")) {
                final ArrayList<SyncFileCache> list = (ArrayList<SyncFileCache>) data.getSerializableExtra("cacheFileList");
                if (list != null && list.size() > 0) {
                    musicList.clear();
                    musicList = list;
                    refreshMusicView();
                    // The "on_activity_result" marker makes handleResult refresh the image grid,
                    // or re-check the publish button if no artwork file was produced.
                    new SaveCameraImageTask().execute(new String[]{musicList.get(0).localUri, "on_activity_result"});
                }
            }
        }
    }

    private void onMusicIconClick() {
        // With no synced file there is nothing to play, so only a notice is shown.
        SyncFile syncFile = getMusic().syncFile;
        if (syncFile == null) {
            ToastHelper.showToast(getContext(), "music click", Toast.LENGTH_LONG);
        } else {
            togglePlayback(syncFile);
        }
    }

    private void togglePlayback(SyncFile syncFile) {
        if (player != null) {
            try {
                // Plays from the file's local uri when idle and stops when playing. Any failure
                // while preparing or starting stops the player and shows the play icon again.
                if (!player.isPlaying()) {
                    playUri(syncFile.local_uri);
                    musicIcon.setImageResource(com.teltano.loochashareutil.R.drawable.icon_campus_music_pause);
                } else {
                    player.stop();
                    musicIcon.setImageResource(com.teltano.loochashareutil.R.drawable.icon_campus_music_play);
                }
            } catch (Exception e) {
                e.printStackTrace();
                player.stop();
                musicIcon.setImageResource(com.teltano.loochashareutil.R.drawable.icon_campus_music_play);
            }
        }
    }

    private void playUri(String uri) throws Exception {
        // reset is needed before setDataSource so the player can be reused after an earlier track
        // or stop. prepare is synchronous, so this call blocks until the file is ready.
        player.reset();
        player.setDataSource(uri);
        player.prepare();
        player.start();
    }

    @Override
    public void onShow() {
        super.onShow();
        // Stops any preview and drops the player reference when the control is shown.
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    @Override
    protected void onPreInit() {
        super.onPreInit();
        // On init with a preselected track, extracts its artwork. With no action marker, the
        // result is added to the images without refreshing the grid.
        if (musicList != null && musicList.size() > 0) {
            new SaveCameraImageTask().execute(new String[]{musicList.get(0).localUri});
        }
    }

    @Override
    public void refreshView() {
        if (player.isPlaying()) {
            player.stop();
        }
    }

    /**
     * Extracts artwork off the main thread and applies the result on it. The parameters are either
     * [localUri] or [localUri, action].
     */
    class SaveCameraImageTask extends AsyncTask {
        private String action;

        @Override
        protected Object doInBackground(Object[] params) {
            return decodeAndSave((String[]) params);
        }


        @Override
        protected void onPostExecute(Object object) {
            handleResult((SyncFileCache) object);
        }


        protected SyncFileCache decodeAndSave(String... args) {
            SyncFileCache syncFileCache = null;
            String localUri = args[0];
            // An optional second argument becomes the action that decides how handleResult applies
            // the file.
            if (args != null && args.length > 1) {
                action = args[1];
            }
            try {
                // Writes the audio file's artwork bytes to a JPEG in the temp directory, named
                // with the current time in milliseconds, and wraps it as a file cache entry. Any
                // exception is printed and the result is null.
                final byte[] bytes = ArtworkLoader.getArtwork(localUri);
                final File file = new File(LoochaSettings.tmpDir + "camera_" + new Date().getTime() + ".jpg");
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(bytes);
                fos.close();
                syncFileCache = SyncFileCache.fromFile(file.getPath(), -1L, 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return syncFileCache;
        }

        protected void handleResult(SyncFileCache syncFileCache) {
            super.onPostExecute(syncFileCache);
            // With no action, a non-null result is only appended. With "on_activity_result", a
            // non-null result is appended and the grid refreshed, while null re-checks the publish
            // button. Any other action does nothing.
            if (TextUtils.isEmpty(action)) {
                if (syncFileCache != null) {
                    cacheFileList.add(syncFileCache);
                }
            } else if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "on_activity_result")) {
                if (syncFileCache != null) {
                    cacheFileList.add(syncFileCache);
                    getmShowAdapter().notifyDataSetChanged();
                    updateGridLayout();
                } else {
                    beginLeftSwitch();
                }
            }
        }
    }
}
