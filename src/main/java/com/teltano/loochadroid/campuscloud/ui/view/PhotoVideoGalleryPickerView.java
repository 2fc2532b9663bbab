/*
 * Shows a horizontal strip of picked photo and video files followed by one trailing "add" cell,
 * backed by GalleryAdapter's list of SyncFileCache. The view is the FileCollectionView handed to a
 * GalleryPresenter, and it is also the click listener for every cell. A delete tap removes the
 * file at the cell's tagged position. An add tap calls the presenter method selected by the photo,
 * video and no-camera flags. Files from the presenter arrive through setFiles2, which appends them
 * and scrolls to the end. Among the media-enable setters, only photo, video and noCameraPhoto
 * change state.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.liu.hz.view.HorizontalListView;
import com.teltano.mvp.presenter.ListPresenterContract;
import com.teltano.mvp.view.FileCollectionView;
import com.teltano.mvp.view.MediaOptionsView;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter2.GalleryPresenter;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.AppLogger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class PhotoVideoGalleryPickerView extends BaseLayout<ListPresenterContract<Context, FileCollectionView>> implements View.OnClickListener, FileCollectionView {
    private HorizontalListView listView;
    private GalleryAdapter adapter;
    /**
     * These three flags are read only when the add cell is tapped, to choose which presenter call
     * to make.
     */
    private boolean videoEnabled = true;
    private boolean photoEnabled = true;
    private boolean noCameraPhoto = false;


    public PhotoVideoGalleryPickerView(Context context) {
        super(context);
        init(context, null);
    }

    public PhotoVideoGalleryPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PhotoVideoGalleryPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_photo_gallery_picker, this);
        listView = (HorizontalListView) findViewById(R.id.list);
        adapter = new GalleryAdapter();
        listView.setAdapter(adapter);
        // The listener must be registered before cells are first built, because getView attaches
        // it only when a new cell is inflated. Recycled cells keep the listener they were built
        // with.
        adapter.setItemClickListener(this);
        setPresenter(new GalleryPresenter());

    }

    @Override
    public void setFiles2(List<SyncFileCache> files) {
        adapter.addFiles(files);
        // Selects the last position after 30 ms, giving the list time to pick up the new count.
        // The last position is the add cell: with 3 files, count is 4 and it selects position 3.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(adapter.getCount() - 1);
            }
        }, 30);
    }

    public void removeFile(int index) {
        adapter.removeFile(index);
    }

    @Override
    public List<SyncFileCache> getFiles() {
        return adapter.getFiles();
    }

    /**
     * Replaces the whole list without applying the type-5 rule and without scrolling.
     */
    public void setFiles(List<SyncFileCache> files) {
        adapter.setFiles(files);
    }

    public static class GalleryAdapter extends BaseAdapter {
        private static final String TAG = GalleryAdapter.class.getSimpleName();
        /**
         * Held through a SoftReference. If the listener has been reclaimed, getItemClickListener
         * returns null and newly inflated cells get no click listener.
         */
        private SoftReference<OnClickListener> listenerRef;
        private List<SyncFileCache> files = new ArrayList<SyncFileCache>();

        public void setItemClickListener(OnClickListener listener) {
            listenerRef = new SoftReference<OnClickListener>(listener);
        }

        private OnClickListener getItemClickListener() {
            return listenerRef != null ? listenerRef.get() : null;
        }

        /**
         * Appends each incoming file, but a type-5 file first removes the first type-5 file
         * already in the list. Adding [C(5)] to [A(1), B(5)] gives [A, C]. Two type-5 files in one
         * batch leave only the later one.
         */
        public void addFiles(List<SyncFileCache> items) {
            //类型5的文件只保留一个，新加入的替换已有的
            for (SyncFileCache fileCache : items) {
                if (fileCache.getType() == 5) {
                    SyncFileCache existing = null;
                    for (SyncFileCache item : files) {
                        if (item.getType() == 5) {
                            existing = item;
                            break;
                        }
                    }
                    if (existing != null) {
                        files.remove(existing);
                    }
                }
                files.add(fileCache);
            }
            notifyDataSetChanged();
        }

        public void removeFile(int index) {
            // Index-based removal, so an index outside the list throws from List.remove.
            files.remove(index);
            notifyDataSetChanged();
        }

        public List<SyncFileCache> getFiles() {
            // Returns the adapter's own list, so changes callers make to it bypass
            // notifyDataSetChanged.
            return files;
        }

        public void setFiles(List<SyncFileCache> lists) {
            files.clear();
            files.addAll(lists);
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            // Adds one for the trailing add cell, so an empty list still shows one cell.
            return files.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for the add cell's position. onClick relies on this to ignore a
            // position that holds no file.
            return position < files.size() ? files.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppLogger.debug(TAG,"getView - pos: ",position," convertView: ",convertView
                    ," count: ",getCount()," viewtype: ",getItemViewType(position));

            ViewHolder v;
            if (convertView == null) {
                v = new ViewHolder();
                // View type 0 is a file cell and type 1 is the add cell. With getViewTypeCount
                // returning 2, a recycled convertView always matches its type, so the holder's
                // fields for that type are filled in.
                if (getItemViewType(position) == 0) {
                    convertView = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.layout_image_video_gallery_show_item, null);
                    v.image = (LoadableBigImageView) convertView.findViewById(R.id.id_image_show);
                    v.deleteButton = (ImageView) convertView.findViewById(R.id.id_image_delete);
                    v.image.setOnClickListener(getItemClickListener());
                    v.deleteButton.setOnClickListener(getItemClickListener());
                } else {
                    convertView = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.layout_image_video_gallery_add_item, null);
                    v.addButton = (ImageView) convertView.findViewById(R.id.id_add_image);
                    v.addButton.setOnClickListener(getItemClickListener());
                }
                convertView.setTag(v);
            } else {
                v = (ViewHolder) convertView.getTag();
            }
            // Position tags are set on every bind, because recycled cells move between positions.
            // onClick reads the delete button's R.id.position tag.
            if (getItemViewType(position) == 0) {
                v.image.setTag(R.id.indexPosition, position);
                v.deleteButton.setTag(R.id.position, position);
                SyncFileCache fileCache = files.get(position);
                // Type-5 files show their sub URI when it is not blank and fall back to the local
                // URI. Other types always use the local URI.
                if (fileCache.getType() == 5) {
                    if (!StringUtils.isBlank(fileCache.getSubUri())) {
                        v.image.loadImage(fileCache.getSubUri());
                    } else {
                        v.image.loadImage(fileCache.localUri);
                    }
                } else {
                    v.image.loadImage(fileCache.localUri);
                }
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            return position < files.size() ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public class ViewHolder {
            public LoadableBigImageView image;
            public ImageView deleteButton;
            public ImageView addButton;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_image_delete) {
            // Reads the bound position from the delete button. getItem returning null means no
            // file sits at that position, and then nothing is removed.
            Integer position = (Integer) v.getTag(R.id.position);
            SyncFileCache fileCache = (SyncFileCache) adapter.getItem(position);
            if (fileCache != null) {
                removeFile(position);
            }
        } else if (v.getId() == R.id.id_add_image) {
            // With both photo and video enabled, the presenter reloads. With photo only, it picks
            // default media when noCameraPhoto is set, otherwise it opens the image picker. With
            // video only, it opens the video picker. With neither, the tap does nothing.
            if (photoEnabled && videoEnabled) {
                getPresenter().reload();
            } else if (photoEnabled) {
                if(noCameraPhoto)
                    getPresenter().pickDefaultMedia();
                else
                    getPresenter().showImagePicker();
            } else if (videoEnabled) {
                getPresenter().showVideoPicker();
            }
        }
    }

    public void setEmotionEnabled(boolean enabled) {

    }

    public void setAudioEnabled(boolean enabled) {

    }

    public void setMultimediaEnabled(boolean enabled) {

    }

    @Override
    public void setMusicEnabled(boolean enabled) {

    }

    public void setPhotoEnabled(boolean enabled){
        this.photoEnabled = enabled;
    }

    public void setNoCameraPhoto(boolean enabled){ this.noCameraPhoto = enabled; }

    @Override
    public void setVideoEnabled(boolean enabled) {
        this.videoEnabled = enabled;
    }

    @Override
    public void setPttEnabled(boolean enabled) {

    }

    @Override
    public void setVcardEnabled(boolean enabled) {

    }

    public void setOnEmotionFlipperStateChangedListener(MediaOptionsView.Marker2 l) {

    }
}
