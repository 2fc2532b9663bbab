/*
 * Shows a header for a categorised push list: the latest news item with its image, title and
 * category name, above nine category icons. refresh() inflates the layout the first time, then a
 * CacheNewsTask reads the newest cached item for types 30 to 34, shows it and always chains into a
 * FetchNewsTask. That task picks the newest server item, saves it and shows it again. Both tasks
 * write the shared news field from onPostExecute on the UI thread and report to an optional
 * LoadCompleteListener. Clicks open ActCampusPush for a type, or a CampusHelper screening for four
 * fixed codes.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPush;
import com.teltano.loochadroid.http.download.DownloadConstants;
import com.teltano.loochadroid.model.server.campus.News;
import com.teltano.loochadroid.provider.processor.InformationCacheProcessor;
import com.teltano.loochadroid.ui.adapter.AdapterPushContent;
import com.teltano.loochadroid.ui.controls.download.LoadableMiddleImageView;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.util.ToastHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推送分类列表头展示控件
 *
 */
public class CampusPushClassifyHeadControl extends RelativeLayout implements View.OnClickListener {
    /**
     * Shows the current news image; it is the only non-icon view that gets this control as click
     * listener, and a click opens the list for the news item's cid.
     */
    private LoadableMiddleImageView headImage;
    private TextView headTitle;
    private TextView classifyTitle;
    /**
     * Nine icons in a fixed order: the five that are keys of viewIdToType open push lists, and the
     * other four (media, pet, adventures, but) open screenings.
     */
    private ImageView[] categoryIcons;
    /**
     * Kept so that fetchNews can tell whether a fetch is still pending or running and skip
     * starting a second one.
     */
    private FetchNewsTask fetchTask;
    /**
     * Latest item on display; set by whichever task finishes last, cache or server.
     */
    private News news;
    /**
     * Icon view ID to type code (30 to 34); onClick falls back to this map for any icon without
     * its own branch.
     */
    private Map<Integer, Integer> viewIdToType;
    /**
     * Type code to localised category name; its key set is also the set of types the cache lookup
     * asks for.
     */
    private Map<Integer, String> typeToTitle;
    private LoadCompleteListener loadCompleteListener;
    /**
     * True once the cache supplied an item; with forceRefresh it suppresses the network-error
     * toast, since cached content is already on screen.
     */
    private boolean newsFromCache = false;
    /**
     * Guards refresh() so the layout is inflated and the click listeners are registered only once.
     */
    private boolean initialized = false;

    /**
     * Branches on the clicked view's ID. The four screening icons pass fixed codes 56 to 59, each
     * with the label CampusHelper gives for that code as a string. Only headImage and the nine
     * icons get this listener, so the final else is reached only by the five icons mapped in
     * viewIdToType.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_campus_push_classify_image_head) {
            if (news != null) {
                openPushList(Integer.valueOf(news.cid));
            }
        } else if (id == R.id.id_activity_pet) {
            CampusHelper.openScreening((Activity) getContext(), 57, CampusHelper.getTypeLabelByKey(String.valueOf(57)));
        } else if (id == R.id.id_activity_adventures) {
            CampusHelper.openScreening((Activity) getContext(), 56, CampusHelper.getTypeLabelByKey(String.valueOf(56)));
        } else if (id == R.id.id_activity_but) {
            CampusHelper.openScreening((Activity) getContext(), 58, CampusHelper.getTypeLabelByKey(String.valueOf(58)));
        } else if (id == R.id.id_activity_media) {
            CampusHelper.openScreening((Activity) getContext(), 59, CampusHelper.getTypeLabelByKey(String.valueOf(59)));
        } else {
            openPushList(viewIdToType.get(id));
        }
    }

    /**
     * Starts ActCampusPush with "back" set to true and the chosen type code under "type", using
     * the view's context.
     */
    private void openPushList(int type) {
        Intent intent = new Intent(getContext(), ActCampusPush.class);
        intent.putExtra("back", true);
        intent.putExtra("type", type);
        getContext().startActivity(intent);
    }

    /**
     * Registers this control as the click listener of every view passed; initView uses it for all
     * nine icons at once.
     */
    protected void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    /**
     * Only calls super; nothing is inflated here, so refresh() or initView() must run before the
     * fields are used.
     */
    public CampusPushClassifyHeadControl(Context context) {
        super(context);
    }

    /**
     * Inflates the layout into this control (attachToRoot true) and looks up every child by ID.
     * The two maps are built before initialized is set, so onClick and showNews can rely on them
     * afterwards.
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_page_push_classify_control, this, true);
        setGravity(Gravity.CENTER);
        headImage = (LoadableMiddleImageView) this.findViewById(R.id.id_campus_push_classify_image_head);
        headImage.setOnClickListener(this);
        classifyTitle = (TextView) this.findViewById(R.id.id_push_classify_title);
        headTitle = (TextView) this.findViewById(R.id.id_campus_push_title_head);
        categoryIcons = new ImageView[9];
        categoryIcons[0] = (ImageView) this.findViewById(R.id.id_activity_entertaiment);
        categoryIcons[1] = (ImageView) this.findViewById(R.id.id_activity_sports);
        categoryIcons[2] = (ImageView) this.findViewById(R.id.id_activity_hotpoint);
        categoryIcons[3] = (ImageView) this.findViewById(R.id.id_activity_jokes);
        categoryIcons[4] = (ImageView) this.findViewById(R.id.id_activity_constellation);
        categoryIcons[5] = (ImageView) this.findViewById(R.id.id_activity_media);
        categoryIcons[6] = (ImageView) this.findViewById(R.id.id_activity_pet);
        categoryIcons[7] = (ImageView) this.findViewById(R.id.id_activity_adventures);
        categoryIcons[8] = (ImageView) this.findViewById(R.id.id_activity_but);
        setOnClickListener(categoryIcons);
        initTypeMap();
        initTitleMap();
        initialized = true;
    }

    /**
     * Initialises on the first call only, then starts the cache load, which itself goes on to the
     * server fetch.
     */
    public void refresh() {
        if (!initialized)
            initView(getContext());
        loadCachedNews();
    }

    /**
     * Creates a new task on every call; an AsyncTask instance can be executed only once.
     */
    public void loadCachedNews() {
        new CacheNewsTask().execute();
    }

    /**
     * Ignores the call while a previous fetch is PENDING or RUNNING. The flag becomes the task's
     * forceRefresh and only affects whether a failure shows a toast.
     */
    public void fetchNews(boolean fromCache) {
        if (fetchTask == null || fetchTask.getStatus() == AsyncTask.Status.FINISHED) {
            fetchTask = new FetchNewsTask(fromCache);
            fetchTask.execute();
        }
    }

    /**
     * The null check keeps the map from being rebuilt if initView runs more than once.
     */
    private void initTypeMap() {
        if (viewIdToType == null) {
            viewIdToType = new HashMap<Integer, Integer>();
            viewIdToType.put(R.id.id_activity_entertaiment, 30);
            viewIdToType.put(R.id.id_activity_sports, 31);
            viewIdToType.put(R.id.id_activity_hotpoint, 34);
            viewIdToType.put(R.id.id_activity_jokes, 32);
            viewIdToType.put(R.id.id_activity_constellation, 33);
        }
    }

    private void initTitleMap() {
        if (typeToTitle == null) {
            typeToTitle = new HashMap<Integer, String>();
            typeToTitle.put(30, getContext().getString(R.string.entertainment));
            typeToTitle.put(31, getContext().getString(R.string.sports));
            typeToTitle.put(34, getContext().getString(R.string.hotpoint));
            typeToTitle.put(32, getContext().getString(R.string.jokes));
            typeToTitle.put(33, getContext().getString(R.string.constellation));
        }
    }

    private class CacheNewsTask extends AsyncTask<Void, Void, News> {
        protected News loadCachedNewsInBackground(Void... Void) {
            // Returns null when the title map has not been built yet; otherwise it asks the cache
            // for the latest item among types 30, 31, 32, 33 and 34.
            return (typeToTitle == null || typeToTitle.keySet() == null) ? null : InformationCacheProcessor.getInstance().loadLatestNews(typeToTitle.keySet());
        }

        @Override
        protected News doInBackground(Void... voids) {
            return loadCachedNewsInBackground(voids);
        }

        @Override
        protected void onPostExecute(News news) {
            onCacheNewsLoaded(news);
        }


        /**
         * Runs on the UI thread. A null result leaves any current news in place. The listener's
         * onCacheLoaded fires even with nothing cached, and fetchNews(true) always follows, so
         * every cache load also triggers a server fetch.
         */
        protected void onCacheNewsLoaded(News news) {
            if (news != null) {
                CampusPushClassifyHeadControl.this.news = news;
                showNews();
                newsFromCache = true;
            }

            if (loadCompleteListener != null) {
                loadCompleteListener.onCacheLoaded();
            }

            fetchNews(true);
        }
    }

    private class FetchNewsTask extends AsyncTask<Void, Void, News> {
        private boolean forceRefresh;

        public FetchNewsTask(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
        }

        /**
         * Scans for the largest time, parsed with Long.valueOf, while skipping index 2. For times
         * [100, 300, 500, 200], index 2 (500) is ignored and index 1 (300) wins. Ties keep the
         * earlier index because the comparison is strict.
         */
        protected News fetchNewsFromServer(Void... Void) {
            News news = null;
            List<News> list = InformationCacheProcessor.getInstance().fetchHomeNews();
            if (list != null && !list.isEmpty()) {
                // Starting at Long.MIN_VALUE lets the first time considered replace it.
                long last = Long.MIN_VALUE;
                int index = 0;
                // pick the most recent entry, skipping the one at position 2
                for (int i = 0; i < list.size(); i++) {
                    if (i != 2) {
                        long time = Long.valueOf(list.get(i).time);
                        if (time > last) {
                            index = i;
                            last = time;
                        }
                    }
                }
                // A list of three or fewer still works because index defaults to 0.
                news = list.get(index);
            }

            // Called even when news is null, that is, when the server list was null or empty.
            InformationCacheProcessor.getInstance().saveLatestNews(news);
            return news;
        }

        @Override
        protected News doInBackground(Void... voids) {
            return fetchNewsFromServer(voids);
        }

        @Override
        protected void onPostExecute(News news) {
            onNewsFetched(news);
        }

        /**
         * A fetched item replaces the current one. On null, a toast is shown unless cached news is
         * on screen and forceRefresh is set. On the cache path forceRefresh is always true, so
         * there the toast appears only when the cache was empty. onNewsLoaded fires in every case.
         */
        protected void onNewsFetched(News news) {
            if (news != null) {
                CampusPushClassifyHeadControl.this.news = news;
                showNews();
            } else if (!newsFromCache || !forceRefresh) {
                ToastHelper.showToast(getContext(), getContext().getString(com.seltevo.portalclient.R.string.network_error_try_later), Toast.LENGTH_SHORT);
            }

            if (loadCompleteListener != null) {
                loadCompleteListener.onNewsLoaded();
            }
        }
    }

    /**
     * Each part is set only if both its view and its field are non-null. The image name comes from
     * parseImageName with the image, the cid and the MIDDLE size. The category title is
     * typeToTitle looked up by the integer cid, which yields null for a cid outside 30 to 34.
     */
    private void showNews() {
        if (news != null) {
            if (headImage != null && news.image != null) {
                String cid = news.cid;
                String imageName = AdapterPushContent.parseImageName(news.image, cid, DownloadConstants.ImageSize.MIDDLE);
                headImage.loadImage(imageName);
            }
            if (headTitle != null && news.title != null) {
                headTitle.setText(news.title);
            }
            if (classifyTitle != null && news.cid != null) {
                int cid = Integer.valueOf(news.cid);
                classifyTitle.setText(typeToTitle.get(cid));
            }
        }
    }

    /**
     * onCacheLoaded fires after each cache step and onNewsLoaded after each server fetch, whether
     * or not an item was found.
     */
    public interface LoadCompleteListener {
        void onCacheLoaded();

        void onNewsLoaded();
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setLoadCompleteListener(LoadCompleteListener listener) {
        this.loadCompleteListener = listener;
    }
}
