/*
 * Shows the header of a two-player challenge: both sides' images, avatars, names and messages,
 * optional music, voice or video, a countdown, vote and bet buttons and the final tallies. Data
 * comes in on two paths. The async content query on the space content URI lands in onQueryResult,
 * which binds the image/message row and then binds either a server CompeteInfo or a CompeteCache
 * loaded locally. CompeteInfoTask fetches fresh info from the server, saves it and restarts that
 * query, and a content observer also restarts it on any change under the URI. Vote, bet and video
 * tasks post their results back to the same views, and one Handler drives the countdown and the
 * voice progress polling. inflateContent reads thumbWidth, thumbHeight and competeId, so those
 * take effect there only if setChallengeArgs ran before it.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.ChallengeContentCache;
import com.teltano.loochadroid.cachebean.CompeteCache;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.constellation.Constellation;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCCommentSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSetChallengeSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceChallenge;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.media.ActVideoPlayer;
import com.teltano.loochadroid.model.server.CompeteInfo;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.UserInfo;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.CompeteInfoProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor2;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.controls.download.AudioDownloadPlayer;
import com.teltano.loochadroid.ui.controls.download.ChallengeImageView;
import com.teltano.loochadroid.ui.dialog.CompeteBetView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.PkCompeteBetView;
import com.teltano.loochadroid.upload.UploadListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.FileOpener;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements listeners for clicks, uploads, accept results from SpaceMessageProcessor3, music
 * playback state and bet dialog choices, so all of those callbacks arrive on this one control and
 * share its fields.
 */
public class SpaceChallengeContentControl extends AbstractAsyncControl implements View.OnClickListener, UploadListener,
		SpaceMessageProcessor3.OnResultListener,MusicService.MusicStateChangeListener,CompeteBetView.OnBetListener {
			
	private ChallengeImageView challengeImageView;
	private TextView leftImageCountView;
	private TextView rightImageCountView;
	private TextView preferChampionButton;
	private TextView preferChallengerButton;
	private TextView betButton;
	private TextView commentButton;
	private TextView championMessageView;
	private View championMessageDivider;
	private TextView challengerMessageView;
	private View championResultGroup;
	private View challengerResultGroup;
	private TextView championResultView;
	private TextView challengerResultView;
	private View championVideoPlayView;
	private View challengerVideoPlayView;
	private ImageButton waitAcceptButton;
	private View challengerGroup;
	private View messageGroup;

	/**
	 * Compete id, used as the query selection argument, as the first parameter of every fetch,
	 * vote, bet and video task, and as the space id handed to the comment screen.
	 */
	private String competeId;
	/**
	 * Set by setChallengeArgs, then overwritten in onQueryResult with the row's publisher id.
	 * setUpViewByState compares it with the login user to decide whether the accept button is
	 * enabled.
	 */
	private String spaceOwnerId;
	private View challengeUserInfoGroup;
	private UserAvatarView leftAvatarView;
	private TextView leftNameView;
	private UserAvatarView rightAvatarView;
	private TextView rightNameView;
	/**
	 * championId comes from the content row. championAvatar and championName are filled only by
	 * bindUsers, when the user it is given matches championId, and the bet dialog reads them.
	 */
	private String championId, championAvatar,championName;
	/**
	 * challengerId can be filled by bindCompeteInfo (only while blank) or by bindUsers. Several
	 * show/hide rules test it for blank to tell whether anyone has accepted.
	 */
	private String challengerId, challengerAvatar,challengerName;
	private String championMessage;
	private String challengerMessage;

	/**
	 * Kept between updates, so a blank vote-count string leaves the previous tally in place
	 * instead of resetting it to zero.
	 */
	private int championVotes;
	private int challengerVotes;

	private TextView remainTimeView;
	/**
	 * Parsed from the compete data and reduced by 1000 on each one-second tick of CountdownTask,
	 * so it is held in milliseconds.
	 */
	private long remainTime;
	/**
	 * Selects the media layout: setUpViewByExtraType shows the music group for 5, the voice group
	 * for 6 and both video play views for 7. bindCompete replaces it whenever the compete value
	 * parses.
	 */
	private int extraType;
	/**
	 * Status that picks the layout in setUpViewByState. Status 2 is the only one that shows vote
	 * and bet buttons, 1 shows the accept button, and 3 shows result tallies and stops the
	 * countdown from refetching.
	 */
	private int pkStatus;
	/**
	 * Total score from the content row. It is replaced by the value a successful bet returns, and
	 * shown by setHeadScore.
	 */
	private int score;
	
	/**
	 * Created with the constructing thread's looper. Every runnable that touches views (countdown,
	 * voice polling, upload results) is posted here.
	 */
	private Handler handler = new Handler();
	/**
	 * At most one task of each kind is kept. Starting a new request cancels the one held here
	 * first, and onShow cancels and drops all of them.
	 */
	private VoteTask voteTask;
	private BetTask betTask;
	private CompeteCacheTask competeCacheTask;
	private VideoUrlTask videoUrlTask;

	private View championMusicGroup;
	private View championVoiceGroup;

	private View championMusicItemGroup;
	private ImageView championMusicIcon;
	private ProgressBar championMusicProgress;
	private TextView championMusicTips;
	private SeekBar championMusicSeek;
	protected MessageItemHolder championMusicHolder;
	/**
	 * Holds compete.championMusicName, not a URL taken from elsewhere. onStateChanged passes it
	 * back into bindMusicItems when playback changes.
	 */
	private String championMusicUrl;

	private View challengerMusicGroup;
	private ImageView challengerMusicIcon;
	private ProgressBar challengerMusicProgress;
	private TextView challengerMusicTips;
	private SeekBar challengerMusicSeek;
	protected MessageItemHolder challengerMusicHolder;
	private String challengerMusicUrl;

	private View championVoiceItemGroup;
	private ImageView championVoiceIcon;
	private ProgressBar championVoiceProgress;

	private String championVoiceUrl;

	private View challengerVoiceItemGroup;
	private ImageView challengerVoiceIcon;
	private TextView challengerVoiceTips;
	private ProgressBar challengerVoiceProgress;

	private String challengerVoiceUrl;
	private View waitChallengerVoiceIcon;
	private View waitChallengerVoiceText;
	
	/**
	 * Last playback state reported through onStateChanged. These stay null until the first
	 * callback and are passed unchanged into bindMusicItem.
	 */
	private MusicService.Locale musicLocale;
	private SyncFileCache musicCache;
	private MusicService.State musicState;

	/**
	 * Set when a vote tap is accepted and cleared only in VoteTask's onVoteSent, so taps made
	 * while a vote is in flight send nothing.
	 */
	private boolean voting = false;




	private CompeteBetView betView;

	private TextView scoreView;

	/**
	 * The countdown runnable currently chained on the handler. bindCompete removes it before
	 * posting a new one so that only one chain ticks.
	 */
	private Runnable countdownTask;
	/**
	 * Built once by createBetDialog and reused on later taps. Its title and bet mode are fixed by
	 * the pkStatus in effect on the first build.
	 */
	private CustomDialog betDialog;
	private int thumbWidth;
	private int thumbHeight;

	/**
	 * Server compete data, set by CompeteInfoTask or setCompeteInfo. When present, onQueryResult
	 * binds it directly instead of loading the local CompeteCache.
	 */
	private CompeteInfo competeInfo;
	private CompeteInfoTask competeInfoTask;

	/**
	 * Weak so this control does not keep its parent alive. CompeteInfoTask uses it only when the
	 * parent is a SpaceChallengeCommentControl.
	 */
	private WeakReference<AbstractControl> parentControlRef;
	
	private TextView leftConstellationView;
	private TextView rightConstellationView;

	/**
	 * SpaceMessage returned by the accept screen. It is uploaded by onActivityResult3 and later
	 * deleted locally by removeSpaceMessage when the accept comes back as -101.
	 */
	private SpaceMessage spaceMessage;


	public SpaceChallengeContentControl(Context context) {
		super(context);
	}

	public SpaceChallengeContentControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Stores the ids, state and thumbnail size. No view is updated here; inflateContent and the
	 * query and bind methods read these fields later.
	 */
	public void setChallengeArgs(String competeId, String spaceOwnerId, int pkStatus, int extraType,int thumbWidth,int thumbHeight) {
		this.competeId = competeId;
		this.spaceOwnerId = spaceOwnerId;
		this.pkStatus = pkStatus;
		this.extraType = extraType;
		this.thumbWidth = thumbWidth;
		this.thumbHeight = thumbHeight;
	}

	public void setParentControl(AbstractControl parentControl) {
		this.parentControlRef = new WeakReference<AbstractControl>(parentControl);
	}

	/**
	 * Finds and wires every view, then puts the header in its empty state before any data arrives.
	 * showEmpty2 must run before anything that binds music or voice, because those methods
	 * dereference the fields it fills. The content observer registered here is unregistered in
	 * onShow. The music listener is added only if the service exists at this moment.
	 * beginLeftSwitch then starts the first server fetch with competeId.
	 */
	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);
		challengeImageView = (ChallengeImageView) findViewById(R.id.id_challenge_image_content);
		leftImageCountView = (TextView) findViewById(R.id.id_layout_image_count_left);

		preferChampionButton = (TextView) findViewById(R.id.id_prefer_champion);
		championResultGroup = findViewById(R.id.id_champion_result_group);
		championResultView = (TextView) findViewById(R.id.id_champion_result);
		championVideoPlayView = findViewById(R.id.id_champion_video_play);

		challengerGroup = findViewById(R.id.id_challenge_challenger_group);
		messageGroup = findViewById(R.id.id_campus_challenge_message_group);

		rightImageCountView = (TextView) findViewById(R.id.id_layout_image_count_right);
		preferChallengerButton = (TextView) findViewById(R.id.id_prefer_challenger);
		challengerResultGroup = findViewById(R.id.id_challenger_result_group);
		challengerResultView = (TextView) findViewById(R.id.id_challenger_result);
		challengerVideoPlayView = findViewById(R.id.id_challenger_video_play);

		waitAcceptButton = (ImageButton) findViewById(R.id.id_challenge_wait_accept);

		challengeUserInfoGroup = findViewById(R.id.id_challenge_user_info_group);
		leftAvatarView = (UserAvatarView) findViewById(R.id.id_space_message_item_avatar_left);
		leftNameView = (TextView) findViewById(R.id.id_space_message_item_name_left);
		rightAvatarView = (UserAvatarView) findViewById(R.id.id_space_message_item_avatar_right);
		rightNameView = (TextView) findViewById(R.id.id_space_message_item_name_right);

		betButton = (TextView) findViewById(R.id.id_challenge_bet);
		commentButton = (TextView) findViewById(R.id.id_challenge_comment);
		championMessageView = (TextView) findViewById(R.id.id_campus_champion_message);
		championMessageDivider = findViewById(R.id.id_campus_champion_message_divider);
		challengerMessageView = (TextView) findViewById(R.id.id_campus_challenger_message);
		// Lets the mention spans built by MentionParser respond to taps inside the two message
		// views.
		championMessageView.setMovementMethod(LinkMovementMethod.getInstance());
		challengerMessageView.setMovementMethod(LinkMovementMethod.getInstance());

		this.scoreView = (TextView) findViewById(R.id.id_challenge_score);
		
		leftConstellationView = (TextView) findViewById(R.id.id_constellation_left);
		rightConstellationView = (TextView) findViewById(R.id.id_constellation_right);

		challengeImageView.setOnClickListener(this);
		waitAcceptButton.setOnClickListener(this);

		preferChampionButton.setOnClickListener(this);
		preferChallengerButton.setOnClickListener(this);
		betButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		championVideoPlayView.setOnClickListener(this);
		challengerVideoPlayView.setOnClickListener(this);
		
		// The bet button stays unclickable until updateBetButton or updateBetPanel finds that the
		// user has not bet yet.
		betButton.setClickable(false);
		preferChampionButton.setVisibility(View.GONE);
		championResultGroup.setVisibility(View.GONE);
		
		showEmpty2();
		hideChallengeViews();

		context.getContentResolver().registerContentObserver(ContentUris2.spaceContentUri, true, this.contentObserver);
		
		challengeImageView.setSourceSize(thumbWidth, thumbHeight);

		if(MusicService.getInstance() != null){
			MusicService.getInstance().addStateListener(this);
		}
		remainTimeView = (TextView) findViewById(R.id.id_challenge_remain_time);
		beginLeftSwitch();
	}

	/**
	 * Only makes views visible and never hides them, so any other value, or a change between
	 * values, leaves the groups as they were.
	 */
	private void setUpViewByExtraType(int extraType){
		switch(extraType){
		case 5:
			this.championMusicGroup.setVisibility(View.VISIBLE);
			break;
		case 6:
			this.championVoiceGroup.setVisibility(View.VISIBLE);
			break;
		case 7:
			this.championVideoPlayView.setVisibility(View.VISIBLE);
			this.challengerVideoPlayView.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Creates the two music holders with their music views hidden and finds every music and voice
	 * view, attaching seek and voice-tap listeners. Both seek listeners act only when a drag ends.
	 */
	private void showEmpty2() {
		championMusicHolder = createMusicHolder(this, getContext());
		championMusicHolder.setMusicVisibility(false);
		championMusicHolder.setAlwaysShowControls(false);
		
		challengerMusicHolder = createMusicHolder(this, getContext());
		challengerMusicHolder.setMusicVisibility(false);
		challengerMusicHolder.setAlwaysShowControls(false);
		
		championMusicGroup = findViewById(R.id.id_challenge_music_group);
		championVoiceGroup = findViewById(R.id.id_challenge_voice_group);
		championMusicItemGroup = findViewById(R.id.id_champion_message_item_music_group);
		championMusicIcon = (ImageView) findViewById(R.id.id_champion_message_item_music_icon);
		championMusicProgress = (ProgressBar) findViewById(R.id.id_champion_music_operation_prepare_progress);
		championMusicTips = (TextView) findViewById(R.id.id_champion_message_item_music_tips);
		championMusicSeek = (SeekBar) findViewById(R.id.id_champion_message_item_music_seek);
		championMusicSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The seek bar's tag is the message id set in bindMusicItem. Seeking happens only
				// when the service is playing that same message, and the bar's progress is passed
				// as a percentage.
				if (MusicService.getInstance() != null && seekBar.getTag() != null) {
					String messageId = seekBar.getTag().toString();
					if (messageId.equals(MusicService.getInstance().getCurrentMessageId())) {
						MusicService.getInstance().seekToPercent(seekBar.getProgress());

					}
				}
			}
		});

		challengerMusicGroup = findViewById(R.id.id_challenge_message_item_music_group);
		challengerMusicIcon = (ImageView) findViewById(R.id.id_challenge_message_item_music_icon);
		challengerMusicProgress = (ProgressBar) findViewById(R.id.id_challenge_music_operation_prepare_progress);
		challengerMusicTips = (TextView) findViewById(R.id.id_challenge_message_item_music_tips);
		challengerMusicSeek = (SeekBar) findViewById(R.id.id_challenge_message_item_music_seek);
		challengerMusicSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (MusicService.getInstance() != null && seekBar.getTag() != null) {
					String messageId = seekBar.getTag().toString();
					if (messageId.equals(MusicService.getInstance().getCurrentMessageId())) {
						MusicService.getInstance().seekToPercent(seekBar.getProgress());
					}
				}
			}
		});

		championVoiceItemGroup = findViewById(R.id.id_message_item_champion_voice_group);
		championVoiceIcon = (ImageView) findViewById(R.id.id_message_item_champion_voice_icon);
		championVoiceIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is stored under the indexPosition tag by setChampionVoiceValue. It is
				// null if no non-blank URL has been bound yet.
				final String url = (String) v.getTag(com.teltano.loochadroid.R.id.indexPosition);
				playChampionVoice(url, getContext());
			}
		});
		championVoiceProgress = (ProgressBar) findViewById(R.id.id_message_item_champion_voice_seek);

		challengerVoiceItemGroup = findViewById(R.id.id_message_item_challenger_voice_group);
		challengerVoiceIcon = (ImageView) findViewById(R.id.id_message_item_challenger_voice_icon);
		challengerVoiceIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String url = (String) v.getTag(com.teltano.loochadroid.R.id.indexPosition);
				playChallengerVoice(url, getContext());

			}
		});

		challengerVoiceTips = (TextView) findViewById(R.id.id_message_item_challenger_voice_tips);
		challengerVoiceProgress = (ProgressBar) findViewById(R.id.id_message_item_challenger_voice_seek);
		waitChallengerVoiceIcon = findViewById(R.id.id_message_item_wait_challenger_voice_icon);
		waitChallengerVoiceText = findViewById(R.id.id_voice_wait_challenger);
	}
	
	/**
	 * Starts playback, then posts championVoiceChecker, which keeps polling every 300 ms while
	 * this URL is buffering or playing. Unlike the challenger version, it does not check for a
	 * blank URL first.
	 */
	private void playChampionVoice(String voiceUrl, Context context) {
		AudioDownloadPlayer.getInstance().play(voiceUrl, context);
		if (null != championVoiceChecker) {
			handler.post(championVoiceChecker);
		}
	}

	private void playChallengerVoice(String voiceUrl, Context context) {
		// A blank URL, which is the case while no challenger has recorded anything, does nothing.
		if (!StringUtils.isBlank(voiceUrl)) {
			AudioDownloadPlayer.getInstance().play(voiceUrl, context);
			if (null != challengerVoiceChecker) {
				handler.post(challengerVoiceChecker);
			}
		}
	}

	/**
	 * Binds one music row. When hasUrl is true, the icon is enabled with a play image, wired to
	 * the holder's play listener and synced to the current playback state. Otherwise it shows a
	 * disabled icon and the wait-for-challenger text. In both cases the icon gets the message id
	 * as its tag plus the URL under the position key, and the seek bar gets the message id that
	 * onStopTrackingTouch compares.
	 */
	private void bindMusicItem(MessageItemHolder holder, View itemGroupView, ImageView musicIcon, TextView musicTips,
			ProgressBar musicProgress, SeekBar musicSeek, String musicTipsString, long costTime,
			MusicService.State playState, MusicService.Locale locale, SyncFileCache listCache, final String messageId,
			String musicUrl, boolean hasUrl) {
		if(hasUrl){
			musicIcon.setImageResource(com.teltano.loochashareutil.R.drawable.icon_campus_music_play);
			musicIcon.setBackgroundResource(com.teltano.loochadroid.R.drawable.bg_campus_music_playorpause);
			musicIcon.setEnabled(true);
			musicTips.setText(musicTipsString);
			musicIcon.setOnClickListener(holder.filePlayClickListener);
			holder.updateMusicControls(musicIcon, musicProgress, null, musicSeek, playState, locale, listCache, holder.findFile(messageId, musicUrl));
		} else {
			musicIcon.setImageResource(R.drawable.icon_campus_music_disable);
			musicIcon.setBackgroundResource(R.drawable.icon_campus_music_disable);
			musicIcon.setEnabled(false);
			musicTips.setText(R.string.wait_challenger);
		}
		itemGroupView.setVisibility(View.VISIBLE);
		musicIcon.setTag(messageId);
		musicIcon.setTag(com.teltano.loochadroid.R.id.position, musicUrl);
		musicSeek.setTag(messageId);
	}

	protected MessageItemHolder createMusicHolder(View view, Context context) {
		return new MessageItemHolder(1, view, context);
	}

	private void hideChallengeViews() {
		betButton.setVisibility(View.GONE);
		preferChampionButton.setVisibility(View.GONE);
		preferChallengerButton.setVisibility(View.GONE);
		waitAcceptButton.setVisibility(View.GONE);
		championResultGroup.setVisibility(View.GONE);
		challengerResultGroup.setVisibility(View.GONE);
	}

	/**
	 * Applies the coarse layout for a status. Status 1 hides the challenger side and the bet row
	 * and shows the accept button, which is enabled only for users other than the space owner.
	 * Status 2 shows the challenger side and hides the accept button and the results. Status 3
	 * hides the bet row, the vote buttons and the right-hand user. updateAcceptState refines
	 * status 3 afterwards. Other values change only the user info group and the left avatar.
	 */
	private void setUpViewByState(int pkStatus) {
		AppLogger.debug("SpaceChallengeContentControl", "setUpViewByState called, pk_status is ", pkStatus);
		if (this.pkStatus != pkStatus) {
			this.pkStatus = pkStatus;
		}
		challengeUserInfoGroup.setVisibility(View.VISIBLE);
		leftAvatarView.setVisibility(View.VISIBLE);

		switch (pkStatus) {
		case 1:
			challengerGroup.setVisibility(View.GONE);
			this.setChallengeViewGone(true);
			waitAcceptButton.setVisibility(View.VISIBLE);
			if (LoochaSettings.getLoginUserId().equals(this.spaceOwnerId)) {
				waitAcceptButton.setEnabled(false);
				waitAcceptButton.setClickable(false);
			} else {
				waitAcceptButton.setEnabled(true);
				waitAcceptButton.setClickable(true);
			}
			rightAvatarView.setVisibility(View.GONE);
			rightNameView.setVisibility(View.GONE);
			break;

		case 2:
			challengerGroup.setVisibility(View.VISIBLE);
			waitAcceptButton.setVisibility(View.GONE);
			championResultGroup.setVisibility(View.GONE);
			challengerResultGroup.setVisibility(View.GONE);

			rightAvatarView.setVisibility(View.VISIBLE);
			rightNameView.setVisibility(View.VISIBLE);
			break;

		case 3: 
			this.setChallengeViewGone(true);
			this.preferChampionButton.setVisibility(View.GONE);
			this.preferChallengerButton.setVisibility(View.GONE);
			challengerGroup.setVisibility(View.INVISIBLE);
			waitAcceptButton.setVisibility(View.GONE);

			rightAvatarView.setVisibility(View.GONE);
			rightNameView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Acts only on status 3. With no challenger id it shows a failed-accept image that cannot be
	 * clicked and hides both sides' results. With a challenger it shows the challenger group, both
	 * result groups and the right-hand user.
	 */
	private void updateAcceptState(int pkStatus) {
		switch (pkStatus) {
		case 3:
			if (StringUtils.isBlank(this.challengerId)) {
				this.challengerGroup.setVisibility(View.GONE);
				waitAcceptButton.setVisibility(View.VISIBLE);
				waitAcceptButton.setImageResource(R.drawable.ic_campus_accept_challenge_failed);
				waitAcceptButton.setClickable(false);
				championResultGroup.setVisibility(View.GONE);
				challengerResultGroup.setVisibility(View.GONE);
				rightAvatarView.setVisibility(View.GONE);
				rightNameView.setVisibility(View.GONE);
			} else {
				this.challengerGroup.setVisibility(View.VISIBLE);
				waitAcceptButton.setVisibility(View.GONE);
				championResultGroup.setVisibility(View.VISIBLE);
				challengerResultGroup.setVisibility(View.VISIBLE);
				rightAvatarView.setVisibility(View.VISIBLE);
				rightNameView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows an existing bet as non-clickable styled text. The colorId value is used as the span's
	 * start offset: the text is colored green from character 6 for a champion bet or 7 for a
	 * challenger bet to the end. When betUserId matches neither player, contentString stays empty
	 * and the span covers 0 to 0, so the button is blank.
	 */
	private void setBetText(String betUserId, String score) {
		betButton.setClickable(false);
		betButton.setBackgroundColor(0);
		betButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		int stringId = -1;
		int colorId = 0;
		String contentString = "";

		if (!StringUtils.isBlank(betUserId)) {
			if (betUserId.equals(championId)) {
				stringId = R.string.bet_champion_score;
				contentString = getResources().getString(stringId, String.valueOf(score));
				colorId = 6;
			} else if (betUserId.equals(challengerId)) {
				stringId = R.string.bet_challenger_score;
				contentString = getResources().getString(stringId, String.valueOf(score));
				colorId = 7;
			}
		}
		
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(contentString);
		stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_text_green)),
				colorId, contentString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		betButton.setText(stringBuilder);
	}
	
	/**
	 * Loads the locally stored CompeteCache off the UI thread. Its onPostExecute binds it, so a
	 * newer request supersedes an older one by cancelling it.
	 */
	private void loadCompete() {
		if(this.competeCacheTask != null && !this.competeCacheTask.isCancelled()) {
			this.competeCacheTask.cancel(false);
		}
		this.competeCacheTask = new CompeteCacheTask();
		this.competeCacheTask.execute(competeId);
	}
	
	private void voteFor(String competeId, String targetId) {
		if(this.voteTask != null && !this.voteTask.isCancelled()) {
			this.voteTask.cancel(false);
		}
		this.voteTask = new VoteTask(targetId);
		this.voteTask.execute(competeId);
	}
	
	/**
	 * The score and target go into the task's constructor. The execute parameters carry competeId
	 * and the target, but sendBet reads only the first of them.
	 */
	private void placeBet(String competeId,String targetUserId,String score){
		if(this.betTask !=null && !this.betTask.isCancelled()){
			this.betTask.cancel(false);
		}
		this.betTask = new BetTask(score,targetUserId);
		this.betTask.execute(competeId,targetUserId);
	}
	
	/**
	 * Shows or hides the bet button together with the divider line above it.
	 */
	private void setChallengeViewGone(boolean gone){
		if(gone){
			betButton.setVisibility(View.GONE);
			findViewById(R.id.id_divide_line).setVisibility(View.GONE);
		}else{
			findViewById(R.id.id_divide_line).setVisibility(View.VISIBLE);
			betButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Used when the compete lacks a champion or challenger id. If the login user is the champion,
	 * the bet row is hidden. Otherwise a blank or "0" bet user means no bet has been placed, so
	 * the button becomes a clickable bet prompt, and any other id shows the placed bet. The button
	 * is made visible only in status 2 with a known challenger.
	 */
	private void updateBetButton(String betUserId,String betScore){
		if (LoochaSettings.getLoginUserId().equals(championId)) {
			setChallengeViewGone(true);
		} else {
			if (StringUtils.isBlank(betUserId) || "0".equals(betUserId)) {
				betButton.setClickable(true);
				betButton.setText(getResources().getString(R.string.bet));
			} else {
				setBetText(betUserId, betScore);
			}
			if (pkStatus == 2 && !StringUtils.isBlank(this.challengerId)) {
				betButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Outside status 2, both vote buttons are hidden. A blank or "0" preference shows both. A vote
	 * for one side leaves only that side's button, disabled and labelled as already favored. A
	 * preference matching neither player hides both.
	 */
	private void updatePreferButtons(String preferId){
		if (pkStatus != 2) {
			preferChampionButton.setVisibility(View.GONE);
			preferChallengerButton.setVisibility(View.GONE);
		} else {
			if (StringUtils.isBlank(preferId) || "0".equals(preferId)) {
				preferChampionButton.setVisibility(View.VISIBLE);
				preferChallengerButton.setVisibility(View.VISIBLE);
			} else {
				if (preferId.equals(this.championId)) {
					preferChampionButton.setVisibility(View.VISIBLE);
					preferChampionButton.setBackgroundResource(R.drawable.bg_challenge_prefer_challenger_press);
					preferChampionButton.setText(R.string.young_has_favor);
					preferChampionButton.setEnabled(false);

					preferChallengerButton.setVisibility(View.GONE);
				} else if (preferId.equals(this.challengerId)) {
					preferChallengerButton.setVisibility(View.VISIBLE);
					preferChallengerButton.setBackgroundResource(R.drawable.bg_challenge_prefer_champion_press);
					preferChallengerButton.setText(R.string.young_has_favor);
					preferChallengerButton.setEnabled(false);
					
					preferChampionButton.setVisibility(View.GONE);
				} else {
					preferChampionButton.setVisibility(View.GONE);
					preferChallengerButton.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * userId is the challenger's id, so both players get no vote or bet controls and only
	 * onlookers reach the else branch. The rest repeats updateBetButton's rules, after the vote
	 * buttons are set from preferId.
	 */
	private void updateBetPanel(String userId,String preferId,String betUserId,String betScore){
		if (LoochaSettings.getLoginUserId().equals(this.championId) || LoochaSettings.getLoginUserId().equals(userId)) {
			setChallengeViewGone(true);
			preferChampionButton.setVisibility(View.GONE);
			preferChallengerButton.setVisibility(View.GONE);
		} else {
			updatePreferButtons(preferId);
			if (StringUtils.isBlank(betUserId) || "0".equals(betUserId)) {
				betButton.setClickable(true);
				betButton.setText(getResources().getString(R.string.bet));
			} else {
				setBetText(betUserId, betScore);
			}
			if (pkStatus == 2 && !StringUtils.isBlank(this.challengerId)) {
				betButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Only status 3 shows tallies. Blank strings keep the stored counts, and a non-numeric string
	 * throws NumberFormatException, which this method does not catch.
	 */
	private void updateVoteCounts(String championVotesString,String challengerVotesString){
		if (this.pkStatus == 3) {
			if (!StringUtils.isBlank(championVotesString)) {
				this.championVotes = Integer.parseInt(championVotesString);
			}
			if (!StringUtils.isBlank(challengerVotesString)) {
				this.challengerVotes = Integer.parseInt(challengerVotesString);
			}
			setScores(this.championVotes, this.challengerVotes);
		}
	}

	/**
	 * The champion's row is always bound as playable. The challenger's row is playable only when
	 * the status is not 1 and its URL is non-blank; otherwise it shows the waiting state.
	 */
	private void bindMusicItems(String championMusicName, String challengerMusicName, String messageId,
			String championMusicUrl, String challengerMusicUrl){
		bindMusicItem(championMusicHolder, championMusicItemGroup, championMusicIcon, championMusicTips,
				championMusicProgress, championMusicSeek, championMusicName, 0, musicState, musicLocale, musicCache,
				messageId, championMusicUrl, true);
		if (pkStatus == 1 || StringUtils.isBlank(challengerMusicUrl)) {
			bindMusicItem(challengerMusicHolder, challengerMusicGroup, challengerMusicIcon, challengerMusicTips,
					challengerMusicProgress, challengerMusicSeek, challengerMusicName, 0, musicState, musicLocale,
					musicCache, messageId, challengerMusicUrl, false);
		} else {
			bindMusicItem(challengerMusicHolder, challengerMusicGroup, challengerMusicIcon, challengerMusicTips,
					challengerMusicProgress, challengerMusicSeek, challengerMusicName, 0, musicState, musicLocale,
					musicCache, messageId, challengerMusicUrl, true);
		}		
	}

	private void setVoiceValues(String championVoiceUrl, String challengerVoiceUrl) {
		setChampionVoiceValue(championVoiceUrl);
		setChallengerVoiceValue(challengerVoiceUrl);
	}

	/**
	 * The URL tag is set only for a non-blank URL, so a blank value keeps any earlier tag. If the
	 * shared player is already on this URL, the checker is posted again so a rebind after a query
	 * keeps the progress bar live instead of leaving it at the play icon.
	 */
	private void setChampionVoiceValue(String championVoiceUrl) {
		championVoiceItemGroup.setVisibility(View.VISIBLE);
		if (!StringUtils.isBlank(championVoiceUrl))
			championVoiceIcon.setTag(com.teltano.loochadroid.R.id.indexPosition, championVoiceUrl);

		championVoiceIcon.setImageResource(R.drawable.ic_message_item_voice_play);
		String currtenUrl = AudioDownloadPlayer.getInstance().getUrl();
		if (null != championVoiceChecker && !StringUtils.isBlank(currtenUrl) 
				&& currtenUrl.equals(championVoiceUrl)) {
			handler.post(championVoiceChecker);
		}
	}

	private void setChallengerVoiceValue(String challengerVoiceUrl) {
		challengerVoiceItemGroup.setVisibility(View.VISIBLE);
		// Status 1 or a blank URL means there is no challenger recording yet, so the waiting icon
		// and text replace the play controls.
		if(pkStatus == 1 || StringUtils.isBlank(challengerVoiceUrl)) {
			waitChallengerVoiceIcon.setVisibility(View.VISIBLE);
			waitChallengerVoiceText.setVisibility(View.VISIBLE);
			challengerVoiceProgress.setVisibility(View.GONE);
			challengerVoiceTips.setVisibility(View.GONE);
			challengerVoiceIcon.setVisibility(View.GONE);
		} else {
			if (!StringUtils.isBlank(challengerVoiceUrl))
				challengerVoiceIcon.setTag(com.teltano.loochadroid.R.id.indexPosition, challengerVoiceUrl);
			waitChallengerVoiceIcon.setVisibility(View.GONE);
			waitChallengerVoiceText.setVisibility(View.GONE);
			challengerVoiceProgress.setVisibility(View.VISIBLE);
			challengerVoiceTips.setVisibility(View.VISIBLE);
			challengerVoiceIcon.setVisibility(View.VISIBLE);
		}
		challengerVoiceIcon.setImageResource(R.drawable.ic_message_item_voice_play);
		String currtenUrl = AudioDownloadPlayer.getInstance().getUrl();
		if (null != challengerVoiceChecker && !StringUtils.isBlank(currtenUrl) 
				&& currtenUrl.equals(challengerVoiceUrl)) {
			handler.post(challengerVoiceChecker);
		}
	}

	/**
	 * Only 6 (voice) and 5 (music) bind data here. Video, type 7, needs nothing bound because its
	 * play views fetch the URL when tapped.
	 */
	private void dispatchExtraType(int extraType, String championMusicName, String challengerMusicName,
			String championVoiceUrl, String challengerVoiceUrl, String messageId, String championMusicUrl,
			String challengerMusicUrl) {
		switch(extraType){
		case 6:
			setVoiceValues(championVoiceUrl, challengerVoiceUrl);
			break;
		case 5:
			bindMusicItems(championMusicName, challengerMusicName, messageId, championMusicUrl,challengerMusicUrl);
			break;
		}
	}
	
	/**
	 * Binds a compete record: media fields, extra type and its views, score and title, countdown,
	 * users, vote and bet controls, tallies and constellations. A null compete leaves the view
	 * unchanged.
	 */
	private void bindCompete(CompeteCache compete) {
		if (compete != null) {
			championMusicUrl = compete.championMusicName;
			challengerMusicUrl = compete.challengerMusicName;
			championVoiceUrl = compete.championVoiceUrl;
			challengerVoiceUrl = compete.challengerVoiceUrl;
			// An unparsable extra type keeps the previous value, so the view setup below still
			// runs with it.
			try {
				this.extraType = Integer.parseInt(compete.extraType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			setUpViewByExtraType(this.extraType);
			dispatchExtraType(this.extraType, championMusicUrl, challengerMusicUrl, championVoiceUrl,
					challengerVoiceUrl, compete.messageId, this.championId, this.challengerId);
			
			AppLogger.debug("SpaceChallengeContentControl", "bindCompeteData called");
			setHeadScore(this.score);
			setHeadTitle(this.extraType);
			try {
				remainTime = Long.parseLong(compete.remainTime);
				// When no time is left and there is no challenger object, the challenger music tip
				// is replaced by the no-challenger text.
				if (0 == remainTime && null == compete.challenger) {
					challengerMusicTips.setText(R.string.select_type_pk_no_challenger);
				}
				
				// Without removing the old chain, each rebind would add another runnable and the
				// clock would drop by one second per chain on each tick.
				if (null != countdownTask) {
					handler.removeCallbacks(countdownTask);
				}
				countdownTask = new CountdownTask();
				handler.post(countdownTask);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Without both a champion id and a challenger id, only the bet button is updated.
			// Otherwise the challenger is bound first, so the bet panel can compare against its
			// id.
			if (StringUtils.isBlank(compete.championId) || StringUtils.isBlank(compete.challengerId)) {
				updateBetButton(compete.betUserId,compete.betScore);
			} else {
				bindUsers(this.championId, compete.challengerId, compete.challengerName, compete.challengerAvatar,
						compete.createTime, compete.loveAmount);
				updateBetPanel(compete.challengerId, compete.voteUserId, compete.betUserId, compete.betScore);
			}

			// Runs after the users are bound, because the tallies are shown only in status 3 and
			// depend on the result groups made visible by updateAcceptState.
			updateVoteCounts(compete.championVoteCount, compete.challengerVoteCount);
			
			// Constellations are stored as index strings. A non-numeric value makes
			// Integer.valueOf throw here. The right label is shown only when a challenger id
			// exists.
			if(!TextUtils.isEmpty(compete.championConstellation)){
				leftConstellationView.setText(Constellation.fromIndex(Integer.valueOf(compete.championConstellation)).getName());
			}
			if(TextUtils.isEmpty(compete.challengerId)){
				rightConstellationView.setVisibility(View.GONE);
			}else{
				rightConstellationView.setVisibility(View.VISIBLE);
			}
			if(!TextUtils.isEmpty(compete.challengerConstellation)){
				rightConstellationView.setText(Constellation.fromIndex(Integer.valueOf(compete.challengerConstellation)).getName());
			}
		}
	}


	/**
	 * Makes the score label visible and writes the number into it as plain text.
	 */
	private void setHeadScore(int score) {
		scoreView.setVisibility(View.VISIBLE);
		scoreView.setText(String.valueOf(score));

	}

	/**
	 * Only the challenge screen activity can show a title. In any other host context this does
	 * nothing.
	 */
	private void setHeadTitle(int extraType) {
		if (getContext() instanceof ActCampusSpaceChallenge) {
			((ActCampusSpaceChallenge) getContext()).showChallengeTitle(extraType);
		}
	}

	/**
	 * Converts the server data to the cache form so it can share bindCompete with the locally
	 * loaded path. challengerId is taken from it only while still blank. The state layout has to
	 * run before updateAcceptState, which refines status 3, and both run before bindCompete.
	 */
	private void bindCompeteInfo(CompeteInfo competeInfo) {
		AppLogger.debug("SpaceChallengeContentControl", "bindCompeteInfo called, messageInfo is ", competeInfo.getMessageInfo());
		CompeteCache compete = CompeteInfoProcessor.getInstance().toCacheBean(competeInfo);
		if (StringUtils.isBlank(this.challengerId)) {
			this.challengerId = compete.challengerId;
		}
		setUpViewByState(pkStatus);
		updateAcceptState(pkStatus);
		bindCompete(compete);
	}

	/**
	 * Counts above 999 show as "999+". For example, 1200 against 5 shows "999+" and "5". The
	 * larger count gets the win background and color and a -6dp bottom margin, the smaller one
	 * gets -3dp. A tie is styled as a champion win.
	 */
	private void setScores(int championScore, int challengerScore) {
		championResultView.setText(championScore > 999 ? "999+" : String.valueOf(championScore));
		challengerResultView.setText(challengerScore > 999 ? "999+" : String.valueOf(challengerScore));
		int winNumMargin = StringUtils.dipToPixels(getContext(), -6);
		int loseNumMargin = StringUtils.dipToPixels(getContext(), -3);
		RelativeLayout.LayoutParams championParams = (RelativeLayout.LayoutParams) championResultView.getLayoutParams();
		RelativeLayout.LayoutParams challengerParams = (RelativeLayout.LayoutParams) challengerResultView.getLayoutParams();

		if (championScore >= challengerScore) {
			championResultGroup.setBackgroundResource(R.drawable.bg_pk_result_win);
			challengerResultGroup.setBackgroundResource(R.drawable.bg_pk_result_lose);
			championResultView.setTextColor(getResources().getColor(R.color.color_pk_win));
			challengerResultView.setTextColor(getResources().getColor(R.color.color_pk_fail));
			championParams.bottomMargin = winNumMargin;
			challengerParams.bottomMargin = loseNumMargin;
		} else {
			championResultGroup.setBackgroundResource(R.drawable.bg_pk_result_lose);
			challengerResultGroup.setBackgroundResource(R.drawable.bg_pk_result_win);
			championResultView.setTextColor(getResources().getColor(R.color.color_pk_fail));
			challengerResultView.setTextColor(getResources().getColor(R.color.color_pk_win));
			championParams.bottomMargin = loseNumMargin;
			challengerParams.bottomMargin = winNumMargin;
		}
	}



	/**
	 * The spaceOwnerId parameter is not read. When the given user is the champion, the left avatar
	 * and name are filled. Any other user is taken as the challenger and fills the right side. The
	 * message group is hidden only when both messages are blank. The challenger's message appears
	 * only outside status 1 and once a challenger id is known; otherwise the champion divider is
	 * hidden too.
	 */
	private void bindUsers(String spaceOwnerId, String challengerId, String challengerName, String challengerAvatar,String createTime,String loveAmount) {
		if(!StringUtils.isBlank(championId) && championId.equals(challengerId)){
			this.championAvatar = challengerAvatar;
			this.championName = challengerName;
			leftNameView.setText(this.championName);
			leftAvatarView.setAvatar(this.championAvatar);
			leftAvatarView.setCacheUser(new FriendCache(challengerId, challengerName, challengerAvatar));
		}else{
			this.challengerId = challengerId;
			this.challengerAvatar = challengerAvatar;
			this.challengerName = challengerName;
			rightNameView.setText(this.challengerName);
			rightAvatarView.setAvatar(this.challengerAvatar);
			rightAvatarView.setCacheUser(new FriendCache(challengerId, challengerName, challengerAvatar));
		}
		SpannableString spannableString = MentionParser.toSpannableParsed(championMessage,true);
		if (StringUtils.isBlank(spannableString != null ? spannableString.toString() : championMessage) && StringUtils.isBlank(challengerMessage)) {
			messageGroup.setVisibility(View.GONE);
		} else {
			messageGroup.setVisibility(View.VISIBLE);
		}

		if (!StringUtils.isBlank(championMessage)) {
			championMessageView.setVisibility(View.VISIBLE);
			championMessageDivider.setVisibility(View.VISIBLE);
			// The bracketed token is a placeholder that setMessageText replaces with the champion
			// badge image.
			setMessageText(championName + " [champion_logo]" + " : " + championMessage, championMessageView);
		} else {
			championMessageView.setVisibility(View.GONE);
			championMessageDivider.setVisibility(View.GONE);
		}

		if (!StringUtils.isBlank(challengerMessage) && 1 != pkStatus && !StringUtils.isBlank(this.challengerId)) {
			challengerMessageView.setVisibility(View.VISIBLE);
			setMessageText(challengerName + " [challenger_logo]" + "  : " + challengerMessage, challengerMessageView);
		} else {
			championMessageDivider.setVisibility(View.GONE);
			challengerMessageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a message with mention spans and swaps each logo token for a badge image. The image
	 * span runs from the token's start to the first colon after it, so it also covers the space
	 * before the colon. For "A [champion_logo] : hi", the token starts at 2 and the colon is at
	 * 18, so the span covers 2 to 18. A token at index 0 is left as plain text.
	 */
	private void setMessageText(String message, TextView messageTextView) {
		if(StringUtils.isBlank(message) || messageTextView == null)
			return;

		SpannableString content = MentionParser.toSpannableParsed(message, false);
		if(content == null)
			content = new SpannableString(message);
		int championIndex = message.indexOf("[champion_logo]");
		if (championIndex > 0) {
			int championTwoDotIndex = message.indexOf(":", championIndex);
			ImageSpan championSpan = new ImageSpan(getContext(), R.drawable.ic_campus_challenge_champion);
			content.setSpan(championSpan, championIndex, championTwoDotIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		int challengerIndex = message.indexOf("[challenger_logo]");
		if (challengerIndex > 0) {
			int challengerTwoDotIndex = message.indexOf(":", challengerIndex);
			ImageSpan challengerSpan = new ImageSpan(getContext(), R.drawable.ic_campus_challenge_challenger);
			content.setSpan(challengerSpan, challengerIndex, challengerTwoDotIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		messageTextView.setText(content);
	}

	/**
	 * Binds the row's images and counts: an image count label appears only for more than one
	 * photo, and the right image is cleared when there is no challenger thumbnail. The messages
	 * and championId have to be stored before bindUsers runs, because it reads them. The publisher
	 * is passed as the user, so the side it fills depends on whether the publisher is the
	 * champion.
	 */
	private void bindChallengeContent(ChallengeContentCache challengeContent) {
		if (challengeContent != null) {
			challengeImageView.loadLeftImage(challengeContent.thumbUrl1,
					challengeContent.thumb1Width,challengeContent.thumb1Height);
			int leftImageCount = challengeContent.photoCount;
			if (leftImageCount <= 1) {
				leftImageCountView.setVisibility(View.GONE);
			} else {
				leftImageCountView.setVisibility(View.VISIBLE);
				leftImageCountView.setText(getContext().getString(R.string.multi_photo_count, String.valueOf(leftImageCount)));
			}

			int rightImageCount = challengeContent.challengePhotoCount;
			if (rightImageCount <= 1) {
				rightImageCountView.setVisibility(View.GONE);
			} else {
				rightImageCountView.setVisibility(View.VISIBLE);
				rightImageCountView.setText(getContext().getString(R.string.multi_photo_count, String.valueOf(rightImageCount)));
			}

			String rightThumbPath;
			if(!StringUtils.isBlank((rightThumbPath = challengeContent.thumbUrl2))){//有挑战者，才显示挑战者图片
				challengeImageView.loadRightImage(rightThumbPath,challengeContent.thumb2Width,challengeContent.thumb2Height);
			}else{
				challengeImageView.loadRightImage(null,0,0);
			}

			this.championMessage = challengeContent.textMessage;
			this.challengerMessage = challengeContent.challengeText;
			this.championId = challengeContent.championId;
			bindUsers(championId, challengeContent.publisherId, challengeContent.publisherName,
					challengeContent.publisherAvatar, challengeContent.createTime, challengeContent.createTime);

		}
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_campus_space_challenge_head;
	}

	/**
	 * Reads only the first row. If pk_status fails to parse, both status and score stay 0. If only
	 * total_score fails, the status is kept and the score stays 0. After the row is bound, the
	 * server CompeteInfo is used when available; otherwise the local compete record is loaded. The
	 * cursor is closed whether or not it had a row.
	 */
	@Override
	public void onQueryResult(Cursor cursor) {
		AppLogger.debug("SpaceChallengeContentControl", "onQueryComplete called");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				String space_id = cursor.getString(cursor.getColumnIndex("_space_id"));
				String owner_id = cursor.getString(cursor.getColumnIndex("_owner_id"));
				String space_type = cursor.getString(cursor.getColumnIndex("_space_type"));
				String message_type = cursor.getString(cursor.getColumnIndex("_message_type"));

				String publisher_id = cursor.getString(cursor.getColumnIndex("_publisher_id"));
				String publisher_name = cursor.getString(cursor.getColumnIndex("_publisher_name"));
				String publisher_avatar = cursor.getString(cursor.getColumnIndex("_publisher_avatar"));
				String create_time = cursor.getString(cursor.getColumnIndex("_create_time"));
				String update_time = cursor.getString(cursor.getColumnIndex("_update_time"));

				String text_message = cursor.getString(cursor.getColumnIndex("_text_message"));
				int photo_count = cursor.getInt(cursor.getColumnIndex("_photo_count"));
				String thumb_url_1 = cursor.getString(cursor.getColumnIndex("_thumb_url_1"));
				String thumb_url_2 = cursor.getString(cursor.getColumnIndex("_thumb_url_2"));

				String challenge_text = cursor.getString(cursor.getColumnIndex("_challenge_text"));
				int challenge_photo_count = cursor.getInt(cursor.getColumnIndex("_challenge_photo_count"));
				int thumb_1_width =  cursor.getInt(cursor.getColumnIndex("_thumb_1_width"));
				int thumb_1_height =  cursor.getInt(cursor.getColumnIndex("_thumb_1_height"));
				int thumb_2_width =  cursor.getInt(cursor.getColumnIndex("_thumb_2_width"));
				int thumb_2_height =  cursor.getInt(cursor.getColumnIndex("_thumb_2_height"));

				String challenge_champion_id = cursor.getString(cursor.getColumnIndex("_challenge_champion_id"));
				String pk_status = cursor.getString(cursor.getColumnIndex("_pk_status"));
				String total_score = cursor.getString(cursor.getColumnIndex("_total_score"));
				int status = 0;
				int score = 0;
				try {
					status = Integer.parseInt(pk_status);
					score = Integer.parseInt(total_score);
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.spaceOwnerId = publisher_id;

				this.pkStatus = status;
				this.score = score;
				ChallengeContentCache challengeContentCache = new ChallengeContentCache(space_id, owner_id, space_type, message_type,
						publisher_id, publisher_name, publisher_avatar, create_time, update_time, text_message, photo_count,
						challenge_text, challenge_photo_count, thumb_url_1, thumb_url_2, thumb_1_width, thumb_1_height, thumb_2_width, thumb_2_height,
						status, score, challenge_champion_id);
				bindChallengeContent(challengeContentCache);

				if (competeInfo != null) {
					bindCompeteInfo(competeInfo);
				} else {
					loadCompete();
				}
			}
			cursor.close();
		}
	}

	public void setCompeteInfo(CompeteInfo competeInfo) {
		this.competeInfo = competeInfo;
	}
	
	private void playVideo(String competeId,String userId) {
		if(videoUrlTask != null && !videoUrlTask.isCancelled()) {
			videoUrlTask.cancel(true);
			videoUrlTask = null;
		}
		videoUrlTask = new VideoUrlTask();
		videoUrlTask.execute(competeId,userId);
	}

	@Override
	public void clearSelectionArgs() {
		// Fills the two query arguments, compete id first and then the space owner id.
		selectionArgs.clear();
		selectionArgs.add(competeId);
		selectionArgs.add(spaceOwnerId);
	}

	@Override
	public int getAsyncQueryToken() {
		return 91003;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ContentUris2.spaceContentUri;
	}
	
	/**
	 * Stops the countdown, cancels and drops every pending task, unregisters the content observer,
	 * recycles the challenge images and removes the music listener. Results that arrive after this
	 * point are not bound.
	 */
	@Override
	public void onShow() {
		super.onShow();
		this.handler.removeCallbacks(this.countdownTask);
		if(this.competeCacheTask != null) {
			this.competeCacheTask.cancel(true);
			this.competeCacheTask = null;
		}
		if(this.voteTask != null) {
			this.voteTask.cancel(true);
			this.voteTask = null;
		}
		if(this.betTask != null){
			this.betTask.cancel(true);
			this.betTask = null;
		}
		if(this.competeInfoTask != null) {
			this.competeInfoTask.cancel(true);
			this.competeInfoTask = null;
		}
		if(this.contentObserver != null)
			getContext().getContentResolver().unregisterContentObserver(this.contentObserver);
		if(this.challengeImageView != null)
			this.challengeImageView.recycleImages();
		if(MusicService.getInstance() != null){
			MusicService.getInstance().removeStateListener(this);
		}
		
	}

	/**
	 * Dispatches taps on images, video play views, vote, accept, bet and comment buttons. Voting
	 * and betting send a logged-out user to login first.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case -1001: // left (champion) image
			if (!StringUtils.isBlank(championId)) {
				previewThumbs(competeId, championId);
			}
			break;
		case -1002: // right (challenger) image
			if (!StringUtils.isBlank(challengerId)) {
				previewThumbs(competeId, challengerId);
			}
			break;
		case R.id.id_champion_video_play:
			playVideo(competeId, championId);
			break;
		case R.id.id_prefer_champion: //给冠军投票
			if (!LoochaSettings.isLoggedIn()) {
				CampusActivityManager.startLogin(getContext());
			} else {
				// The chosen side is shown as voted before the server answers. VoteTask restores
				// both buttons if the vote fails.
				if (!voting) {
					voting = true;
					updatePreferButtons(this.championId);
					voteFor(this.competeId, this.championId);
				}
			}
			break;
		case R.id.id_challenger_video_play:
			playVideo(competeId, challengerId);
			break;
		case R.id.id_prefer_challenger://给挑战者投票
			if(!LoochaSettings.isLoggedIn()){
				CampusActivityManager.startLogin(getContext());
			} else {
				if (!voting) {
					voting = true;
					updatePreferButtons(this.challengerId);
					voteFor(this.competeId, this.challengerId);
				}
			}
			break;
		case R.id.id_challenge_wait_accept:// 接受挑战
			// Opens the accept screen with this compete's ids and type. The request code 49 is the
			// one that onActivityResult3 handles.
			User user = LoochaSettings.getCurrentUser();
			Intent intent = new Intent(getContext(), ActCampusSetChallengeSend.class);
			if (user != null) {
				intent.putExtra("user_avater", user.avatar);
				intent.putExtra("user_name", user.name);
			}
			intent.putExtra("space_owner_id", spaceOwnerId);
			intent.putExtra("pk_compete_id", competeId);
			intent.putExtra("pk_extra_type", extraType);
			intent.putExtra("space_type", String.valueOf(0));
			intent.putExtra("message_type", String.valueOf(4000));
				intent.putExtra("enterprise_id", "1");
			intent.putExtra("for_homepage", false);
			CampusActivityManager
					.startForResultIfAllowed((Activity) getContext(), intent, 49);
			break;
		case R.id.id_challenge_bet:
			if(!LoochaSettings.isLoggedIn()){
				CampusActivityManager.startLogin(getContext());
			}else if(this.pkStatus != 3){
				CustomDialog dialog = createBetDialog(this.pkStatus);
				dialog.show();
			}
			break;
		case R.id.id_challenge_comment:
			Intent intent1 = new Intent();
			intent1.setClass(getContext(), ActCampusCCommentSend.class);
			intent1.putExtra("space_owner_id", spaceOwnerId);
			intent1.putExtra("message_type", String.valueOf(4000));
			intent1.putExtra("space_type", String.valueOf(0));
			intent1.putExtra("space_id", competeId);
			intent1.putExtra("enterprise_id", "1");
			CampusActivityManager.startIfAllowed(getContext(), intent1);
			break;
		default:
			break;
		}
	}

	/**
	 * Collects this user's stored contents for the compete, tags each file with the compete id as
	 * its message id, and opens them in the gallery. If none are found, only a toast is shown.
	 */
	private void previewThumbs(String competeId, String userId) {
		List<MContent> mContents = SpaceMessageProcessor3.getInstance().getMContentsByOwner(competeId, userId, String.valueOf(7),3);
		if (mContents != null && !mContents.isEmpty()) {
			ArrayList<SyncFile> thumbs = new ArrayList<SyncFile>();
			for (MContent mContent : mContents) {
				SyncFile thumb = (SyncFile) mContent.getBase();
				thumb.messageId = competeId;
				thumbs.add(thumb);
			}
			FileOpener.openGallery(thumbs, getContext());
		} else {
			ToastHelper.showToast(getContext(), "Thumb click", 1);
		}
	}

	/**
	 * The dialog and its view are built only once. Title and bet mode follow the status at that
	 * first build: status 1 bets on the champion without a choice, status 2 asks the user to pick
	 * a side. On every call the previous choice is reset and the current player names and avatars
	 * are loaded.
	 */
	private CustomDialog createBetDialog(int pkStatus) {
		if (betDialog == null) {
			if(betView == null)
				betView = new PkCompeteBetView(getContext());
			betDialog = new CustomDialog.Builder(getContext())
					.setTitleBackground(com.teltano.loochadroid.R.drawable.bg_pk_bet_dialog_head)
					.setTitle4(getContext().getString(R.string.bet_now))
					.setTitleColor(getResources().getColor(com.teltano.loochadroid.R.color.white))
					.setContentView2(betView)
					.setTitleIcon(R.drawable.ic_pk_score_yellow)
					.create();
			if(pkStatus == 1){
				betView.setBeterVisibility(View.GONE);
				betView.setNeedChooseBet(false);
				betDialog.setTitle(R.string.bet_champion_to_win_title);
			}else if(pkStatus == 2){
				betView.setBeterVisibility(View.VISIBLE);
				betView.setNeedChooseBet(true);
				betDialog.setTitleText(getContext().getString(R.string.bet_now));
			}
			betView.setOnDismissListener(this);
		}
		if(betView !=null){
			betView.resetBet();
			betView.setPlayers(this.championAvatar,this.championName,this.challengerAvatar,this.challengerName);
		}
		return betDialog;
	}

	/**
	 * Request 49 is the accept-challenge screen started from onClick. The returned title, cached
	 * files and mentioned friend ids are packed, in that order, into the upload params. The accept
	 * button stays disabled until one of the onResult callbacks enables it again.
	 */
	@Override
	public void onActivityResult3(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 49:
				if (data != null) {

					ArrayList cacheFileList = (ArrayList) data.getSerializableExtra("cacheFileList");
					final String title = data.getStringExtra("title");
					IdList friendIds = new IdList();
					friendIds.ids = (ArrayList<Long>) data.getSerializableExtra("at_friend_id_list");
					spaceMessage = (SpaceMessage) data.getSerializableExtra("space_message");
					ArrayList<Object> params = new ArrayList<Object>();
					if (!StringUtils.isBlank(title)) {
						params.add(title);
					}
					// Files follow the title in the params list, and the friend id list, when
					// non-empty, is appended last.
					if (!cacheFileList.isEmpty()) {
						for (int i = 0; i < cacheFileList.size(); i++) {
							params.add(cacheFileList.get(i));
						}
					}

					if (friendIds.ids != null && friendIds.ids.size() > 0) {
						params.add(friendIds);
					}

					// The listener is registered before the upload is submitted, so the accept
					// results reach onResult on this control.
					SpaceMessageProcessor3.getInstance().setListener(this);
					UploadManager.getInstance().submit(spaceMessage, params, this);
					waitAcceptButton.setEnabled(false);
					ToastHelper.showToast(getContext(),
							getResources().getString(R.string.accept_challenge_wait), 0, 1);

				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Acts only while the dialog is showing, and dismisses it first. In status 1 every confirmed
	 * bet targets the champion. In status 2, betterType 0 targets the champion and 1 the
	 * challenger, and other values send nothing.
	 */
	@Override
	public void onBetSelected(boolean confirmed, int betterType, int score) {
		if(betDialog != null && betDialog.isShowing()) {
			betDialog.dismiss();
			
			if (confirmed) {
				if(pkStatus == 1){
					placeBet(this.competeId, this.championId, String.valueOf(score));
				}else if(pkStatus == 2){
					if (betterType == 0) {
						placeBet(this.competeId, this.championId, String.valueOf(score));
					} else if (betterType == 1) {
						placeBet(this.competeId, this.challengerId, String.valueOf(score));
					}
				}
			}
			
		}
	}



	/**
	 * Stores the new playback state and rebinds both music rows so their icons and seek bars
	 * follow the service.
	 */
	@Override
	public void onStateChanged(MusicService.State state, MusicService.Locale locale, SyncFileCache listCache) {
		this.musicState = state;
		this.musicLocale = locale;
		this.musicCache = listCache;
		bindMusicItems(championMusicUrl, challengerMusicUrl, competeId, championId, challengerId);

	}



	/**
	 * Posted to the handler so the button change runs on the handler's thread. It re-enables the
	 * accept button that onActivityResult3 disabled.
	 */
	@Override
	public void onResult(String spaceId) {
		handler.post(new Runnable(){

			@Override
			public void run() {
				if(!waitAcceptButton.isEnabled()){
					waitAcceptButton.setEnabled(true);
				}
			}
			
		});
	}


	/**
	 * Starts a fresh server fetch of the compete info. An earlier fetch is cancelled without
	 * interrupting it, and its result is then not delivered.
	 */
	public void beginLeftSwitch() {
		if (competeInfoTask != null && !competeInfoTask.isCancelled()) {
			competeInfoTask.cancel(false);
		}
		competeInfoTask = new CompeteInfoTask();
		competeInfoTask.execute(competeId);

	}

	@Override
	public void onSuccess(int num) {

	}

	/**
	 * Codes -102 to -106 show their error toast and return, leaving the accept button disabled.
	 * -101 deletes the local accept message and then, like every other code, re-enables the button
	 * and refetches the compete info. Code 1 also shows the success toast.
	 */
	@Override
	public void onResult(final int resultCode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (resultCode == -101) {
					removeSpaceMessage();
					ToastHelper.showToast(SpaceChallengeContentControl.this.getContext(),
							R.string.pk_accept_error_late, 0, 1);
				} else if (resultCode == -102) {
					ToastHelper.showToast(SpaceChallengeContentControl.this.getContext(),
							R.string.pk_accept_error_gag, 0, 1);
					return;
				} else if (resultCode == -103) {
					ToastHelper.showToast(SpaceChallengeContentControl.this.getContext(),
							R.string.pk_accept_error_unexist, 0, 1);
					return;
				} else if (resultCode == -104) {
					ToastHelper.showToast(SpaceChallengeContentControl.this.getContext(),
							R.string.pk_accept_error_mismatch, 0, 1);
					return;
				} else if (resultCode == -105) {
					ToastHelper.showToast(SpaceChallengeContentControl.this.getContext(),
							R.string.pk_accept_error_not_enough, 0, 1);
					return;
				} else if (resultCode == -106) {
						ToastHelper.showToast(SpaceChallengeContentControl.this.getContext(),
							R.string.pk_accept_error_max_limit, 0, 1);
					return;
				}
				if(!waitAcceptButton.isEnabled()){
					waitAcceptButton.setEnabled(true);
				}
				if (resultCode == 1) {
					ToastHelper.showToast(SpaceChallengeContentControl.this.getContext(),
							R.string.accept_challenge_success, 0, 1);
				}
				beginLeftSwitch();
			}
		});
	}

	/**
	 * Polls the shared player while its URL ends with the champion URL. States 4 and 2 update the
	 * bar and repost this runnable every 300 ms, and states 1 and 3 reset the icon and stop. Any
	 * other state stops polling without a reset, and a different URL resets the row.
	 */
	private Runnable championVoiceChecker = new Runnable() {
		@Override
		public void run() {
			String url = AudioDownloadPlayer.getInstance().getUrl();
			if (!StringUtils.isBlank(url) && !StringUtils.isBlank(championVoiceUrl)
					&& url.endsWith(championVoiceUrl)) {
				int state = AudioDownloadPlayer.getInstance().getState();
				if(state == 1 || state == 3) {
					handler.post(championVoiceReset);
				} else if(state == 4) {
					handler.post(championVoicePlaying);
					handler.postDelayed(this, 300);
				} else if(state == 2) {
					handler.post(championVoiceBuffering);
					handler.postDelayed(this, 300);
				}
			} else {
				handler.post(championVoiceReset);
			}
		}
	};
	
	/**
	 * Same polling loop as the champion checker, for the challenger row's icon and bar.
	 */
	private Runnable challengerVoiceChecker = new Runnable() {
		@Override
		public void run() {
			String url = AudioDownloadPlayer.getInstance().getUrl();
			if (!StringUtils.isBlank(url) && !StringUtils.isBlank(challengerVoiceUrl)
					&& url.endsWith(challengerVoiceUrl)) {
				int state = AudioDownloadPlayer.getInstance().getState();
				if(state == 1 || state == 3) {
					handler.post(challengerVoiceReset);
				} else if(state == 4) {
					handler.post(challengerVoicePlaying);
					handler.postDelayed(this, 300);
				} else if(state == 2) {
					handler.post(challengerVoiceBuffering);
					handler.postDelayed(this, 300);
				}
			} else {
				handler.post(challengerVoiceReset);
			}
		}
	};
	
	/**
	 * Returns the challenger row to its idle look: empty bar and play icon.
	 */
	private Runnable challengerVoiceReset = new Runnable() {
		@Override
		public void run() {
			challengerVoiceProgress.setProgress(0);
			challengerVoiceIcon.setImageResource(R.drawable.ic_message_item_voice_play);
		}
	};
	
	private Runnable challengerVoicePlaying = new Runnable() {
		@Override
		public void run() {
			challengerVoiceIcon.setImageResource(R.drawable.ic_message_item_voice_stop);
			challengerVoiceProgress.setVisibility(View.VISIBLE);
			challengerVoiceProgress.setIndeterminate(false);
			int total = AudioDownloadPlayer.getInstance().getDuration();
			int current = AudioDownloadPlayer.getInstance().getCurrentPosition();
			AppLogger.debug("casey", "current position:", current, "; duration:", total);
			// Scales the position to the bar's range. For example, 1500 ms into a 6000 ms clip
			// with a max of 100 gives a progress of 25.
			challengerVoiceProgress.setProgress(current * challengerVoiceProgress.getMax() / total);
		}
	};

	/**
	 * While buffering, the bar becomes indeterminate until the checker posts the playing state.
	 */
	private Runnable challengerVoiceBuffering = new Runnable() {
		@Override
		public void run() {
			challengerVoiceProgress.setVisibility(View.VISIBLE);
			challengerVoiceProgress.setIndeterminate(true);
		}
	};
	
	/**
	 * Watches the space content URI and its descendants. Any change restarts the async query,
	 * which binds everything again through onQueryResult.
	 */
	private ContentObserver contentObserver = new ContentObserver(new Handler()) {
		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			SpaceChallengeContentControl.this.startQuery();
		}
	};
	private Runnable championVoiceReset = new Runnable() {
		@Override
		public void run() {
			championVoiceProgress.setProgress(0);
			championVoiceIcon.setImageResource(R.drawable.ic_message_item_voice_play);
		}
	};

	private Runnable championVoicePlaying = new Runnable() {
		@Override
		public void run() {
			championVoiceIcon.setImageResource(R.drawable.ic_message_item_voice_stop);
			championVoiceProgress.setVisibility(View.VISIBLE);
			championVoiceProgress.setIndeterminate(false);
			int total = AudioDownloadPlayer.getInstance().getDuration();
			int current = AudioDownloadPlayer.getInstance().getCurrentPosition();
			AppLogger.debug("casey", "current position:", current, "; duration:", total);
			// Same scaling as the challenger bar: current position times the bar max, divided by
			// the duration.
			championVoiceProgress.setProgress(current * championVoiceProgress.getMax() / total);
		}
	};

	private Runnable championVoiceBuffering = new Runnable() {
		@Override
		public void run() {
			championVoiceProgress.setVisibility(View.VISIBLE);
			championVoiceProgress.setIndeterminate(true);
		}
	};

	/**
	 * Deletes the uploaded accept message from the local database on a separate thread. It uses
	 * the spaceMessage saved by the last onActivityResult3.
	 */
	private void removeSpaceMessage() {
		Thread th = new Thread() {
			@Override
			public void run() {
				SQLiteDatabase spDatabase = DatabaseHelper.getInstance().getWritableDatabase();
				SpaceMessageProcessor3.getInstance().deleteSpaceMessages(spaceMessage.getMessage(),
						spDatabase);
			}
		};
		th.start();
	}


	/**
	 * Reads the compete record from local storage by compete id. A null result binds nothing, and
	 * a non-null one gets the state layout applied before it is bound.
	 */
	private class CompeteCacheTask extends AsyncTask<String, Void, CompeteCache> {

		@Override
		protected CompeteCache doInBackground(String... params) {
			return loadCompeteCache(params);
		}

		protected CompeteCache loadCompeteCache(String... params) {
			return CompeteInfoProcessor.getInstance().queryCompeteInfo(params[0]);
		}

		@Override
		protected void onPostExecute(CompeteCache compete) {
			onCompeteCacheLoaded(compete);
		}

		protected void onCompeteCacheLoaded(CompeteCache compete) {
			super.onPostExecute(compete);
			if(compete != null) {
				setUpViewByState(pkStatus);
				bindCompete(compete);
			}
		}
	}

	/**
	 * Sends one vote for targetId. A result of 0 counts as success. Any other value, including -1
	 * when the call throws, shows the failure toast and re-enables both vote buttons. voting is
	 * cleared in either case.
	 */
	private class VoteTask extends AsyncTask<String, Void, Integer> {
		private String targetId;

		@Override
		protected Integer doInBackground(String... params) {
			return sendVote(params);
		}

		@Override
		protected void onPostExecute(Integer resultEntity) {
			onVoteSent(resultEntity);
		}

		public VoteTask(String targetId) {
			this.targetId = targetId;
		}

		protected Integer sendVote(String... params) {
			int result = -1;
			try {
				result = CompeteInfoProcessor.getInstance().voteCompete(BaseApplication.getInstance(), params[0], this.targetId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onVoteSent(Integer resultEntity) {
			super.onPostExecute(resultEntity);
			if(resultEntity == 0) {
				ToastHelper.showToast(BaseApplication.getInstance(), SpaceChallengeContentControl.this.getResources().
						getString(R.string.str_young_vote_success), 0, 1);
			} else {
				ToastHelper.showToast(BaseApplication.getInstance(), SpaceChallengeContentControl.this.getResources().
						getString(R.string.str_young_vote_failed), 0, 1);
				SpaceChallengeContentControl.this.preferChampionButton.setVisibility(View.VISIBLE);
				SpaceChallengeContentControl.this.preferChampionButton.setBackgroundResource(R.drawable.bg_challenge_prefer_challenger_press);
				SpaceChallengeContentControl.this.preferChampionButton.setText(R.string.prefer_one);
				SpaceChallengeContentControl.this.preferChampionButton.setEnabled(true);

				SpaceChallengeContentControl.this.preferChallengerButton.setVisibility(View.VISIBLE);
				SpaceChallengeContentControl.this.preferChallengerButton.setBackgroundResource(R.drawable.bg_challenge_prefer_champion_press);
				SpaceChallengeContentControl.this.preferChallengerButton.setText(R.string.prefer_one);
				SpaceChallengeContentControl.this.preferChallengerButton.setEnabled(true);
			}
			voting = false;
		}
	}

	/**
	 * Sends one bet. The score and target come from the constructor, and only params[0], the
	 * compete id, is read from the execute arguments.
	 */
	private class BetTask extends AsyncTask<String, Void, Integer>{
		private String targetUserId;
		private String score;
		
		public BetTask(String score,String targetUserId){
			this.score = score;
			this.targetUserId = targetUserId;
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			return sendBet(params);
		}
	
		@Override
		protected void onPostExecute(Integer scoreId) {
			onBetSent(scoreId);
		}
		
		protected Integer sendBet(String... params){
			// The result starts at -1, so an exception in betCompete is ignored by onBetSent.
			int result = -1;
			try {
				result = CompeteInfoProcessor.getInstance().betCompete(BaseApplication.getInstance(), params[0], targetUserId, score);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * A null or negative value shows nothing. 96 and 1 show their failure toasts. Any other
		 * value is taken as the user's new score: the header is updated and the button shows the
		 * bet that was just placed.
		 */
		protected void onBetSent(Integer scores) {
			super.onPostExecute(scores);
			if (scores == null || scores < 0) 
				return;
			Context context = BaseApplication.getInstance().getApplicationContext();
			if(96 == scores) {
				ToastHelper.showToast(context, context.getResources().
						getString(R.string.bet_fail_credits_lack), 0, 1);
			} else if(scores == 1) {
				ToastHelper.showToast(context, context.getResources().
						getString(R.string.operation_fail), 0, 1);
			} else {
				ToastHelper.showToast(context, context.getResources().
						getString(R.string.bet_success), 0, 1);
				SpaceChallengeContentControl.this.score = scores;
				setHeadScore(SpaceChallengeContentControl.
					this.score);
				SpaceChallengeContentControl.this.setBetText(targetUserId, score);
				}
			}
	}
	
	/**
	 * Fetches and saves the compete info, then returns it. Server errors become -1 when the code
	 * is 260 and -2 otherwise. Any other exception returns whatever was fetched before the
	 * failure, which may be null.
	 */
	private class CompeteInfoTask extends AsyncTask<String, Void, Object> {

		@Override
		protected Object doInBackground(String... params) {
			return loadCompeteInfo(params);
		}

		protected Object loadCompeteInfo(String... params) {
			Object result = null;
			CompeteInfo competeInfo = null;
			try {
				competeInfo = CompeteInfoProcessor.getInstance().fetchCompeteInfo(
						BaseApplication.getInstance(), params[0]);
				//保存最新的PK状态
				SpaceMessageProcessor3.getInstance().saveCompeteInfo(competeInfo,true);

				List<UserInfo> extraUserList = competeInfo.otherUsers;
				if (extraUserList != null && extraUserList.size() > 0) {
					// Only the last extra user has its name replaced, and only when the friend
					// store has a non-blank name for its id.
					UserInfo userInfo = extraUserList.get(extraUserList.size() - 1);
					String nameFetchedFromFriend = ProcessorRegistry.getProcessor(FriendProcessor2.class)
							.getFriendName(userInfo.getId());
					if (!StringUtils.isBlank(nameFetchedFromFriend)) {
						userInfo.setName(nameFetchedFromFriend);
					}
				}
				result = competeInfo;
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof ServerResponseException) {
					ServerResponseException responseException = (ServerResponseException) e;
					if (String.valueOf(260).equals(
							String.valueOf(responseException.getCode()))) {
						result = -1;
					} else {
						result = -2;
					}
				} else {
					result = competeInfo;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(result != null) {
				// A CompeteInfo result is stored and shown through a fresh query, and its pk user
				// id is passed to a comment-control parent if there is one.
				if (result instanceof CompeteInfo) {
					setCompeteInfo((CompeteInfo)result);
					// The save's change notice may have re-read the row before this result came, and then
					// bound the cached compete: the row is read again so that the fetched info is shown.
					startQuery();
					CompeteCache competeInfo = CompeteInfoProcessor.getInstance().toCacheBean((CompeteInfo) result);
					if (parentControlRef != null && parentControlRef.get() != null && parentControlRef.get() instanceof SpaceChallengeCommentControl) {
						((SpaceChallengeCommentControl)parentControlRef.get()).setPKUserId(competeInfo.pkUserId);
					}

				} else if (result instanceof Integer) {
					// -1 shows the deleted-message toast and finishes the host activity. -2 shows
					// a generic failure toast.
					switch ((Integer)result) {
						case -1:
							ToastHelper.showToast(getContext(), getContext().getString(R.string.space_message_deleted), 0, 1);
							((Activity)getContext()).finish();
							break;
						case -2:
							ToastHelper.showToast(getContext(), getContext().getString(R.string.operation_fail), 0, 1);
							break;
						default:
							break;
					}
				}
			}
		}
	}
	
	/**
	 * Finds the user's stored video content for the compete and parses the first entry's JSON into
	 * a SyncFile. A non-blank uri opens the video player; otherwise nothing opens.
	 */
	private class VideoUrlTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			return loadVideoUrl(params);
		}

		@Override
		protected void onPostExecute(String result) {
			openVideo(result);
		}

		protected String loadVideoUrl(String... params) {
			String result = null;
			List<MContent> videos = SpaceMessageProcessor3.getInstance().getMContentsByOwner(params[0], params[1],
					String.valueOf(7),5);
			if (videos != null && !videos.isEmpty()) {
				String videoJson = videos.get(0).getObject_data();
				SyncFile video = null;
				try {
					video = JsonSerializer.fromJsonSafe(videoJson, SyncFile.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (video != null) {
					result = video.uri;
				}
			}
			return result;
		}

		protected void openVideo(String url) {
			if(!StringUtils.isBlank(url)) {
				Intent intent = new Intent(getContext(), ActVideoPlayer.class);
				intent.setDataAndType(Uri.parse(url), "video/*");
				getContext().startActivity(intent);
			}
		}
	}
	
	/**
	 * The first run shows the remaining time as it is, and each later run subtracts one second
	 * first. For example, 3500 shows 3500, 2500, 1500 and 500, then -500 shows the over text. When
	 * time runs out outside status 3, the compete info is fetched again after 2 seconds so the
	 * final state can load.
	 */
	private class CountdownTask implements Runnable {
		private boolean firstRun = true;

		@Override
		public void run() {
			if (firstRun) {
				firstRun = false;
			} else {
				remainTime = remainTime - 1000;
			}
			if (remainTime > 0) {
				if (handler != null) {
					handler.postDelayed(this, 1000);
				}
				remainTimeView.setText(getContext().getString(
						R.string.announce_result_remain_time,
						DateUtils2.formatClock(remainTime)));
			} else {
				remainTimeView.setText(R.string.pk_state_over);
				if(SpaceChallengeContentControl.this.pkStatus != 3 &&
						handler != null) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							beginLeftSwitch();
						}
					}, 2000);

				}

			}
			// The time label is made visible on the first tick and stays visible after that.
			if(remainTimeView.getVisibility() != View.VISIBLE) {
				remainTimeView.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Returns null until a server CompeteInfo has been set. After that it is converted to the
	 * space-message cache form on each call.
	 */
	public CacheContent getCacheContent() {
		if (competeInfo != null) {
			return SpaceMessageProcessor2.toCacheBean(competeInfo);
		}
		return null;
	}
}
