/*
 * Shows a participant's page as a pull-to-refresh list with four tabs, flagged 1, 2, 4 and 8,
 * under a header built by getHeadView. The header is a TemplateEditorControl when the logged-in
 * user owns the page and a TemplateContestantControl otherwise. A tab change goes through
 * topTabListener, which sets currentTab and makes or reuses that tab's cached adapter in
 * setupAdapter; it reloads the tab when the adapter is empty or the tab is flagged in pendingTabs.
 * clearSelectionArgs, getAsyncUpdateToken and getAsyncUpdateUri all pick their values from
 * currentTab, and onUpdateResult merges the returned page into the same adapter. Two broadcast
 * receivers add newly uploaded messages and votes straight into the cached adapters, and
 * MusicService state drives the mini player in the held message holder.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewConfigurationCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.AudioFileMetadata;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterTemplateComment;
import com.teltano.loochadroid.ui.adapter.AdapterTemplateFans;
import com.teltano.loochadroid.ui.adapter.AdapterTemplateGift;
import com.teltano.loochadroid.ui.adapter.AdapterTemplateUpload;
import com.teltano.loochadroid.ui.adapter.QueryArrayAdapter;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TemplateParticipantControl extends AbstractControlPullToRefresh implements MusicService.MusicStateChangeListener{

	/**
	 * Returns false; this class reports emptiness itself through contestantControl.showEmptyState
	 * after each adapter setup and each result.
	 */
	@Override
	protected boolean showEmpty2() {
		return false;
	}

	protected String contextId;
	protected String ownerId;
	protected String filterKey;
	protected String filterValue;
	/**
	 * Passed to the header and tested with the ActivityProcessor flag checks in spaceReceiver to
	 * decide which uploaded message types belong in the upload tab.
	 */
	protected int templateType;
	/**
	 * Created lazily by getHeadView and null until then, which is why most calls into it are
	 * guarded.
	 */
	protected TemplateContestantControl contestantControl;
	// tab flags: 1 upload, 2 comment, 4 gift, 8 fans
	protected int currentTab = 1;	

	/**
	 * Keyed by String.valueOf of the tab flag, for example "2" for tab 2; created on the first
	 * setupAdapter, so the methods that read it without a null check assume setupAdapter has
	 * already run.
	 */
	protected Map<String,QueryArrayAdapter> adapters;
	
	/**
	 * Weak so this control does not keep the holder alive; every use checks both the reference and
	 * get().
	 */
	private WeakReference<MessageItemHolder> musicViewHolderRef;
	public static final IntentFilter CONNECTIVITY_FILTER = new IntentFilter(
			"android.net.conn.CONNECTIVITY_CHANGE");

	// tabs that must be reloaded the next time they are selected
	private int pendingTabs = 0;
	/**
	 * Last state reported to onStateChanged; the scroll handler shows or hides the player only
	 * while this is PLAY.
	 */
	private MusicService.State musicState = MusicService.State.STOP;

	public TemplateParticipantControl(Context context) {
		super(context);
		currentTab = 1;
	}

	/**
	 * Must be called before getHeadView, because the header compares ownerId with the login user
	 * and binds both ids only once, when it is created.
	 */
	public void setParticipantIds(String contextId, String ownerId) {
		this.contextId = contextId;
		this.ownerId = ownerId;
	}

	/**
	 * Forwards to the header only if it already exists; otherwise the values are just stored.
	 */
	public void setFilterParams(String key,String value){
		this.filterKey = key;
		this.filterValue = value;
		if(contestantControl != null){
			contestantControl.setPlayerInfo(filterKey, filterValue);
		}
	}

	public void setTemplate(int template) {
		this.templateType = template;
	}
	
	public void setMusicViewHolder(MessageItemHolder holder) {
		musicViewHolderRef = new WeakReference<MessageItemHolder>(holder);
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_learn_pa_content;
	}

	@Override
	public void inflateContent(Context context) {
		super.inflateContent(context);
		listView.setHeaderDividersEnabled(false);
		listView.setOnTouchListener(new View.OnTouchListener() {

			// Paging touch slop in pixels, read from the application context's configuration.
			private int touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(BaseApplication
					.getInstance()));

			float lastY = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN records the start; MOVE reports a direction only after the finger travels
				// past the slop, then moves lastY to the new point, so each slop-sized step fires
				// once. Example: slop 16, lastY 100, y 120 gives dy 20 and calls
				// notifyScroll(true) with lastY now 120.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					lastY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					float y = event.getY();
					float dy = y - lastY;
					if (Math.abs(dy) > touchSlop) {
						notifyScroll(dy >= 0 ? true : false);
						lastY = y;
					}
				}
				// Returns false so the list still receives the touch and keeps scrolling.
				return false;
			}

			private void notifyScroll(boolean type) {
				if (musicViewHolderRef != null && musicViewHolderRef.get() != null && musicState == MusicService.State.PLAY ) {
					musicViewHolderRef.get().setMusicVisibility(type);
				}
			}

		});
		
		if(MusicService.getInstance() != null) {
			MusicService.getInstance().addStateListener(this);
		}

		listView.setDividerHeight(0);
		
		// For entry modes 124 and 126 the header's comment radio is checked, but only if
		// getHeadView has already created the header.
		if(contestantControl != null && (124==entryMode || 126==entryMode)) {
			contestantControl.setChecked(R.id.id_top_ten_tab_List_comment);
		}
		
		// Registered on every inflate; onShow unregisters it and catches the exception thrown when
		// it was not registered.
		IntentFilter spaceFilter = new IntentFilter();
		spaceFilter.addAction(BroadcastActions.spaceMessageUploadResultAction);
		spaceFilter.addAction("vote_count_receiver_action");
		
		getContext().registerReceiver(spaceReceiver, spaceFilter);
		
	}
	
	@Override
	public void onActivityResult3(int requestCode, int resultCode, Intent data) {
		if(contestantControl != null) {
			contestantControl.onActivityResult3(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Stays -1 unless the entryMode constructor receives 124 or 126.
	 */
	private int entryMode = -1;
	
	public TemplateParticipantControl(Context context,AttributeSet attrs) {
		super(context, attrs);
		currentTab = 1;
	}

	/**
	 * Entry modes 124 and 126 open on tab 2; any other value opens on tab 1 and leaves entryMode
	 * at -1.
	 */
	public TemplateParticipantControl(Context context,int entryMode) {
		super(context);
		if (124==entryMode || 126==entryMode) {
			currentTab = 2;
			this.entryMode = entryMode;
		} else {
			currentTab = 1;
		}
	}

	@Override
	protected void showLoading() {
		// do nothing.
	}

	@Override
	protected boolean usesContentUpdate() {
		return false;
	}

	/**
	 * Builds the header once and returns the same instance afterwards; the listener, ids and
	 * template are set before inflateContent so the header's inflation sees them.
	 */
	@Override
	public View getHeadView() {
		
		if (contestantControl == null) {
			if(LoochaSettings.getLoginUserId().equals(ownerId)) {
				contestantControl = new TemplateEditorControl(getContext());
			} else {
				contestantControl = new TemplateContestantControl(getContext());
			}
			
			contestantControl.setOnMainMusicListener(new TemplateContestantControl.MainMusicListener() {

				@Override
				public void onMusicMessageChanged(String id) {
					setMainMusicId(id);
				}

				@Override
				public void onUpdated() {
					// Reloads the fans tab now if it is showing; otherwise marks it pending for
					// its next selection.
					requestTab(8);
				}

				@Override
				public void onActivityTypeChanged(String type) {
					// Null when the upload tab has never been set up; only an
					// AdapterTemplateUpload receives the type.
					ArrayAdapter adapter = adapters.get(String.valueOf(1));
					if (adapter != null && (adapter instanceof AdapterTemplateUpload)) {
						((AdapterTemplateUpload) adapter).setActivityType(type);
					}
				}
			});
			contestantControl.setOnCheckedChangeListener(topTabListener);
			contestantControl.bindActivity(contextId, ownerId);
			contestantControl.setTemplate(templateType);
			contestantControl.inflateContent(getContext());
		} 
		return contestantControl;
	}

	/**
	 * A push value of "0" also refreshes the header's counts; this assumes getHeadView has already
	 * created the header.
	 */
	@Override
	public void loadPage(String push) {
		if(String.valueOf(0).equals(push)){
			contestantControl.loadUserCounts();
		}
		super.loadPage(push);
	}
	
	/**
	 * For tabs other than 8, the base onHide is skipped when the current adapter already holds a
	 * non-empty query; the fans tab always reaches it.
	 */
	@Override
	public void onHide() {
		if(contestantControl != null) {
			contestantControl.onHide();
		}
		if (adapters != null && currentTab != 8) {
			QueryArrayAdapter adapter = adapters.get(String.valueOf(currentTab));
			if (adapter != null && !adapter.isQueryEmpty()) {
				return;
			}
		}
		super.onHide();
	}

	@Override
	public void pause() {
		if(contestantControl != null) {
			contestantControl.pause();
		}
		super.pause();
	}

	/**
	 * Drops the music listener, forwards to the header, then unregisters both receivers, printing
	 * the exception when one was not registered.
	 */
	@Override
	public void onShow() {
		if(MusicService.getInstance() != null) {
			MusicService.getInstance().removeStateListener(this);
		}
		if(contestantControl != null) {
			contestantControl.onShow();
		}
		super.onShow();
		try {
			getContext().unregisterReceiver(spaceReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			getContext().unregisterReceiver(connectivityReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Drawable getDividerDrawable() {
		return getContext().getResources().getDrawable(R.drawable.ic_space_comment_list_divider_line);
	}

	@Override
	protected int getDividerHeight() {
		return 1;
	}

	/**
	 * Reuses the adapter cached for currentTab or creates it once, then attaches it to the list.
	 * Pulling stays disabled until a result arrives and setMode(QueryCollection) decides again.
	 */
	@Override
	protected void setupAdapter() {
		if(adapters == null) {
			adapters = new HashMap<String,QueryArrayAdapter>();
		}
		QueryArrayAdapter adapter = adapters.get(String.valueOf(currentTab));
		if(adapter == null) {
			switch (currentTab) {
				case 1:
					adapter = uploadAdapter = new AdapterTemplateUpload(
							getContext());
					uploadAdapter.setPublisherId(this.ownerId);
					uploadAdapter.setActivityId(this.contextId);
					break;
				case 2:
					adapter = new AdapterTemplateComment(getContext());
					((AdapterTemplateComment) adapter).setOwnerId(this.ownerId);
					break;
				case 8:
					adapter = new AdapterTemplateFans(getContext());
					break;
				case 4:
					adapter = new AdapterTemplateGift(getContext());
					break;
				default:
					break;
			}
			adapters.put(String.valueOf(currentTab), adapter);
		}
		listView.setAdapter(adapter);
		// When offline, connectivityReceiver is registered so it can react once the network
		// returns.
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			getContext().registerReceiver(connectivityReceiver, CONNECTIVITY_FILTER);
		}
		setMode(PullToRefreshBase.Mode.DISABLED);
		if(contestantControl != null) {
			contestantControl.showEmptyState(adapter.getCount() == 0,currentTab);
		}
	}

	/**
	 * True when the next result replaces the list and false when it is an older page to append;
	 * written by clearSelectionArgs and read by onUpdateResult.
	 */
	protected boolean refreshing2 = true;

	/**
	 * Arguments are, in order: before, push, ownerId, then "204" for tab 2 only, then contextId.
	 * If the adapter has a before cursor and pageIndex is not "0", the cursor is sent with a null
	 * push to fetch older items. Otherwise push is "1". Example: the first page of tab 2 gives
	 * [null, "1", ownerId, "204", contextId].
	 */
	@Override
	public void clearSelectionArgs() {
		selectionArgs.clear();
		String before = null;
		String push = "1";
		QueryArrayAdapter adapter = adapters.get(String.valueOf(currentTab));
		QueryCollection collection = adapter.getQuery();
		if (collection != null && !StringUtils.isBlank(collection.getBefore()) && !"0".equals(pageIndex)) {
			before = collection.getBefore();
			push = null;
			refreshing2 = false;
		} else {
			refreshing2 = true;
		}
		selectionArgs.add(before);
		selectionArgs.add(push);
		selectionArgs.add(this.ownerId);
		switch (currentTab) {
			case 1:
				selectionArgs.add(contextId);
				break;
			case 2:
				selectionArgs.add(String.valueOf(204));
				selectionArgs.add(contextId);
				break;
			case 8:
				selectionArgs.add(contextId);
				break;
			case 4:
				selectionArgs.add(contextId);
				break;
			default:
				break;
		}
	}

	@Override
	protected int getAsyncUpdateToken() {
		// One token per tab; 1362 only for a value outside the four flags.
		int token;
		switch (currentTab) {
			case 1:
				token = 1353;
				break;
			case 2:
				token = 1352;
				break;
			case 8:
				token = 1364;
				break;
			case 4:
				token = 1363;
				break;
			default:
				token = 1362;
				break;
		}
		return token;
	}

	@Override
	protected android.net.Uri getAsyncUpdateUri() {
		// Starts from the top-ten content URI, which stays only when currentTab is none of the
		// four flags.
		Uri async = CampusUris.toptenContentUpdateUri;
		switch (currentTab) {
			case 1:
				async = CampusUris.LEARNPA_UPLOAD_UPDATE;
				break;
			case 2:
				async = CampusUris.learnpaContentUpdateUri;
				break;
			case 8:
				async = CampusUris.TOPTEN_FANS_UPDATE;
				break;
			case 4:
				async = CampusUris.TOPTEN_GIFT_UPDATE;
				break;
			default:
				break;
		}
		return async;
	}

	@Override
	protected boolean isModeUpdatable() {
		return false;
	}

	/**
	 * The empty state is recomputed after the merge so it reflects the merged list.
	 */
	@Override
	protected void onUpdateResult(Object data) {
		super.onUpdateResult(data);
		if(data instanceof QueryCollection) {
			mergeResult((QueryCollection) data, refreshing2);
		}
		if(contestantControl != null) {
			contestantControl.showEmptyState(
					adapters.get(String.valueOf(currentTab)).getCount() == 0,currentTab);
		}
	}

	/**
	 * On a refresh the old list is cleared first: always for fans, and for other tabs only when
	 * the new page has items, so an empty refresh keeps what is shown. With no previous query the
	 * new one is used as it is.
	 */
	private void mergeResult(QueryCollection query, boolean refresh) {
		QueryArrayAdapter adapter = adapters.get(String.valueOf(currentTab));
		QueryCollection newQuery = null;
		QueryCollection oldQuery = adapter.getQuery();
		if (oldQuery != null) {
			if(refresh) {
				if(currentTab == 8) {
					oldQuery.getList().clear();
				} else {
					if(!query.getList().isEmpty()) {
						oldQuery.getList().clear();
					}
				}
			}
			newQuery = mergeCollections(oldQuery, query, refresh);
		} else {
			newQuery = query;
		}
		adapter.setQuery(newQuery);
		setMode(newQuery);
		adapter.notifyDataSetChanged();
	}

	/**
	 * A query whose getAll is "true" disables pulling. Otherwise pulling works in both directions
	 * only while the network is available.
	 */
	public void setMode(QueryCollection query) {
		if (query != null && String.valueOf(true).equals(query.getAll())) {
			pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}
	
	public void setMode(PullToRefreshBase.Mode mode){
		pullToRefreshList.setMode(mode);
	}

	/**
	 * Maps the header's radio ids to tab flags and ignores any other id.
	 */
	protected RadioGroup.OnCheckedChangeListener topTabListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup rg, int checkedId) {
			if (checkedId == R.id.id_top_ten_tab_List_comment) {
				currentTab = 2;
			} else if (checkedId == R.id.id_top_ten_tab_list_gift) {
				currentTab = 4;
			} else if (checkedId == R.id.id_top_ten_tab_list_fans) {
				currentTab = 8;
			} else if (checkedId == R.id.id_top_ten_tab_list_upload) {
				currentTab = 1;
			} else {
				return;
			}
			setupAdapter();
			// Reloads when the tab is empty or pending. Example: pendingTabs 12 (4|8) and tab 4
			// selected gives 4 & 12 == 4, so the tab reloads and pendingTabs becomes ~4 & 12 = 8.
			if(adapters.get(String.valueOf(currentTab)).getCount() == 0 || (currentTab & pendingTabs) == currentTab) {
				reset();
				loadFirstPage();
				pendingTabs = ~currentTab & pendingTabs;
			}
		}

	};

	/**
	 * Same tab mapping and reload rule as topTabListener.
	 */
	protected RadioGroup.OnCheckedChangeListener secondaryTabListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup rg, int checkedId) {
			if (checkedId == R.id.id_top_ten_tab_List_comment) {
				currentTab = 2;
			} else if (checkedId == R.id.id_top_ten_tab_list_gift) {
				currentTab = 4;
			} else if (checkedId == R.id.id_top_ten_tab_list_fans) {
				currentTab = 8;
			} else if (checkedId == R.id.id_top_ten_tab_list_upload) {
				currentTab = 1;
			} else {
				return;
			}
			setupAdapter();
			if(adapters.get(String.valueOf(currentTab)).getCount() == 0 || (currentTab & pendingTabs) == currentTab) {
				reset();
				loadFirstPage();
				pendingTabs = ~currentTab & pendingTabs;
			}
		}

	};
	
	@Override
	public void reset(){
		requestingData = false;
		super.reset();
	}
	
	/**
	 * Example: with tab 1 showing, requestTab(8) sets pendingTabs to 8, and the fans tab reloads
	 * when it is next selected.
	 */
	public void requestTab(int tab){
		if(currentTab == tab) {
			reset();
			loadFirstPage();
		} else {
			pendingTabs |= tab;
		}
	}

	/**
	 * Once the network is back it disables pulling, calls onHide, reloads the header's photos and
	 * unregisters itself, so it acts once per registration made in setupAdapter.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (NetworkUtils.isNetworkAvailable(getContext())) {
				setMode(PullToRefreshBase.Mode.DISABLED);
				onHide();
				if (contestantControl != null) {
					contestantControl.loadPhotos();
				}
				try {
					getContext().unregisterReceiver(connectivityReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Marks the favourite message in the upload adapter; does nothing when that adapter has not
	 * been created.
	 */
	public void setMainMusicId(String id) {
		ArrayAdapter adapter = adapters.get(String.valueOf(1));
		if (adapter != null && (adapter instanceof AdapterTemplateUpload)) {
			((AdapterTemplateUpload) adapter).setFavoriteMessageId(id);
		}
	}

	/**
	 * Stores the state, forwards it to the current tab's adapter when that adapter listens for
	 * music, and updates the player holder. During PLAY with a sync file the holder shows the name
	 * without its media extension and the size read from the JSON meta_data; any exception there
	 * hides the player, as does every other state.
	 */
	@Override
	public void onStateChanged(MusicService.State state, MusicService.Locale locale, SyncFileCache syncCache) {
		musicState = state;
		ArrayAdapter adapter = adapters.get(String.valueOf(currentTab));
		if(adapter instanceof MusicService.MusicStateChangeListener) {
			((MusicService.MusicStateChangeListener) adapter).onStateChanged(state, locale, syncCache);
		}
		if (musicViewHolderRef != null && musicViewHolderRef.get() != null) {
			if (syncCache != null && syncCache.syncFile != null && state == MusicService.State.PLAY) {
				try {
					SyncFile syncFile = syncCache.syncFile;
					String fileName = syncFile.name;
					String metaData = syncFile.meta_data;
					AudioFileMetadata afm = JsonSerializer.<AudioFileMetadata> fromJsonSafe(metaData,
							AudioFileMetadata.class);
					musicViewHolderRef.get().bindMusicStyled(1, FileUtils.stripMediaExtension(fileName),
							afm.fileSize, state, locale, syncCache, syncFile, syncFile.messageId, null);
					
				} catch (Exception e) {
					e.printStackTrace();
					musicViewHolderRef.get().setMusicVisibility(false);
				}
			} else {
				musicViewHolderRef.get().setMusicVisibility(false);
			}
		}
	}
	/**
	 * Set when tab 1's adapter is created; it is the same instance stored under "1" in adapters.
	 */
	protected AdapterTemplateUpload uploadAdapter;
	/**
	 * Upload results are used only when upload_status is "0". Type 204 goes to the tab 2 adapter
	 * and raises the header's leave count. Other types are added to tab 1 only when the publisher
	 * is ownerId and the type matches the template's flag: 2048 with 211, 1024 with 210, 4096 with
	 * 212. Exceptions in this branch are swallowed.
	 */
	private BroadcastReceiver spaceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action != null){
				if (BroadcastActions.spaceMessageUploadResultAction.equals(action)) {
					SpaceMessage space_message = (SpaceMessage) intent
							.getSerializableExtra("space_message");
					String upload_status = intent.getStringExtra("upload_status");
					ValueParser.parseInt(space_message.getSpace_type());
					int type = ValueParser.parseInt(space_message.getMessage_type());
					try {
						if( TextUtils.equals(upload_status,"0")){
							if(204==type){
								QueryArrayAdapter adapter = adapters.get(String.valueOf(2));
								if(adapter != null){
									adapter.addItem(space_message);
									adapter.notifyDataSetChanged();
								}
								if(contestantControl != null) {
									contestantControl.addLeaveCount();
								}
								if(contestantControl != null) {
									contestantControl.showEmptyState(adapter.getCount() == 0,2);
								}
							}else{
								if(ownerId != null && ownerId.equals(space_message.getContent().publisher)){
									if((ActivityProcessor.isTemplateFlag2048(templateType) && 211 == type)
											|| (ActivityProcessor.isTemplateFlag1024(templateType) && 210 == type)
											|| (ActivityProcessor.isTemplateFlag4096(templateType) && 212 == type)
											){
										QueryArrayAdapter adapter = adapters.get(String.valueOf(1));
										if(adapter != null){
											adapter.addItem(space_message);
											adapter.notifyDataSetChanged();
										}
										if(contestantControl != null) {
											contestantControl.addUploadCount();
										}
									}
								}
							}
						}
					} catch (Exception e) {

					}
				}else if(intent.getAction().equals("vote_count_receiver_action")){
					// Builds a message from the current user with one MContent of type 24 whose
					// GoodsItem name is the "tag" extra, timestamped now. It goes into the gift
					// tab's adapter only when that adapter exists and the tag is not empty, while
					// the vote count from the "count" extra, defaulting to 0, is always added to
					// the header.
					String activityId = intent.getStringExtra("tag");
					SpaceMessage message = new SpaceMessage();
					User user = LoochaSettings.getCurrentUser();
					Content content = new Content();
					content.publisher = user.getId();
					content.name = user.name;
					content.avatar = user.avatar;
					content.content = new ArrayList<MContent>();
					MContent mContent = new MContent();
					mContent.setType(String.valueOf(24));
					GoodsItem goodsItem = new GoodsItem();
					goodsItem.name = activityId;
					mContent.setObject_data(goodsItem);
					content.content.add(mContent);
					content.time = String.valueOf(System.currentTimeMillis());
					message.setContent(content);
					QueryArrayAdapter adapter = adapters.get(String.valueOf(4));
					if(adapter != null && !TextUtils.isEmpty(activityId)){
						adapter.addItem(message);
						adapter.notifyDataSetChanged();
					}
					if(contestantControl != null) {
						int count = intent.getIntExtra("count", 0);
						contestantControl.addVoteCount(count);
					}
				}
			}

		}
	};
	
	/**
	 * Does nothing before getHeadView has created the header.
	 */
	public void openTemplateHome(){
		if(contestantControl != null) {
			contestantControl.openTemplateHome();
		}
	}
	
	/**
	 * Starts sharing through the header; does nothing before the header exists.
	 */
	public void fetchShareInfo(){
		if(contestantControl != null) {
			contestantControl.startShare();
		}
	}
}
