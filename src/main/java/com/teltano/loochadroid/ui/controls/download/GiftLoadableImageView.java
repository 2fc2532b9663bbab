/*
 * Shows a gift as a frame-by-frame animation. setAnimation either falls back to a plain thumbnail
 * or creates one AnimationFrame download task per frame from the metadata. Each frame downloads on
 * its own through DownloadManager4, and its onLoaded moves it from frames into loadedFrames, keyed
 * by its index. When the last frame arrives, buildAnimation is posted to assemble an
 * AnimationDrawable and start it. The state field gates loadFrames, so a new round of downloads
 * starts only from idle or after a failure. A tap retries loading unless an outside click listener
 * was set.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.download.BitmapDownloadTask;
import com.teltano.loochadroid.http.download.DownloadManager4;
import com.teltano.loochadroid.model.server.campus.AnimationMetadata;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftLoadableImageView extends LoadableImageView {

    // 0: idle, 1: loading frames, 2: animation built, 3: loading failed
    private int state = 0;

    /**
     * Metadata the current frames were built from; prepareFrames compares it with equals to decide
     * whether to reuse the frames.
     */
    private AnimationMetadata metadata;
    /**
     * Finished frames keyed by frame index. buildAnimation reads indexes 0 to size-1, so the keys
     * must run contiguously from 0.
     */
    private Map<Integer, AnimationFrame> loadedFrames;
    /**
     * Frames whose download has not finished. Each successful onLoaded removes its frame, so an
     * empty list with a full loadedFrames means every frame arrived.
     */
    private List<AnimationFrame> frames;
    /**
     * Animation from the last buildAnimation call; startAnimation and stopAnimation do nothing
     * while it is null.
     */
    AnimationDrawable animationDrawable;

    public GiftLoadableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GiftLoadableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftLoadableImageView(Context context) {
        super(context);
    }

    @Override
    protected int getDefaultImage() {
        return R.drawable.ic_gift_loading;
    }

    @Override
    protected int getBrokenImage() {
        return R.drawable.ic_gift_load_failed;
    }

    /**
     * With metadata, prepareFrames does the work and thumbUrl is ignored. Without metadata,
     * loadImage(null) runs first to clear the base view's url. Otherwise startLoad would return
     * early when thumbUrl equals the url already held.
     */
    public void setAnimation(final AnimationMetadata metadata, final String thumbUrl) {
        if (metadata != null) {
            prepareFrames(metadata);
        } else {
            clearFrames();
            this.metadata = null;
            loadImage(null);
            loadImage(thumbUrl);
        }
    }

    private void prepareFrames(final AnimationMetadata metadata) {

        if (metadata != null) {

            // For the same metadata the frames are already held, so the animation is rebuilt from
            // them once all have arrived; frames still outstanding go through loadFrames instead.
            if (this.metadata != null && this.metadata.equals(metadata)) {
                if (frames != null && !frames.isEmpty()) {
                    loadFrames();
                    return;
                }
                // Deferred with post so buildAnimation runs from the view's UI-thread queue, the
                // same way onLoaded triggers it.
                post(new Runnable() {
                    @Override
                    public void run() {
                        buildAnimation();
                    }
                });
                return;
            }

            this.metadata = metadata;

            // Reset so the gate in loadFrames lets the new frames start, even if an earlier round
            // was still loading or had finished.
            state = 0;

            // Old tasks get a null url, so a late onLoaded from them no longer matches. This
            // matters because they would otherwise write into the new lists created below.
            clearFrames();

            loadedFrames = new HashMap<>();
            frames = new ArrayList<>();

            String modifiedUrl;
            // Frame 0 uses frameSrc as is, and later frames append their index. With frameCount 3
            // the URLs are frameSrc, frameSrc1 and frameSrc2.
            for (int i = 0; i < metadata.frameCount; i++) {
                AnimationFrame frame = new AnimationFrame(i);
                if (i == 0) {
                    modifiedUrl = metadata.frameSrc;
                } else {
                    modifiedUrl = metadata.frameSrc + i;
                }
                frame.setUrl(modifiedUrl);
                frames.add(frame);
            }
        }

        loadFrames();

        // Passing null installs the internal listener without replacing a listener already kept,
        // so a tap retries loadFrames only while none was set.
        setOnClickListener(null);

    }

    /**
     * Drops the url and bitmap of every frame in both collections. A null url makes later onLoaded
     * calls carrying a non-null url no-ops.
     */
    public void clearFrames() {
        if(loadedFrames != null){
            for(AnimationFrame frame : loadedFrames.values()){
                frame.setUrl(null);
                frame.setBitmap(null);
            }
            loadedFrames.clear();
        }
        if(frames != null){
            for(AnimationFrame frame : frames){
                frame.setUrl(null);
                frame.setBitmap(null);
            }
            frames.clear();
        }
    }

    /**
     * Runs only from idle (0) or failed (3), so taps during a load, or after the animation is
     * built, do nothing.
     */
    public void loadFrames() {

        if (state == 0 || state == 3) {

            // Resets the base view's url to null; through the override below, this also sets state
            // to 0.
            loadImage(null);

            if (frames == null || frames.isEmpty()) {
                return;
            }

            // Must come after loadImage(null), which has just reset state to 0.
            state = 1;

            // Iterates over a copy because onLoaded removes entries from frames, which would break
            // the loop if it ran during download().
            for (final AnimationFrame frame : new ArrayList<>(frames)) {
                frame.load();
            }
        }
    }


    /**
     * A single-frame gift is shown by loading frameSrc as a plain image. Otherwise every loaded
     * bitmap becomes a frame, using the duration at the same index.
     */
    private void buildAnimation() {

        if (loadedFrames != null && metadata != null) {

            state = 2;
            if (metadata.frameCount == 1) {
                loadImage(metadata.frameSrc);
                // Set again because the loadImage override has just reset state to 0.
                state = 2;
                return;
            }

            animationDrawable = new AnimationDrawable();

            Resources resources = getContext().getResources();

            animationDrawable.setOneShot(metadata.oneshot);

            // With three loaded frames, indexes 0, 1 and 2 are added in order, taking
            // frameDuration 0, 1 and 2. frameDuration needs at least as many entries as there are
            // loaded frames.
            for (int i = 0, size = loadedFrames.size(); i < size; i++) {
                animationDrawable.addFrame(new BitmapDrawable(resources, loadedFrames.get(i).getBitmap()), metadata.frameDuration.get(i).intValue());
            }

            setImageDrawable(animationDrawable);
            startAnimation();
        }
    }

    /**
     * Any plain image load returns the state to idle, so loadFrames can start again afterwards.
     */
    @Override
    public void loadImage(String url) {
        state = 0;
        super.loadImage(url);
    }

    @Override
    public void onLoadFailed(String url) {
    	state = 3;
    	super.onLoadFailed(url);
    }

    public void startAnimation() {
         if (animationDrawable != null) {
        	animationDrawable.start();
         }
    }

    public void stopAnimation() {
         if (animationDrawable != null) {
        	animationDrawable.stop();
         }
    }

    private View.OnClickListener clickListener;

    /**
     * Always registers internalClickListener with the base view and keeps only a non-null l as the
     * delegate. Passing null therefore never removes a listener already kept.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        if (l != null)
            clickListener = l;
        super.setOnClickListener(internalClickListener);
    }

    private OnClickListener internalClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v);
            } else {
                loadFrames();
            }
        }
    };

    @Override
    public void finalize() throws Throwable {
        stopAnimation();
        clearFrames();
        super.finalize();
    }

    /**
     * Download task for one frame: it holds that frame's url, the decoded bitmap and the frame
     * index that buildAnimation uses.
     */
    private final class AnimationFrame extends BitmapDownloadTask {
        private int pictureType;
        private String url;
        private Bitmap bitmap;

        private int frameIndex;

        private AnimationFrame(int index) {
            frameIndex = index;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public void onLoaded(Bitmap bitmap, boolean isDirectLoad, String url) {
            // Ignores results for any url other than the one currently assigned, including
            // callbacks that arrive after clearFrames nulled it.
            if ((this.url == null && url == null) || (this.url != null && this.url.equals(url))) {
                this.bitmap = bitmap;
                frames.remove(this);
                loadedFrames.put(frameIndex, this);
                // Builds only when nothing is outstanding and the number of loaded frames equals
                // frameCount.
                if (frames.isEmpty() && loadedFrames.size() == metadata.frameCount) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            buildAnimation();
                        }
                    });
                }
            }
        }

        @Override
        public void onLoadFailed(String url) {
        	// One failing frame marks the whole view as failed. Passing null matches the base
        	// view's url once loadFrames has set it to null, so the broken image is shown.
        	GiftLoadableImageView.this.onLoadFailed(null);
        }

        @Override
        public void setUrl(String url) {
            this.url = url;
        }

        private void load() {
            DownloadManager4.getInstance().download(this, url, 10);
        }

        @Override
        public void setPictureType(int type) {
            this.pictureType = type;
        }

        @Override
        public String getRequestUrl(String url) {
            return url;
        }

        @Override
        public String getCachePath(String url) {
            return FileUtils.getCacheFilePath(url);
        }

        @Override
        public Bitmap decodeBitmap(String filePath, int maxWidth, int maxHeight) {
            Bitmap result = null;
            try {
                // Catching Throwable includes OutOfMemoryError, so a frame that cannot be decoded
                // yields null.
                result = BitmapUtils.decodeBitmapLimited(filePath, maxWidth, maxHeight);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return result;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
}
