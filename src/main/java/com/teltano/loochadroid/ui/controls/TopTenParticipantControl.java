/*
 * Shows one of four lists for a contest session (uploads, comments, gifts, fans) in a
 * pull-to-refresh list, switched by tabs in a header control. Each list type keeps its own adapter
 * in a map keyed by the type number as a string, so switching back to a tab reuses data already
 * loaded. The current type selects the token, URI and selection arguments that the base class uses
 * to fetch pages. Change notifications for the visible type reload it at once; changes for other
 * types are marked in a bit mask and reloaded when their tab is next chosen. Music service state
 * changes go to the current adapter and to an optional view holder whose music bar also reacts to
 * scrolling while playing.
 */
package com.teltano.loochadroid.ui.controls;

import com.teltano.loochadroid.utils.StringUtil;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.AudioFileMetadata;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.CampusDataProvider;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterLearnPaFans;
import com.teltano.loochadroid.ui.adapter.AdapterLearnPaGift;
import com.teltano.loochadroid.ui.adapter.AdapterTemplateUpload;
import com.teltano.loochadroid.ui.adapter.AdapterTopTenComment;
import com.teltano.loochadroid.ui.adapter.QueryArrayAdapter;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TopTenParticipantControl extends AbstractControlPullToRefresh implements MusicService.MusicStateChangeListener {

    /**
     * Created lazily in getHeadView and may be null before that, so every use checks it first.
     */
    protected TopTenContestantControl headControl;
    /**
     * Keyed by String.valueOf(type), for example "4" for gifts. Filled lazily by setupAdapter,
     * which keeps one adapter per key for the life of the control.
     */
    protected Map<String, QueryArrayAdapter> adapters;
    // list types: 1 upload, 2 comment, 4 gift, 8 fans
    protected int currentType = 1;

    protected String subjectId;
    protected String subjectName;
    protected String sessionKey;
    protected String ownerId;
    // bit mask of list types whose content changed while they were not shown
    private int pendingRefreshTypes = 0;
    /**
     * Starts at STOP, so scroll gestures do not toggle the music bar until the service reports
     * PLAY.
     */
    private MusicService.State musicState=MusicService.State.STOP;

    /**
     * Set by clearSelectionArgs for each request and read by onUpdateResult to decide whether the
     * existing list is replaced or extended.
     */
    protected boolean firstPage = true;

    /**
     * Notifications on the top-ten comment URI mark type 1 (upload) as changed.
     */
    private ContentObserver mediaObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            onContentChanged(1);
        }
    };

    /**
     * Registered for both the comment-sent and comment-changed URIs; either marks type 2 (comment)
     * as changed.
     */
    protected ContentObserver contentObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            onContentChanged(2);
        }
    };
    /**
     * Held weakly so this control does not keep the holder alive; every use checks get() for null.
     */
    private WeakReference<MessageItemHolder> musicHolder;

    public TopTenParticipantControl(Context context) {
        super(context);
    }

    public TopTenParticipantControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean showEmpty2() {
        // Returns false; emptiness is reported through headControl.showEmptyView in setupAdapter
        // and onUpdateResult.
        return false;
    }

    public void setOwnerInfo(String sessionKey, String ownerId) {
        this.sessionKey = sessionKey;
        this.ownerId = ownerId;
    }

    public void setContestInfo(String subjectId, String subjectName) {
        this.subjectId = subjectId;
        this.subjectName = subjectName;
        // Forwarded only if the header already exists.
        if (headControl != null) {
            headControl.setListTypeAndUser(this.subjectId, this.subjectName);
        }
    }

    public void setMusicViewHolder(MessageItemHolder holder){
        musicHolder=new WeakReference<>(holder);
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_learn_pa_content;
    }

    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        listView.setHeaderDividersEnabled(false);
        // Watches vertical drags larger than the paging touch slop. It returns false, so the list
        // still receives every event and scrolls normally.
        listView.setOnTouchListener(new View.OnTouchListener() {
            private float lastY=0;
            private int touchSlop= ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(BaseApplication.getInstance()));
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    lastY=event.getY();
                }
                else if(event.getAction()==MotionEvent.ACTION_MOVE){
                    float currentY=event.getY();
                    float delta=currentY-lastY;
                    // Example: with a slop of 20 and lastY 100, a move to 125 gives delta 25,
                    // calls notifyScroll(true) and moves lastY to 125; a move to 110 gives delta
                    // 10 and does nothing.
                    if(Math.abs(delta)>touchSlop){
                        notifyScroll(delta>=0);
                        lastY=currentY;
                    }
                }
                return false;
            }

            private void notifyScroll(boolean bUp) {
                // The bar is toggled only while music plays and the holder is still alive. A
                // finger moving down (delta >= 0) passes true.
                if(musicHolder==null || musicHolder.get()==null || musicState!= MusicService.State.PLAY){
                    return;
                }
                musicHolder.get().setMusicVisibility(bUp);
            }
        });
        listView.setDividerHeight(0);
        // These registrations are undone in onDestroy. Without that, the observers would outlive
        // the control.
        getContext().getContentResolver().registerContentObserver(ProviderUris.URI_COMMENT_SEND_OK, true, contentObserver);
        getContext().getContentResolver().registerContentObserver(CampusDataProvider.CONTENT_URI_TOP_TEN_COMMENT, true, mediaObserver);
        getContext().getContentResolver().registerContentObserver(CampusDataProvider.CONTENT_URI_TOP_TEN_COMMENT_CHANGED, true, contentObserver);

        // The listener is added only if the service instance exists at inflate time; otherwise
        // this control receives no state changes.
        if (MusicService.getInstance()!=null){
            MusicService.getInstance().addStateListener(this);
        }
    }

    @Override
    public void onActivityResult3(int requestCode, int resultCode, Intent data) {
        // Results go only to the header control.
        if (headControl != null)
            headControl.onActivityResult3(requestCode, resultCode, data);
    }

    protected void initData() {

    }

    protected boolean hasFooter() {
        return false;
    }

    @Override
    public View getHeadView() {
        // ownerId must already be set through setOwnerInfo. The editor variant is used when the
        // owner is the logged-in user.
        if (headControl == null) {
            if (ownerId.equals(LoochaSettings.getLoginUserId())) {
                headControl = new TopTenEditorControl(getContext());
            } else {
                headControl = new TopTenContestantControl(getContext());
            }
            headControl.setOnMainMusicListener(new TopTenContestantControl.MusicListener() {
                @Override
                public void onMusicChanged(String musicId) {
                    setMainMusicId(musicId);
                }

                @Override
                public void onRefresh() {
                    // A header refresh is treated as a change to type 8 (fans).
                    onContentChanged(8);
                }

                @Override
                public void onActivityTypeChanged(String type) {
                    // Applies only to the upload adapter (key "1"), and only after that tab has
                    // been set up.
                    ArrayAdapter adapter = adapters.get(String.valueOf(1));
                    if (adapter != null && adapter instanceof AdapterTemplateUpload) ((AdapterTemplateUpload) adapter).setActivityType(type);
                }
            });
            // Header tab changes go through onHeadTabCheckedListener, which switches currentType
            // and the adapter.
            headControl.setOnCheckedChangeListener(onHeadTabCheckedListener);
            headControl.setActivityInfo(sessionKey, ownerId);
            // The template value must be set before inflateContent().
            headControl.setTemplate(2);
            headControl.inflateContent(getContext());
        }
        return headControl;
    }

    @Override
    public void onResume() {
        // The header is resumed before the base resume, and in onPause it is paused before the
        // base pause.
        if (headControl != null) headControl.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (headControl != null) headControl.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Undoes the listener registration made in inflateContent. The header is destroyed before
        // the base class.
        if (MusicService.getInstance()!=null){
            MusicService.getInstance().removeStateListener(this);
        }
        if (contentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
        }
        if (mediaObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mediaObserver);
        }
        if (headControl != null) headControl.onDestroy();
        super.onDestroy();
    }

    @Override
    protected Drawable getDividerDrawable() {
        return getContext().getResources().getDrawable(R.drawable.ic_space_comment_list_divider_line);
    }

    @Override
    protected int getDividerHeight() {
        return 1;
    }

    @Override
    protected void setupAdapter() {
        // Reuses or creates the adapter for currentType, attaches it to the list, sets the pull
        // mode from its current query, and tells the header whether the list is empty.
        if (adapters == null) {
            adapters = new HashMap<String, QueryArrayAdapter>();
        }
        QueryArrayAdapter adapter = adapters.get(String.valueOf(currentType));
        // A new upload adapter gets ownerId as publisher and sessionKey as activity. A new comment
        // adapter gets ownerId as topic id.
        if (adapter == null) {
            switch (currentType) {
                case 4:
                    adapter = new AdapterLearnPaGift(getContext());
                    break;
                case 8:
                    adapter = new AdapterLearnPaFans(getContext());
                    break;
                case 1:
                    adapter = new AdapterTemplateUpload(getContext());
                    ((AdapterTemplateUpload) adapter).setPublisherId(ownerId);
                    ((AdapterTemplateUpload) adapter).setActivityId(sessionKey);
                    break;
                case 2:
                    adapter = new AdapterTopTenComment(getContext());
                    ((AdapterTopTenComment) adapter).setTopicId(ownerId);
                    break;
            }
            adapters.put(String.valueOf(currentType), adapter);
        }
        listView.setAdapter(adapter);
        // A query already marked complete keeps pulling disabled when the tab is shown again.
        setMode(adapter.getQuery());

        if (headControl != null) {
            headControl.showEmptyView(adapter.getCount() == 0, currentType);
        }
    }

    @Override
    public void clearSelectionArgs() {
        selectionArgs.clear();
        // Assumes setupAdapter has already created the adapter for currentType.
        QueryCollection queryCollection = adapters.get(String.valueOf(currentType)).getQuery();
        String before = null, more = null;
        // The request starts from the first page when there is no collection, no "before" cursor,
        // or pageIndex is "0". In that case "more" is sent as "1" and "before" as null.
        if (queryCollection == null || StringUtils.isBlank(queryCollection.getBefore()) || "0".equals(pageIndex)) {
            firstPage = true;
            more = "1";
        } else {
            firstPage = false;
            before = queryCollection.getBefore();
        }
        // The argument order is before, more, ownerId, then one value per type. Example: comments
        // with cursor "abc" and pageIndex "2" give [abc, null, ownerId, "202"]. Gifts on a first
        // page give [null, "1", ownerId, sessionKey].
        selectionArgs.add(before);//before
        selectionArgs.add(more);
        selectionArgs.add(ownerId);
        switch (currentType) {
            case 2:
                selectionArgs.add(String.valueOf(202));
                break;
            case 4:
                selectionArgs.add(sessionKey);
                break;
            case 8:
                selectionArgs.add(sessionKey);
                break;
            case 1:
                selectionArgs.add(sessionKey);
                break;
        }

    }

    @Override
    protected int getAsyncUpdateToken() {
        // The default token covers type 2. Each of the other types maps to its own token, so
        // results can be told apart.
        int token = 1362;
        switch (currentType) {
            case 4:
                token = 1363;
                break;
            case 8:
                token = 1364;
                break;
            case 1:
                token = 1353;
                break;
            default:
                break;
        }
        return token;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        // The default URI covers type 2 (comments).
        Uri uri = CampusDataProvider.CONTENT_URI_TOP_TEN_COMMENT;
        switch (currentType) {
            case 4:
                uri = CampusDataProvider.CONTENT_URI_TOP_TEN_GIFT;
                break;
            case 8:
                uri = CampusDataProvider.CONTENT_URI_TOP_TEN_FANS;
                break;
            case 1:
                uri = CampusDataProvider.CONTENT_URI_TOP_TEN_UPLOAD;
                break;
            default:
                break;
        }
        return uri;
    }

    @Override
    public boolean isRefreshable() {
        return false;
    }

    @Override
    protected void onUpdateResult(Object data) {
        super.onUpdateResult(data);
        if (data instanceof QueryCollection) {
            QueryArrayAdapter adapter = adapters.get(String.valueOf(currentType));
            QueryCollection queryCollection = adapter.getQuery();
            // On a first-page load the old items are cleared, so a reload replaces the list
            // instead of appending to it.
            if (queryCollection != null && firstPage) {
                queryCollection.getList().clear();
            }
            // The first response is used as-is. Later responses are merged, and the flag passed to
            // mergeCollections is firstPage.
            queryCollection = queryCollection == null ? (QueryCollection) data : (firstPage ? mergeCollections(queryCollection, (QueryCollection) data, true) : mergeCollections(queryCollection, (QueryCollection) data, false));
            adapter.setQuery(queryCollection);
            setMode(queryCollection);
        }
        // The header's empty state is refreshed after every result, including data that is not a
        // QueryCollection.
        if (headControl != null) {
            headControl.showEmptyView(adapters.get(String.valueOf(currentType)).getCount() == 0, currentType);
        }
    }

    public void setMode(QueryCollection list) {
        // A null collection, or any value of getAll other than "true", leaves pulling enabled in
        // both directions.
        if (list != null && String.valueOf(true).equals(list.getAll())) {
            pullToRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    @Override
    public void reset() {
        // requestingData is cleared before the base reset so the next load is not blocked.
        requestingData = false;
        super.reset();
    }

    /**
     * Tab ids that match none of the four lists are ignored and leave currentType unchanged.
     */
    protected RadioGroup.OnCheckedChangeListener onTabCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.id_top_ten_tab_List_comment) {
                currentType = 2;
            } else if (checkedId == R.id.id_top_ten_tab_list_gift) {
                currentType = 4;
            } else if (checkedId == R.id.id_top_ten_tab_list_fans) {
                currentType = 8;
            } else if (checkedId == R.id.id_top_ten_tab_list_upload) {
                currentType = 1;
            } else {
                return;
            }
            setupAdapter();
            ArrayAdapter adapter = adapters.get(String.valueOf(currentType));
            // reset runs before any reload, so a new request is not blocked by an earlier one.
            reset();
            // A tab reloads when its adapter is empty or its pending bit is set. Example: with
            // pending 6 (comment and gift), choosing gift gives 4 & 6 = 4, so it loads, and
            // pending becomes ~4 & 6 = 2, which keeps the comment bit.
            if (adapter.getCount() == 0 || (currentType & pendingRefreshTypes) == currentType) {
                loadFirstPage();
                pendingRefreshTypes = ~currentType & pendingRefreshTypes;
            }
        }
    };

    /**
     * Does the same as onTabCheckedListener but is attached to the header's tabs.
     */
    protected RadioGroup.OnCheckedChangeListener onHeadTabCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.id_top_ten_tab_List_comment) {
                currentType = 2;
            } else if (checkedId == R.id.id_top_ten_tab_list_gift) {
                currentType = 4;
            } else if (checkedId == R.id.id_top_ten_tab_list_fans) {
                currentType = 8;
            } else if (checkedId == R.id.id_top_ten_tab_list_upload) {
                currentType = 1;
            } else {
                return;
            }
            setupAdapter();
            ArrayAdapter adapter = adapters.get(String.valueOf(currentType));
            reset();
            if (adapter.getCount() == 0 || (currentType & pendingRefreshTypes) == currentType) {
                loadFirstPage();
                pendingRefreshTypes = ~currentType & pendingRefreshTypes;
            }
        }
    };

    public void onContentChanged(int type) {
        // Example: a change of type 8 while comments are shown sets bit 8 in pendingRefreshTypes.
        // The fans list reloads when its tab is next chosen.
        if (currentType == type) {
            reset();
            loadFirstPage();
        } else {
            pendingRefreshTypes = pendingRefreshTypes | type;
        }
    }

    public void setMainMusicId(String musicId) {
        // Does nothing until the upload adapter has been created.
        ArrayAdapter adapter = adapters.get(String.valueOf(1));
        if (adapter != null && adapter instanceof AdapterTemplateUpload) {
            ((AdapterTemplateUpload) adapter).setFavoriteMessageId(musicId);
        }
    }

    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale locale, SyncFileCache cacheFile) {
        // Stored first so that later scroll gestures see the new state.
        musicState=state;
        ArrayAdapter adapter=adapters.get(String.valueOf(currentType));
        // The instanceof check also skips a null adapter.
        if(adapter instanceof MusicService.MusicStateChangeListener){
            ((MusicService.MusicStateChangeListener)adapter).onStateChanged(state,locale,cacheFile);
        }

        if(musicHolder==null||musicHolder.get()==null) return;
        // While playing a file, its meta_data JSON is parsed for the size, and the holder is bound
        // with the name without its media extension. The return keeps the bar visible.
        if(cacheFile!=null&&cacheFile.syncFile!=null&&state==MusicService.State.PLAY){
            try{
                SyncFile sf=cacheFile.syncFile;
                AudioFileMetadata sfm= JsonSerializer.fromJsonString(sf.meta_data,AudioFileMetadata.class);
                musicHolder.get().bindMusicStyled(1, FileUtils.stripMediaExtension(sf.name), sfm.fileSize,state,locale,cacheFile,sf,sf.messageId,null);
                return;
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        // Reached on pause or stop, when no file is given, or when parsing fails; in each case the
        // music bar is hidden.
        musicHolder.get().setMusicVisibility(false);
    }

    public void refreshHeadView() {
        // Does nothing until the header has been created.
        if(headControl!=null){
            headControl.openTopTenHome();
        }
    }
}
