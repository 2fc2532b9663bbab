/*
 * Shows one attached music file as a play/pause icon, its name and a delete icon, and plays the
 * file's local URI through a MediaPlayer. The view handles its own clicks: the icon toggles
 * playback. The delete icon stops playback, hides the three views and notifies the DeleteListener.
 * The player exists only while the view is attached: it is released on detach and rebuilt on the
 * next attach. Completion, stop and playback errors all switch the icon back to play.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.SyncFile;

public class MusicPlayer extends FrameLayout implements View.OnClickListener{

	private ImageView iconView;
	private ImageView deleteView;
	private TextView tipsView;
	private Context context;
	/**
	 * Null between a detach and the next attach.
	 */
	protected MediaPlayer player;
	private SyncFileCache musicData;
	private DeleteListener deleteListener;

	public interface DeleteListener {
		public void onMusicDelete();
	}

	public void setOnMusicDeleteListener(DeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	public MusicPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}


	public MusicPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MusicPlayer(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// Inflated straight into this FrameLayout, so the ids below are looked up among its own
		// children.
		inflater.inflate(R.layout.layout_customer_view_music_player, this);
		
		iconView = (ImageView)findViewById(R.id.id_message_item_music_icon);
		tipsView = (TextView)findViewById(R.id.id_message_item_music_tips);
		deleteView = (ImageView)findViewById(R.id.id_music_delete);

		iconView.setOnClickListener(this);
		deleteView.setOnClickListener(this);

		// The constructor creates the first player; onAttachedToWindow only creates a new one
		// after a detach has released it.
		createPlayer();
	}

	private void createPlayer() {
        player = new android.media.MediaPlayer();
		// Shows the play icon again when a track ends, so the next tap starts playback rather than
		// stopping it.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				iconView.setImageResource(com.teltano.loochashareutil.R.drawable.icon_campus_music_play);
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (player == null) {
			createPlayer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (player != null) {
			player.release();
			player = null;
			iconView.setImageResource(com.teltano.loochashareutil.R.drawable.icon_campus_music_play);
		}
	}

	public void setMusicData(SyncFileCache musicData) {
		// A null argument is ignored and the previous file stays shown.
		if (musicData!=null){
			this.musicData = musicData;
			showMusicInfo();
		}
	}
	
	private void showMusicInfo() {
		iconView.setVisibility(View.VISIBLE);
		tipsView.setVisibility(View.VISIBLE);
		deleteView.setVisibility(View.VISIBLE);
		tipsView.setText(musicData.getName());
	}

	@Override
	public void onClick(View view) {
		if (view.getId()==R.id.id_message_item_music_icon){
			playCurrent();
		}else if (view.getId()==R.id.id_music_delete){
			// musicData is cleared first, so playCurrent does nothing after a delete.
			musicData = null;
			clearMusic();
		}
	}

	public void playCurrent() {
		if (musicData!=null) {
			togglePlayback(musicData.syncFile);
		}
	}
	
	private void togglePlayback(SyncFile data) {
		if (player!=null){
			try {
                // A playing player is stopped; anything else is reset and loaded from the file's
                // local_uri.
                if (player.isPlaying()) {
					player.stop();
                    iconView.setImageResource(com.teltano.loochashareutil.R.drawable.icon_campus_music_play);
                }else{
                    startPlayback(data.local_uri);
					iconView.setImageResource(com.teltano.loochashareutil.R.drawable.icon_campus_music_pause);
                }  
	        } catch (Exception e) {  
	        	e.printStackTrace();
				// If loading or starting fails, the player is stopped and the play icon is shown.
				player.stop();
				iconView.setImageResource(com.teltano.loochashareutil.R.drawable.icon_campus_music_play);
	        }
		}
	}

	private void startPlayback(String url) throws Exception{
		// reset returns the player to idle so setDataSource is allowed after a stop or completion.
		// prepare runs synchronously on the calling thread.
		player.reset();
		player.setDataSource(url);
		player.prepare();
		player.start();
	}

	private void clearMusic() {
		tipsView.setVisibility(View.GONE);
		iconView.setVisibility(View.GONE);
		deleteView.setVisibility(View.GONE);
		if (player.isPlaying()){
			player.stop();
		}
		iconView.setImageResource(com.teltano.loochashareutil.R.drawable.icon_campus_music_play);
		// The listener is called without a null check, so it must be set before the delete icon
		// can be tapped.
		deleteListener.onMusicDelete();
	}
}
