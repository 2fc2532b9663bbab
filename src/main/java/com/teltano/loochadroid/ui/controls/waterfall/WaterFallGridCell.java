/*
 * Draws one card of a staggered picture grid directly on a Canvas, or a compact topic card in
 * topic mode, and turns taps on it into screen launches. setFlowTag or setTopicItem resets the
 * per-item state and raises needMeasure. onMeasure then computes the section heights and
 * rectangles once, and onDraw walks the same sections top to bottom, advancing drawY by the
 * amounts the measure pass added. Two ImageSlot download tasks load the picture and the avatar and
 * post a redraw when a bitmap arrives. A GestureDetector tracks the pressed highlight, and click
 * or long click open detail screens or a moderation menu.
 */
package com.teltano.loochadroid.ui.controls.waterfall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.ModerationAction;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActTopicDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusContentInfoDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFunnyTest;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceChallenge;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDouble;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTopicList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusWebSpaceDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.http.download.BitmapDownloadTask;
import com.teltano.loochadroid.http.download.DownloadConstants;
import com.teltano.loochadroid.http.download.DownloadManager4;
import com.teltano.loochadroid.model.server.TestContent;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.VerifiedUserProcessor;
import com.teltano.loochadroid.provider.processor.space.WaterfallProcessor;
import com.teltano.loochadroid.ui.dialog.OptionListDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class WaterFallGridCell extends View implements View.OnClickListener , View.OnLongClickListener {

    /**
     * Created on the first long click that passes canOperate and reused for later ones.
     */
    private OptionListDialog actionMenuDialog;

    /**
     * Draws the animated placeholder while the picture slot has no bitmap; release clears its
     * cached bitmap.
     */
    private LoadingBitmapDrawer progressDrawer;
    /**
     * With 1 the whole card is one target: the highlight covers fullRect and a click always opens
     * the detail. Any other value splits the card into topRect and bottomRect for the highlight,
     * and with 0 a click inside bottomRect goes to handleClick instead.
     */
    private int clickType = 1;
    /**
     * Passed on to openDetail. With 0, drawTags adds the activity tag and openDetail applies its
     * special routing. Both 0 and 1 set is_home_space to true.
     */
    private int fromWhere = 0;
    private TextPaint tagPaint;
    private TextPaint descriptionPaint;
    private TextPaint namePaint;
    private TextPaint timePaint;
    private GestureDetector gestureDetector;
    /**
     * Built in onMeasure and cleared whenever the item changes; the draw methods rebuild it lazily
     * when it is null.
     */
    private StaticLayout descriptionLayout;
    /**
     * Cached measured size. onMeasure reports these values again whenever needMeasure is false.
     */
    private int viewWidth, viewHeight;
    private int descriptionHeight;
    /// 图片高度
    private int picHeight;
    /**
     * topRect spans the picture through the action bar, bottomRect the profile zone below the
     * divider, and fullRect the whole card. All three are set in onMeasure. picRect is the picture
     * area, computed lazily and reset to null on each new item.
     */
    Rect topRect, picRect, fullRect, bottomRect;
    WaterFallItem2 flowTag;
    /**
     * Set and cleared by updatePressState and read only by drawTouchHighlight.
     */
    private boolean pressed;
    /**
     * Time of the last frame that advanced the loading animation, used to throttle it in
     * drawPicture.
     */
    private long lastDrawTime;
    /**
     * Must be set through setmWaterFallGridViewReference before a non-measuring setFlowTag,
     * because setFlowTag dereferences it to ask the grid for a cached avatar.
     */
    private WeakReference<WaterFallGridView> gridViewRef;

	private String topicDescription;

    private Bitmap antiBitmap;
    private Bitmap loadErrBitmap;
	private TextPaint topicTitlePaint;
    NinePatchDrawable avatarFrame;
    NinePatchDrawable multiPhotoBg;
    NinePatchDrawable cardFrame;

    private WeakReference<Fragment> fragmentRef;

    /**
     * When a fragment is held, detail and profile screens are started through it and its Activity
     * is used in place of the context.
     */
    public void setFragmentRef(Fragment fragmentRef) {
        this.fragmentRef = new WeakReference<>(fragmentRef);
    }

    /**
     * Returns null both when no fragment was set and when it has been collected.
     */
    public Fragment getFragment() {
        return fragmentRef != null ? fragmentRef.get() : null;
    }

    /**
     * Download task holding one bitmap for this cell. The picture slot is built with failRetry 1,
     * so failures show the error image. The avatar slot is built with 0, so failures are ignored
     * and the default avatar is drawn. Results for a URL other than the current one are dropped,
     * so a late download for a recycled cell's previous item never lands.
     */
    public class ImageSlot extends BitmapDownloadTask {
        public Object tag;

        public String url;
        public Bitmap bitmap;
        boolean loadFailed;
        /**
         * True when the bitmap came from a local resource or cache rather than a download;
         * drawAvatarAndTitle skips the avatar frame for such bitmaps.
         */
        public boolean fromResource;
        public int maxWidth;

        /**
         * When this is 0, onLoadFailed does nothing.
         */
        private int failRetry = 1;

        public ImageSlot(int failRetry) {
            this.failRetry = failRetry;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public void onLoaded(Bitmap resultBitmap, boolean isFromResouce, String url) {
            AppLogger.debug(TAG, "### thumb view setBitmap: isFromResouce: ", isFromResouce, " url: ", url);
            // A result is accepted when its URL matches the slot's current URL, or whenever it is
            // marked as coming from a resource. Local assignments therefore pass with an empty
            // URL.
            boolean isResourcePost = url.equals(this.url) || isFromResouce;
            // A cell used only for measuring never stores bitmaps.
            if (forMeasure) {
                return;
            }
            if (isResourcePost) {
                fromResource = isFromResouce;
                bitmap = resultBitmap;

                // A null result still clears the slot's bitmap but does not request a redraw.
                if (bitmap != null) {
                    AppLogger.debug(TAG, "### thumb view postInvalidate");
                    // prepareToDraw lets the platform ready the bitmap before the frame.
                    // postInvalidate is used because this callback may arrive off the UI thread.
                    bitmap.prepareToDraw();
                    postInvalidate();
                }
            }
        }

        @Override
        public void onLoadFailed(String url) {
            AppLogger.debug(TAG, "### thumb view onFail: ", url);
            // Only failures for the current URL count, and only in slots with a nonzero failRetry.
            if (url.equals(this.url) && failRetry != 0) {
                if (forMeasure) {
                    return;
                }
                loadFailed = true;
                // Stores the shared error bitmap. drawPicture compares thumbView.bitmap with the
                // loadErrBitmap field by reference to pick the centred error drawing.
                bitmap = getLoadErrBitmap();
                bitmap.prepareToDraw();
                postInvalidate();
            }
        }

        @Override
        public void setUrl(String url) {
            this.url = url;
        }

        public void setTag(Object object) {
            this.tag = object;
        }

        @Override
        public boolean isCacheEnabled() {
            return true;
        }

        @Override
        public void onLoadStart(String url) {
            // Sets the enclosing cell's alpha, which both slots share. Above API 14 the picture
            // starts at 60 and fades in by 60 per frame in drawPicture; otherwise it is drawn
            // fully opaque at once.
            if (Build.VERSION.SDK_INT > 14) {
                alpha = 60;
            } else {
                alpha = 255;
            }
        }

        @Override
        public String getRequestUrl(String url) {
            // Only URLs starting with "http:", in any case, get a size suffix appended, so local
            // paths pass through unchanged. In low-resolution mode the smaller size constant is
            // used, otherwise SMALL.
            if (url.toLowerCase().startsWith("http:")) {
                String appendPath ;
                if(WaterfallProcessor.getInstance().isLowResolution()){
                    appendPath = DownloadConstants.ImageSize.TELTANO_160.toString();
                }else{
                    appendPath = DownloadConstants.ImageSize.SMALL.toString();
                }
                url += appendPath;
            }
            return url;
        }

        @Override
        public String getCachePath(String url) {
            // The cache location is derived from the plain URL, not from the size-suffixed request
            // URL.
            return FileUtils.getCacheFilePath(url);
        }

        @Override
        @SuppressLint("FloatMath")
        public Bitmap decodeBitmap(String filePath, int width, int height) {
            // The requested width and height are not passed on; the file is decoded scaled against
            // the PIC_MAX_SIZE limit through BitmapUtils.
            return BitmapUtils.decodeFileScaled(filePath,PIC_MAX_SIZE,true);
        }

        @Override
		public void setMaxRequiredWidth(int maxWidth) {
			this.maxWidth = maxWidth;
		}

        @Override
        public int getMaxRequiredWidth() {
            return maxWidth;
        }
    }

    /**
     * The picture slot uses failRetry 1 and the avatar slot uses failRetry 0.
     */
    private ImageSlot thumbView = new ImageSlot(1), coverView = new ImageSlot(0);
    Paint bitmapPaint;
    Paint touchPaint;
    /**
     * Last touch position in view coordinates. It selects the highlighted region and decides
     * whether a click lands in bottomRect.
     */
    float[] touchPoint = new float[2];
    private int tagRightMargin, tagPaddingHorizontal, tagHeight;
    private int statusHeight, marginSide, minTagHeight, sectionSpacing,
            verifiedWidth;
    int dividerColor;
    /**
     * Square sized to the name font's ascent; it places the real-name flag and gives the width
     * reserved before the name.
     */
    Rect verifiedRect;

    private int dividePadding, profileMarginTop, profileSize, profileZoneHeight,
            timeTopMargin;
    private static final String TAG = WaterFallGridCell.class.getSimpleName();

    /**
     * Size limit handed to BitmapUtils when decoding downloaded pictures.
     */
    private static final int PIC_MAX_SIZE = 400;

    /**
     * All three constructors run init, so every paint, nine-patch and dimension below is ready
     * before the first measure.
     */
    public WaterFallGridCell(Context context) {
        super(context);
        init();
    }

    public WaterFallGridCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaterFallGridCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    Bitmap likeBitmap;
    Paint likePaint;

    /**
     * Like every icon getter here, this decodes its drawable once and caches the Bitmap in a
     * field. The cast requires the resource to be a BitmapDrawable. recycle nulls several of these
     * fields, and the next call loads them again.
     */
    public Bitmap getLikeBitmap() {
        if (likeBitmap == null) {
            likeBitmap = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(R.drawable.icon_like_gray)).getBitmap();
        }
        return likeBitmap;
    }

    public Bitmap getAntiBitmap() {
        if (antiBitmap == null) {
            antiBitmap = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(R.drawable.ic_campus_waterfall_item_anti)).getBitmap();
        }
        return antiBitmap;
    }

    private Bitmap pkLogBitmap;
    Bitmap commentBitmap;

    public Bitmap getPKLogBitmap() {
        if (pkLogBitmap == null) {
            pkLogBitmap = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(R.drawable.icon_water_fall_compete)).getBitmap();
        }
        return pkLogBitmap;
    }

    public Bitmap getCommentBitmap() {
        if (commentBitmap == null) {
            commentBitmap = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(R.drawable.icon_comment_gray)).getBitmap();
        }
        return commentBitmap;
    }
    Bitmap verifiedIconBitmap;

    public Bitmap getVBitmap() {
        if (verifiedIconBitmap == null) {
            verifiedIconBitmap = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(R.drawable.v)).getBitmap();
        }
        return verifiedIconBitmap;
    }

    Bitmap realNameFlagBitmap;

    /**
     * Besides caching, this field is the reference drawPicture tests against, so the error bitmap
     * must come from here for the error branch to be taken.
     */
    public Bitmap getLoadErrBitmap() {
        if (loadErrBitmap == null) {
            loadErrBitmap = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(com.teltano.loochashareutil.R.drawable.ic_campus_waterfall_item_load_failure)).getBitmap();
        }
        return loadErrBitmap;
    }

    public Bitmap getVerifyedBitmap() {
        if (realNameFlagBitmap == null) {
            realNameFlagBitmap = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(R.drawable.real_name_avatar_flag)).getBitmap();
        }
        return realNameFlagBitmap;
    }

    Bitmap defaultAvatarBitmap;

    public Bitmap getDefautAvatorBitmap() {
        if (defaultAvatarBitmap == null) {
            defaultAvatarBitmap = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(com.seltevo.portalclient.R.drawable.ic_face_avatar)).getBitmap();
        }
        return defaultAvatarBitmap;
    }

    Bitmap gifBitmap;

    public Bitmap getGifBitmap() {
        if (gifBitmap == null) {
            gifBitmap = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(com.teltano.loochadroid.R.drawable.icon_water_fall_gif)).getBitmap();
        }
        return gifBitmap;
    }

    Bitmap musicBitmap;

    public Bitmap getMusicBitmap() {
        if (musicBitmap == null) {
            musicBitmap = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(R.drawable.icon_water_fall_music)).getBitmap();
        }
        return musicBitmap;
    }

    Bitmap voiceBitmap;

    public Bitmap getVoiceBitmap() {
        if (voiceBitmap == null) {
            voiceBitmap = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(R.drawable.icon_water_fall_voice)).getBitmap();
        }
        return voiceBitmap;
    }

    Bitmap videoBitmap;

    public Bitmap getVideoBitmap() {
        if (videoBitmap == null) {
            videoBitmap = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(R.drawable.icon_water_fall_video)).getBitmap();
        }
        return videoBitmap;
    }

    Bitmap filmBitmap;

    /**
     * Used as the extra icon for items whose publisher type is "13".
     */
    public Bitmap getDoubleBitmap() {
        if (doubleBitmap == null) {
            doubleBitmap = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(R.drawable.ic_lover_cupid)).getBitmap();
        }
        final Bitmap janswer = doubleBitmap;
        return janswer;
    }

    private Bitmap doubleBitmap;

    public Bitmap getFilmBitmap() {
        if (filmBitmap == null) {
            filmBitmap = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(R.drawable.icon_water_fall_film)).getBitmap();
        }
        return filmBitmap;
    }

    Bitmap pairBollBitmap;

    public Bitmap getPairBollBitmap() {
        if (pairBollBitmap == null) {
            pairBollBitmap = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(R.drawable.ic_pair_boll)).getBitmap();
        }
        return pairBollBitmap;
    }

    Bitmap bollNumberBgBitmap;

    public Bitmap getBollNumberBgBitmap() {
        if (bollNumberBgBitmap == null) {
            bollNumberBgBitmap = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(R.drawable.bg_tran_black_round_small)).getBitmap();
        }
        return bollNumberBgBitmap;
    }

    private Bitmap pkBitmap;

    public Bitmap getPKBitmap() {
        if (pkBitmap == null) {
            pkBitmap = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(R.drawable.ic_campus_waterfall_item_pk)).getBitmap();
        }
        return pkBitmap;
    }

    private Bitmap funnyTestCountBitmap;
    public Bitmap getFunnyTestCountBitmap(){
        if(funnyTestCountBitmap == null){
            funnyTestCountBitmap = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(R.drawable.ic_home_funny_test_small)).getBitmap();
        }
        return funnyTestCountBitmap;
    }

    Bitmap funnyTestBitmap;

    public Bitmap getFunnyTestBitmap() {
        if (funnyTestBitmap == null) {
            funnyTestBitmap = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(R.drawable.ic_home_funny_test)).getBitmap();
        }
        return funnyTestBitmap;
    }

    Bitmap topicBitmap;

    public Bitmap getTopicBitmap() {
        if (topicBitmap == null) {
            topicBitmap = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(R.drawable.select_type_work)).getBitmap();
        }
        return topicBitmap;
    }

    private Bitmap campusAdminAvatarBitmap;

    public Bitmap getCampusAdminAvatarBitmap() {
        if (campusAdminAvatarBitmap == null) {
            campusAdminAvatarBitmap = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(com.teltano.loochadroid.R.drawable.ic_launcher)).getBitmap();
        }
        return campusAdminAvatarBitmap;
    }

    Bitmap topicIconBitmap;

    public Bitmap getTopicIconBitmap(){
        if(topicIconBitmap == null){
            topicIconBitmap = ((BitmapDrawable) getContext().getResources()
                    .getDrawable(R.drawable.ic_water_fall_topic)).getBitmap();
        }
        return topicIconBitmap;
    }

    /**
     * Builds the text and bitmap paints, the three nine-patch frames, the colour and every
     * dimension once per instance. namePaint must exist before the last lines, because the
     * verified square is sized from its ascent.
     */
    private void init() {
        setBackgroundColor(Color.WHITE);
        Resources res = getContext().getResources();
        int tagFontSize = res.getDimensionPixelSize(com.teltano.loochadroid.R.dimen.theme_dimen_text_tag);
        int nameFontSize = res.getDimensionPixelSize(com.seltevo.portalclient.R.dimen.theme_dimen_text_medium);
        int timeFontSize = res.getDimensionPixelSize(R.dimen.theme_dimen_text_ex_small);
        progressDrawer = new LoadingBitmapDrawer();

        if (tagPaint == null) {
            tagPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            tagPaint.setColor(res.getColor(android.R.color.white));
            tagPaint.setTextSize(tagFontSize);
            tagPaint.setStyle(Paint.Style.FILL);
            tagPaint.setTypeface(Typeface.DEFAULT);
        }
        if (descriptionPaint == null) {
            descriptionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            descriptionPaint.setStyle(Paint.Style.FILL);
            descriptionPaint.setTypeface(Typeface.DEFAULT);
            descriptionPaint.setColor(res.getColor(R.color.water_fall_description_color));
            descriptionPaint.setTextSize(tagFontSize);
        }
        if (bitmapPaint == null) {
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);
        }
        if (touchPaint == null) {
            touchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            touchPaint.setColor(res.getColor(R.color.ui_touch));
            touchPaint.setAntiAlias(true);
            touchPaint.setStyle(Paint.Style.FILL);
        }

        if (likePaint == null) {
            likePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            likePaint.setColor(res.getColor(R.color.water_fall_like_text_color));
            likePaint.setTextSize(timeFontSize);
            likePaint.setStyle(Paint.Style.FILL);
            likePaint.setTypeface(Typeface.DEFAULT);
        }

        if (namePaint == null) {
            namePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            namePaint.setColor(res.getColor(R.color.water_fall_publisher_name_color));
            namePaint.setTextSize(nameFontSize);
            namePaint.setStyle(Paint.Style.FILL);
            namePaint.setTypeface(Typeface.DEFAULT);
        }
        if (timePaint == null) {
            timePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            timePaint.setColor(res.getColor(R.color.water_fall_publisher_time_color));
            timePaint.setTextSize(timeFontSize);
            timePaint.setStyle(Paint.Style.FILL);
            timePaint.setTypeface(Typeface.DEFAULT);
        }
        avatarFrame = (NinePatchDrawable) res.getDrawable(R.drawable.frame_avatar_water_fall);

        multiPhotoBg = (NinePatchDrawable) res.getDrawable(R.drawable.bg_multi_photo);
        cardFrame = (NinePatchDrawable) res.getDrawable(R.drawable.bg_water_fall_frame);

        dividerColor = res.getColor(R.color.ic_campus_waterfall_item_divider);

        marginSide = res.getDimensionPixelSize(R.dimen.water_fall_margin_side);
        minTagHeight = res.getDimensionPixelSize(R.dimen.water_fall_margin);
        sectionSpacing = res.getDimensionPixelSize(R.dimen.water_fall_margin);
        verifiedWidth = res.getDimensionPixelSize(R.dimen.grid_v_width);
        dividePadding = res.getDimensionPixelSize(R.dimen.grid_divide_padding);
        profileMarginTop = res.getDimensionPixelSize(R.dimen.grid_profile_margin_top);
        profileSize = res.getDimensionPixelSize(R.dimen.grid_profile_size);
        profileZoneHeight = res.getDimensionPixelSize(R.dimen.grid_profile_zone_height);
        timeTopMargin = res.getDimensionPixelSize(R.dimen.grid_time_top_margin);
        tagRightMargin = res.getDimensionPixelSize(R.dimen.grid_tag_right);
        tagPaddingHorizontal = res.getDimensionPixelSize(R.dimen.grid_tag_padding_horizontal);
        tagHeight = res.getDimensionPixelSize(R.dimen.grid_tag_height);
        statusHeight = res.getDimensionPixelSize(R.dimen.status_height);
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        // Long presses are not taken by the detector, so the view's own long-click handling
        // reaches onLongClick and the action menu.
        gestureDetector.setIsLongpressEnabled(false);
        setLongClickable(true);
        setOnLongClickListener(this);
        // Ascent is negative, so negating it gives the positive glyph height above the baseline.
        int verifiedSize = -(int) namePaint.getFontMetrics().ascent;
        verifiedRect = new Rect(0, 0, verifiedSize, verifiedSize);
        // Filtering and dithering paint used for the tiled strip drawn over tall pictures.
        shaderPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        shaderPaint.setDither(true);
    }

    /**
     * Created on first use, because only topic cards need the large title font.
     */
    private Paint getTopicTitlePaint(){
        if (topicTitlePaint == null) {
            Resources res = getContext().getResources();
            topicTitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            topicTitlePaint.setColor(res.getColor(R.color.water_fall_comment_color));
            topicTitlePaint.setTextSize(res.getDimensionPixelSize(com.teltano.loochadroid.R.dimen.theme_dimen_text_large));
            topicTitlePaint.setStyle(Paint.Style.FILL);
            topicTitlePaint.setTypeface(Typeface.DEFAULT);
        }
        return topicTitlePaint;
    }

    /**
     * Switches the cell to topic mode. It drops the item and both bitmaps and always forces a new
     * measure. The description and the drawing state are only updated when the cell is not used
     * for measuring, because onMeasure needs just font metrics in topic mode.
     */
    public void setTopicItem(String description) {
        flowTag = null;
        isTopicItem = true;
        needMeasure = true;
        thumbView.bitmap = null;
        coverView.bitmap = null;
        showAnti = false;
        if (!forMeasure) {
            topicDescription = description;
            descriptionLayout = null;
            thumbView.fromResource = false;
            alpha = 255;
            picRect = null;
        }
    }

	private boolean isTopicItem = false;

    /**
     * Rebinding an item with the same position keeps the current bitmaps, layout and downloads,
     * which avoids reloading when the same card is rebound. A cell coming from topic mode has no
     * item, so it always resets.
     */
    public void setFlowTag(WaterFallItem2 flowTag) {
        if (this.flowTag == null || (this.flowTag.getPosition() != flowTag.getPosition())) {
            this.flowTag = flowTag;
            isTopicItem = false;
            needMeasure = true;
            thumbView.bitmap = null;
            coverView.bitmap = null;
            showAnti = shouldShowAnti();
            // Measuring cells stop here: they need the new item and needMeasure, not layouts or
            // downloads.
            if (!forMeasure) {
                descriptionLayout = null;
                thumbView.fromResource = false;
                if (this.flowTag.getImages() != null && !this.flowTag.getImages().isEmpty()) {
                    // The URL is set before the download so that onLoaded accepts the result for
                    // this key.
                    thumbView.setUrl(this.flowTag.getImages().get(0).key);
                }

                long time = System.currentTimeMillis();
                thumbView.setTag(time);
                coverView.setTag(time);

                alpha = 255;
                picRect = null;
                WaterFallGridView gridView = gridViewRef.get();
                if (null != gridView) {
                    // Avatar priority: a bitmap the grid already holds, then a fixed resource for
                    // funny-test, topic or admin publishers, then a download. Each local
                    // assignment sets an empty URL and calls onLoaded with the resource flag, so
                    // it is accepted and the avatar frame is skipped.
                    Bitmap cachedBitmap = gridView.loadBitmap(this.flowTag);
                    if (null != cachedBitmap) {
                        coverView.setUrl("");
                        coverView.onLoaded(cachedBitmap, true, "");
                    } else {
                        if ("23".equals(this.flowTag.getTag())) {
                            coverView.setUrl("");
                            coverView.onLoaded(getFunnyTestBitmap(), true, "");
                        } else if (isTopic()) {
                            coverView.setUrl("");
                            coverView.onLoaded(getTopicBitmap(), true, "");
                        } else if (LoochaSettings.isAdminCampus(this.flowTag.getPublisherId())) {
                            coverView.setUrl("");
                            coverView.onLoaded(getCampusAdminAvatarBitmap(), true, "");
                        } else {
                            coverView.setUrl(this.flowTag.getPublisherAvatar());
                            coverView.fromResource = false;
                            // This is the width from the last measure and is 0 before the cell has
                            // been measured.
                            coverView.setMaxRequiredWidth(getMeasuredWidth());
                            DownloadManager4.getInstance().download(coverView, this.flowTag.getPublisherAvatar(), 0);
                        }
                    }
                }
                if (this.flowTag.getImages() != null && !this.flowTag.getImages().isEmpty()) {
                    // The picture slot always gets a download request, with a null key when the
                    // item has no images.
                    DownloadManager4.getInstance().download(thumbView, this.flowTag.getImages().get(0).key, 1);
                } else {
                    DownloadManager4.getInstance().download(thumbView, null, 1);
                }
            }
        }
    }

    private boolean isTopic() {
        // An item counts as a topic when its publisher type string equals "15".
        return String.valueOf(15).equals(flowTag.getPublisherType());
    }

    private boolean isFunnyTestItem(){
        return isFunnyTest(flowTag);
    }

    private static boolean isFunnyTest(WaterFallItem2 item){
        return "23".equals(item.getTag());
    }

    /**
     * Set by the item setters and cleared once onMeasure has computed the layout, so later measure
     * passes reuse viewWidth and viewHeight even if the width spec changes.
     */
    private boolean needMeasure = true;

    /**
     * When true, the setters only reset what onMeasure needs and the slots discard results, so the
     * cell can be used purely to compute heights.
     */
    private boolean forMeasure = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a pending measure, the cached size from the last item is reported unchanged.
        if (needMeasure) {
            if (isTopicItem) {
                viewWidth = MeasureSpec.getSize(widthMeasureSpec);
                if (viewWidth < 0) {
                    viewWidth = 100;
                }
                picHeight = 0;
                descriptionHeight = 0;
                int height = 0;
                // Topic height is four side margins, one title line and two description lines.
                // With marginSide 8, a 30 px title line and 20 px description lines the card is 32
                // + 30 + 40 = 102 px.
                height += marginSide * 4;
                Paint.FontMetrics fontMetrics = getTopicTitlePaint().getFontMetrics();
                height += fontMetrics.bottom - fontMetrics.top;
                fontMetrics = descriptionPaint.getFontMetrics();
                height += (fontMetrics.bottom - fontMetrics.top)*2;

                fullRect = new Rect(0, 0, viewWidth, height);
                viewHeight = height;
                needMeasure = false;
            } else if (flowTag != null) {
                viewWidth = MeasureSpec.getSize(widthMeasureSpec);

                if (viewWidth < 0) {
                    viewWidth = 100;
                }
                // The picture area is never shorter than minTagHeight, so the corner tags still
                // fit when the item has no usable image and getFlowTagHeight returns 0.
                picHeight = Math.max(minTagHeight, getFlowTagHeight());

                flowTag.setLabel("");
                int height = picHeight;
                // The description adds one sectionSpacing plus its wrapped height, and only when
                // the summary is non-empty.
                descriptionLayout = getDescripionLayout();
                descriptionHeight = 0;
                if (descriptionLayout != null) {
                    height += sectionSpacing;
                    descriptionHeight = descriptionLayout.getHeight();
                    height += descriptionHeight;
                }
                /// +1是因为第一横分割线
                height += sectionSpacing + getCommentBitmap().getHeight() + dividePadding;
                topRect = new Rect(0, 0, viewWidth, height + 1);
                // Worked example: if the height through the action bar is 300 and
                // profileZoneHeight is 60, topRect covers 0 to 301, bottomRect 302 to 360 and
                // fullRect 0 to 360.
                height += profileZoneHeight;
                bottomRect = new Rect(0, topRect.bottom + 1, viewWidth, height);

                fullRect = new Rect(0, 0, viewWidth, height);
                viewHeight = height;
                needMeasure = false;
            }
        }
        // When neither a topic nor an item is bound, the previous values are reported, and both
        // are 0 on a fresh cell.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private int getFlowTagHeight() {
        if (flowTag.getImages() == null || flowTag.getImages().isEmpty() || flowTag.getImages().get(0).width == 0) {
            return 0;
        }
        int picHeight = flowTag.getImages().get(0).height;
        int picWidth = flowTag.getImages().get(0).width;
        // The picture height scales with the cell width and keeps the image's aspect ratio. For an
        // 800x600 image in a 200 px wide cell, 600 * 200 / 800 = 150. The multiplication comes
        // first so integer division does not lose the scale. Without a usable first image the
        // height is 0.
        return picHeight * viewWidth / picWidth;
    }

    /**
     * Limits the text to about two lines. The width budget is the usable width doubled minus 5, at
     * least 50. With viewWidth 300 and marginSide 10, that is 270 * 2 - 5 = 535 px of text, which
     * createLayout then wraps at 280 px. Topic cards also subtract the icon width and seven
     * margins.
     */
    private StaticLayout getDescripionLayout() {
		String description = null;
		if (isTopicItem) {
			description = topicDescription;
		}else {
			description = flowTag.getSummary();
		}
        StaticLayout layout = null;
        if (!TextUtils.isEmpty(description)) {
            int ellipsizeWidth = viewWidth - marginSide * 3;
			if (isTopicItem) {
				ellipsizeWidth = viewWidth - marginSide * 7 - getTopicIconBitmap().getWidth();
            }
            ellipsizeWidth = Math.max(50, ellipsizeWidth * 2 - 5);
            String text = TextUtils.ellipsize(description, descriptionPaint, ellipsizeWidth, TextUtils.TruncateAt.END).toString();
            layout = createLayout(text, descriptionPaint);
			if (!isTopicItem) {
				// The truncated text is written back onto the item, so later measures ellipsize
				// text that already fits and get the same layout.
				flowTag.setSummary(text);
            }
        }
        return layout;
    }

    /**
     * Wraps at the cell width minus two side margins, and in topic mode also minus the icon width
     * plus a margin, never below 50 px. Null text becomes an empty layout.
     */
    private final StaticLayout createLayout(String text, TextPaint tPaint) {
        int temp = 0;
        if (isTopicItem) temp = getTopicIconBitmap().getWidth() + marginSide;
        int width = viewWidth - marginSide * 2 - temp;
        return new StaticLayout(text==null?"":text, tPaint, Math.max(50, width), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
    }

    /// 记录卡槽的图片起始绘制坐标，
    int drawY;

    /**
     * The section order matters: picture, description and action bar each advance drawY, the
     * divider is drawn at the resulting y, and the avatar row starts below it. Tags and the pair
     * badge sit at the top and do not move drawY. The highlight and frame come last so they
     * overlay everything.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawY = 0;

		if (isTopicItem) {
			drawTopicCard(canvas);
		}else {
			drawPicture(canvas);
			drawTags(canvas);
			drawPairBoll(canvas);
			drawDescription(canvas);
			drawActionBar(canvas);
			drawDivider(canvas);
			drawAvatarAndTitle(canvas);
		}
        drawTouchHighlight(canvas);
        drawFrame(canvas);
    }

    @Override
    public boolean postDelayed(final Runnable action, final long delayMillis) {
        return super.postDelayed(action, delayMillis);
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }
    
    
    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Fade-in opacity for the picture. Starting from 60 it is drawn at 60, 120, 180 and 240, then
     * capped at 255 on the fifth frame, with 40 ms between frames.
     */
    private int alpha = 255;

	/**
	 * The icon is centred vertically at the left edge. Everything else is drawn after translating
	 * past the icon: the centred heading, a divider line and the description.
	 */
	private void drawTopicCard(Canvas canvas) {
        canvas.save();
        Bitmap bitmap = getTopicIconBitmap();
        int temp = (viewHeight - bitmap.getHeight())/2;
        canvas.drawBitmap(bitmap, marginSide, temp, bitmapPaint);
        canvas.translate(bitmap.getWidth() + marginSide*2, marginSide);
        int lineHeight = 1;
        int x = 0;
        Paint.FontMetrics fontMetrics = getTopicTitlePaint().getFontMetrics();
        String text = getContext().getResources().getString(R.string.new_topic);
        float fontSize = getTopicTitlePaint().measureText(text);
        // Centres the heading in the space right of the icon. With width 300, a 40 px icon,
        // marginSide 10 and 100 px of text: (300 - 60 - 100 - 10) / 2 = 65.
        x = (int)((getMeasuredWidth() - (bitmap.getWidth() + marginSide*2) - fontSize - marginSide)/2f);
        // The baseline is placed at the ascent so the tops of the glyphs line up with the top
        // margin.
        canvas.drawText(text, x, Math.abs(fontMetrics.ascent), getTopicTitlePaint());
        canvas.translate(0, fontMetrics.bottom - fontMetrics.top + marginSide);
        // bitmapPaint is shared with every bitmap draw, so its colour is switched only for the
        // line and then restored.
        int saved = bitmapPaint.getColor();
        bitmapPaint.setColor(dividerColor);
        canvas.drawLine(0, 0, getMeasuredWidth() - (bitmap.getWidth() + marginSide*2), lineHeight, bitmapPaint);
        bitmapPaint.setColor(saved);

        canvas.translate(0, marginSide);
        if(descriptionLayout == null){
            descriptionLayout = getDescripionLayout();
        }
        if(descriptionLayout != null){
            descriptionLayout.draw(canvas);
        }
        canvas.restore();
    }

    private void drawTouchHighlight(Canvas canvas) {
        if (pressed) {
            // The colour is reset on every draw, so the colour set in init is replaced by the
            // darker touch colour.
            touchPaint.setColor(getResources().getColor(R.color.ui_touch_black));
            Rect pressRect = fullRect;
			if (isTopicItem) {
				pressRect = fullRect;
			}else {
				switch (clickType) {
				case 1:
					pressRect = fullRect;
					break;
				default:
					// In split mode, the half that holds the last touch point lights up.
					pressRect = bottomRect.contains((int) touchPoint[0], (int) touchPoint[1]) ? bottomRect : topRect;
					break;
				}
			}
            canvas.drawRect(pressRect, touchPaint);
        }
    }

    /**
     * Drawn last with the measured bounds so the card border covers the edges of the picture and
     * the highlight.
     */
    private final void drawFrame(Canvas canvas) {
        cardFrame.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        cardFrame.draw(canvas);
    }

    /**
     * Publisher type "13" takes priority over the extra type. Extra types with no case return
     * null, and then no corner icon is drawn.
     */
    private Bitmap getExtraIconBitmap() {
        Bitmap ans = null;
        if (String.valueOf(13).equals(flowTag.getPublisherType()))
            ans = getDoubleBitmap();
        else {
            switch (flowTag.getExtraType()) {
                case 1:
                    ans = getMusicBitmap();
                    break;
                case 2:
                    ans = getVoiceBitmap();
                    break;
                case 3:
                    ans = getVideoBitmap();
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    ans = getPKLogBitmap();
                    break;
                case 8:
                    ans = getFilmBitmap();
                    break;
                case 9:
                    ans = getGifBitmap();
                    break;
                default:
                    break;
            }
        }
        return ans;
    }

    /**
     * Starts profileMarginTop below the divider. The avatar is drawn at most profileSize square
     * and is never enlarged: a 40x40 bitmap with profileSize 48 stays 40x40.
     */
    private void drawAvatarAndTitle(Canvas canvas) {
        canvas.save();
        drawY += profileMarginTop;
        canvas.translate(marginSide, drawY);
        Rect avatarRect;
        int targetWidth = profileSize;
        int targetHeight = profileSize;
        Bitmap avatarBitmap;

        if (coverView != null && coverView.bitmap != null) {
            avatarBitmap = coverView.bitmap;
        } else {
            avatarBitmap = getDefautAvatorBitmap();
        }

        targetHeight = Math.min(targetHeight, avatarBitmap.getHeight());
        targetWidth = Math.min(targetWidth, avatarBitmap.getWidth());
        avatarRect = new Rect(0, 0, targetWidth, targetHeight);

        canvas.drawBitmap(avatarBitmap, null, avatarRect, bitmapPaint);

        // Only downloaded avatars get the nine-patch frame; resource avatars are drawn bare.
        if (!coverView.fromResource) {
            avatarFrame.setBounds(0, 0, targetWidth, targetHeight);
            avatarFrame.draw(canvas);
        }

        // The badge overlaps the avatar's bottom-right corner by a quarter of its size. With a 48
        // px avatar and verifiedWidth 16, the offset is 48 - 16 + 4 = 36 on each axis.
        if (!isTopic() && FriendProcessor.getInstance().isStateOk(flowTag.getFlag()) && !isFunnyTestItem()) {
            canvas.save();
            canvas.translate(targetWidth - verifiedWidth + verifiedWidth / 4, targetHeight - verifiedWidth + verifiedWidth / 4);

            Rect verifiedRect = new Rect(0, 0, verifiedWidth, verifiedWidth);
            canvas.drawBitmap(getVBitmap(), null, verifiedRect, bitmapPaint);
            canvas.restore();
        }

        int titleLeft = 0;
        titleLeft += targetWidth + profileMarginTop;
        // Baseline of the name row, measured from the avatar top.
        float topHeight = descriptionPaint.getTextSize() + 5;
        canvas.translate(titleLeft, topHeight);
        String title;
		if (isTopic()) {
			title = getContext().getString(R.string.topic);
		}else  if(isFunnyTestItem()){
            title = getContext().getString(R.string.campus_funny_test);
        }else {
			title = getTitleText(flowTag);
        }
		if (title == null) {
			title = "";
        }

        int right = 0;
        // Width left for the name beyond the avatar and the right margin, never below 50 px.
        right += Math.max(50, viewWidth - titleLeft - marginSide);
        int namePadding = 0;
        // The real-name flag is shown for verified publishers except on topic cards and items with
        // extra type 8. Its width is reserved before the name.
        if (!isTopic() && StringUtils.isNotBlank(flowTag.getPublisherId()) && VerifiedUserProcessor.getInstance().isVerified(flowTag.getPublisherId()) && flowTag.getExtraType() != 8) {
            namePadding = verifiedRect.right;
        }

        title = TextUtils.ellipsize(title, namePaint, right - namePadding, TextUtils.TruncateAt.END).toString();
        if (namePadding > 0) {
            canvas.save();
            // Moves back up from the baseline to 5 px below the avatar top. With topHeight 25 the
            // translation is -20, so the flag is drawn from y = 5 of the row.
            topHeight = -topHeight;
            topHeight += 5;
            canvas.translate(0, topHeight);
            canvas.drawBitmap(getVerifyedBitmap(), null, verifiedRect, bitmapPaint);
            canvas.restore();
        }

        canvas.drawText(title, namePadding, 0, descriptionPaint);

        // The publish time sits timeTopMargin below the name baseline.
        canvas.translate(0, timeTopMargin);
        canvas.drawText(flowTag.getPublishTime(), 0, 0, timePaint);
        canvas.restore();
    }

    /**
     * Draws a one-pixel line across the full width at the current drawY without advancing it;
     * onMeasure reserves that pixel in topRect.
     */
    private void drawDivider(Canvas canvas) {
        canvas.save();
        canvas.translate(0, drawY);
        int lineHeight = 1;
        int saved = bitmapPaint.getColor();
        bitmapPaint.setColor(dividerColor);
        canvas.drawLine(0, 0, getMeasuredWidth(), lineHeight, bitmapPaint);
        bitmapPaint.setColor(saved);
        canvas.restore();
    }

    /**
     * Finished contests show the contest icon and status text instead of the like count.
     * Funny-test items keep the count but use their own icon.
     */
    private void drawActionBar(Canvas canvas) {
        drawY += sectionSpacing;
        canvas.save();
        canvas.translate(marginSide, drawY);

        Bitmap icon = getLikeBitmap();
        String text = flowTag.getPraised().trim();
        if (flowTag.isFinished()) {
            icon = getPKBitmap();
            text = WaterFallItem2.getPkStatusText(flowTag.getPkStatus());
        } else if (isFunnyTestItem()) {
            icon = getFunnyTestCountBitmap();
        }
        canvas.drawBitmap(icon, 0, 0, bitmapPaint);
        // Each icon advances by its width plus marginSide minus 8 px, so the count sits close to
        // its icon. Text baselines are at statusHeight.
        canvas.translate(icon.getWidth() + marginSide - 8, 0);
        canvas.drawText(text, 0, statusHeight, likePaint);
        canvas.translate(likePaint.measureText(text), 0);

        canvas.translate(marginSide, 0);
        icon = getCommentBitmap();
        canvas.drawBitmap(icon, 0, 0, bitmapPaint);
        canvas.translate(icon.getWidth() + marginSide - 8, 0);
        canvas.drawText(flowTag.getComment().trim(), 0, statusHeight, likePaint);

        canvas.restore();
        // Advances by the comment icon height plus dividePadding, matching the amount onMeasure
        // added for this row.
        drawY += icon.getHeight() + dividePadding;
    }

    public ImageSlot getThumbView() {
        return thumbView;
    }

    /**
     * Mirrors the measure pass: spacing plus descriptionHeight, and only when a layout exists.
     * descriptionHeight keeps its measured value even when the layout is rebuilt here.
     */
    private void drawDescription(Canvas canvas) {
        canvas.save();
        if (descriptionLayout == null) {
            descriptionLayout = getDescripionLayout();
        }
        if (descriptionLayout != null) {
            drawY += sectionSpacing;
            canvas.translate(marginSide, drawY);
            descriptionLayout.draw(canvas);
            drawY += descriptionHeight;
        }
        canvas.restore();
    }

    private Paint shaderPaint;
	/**
	 * Taken from the item's tall-image flag in setFlowTag. When set, a tiled strip is drawn over
	 * the bottom of the picture and the corner icon is lifted above it.
	 */
	private boolean showAnti;

    /**
     * There are three states: a loaded picture, the error image, or nothing yet, which draws the
     * loading animation. In every case drawY then advances by picHeight.
     */
    private void drawPicture(Canvas canvas) {
        canvas.save();
        if (thumbView.bitmap != null && thumbView.bitmap != loadErrBitmap) {
            alpha = Math.min(255, alpha);
            bitmapPaint.setAlpha(alpha);
            if (null == picRect) {
                 picRect = getPicRect();
            }
            canvas.drawBitmap(thumbView.bitmap, null, picRect, bitmapPaint);
            if(showAnti) {
                int antiHeight = getAntiBitmap().getHeight();
                canvas.save();
                // The strip tiles the icon in both directions across the picture width and is as
                // high as one tile, aligned to the picture's bottom edge.
                shaderPaint.setShader(new BitmapShader(getAntiBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.translate(0, picRect.bottom - antiHeight);
                canvas.drawRect(0, 0, picRect.right, antiHeight, shaderPaint);
                canvas.restore();
            }
            bitmapPaint.setAlpha(255);
            if (alpha < 255) {
                alpha += 60;
                // Only the picture area is redrawn for the next fade step.
                invalidateDelayed(40);
            }

        } else if (thumbView.bitmap != null && thumbView.bitmap == loadErrBitmap) {
            int bmHeight = getLoadErrBitmap().getHeight();
            int bmWidth = getLoadErrBitmap().getWidth();
            // The error image is centred in the picture area with reduced offsets when it is
            // larger. For a 200x100 image in a 150 px cell with picHeight 100, the scale is 1.33,
            // the reduced size is 150x75, and the offsets are (75 - 75) / 1.33 = 0 and (50 - 37) /
            // 1.33 = 9.75. The bitmap itself is drawn at full size with an identity Matrix.
            float scaleWidth = bmWidth * 1.0f / this.getMeasuredWidth();
            float scaleHeight = bmHeight * 1.0f / picHeight;
            float scale = Math.max(scaleWidth, scaleHeight);
            Matrix matrix = new Matrix();
            canvas.save();
            if (scale > 1.0f) {
                bmHeight /= scale;
                bmWidth /= scale;
            } else {
                scale = 1.0f;
            }
            float left = (getMeasuredWidth() / 2 - bmWidth / 2) / scale;
            float top = (picHeight / 2 - bmHeight / 2) / scale;
            canvas.translate(left, top);
            canvas.drawBitmap(getLoadErrBitmap(), matrix, bitmapPaint);
            canvas.restore();
        } else {
            if (null == picRect) {
                picRect = getPicRect();
            }
            boolean drawProgress = true;
            /*
             * 由于显示太小，对刷新不敏感，距上次刷新约150毫秒后才刷新，这样可以屏蔽一些不必要的刷新
             */
            long now = System.currentTimeMillis();
            // The animation advances only when at least 145 ms have passed since its last step.
            // After 100 ms the delay is -50 and the frame is skipped. After 148 ms it is -2, so
            // the frame advances and lastDrawTime is updated.
            long delay = now - lastDrawTime - 150;
            if (delay < -5 && delay < 0) {
                drawProgress = false;
            } else {
                lastDrawTime = now;
                drawProgress = true;
            }
            AppLogger.debug(TAG, "drawProgress ", drawProgress);
            // The placeholder covers the full width down to topRect.bottom, so it needs a
            // completed measure.
            progressDrawer.drawLoading(this, canvas, getMeasuredWidth(), topRect.bottom, 0, 0, drawProgress);
        }

        Bitmap tagBitmap = getExtraIconBitmap();
        if (tagBitmap != null) {
            int iCurrentWidth = tagBitmap.getWidth();
            int iCurrentHeight = tagBitmap.getHeight();
            // The icon sits 5 px from the right edge. Its bottom margin is 5 px, or the strip
            // height when the strip is shown, so it stays above the strip.
            int dy = showAnti?getAntiBitmap().getHeight():5;
            canvas.drawBitmap(tagBitmap, getMeasuredWidth() - iCurrentWidth - 5, picHeight - iCurrentHeight - dy, bitmapPaint);
        }
        canvas.restore();
        drawY += picHeight;
    }

    /**
     * The string form parses with ValueParser and then checks the same three codes as
     * isActivityType.
     */
    public static boolean isActivityTypeStr(String code) {
        return isActivityType(ValueParser.parseInt(code));
    }

    public static boolean isActivityType(int code) {
        switch (code) {
            case 1707:
            case 1712:
            case 2000:
                return true;
            default:
                return false;
        }
    }

    /**
     * The string forms of these checks parse with ValueParser and then test fixed sets of three
     * codes each.
     */
    public static boolean isGroupTypeStr(String code) {
        return isGroupType(ValueParser.parseInt(code));
    }

    public static boolean isYouthTypeStr(String code) {
        return isYouthType(ValueParser.parseInt(code));
    }

    public static boolean isGroupType(int code) {
        switch (code) {
            case 200:
            case 201:
            case 205:
                return true;
            default:
                return false;
        }
    }

    public static boolean isYouthType(int code) {
        switch (code) {
            case 210:
            case 211:
            case 212:
                return true;
            default:
                return false;
        }
    }

    /**
     * 方法描述：绘制右上角的标签
     *
     * @param
     * @method
     */
    public void drawTags(Canvas canvas) {
        // Collects the labels first and then lays them out from the right edge leftwards.
        // Funny-test and extra type 8 items get only their own label.
        List<String> tags = new ArrayList<String>();
        if (isFunnyTestItem()) {
            /// 趣味测试标签
            tags.add(getContext().getResources().getString(R.string.campus_funny_test));

        } else if (flowTag.getExtraType() == 8) {
            tags.add(getContext().getResources().getString(R.string.str_campus_waterfall_item_news_video));
        } else {
            // Bit 0 of the message flags adds the new-message label.
            if ((flowTag.getMessageFlag() & 0x01) == 0x01) {
                tags.add(getContext().getResources().getString(R.string.str_new_user_space_message));
            }

            try {
                if (flowTag.getPublisherType() != null) {
                    // A publisher type that is not numeric throws here; the catch skips the
                    // type-based labels and keeps the ones already collected.
                    int code = Integer.valueOf(flowTag.getPublisherType());
                    // The range check is inclusive at both ends and takes precedence over the
                    // home-page activity label.
                    if (code >= 6200 && code <= 6300) {
                        tags.add(getContext().getResources().getString(R.string.str_campus_the_youth_olypic_games_water_fall_tag));
                    } else if (getFromWhere() == 0 && (isActivityType(code) || isGroupType(code) || isYouthType(code))) {
                        /// 在首页时, 活动类、群组类、青春类动态加活动标签
                        tags.add(getContext().getResources().getString(R.string.str_activity_space_message));
                    }

                }
            } catch (Exception e) {
            }
        }
        if (!tags.isEmpty()) {
            int nTagCount = tags.size();
            for (int i = 0; i < nTagCount; i++) {
                String strText = tags.get(i);
                final float textWidth = tagPaint.measureText(strText);
                float top = tagPaint.getFontMetrics().top;
                canvas.save();
                /// 每个标签平分右边剩余的空间
                canvas.translate(viewWidth - ((textWidth + tagPaddingHorizontal + tagRightMargin / nTagCount) * (i + 1)), 0);
                multiPhotoBg.setBounds(0, 0, (int) textWidth + tagPaddingHorizontal * 2, tagHeight);
                multiPhotoBg.draw(canvas);
                // The padding is applied inside the background, and the baseline is set to the
                // font's top so the text starts at the background's top.
                canvas.translate(tagPaddingHorizontal, Math.abs(top));
                canvas.drawText(strText, 0, 0, tagPaint);
                canvas.restore();
            }
        }
    }

    private boolean isPairBoll() {
        return isPairBollType(flowTag);
    }

    /**
     * Null items never count. Otherwise only the tag string "12" qualifies.
     */
    private static boolean isPairBollType(WaterFallItem2 item) {
        if (item == null) {
            return false;
        }
        return "12".equals(item.getTag());
    }

    /**
     * The pair flag must be the string "true" and the pair number must be non-empty before the
     * number badge is drawn.
     */
    private boolean hasPairBollText() {
        return flowTag != null && String.valueOf(true).equals(flowTag.getIsPair()) && !TextUtils.isEmpty(flowTag.getPairNumber());
    }

    /**
     * The badge is drawn at 70 % of its bitmap size in the top-left corner. The number background
     * is offset by the pair dimens, also scaled by 0.7, and the number is centred on it.
     */
    public void drawPairBoll(Canvas canvas) {
        if (isPairBoll()) {
            canvas.save();
            Bitmap bmp = getPairBollBitmap();
            Rect prev = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            int targetWidth = (int) (bmp.getWidth() * 0.7f);
            int targetHeight = (int) (bmp.getHeight() * 0.7f);
            canvas.drawBitmap(bmp, prev, new Rect(0, 0, targetWidth, targetHeight), bitmapPaint);
            canvas.restore();

            if (hasPairBollText()) {
                canvas.save();
                float dim = getResources().getDimension(R.dimen.pair_boll_left);
                canvas.translate(dim * 0.7f, getResources().getDimension(R.dimen.pair_boll_top) * 0.7f);
                bmp = getBollNumberBgBitmap();
                prev = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
                targetWidth = (int) (bmp.getWidth() * 0.7f);
                targetHeight = (int) (bmp.getHeight() * 0.7f);
                canvas.drawBitmap(bmp, prev, new Rect(0, 0, targetWidth, targetHeight), bitmapPaint);

                float wh = tagPaint.measureText(flowTag.getPairNumber());
                float h = tagPaint.getFontMetrics().top;
                float hh = tagPaint.getFontMetrics().bottom;
                // Centres the number vertically. With a 28 px background, top -20 and bottom 5,
                // the text is 25 px high and the baseline is (28 - 25) / 2 + 20 = 21.5.
                float hhh = (targetHeight - Math.abs(h - hh)) / 2 + Math.abs(tagPaint.getFontMetrics().top);
                float www = (targetWidth - wh) / 2;
                canvas.drawText(flowTag.getPairNumber(), www, hhh, tagPaint);
                canvas.restore();
            }
        }
    }

    /**
     * 方法描述：延时重绘图片区域
     *
     * @param delayMilliseconds
     * @method
     */
    public void invalidateDelayed(long delayMilliseconds) {
        if (null == picRect) {
            picRect = getPicRect();
        }
        postInvalidateDelayed(delayMilliseconds, 0, 0, picRect.right, picRect.bottom);
    }

    /**
     * 方法描述： 重绘图片
     *
     * @method
     */
    public void invalidatePic() {
        // Does nothing after release; exceptions from computing the rectangle or invalidating are
        // printed and swallowed.
        try {
            if (!destroyed) {
                if (null == picRect) {
                    picRect = getPicRect();
                }
                invalidate(0, 0, picRect.right, picRect.bottom);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 方法描述：获取图片的矩形区域
     *
     * @param
     * @method
     */
    private Rect getPicRect() {
        Rect result = null;

		if (isTopicItem) {
			result = new Rect(0, 0, this.getMeasuredWidth(), 0);
		}else {
			// Without a usable first image (none, an empty key or zero width), the area is the
			// measured picHeight plus 15 px. Otherwise the height comes from the image's aspect ratio.
			if (flowTag == null || flowTag.getImages() == null || flowTag.getImages().isEmpty() || TextUtils.isEmpty(flowTag.getImages().get(0).key) || flowTag.getImages().get(0).width == 0) {
				result = new Rect(0, 0, this.getMeasuredWidth(), picHeight + 15);
			} else {
				// This local value shadows the picHeight field, so the minTagHeight floor does not
				// apply here.
				int picHeight = getFlowTagHeight();
				int width = getMeasuredWidth();
				result = new Rect(0, 0, width, picHeight);
			}
		}
        return result;
    }

    /**
     * 方法描述：获取标题文字，优先使用已缓存的文字，其次为发布者名称
     *
     * @param item
     * @param
     * @method
     */
    public String getTitleText(WaterFallItem2 item) {
        if (item != null) {
            if (!TextUtils.isEmpty(item.getText())) return item.getText();
            String text = null;
            text = item.getPublisherName();
            if (StringUtils.allBlank(text)) {
                text = CampusHelper.getTypeLabelByKey(item.getProcessedContent());
            }
            item.setText(text);
            return text;
        }
        return null;
    }

    /**
     * onDown marks the cell pressed and records the touch point; fling, scroll and long press
     * clear the press. A tap held longer than the tap timeout also records the release position
     * before clearing.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            updatePressState(null, false, true);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            updatePressState(e, true, false);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            AppLogger.debug(TAG, "onLongPress");
            updatePressState(null, false, true);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            updatePressState(null, false, true);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int timeout = ViewConfiguration.getTapTimeout();
            if (e.getEventTime() - e.getDownTime() < timeout) {
                updatePressState(e, false, true);
            } else {
                updatePressState(e, true, true);
            }
            return true;
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector is fed after normal dispatch and its result is ORed in. A cancel is routed
        // through onScroll so the highlight is cleared when the parent takes the gesture.
        boolean result = super.dispatchTouchEvent(event);
        if (event.getAction() != MotionEvent.ACTION_CANCEL)
            result |= gestureDetector.onTouchEvent(event);
        else
            gestureListener.onScroll(null, null, 0, 0);
        return result;
    }

    /**
     * 方法描述：更新按下状态
     *
     * @param event：触摸事件
     * @param down：按下
     * @param clean：释放按下状态
     * @method
     */
    private void updatePressState(MotionEvent event, boolean down, boolean clean) {
        if (event != null && down) {
            pressed = true;
            postInvalidate();
            touchPoint[0] = event.getX();
            touchPoint[1] = event.getY();
        }

        if (!down && !pressed) {
            pressed = false;
            postInvalidate();
        }

        if (clean) {
            pressed = false;
            postInvalidateDelayed(ViewConfiguration.getTapTimeout());
        }
    }

    boolean destroyed;

    /**
     * After this call invalidatePic does nothing, cached bitmaps are dropped, and the nine-patch
     * drawables no longer call back into this view.
     */
    public void release() {
        destroyed = true;
        recycle();
        progressDrawer.clearLoadingBitmap();
        avatarFrame.setCallback(null);
        multiPhotoBg.setCallback(null);
        cardFrame.setCallback(null);
    }

    public void setmWaterFallGridViewReference(WaterFallGridView mWaterFallGridView) {
        this.gridViewRef = new WeakReference<WaterFallGridView>(mWaterFallGridView);
    }

    public WaterFallItem2 getFlowTag() {
        return flowTag;
    }

    /**
     * Topic cards open the topic list. Items with extra type 8 ignore clicks. With clickType 0, a
     * click in the profile zone goes to handleClick; every other click opens the item's detail.
     */
    @Override
    public void onClick(View v) {
		if (isTopicItem) {
			Intent intent = new Intent(getContext(), ActCampusTopicList.class);
			getContext().startActivity(intent);
		}else {
			if (flowTag == null || flowTag.getExtraType() == 8) return;
			boolean isShowAlbum = false ;
			if(bottomRect.contains((int)touchPoint[0], (int)touchPoint[1]) && clickType == 0){
				isShowAlbum = true;
			}
			if (isShowAlbum){
				handleClick(flowTag);
			}else{
				openDetail(getContext(), getFragment(), flowTag, getFromWhere());
			}
		}
    }

    /**
     * Topics open the detail and funny tests open the test screen. Code types 1 and 2 open the
     * publisher profile. Anything else opens a screening screen with the processed content parsed
     * as an int, which throws on non-numeric content; the context is cast to an Activity when no
     * fragment is held.
     */
    private void handleClick(WaterFallItem2 item) {
        int codeType = item.getCodeType();
        if (isTopic()) {
            openDetail(getContext(), getFragment(), item, getFromWhere());
        }else if(isFunnyTestItem()){
            openFunnyTest(getContext(), getFragment(), item);
        }else if (codeType == 1 || codeType == 2) {
            openProfile(item);
        } else {
            Activity activity;
            if (getFragment() != null) {
                activity = getFragment().getActivity();
            } else {
                activity = (Activity) getContext();
            }
            CampusHelper.openScreening(activity, Integer.parseInt(item.getProcessedContent()), item.getText());
        }
    }

    /**
     * Reads the first stored test row for the item's info id. When there is none, empty ids and a
     * null content object are passed to the screen.
     */
    private static void openFunnyTest(Context context,Fragment fragment,WaterFallItem2 item){
        String messageId = "";
        String testId = "";
        TestContent testContent = null;
        Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery("SELECT * FROM _funny_test WHERE _message_id = ?",new String[]{item.getInfoId()});
        if(cursor != null){
            if(cursor.moveToFirst()){
                testContent = new TestContent();
                messageId = cursor.getString(cursor.getColumnIndex("_message_id"));
                testId = cursor.getString(cursor.getColumnIndex("_test_id"));
                testContent.cover = cursor.getString(cursor.getColumnIndex("_test_cover"));
                testContent.logo = cursor.getString(cursor.getColumnIndex("_test_logo"));
                testContent.short_url = cursor.getString(cursor.getColumnIndex("_short_url"));
                testContent.title = cursor.getString(cursor.getColumnIndex("_test_title"));
                testContent.url = cursor.getString(cursor.getColumnIndex("_test_url"));
            }
            cursor.close();
        }
        Intent intent = new Intent(context,ActCampusFunnyTest.class);
        intent.putExtra("funny_message_id",messageId);
        intent.putExtra("funny_test_id",testId);
        intent.putExtra("funny_test_owner_id",item.getPublisherId());
        intent.putExtra("funny_test_content",testContent);
        CampusActivityManager.startIfAllowed(fragment != null ? fragment.getActivity() : (Activity) context, intent);
    }

    /**
     * A missing publisher id is looked up from stored space messages. If it is still missing,
     * nothing opens. The logged-in user's own card opens feature screen 5 instead of a profile.
     */
    private void openProfile(WaterFallItem2 item) {
        String publisherId = item.getPublisherId();
        if (TextUtils.isEmpty(publisherId)) {
            Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery("SELECT _publisher_id FROM _space_messages WHERE _space_id = ?",
                    new String[]{item.getInfoId()});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    publisherId = cursor.getString(0);
                }
                cursor.close();
            }
        }

        if (TextUtils.isEmpty(publisherId)) {
            /// 数据库中没有保存publisherId，则暂时不跳转
            return;
        }
        FriendCache friendCache = new FriendCache(publisherId, item.getPublisherName(), item.getPublisherAvatar());
        if (LoochaSettings.isLoggedIn() && LoochaSettings.getLoginUserId().equals(friendCache.getUserId())) {
            CampusHelper.startFeatureActivity(getContext(), 5);
        } else {
            Intent intent = new Intent(getContext(), ActSimpleProfile.class);
            intent.putExtra("cache_user", friendCache);
            if (getFragment() != null) {
                getFragment().startActivity(intent);
            } else {
                CampusActivityManager.startIfAllowed(getContext(), intent);
            }
        }
    }

    /**
     * Funny tests go to their own screen first. Otherwise the code type selects the screen. Every
     * branch that reads images.get(0) needs at least one image. flowId and code are added for all
     * types before the launch.
     */
    public static void openDetail(Context context, Fragment fragment, WaterFallItem2 item, int fromWhere) {
        if(isFunnyTest(item)){
            openFunnyTest(context,fragment,item);
            return;
        }
        Intent intent = null;
        String code = item.getTag();
        int codeType = item.getCodeType();
        intent = new Intent();
        switch (codeType) {
            case 0:
                intent.setClass(context, ActCampusContentInfoDetail.class);
                intent.putExtra("is_home_space", item.isEnabled());
                intent.putExtra("type", item.getPublisherType());
                intent.putExtra("infoId", item.getInfoId());
                int imageWidth, imageHeight;
                // Tall images pass their source size (offsetX, offsetY), and other images pass the thumbnail size.
                // Every branch that reads images.get(0) needs at least one image.
                if (item.isTallImage()) {
                    imageWidth = item.getImages().get(0).offsetX;
                    imageHeight = item.getImages().get(0).offsetY;
                } else {
                    imageWidth = item.getImages().get(0).width;
                    imageHeight = item.getImages().get(0).height;
                }
                intent.putExtra("image_width", imageWidth);
                intent.putExtra("image_height", imageHeight);
                intent.putExtra("code", code);
                intent.putExtra("have_info_area", true);
                break;
            // On the home page, activity types open a preview by owner id, group types open
            // nothing, and youth types open a template preview only when the total score is
            // nonzero. Tag "22" then opens the pair-space screen; the tag must not be null here.
            case 1:
                if (fromWhere == 0 && isActivityTypeStr(item.getPublisherType())) {
                    openYoungPre(context, item.getOwnerId());
                    return;
                }
                if (fromWhere == 0 && isGroupTypeStr(item.getPublisherType())) {
                    return;
                }
                if (fromWhere == 0 && isYouthTypeStr(item.getPublisherType())) {
                    if (item.getTotalScore() != 0) {
                        String totalScore = String.valueOf(item.getTotalScore());
                        openTemplatePre(context, item.getPublisherId(), totalScore);
                    }
                    return;
                }
                if (item.getTag().equals("22")) {
                    intent.setClass(context, ActCampusSpaceDouble.class);
                    intent.putExtra("space_id", item.getInfoId());
                    intent.putExtra("space_owner_id", item.getPublisherId());
                    intent.putExtra("image_width", item.getImages().get(0).width);
                    intent.putExtra("image_height", item.getImages().get(0).height);
                    break;
                }
                // A publisher type that is not numeric stays 0 and falls through to the space
                // detail.
                int publisherType = 0;
                try {
                    publisherType = Integer.valueOf(item.getPublisherType());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (publisherType == 15) {
                    intent.setClass(context, ActTopicDetail.class);
                    intent.putExtra("message_id", item.getInfoId());
                    intent.putExtra("space_owner_id", item.getPublisherId());
                } else {
                    // A non-blank note opens a web detail at that address and leaves the switch
                    // before the image extras are added.
                    if (!StringUtils.allBlank(item.getNote())) {
                        CacheContent cacheContent = new CacheContent(item.getInfoId(), item.getOwnerId(), null, String.valueOf(0),
                                item.getPublisherType(), item.getPublisherName(), item.getPublisherAvatar(), item.getPublishTime());
                        intent.setClass(context, ActCampusWebSpaceDetail.class);
                        intent.putExtra("intent_url", item.getNote());
                        intent.putExtra("cacheContent", cacheContent);
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("back", true);
                        intent.putExtra("is_home_space", (fromWhere == 0 ||
                                fromWhere == 1));
                        break;
                    }
                    intent.setClass(context, ActCampusSpaceDetail.class);
                }
                intent.putExtra("large_image", item.getLargeImage());
                intent.putExtra("image_width", item.getImages().get(0).width);
                intent.putExtra("image_height", item.getImages().get(0).height);
                if(item != null){
                    intent.putExtra("image_gif",9 == item.getExtraType());
                }
                intent.putExtra("is_home_space", (fromWhere == 0 ||
                        fromWhere == 1));
                if (isPairBollType(item)) {
                    intent.putExtra("title", context.getString(R.string.message_boll));
                }
                intent.putExtra("space_id", item.getInfoId());
                break;
            case 2:
                intent.setClass(context, ActCampusSpaceChallenge.class);
                intent.putExtra("pk_status", item.getPkStatus());
                intent.putExtra("pk_user_id", item.getPublisherId());
                intent.putExtra("pk_compete_id", item.getInfoId());
                intent.putExtra("pk_extra_type", item.getExtraType());
                intent.putExtra("image_width", item.getImages().get(0).width);
                intent.putExtra("image_height", item.getImages().get(0).height);
                break;
        }
        intent.putExtra("flowId", item.getPosition());
        intent.putExtra("code", item.getProcessedContent());
        // Request code 22 is used either way; without a fragment the context must be an Activity.
        if (fragment != null) fragment.startActivityForResult(intent, 22);
        else ((Activity) context).startActivityForResult(intent, 22);
    }

    /**
     * Drops the item and both bitmaps. needMeasure is not raised, so the next setFlowTag does
     * that.
     */
    public void clear(){
        thumbView.bitmap = null;
        coverView.bitmap = null;
        flowTag = null;
        descriptionLayout = null;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public int getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(int fromWhere) {
        this.fromWhere = fromWhere;
    }

    /**
     * Must be set before the item setters for them to skip downloads and drawing state.
     */
    public void setForMeusure(boolean forMeusure) {
        this.forMeasure = forMeusure;
    }

    private boolean shouldShowAnti(){
        return flowTag.isTallImage();
    }

    /**
     * 方法描述：清除缓存图像
     *
     * @method
     */
    public void recycle() {
        defaultAvatarBitmap = null;
        loadErrBitmap = null;
        likeBitmap = null;
        commentBitmap = null;
        verifiedIconBitmap = null;
        thumbView.bitmap = null;
        coverView.bitmap = null;
        pkBitmap = null;
        realNameFlagBitmap = null;
        antiBitmap = null;
    }

    /**
     * Topic cards return false, leaving the long click unhandled.
     */
    @Override
    public boolean onLongClick(View v) {
        AppLogger.debug(TAG, "onLongClick");
        if (!isTopicItem)
            return showActionMenu(v);
        return false;
    }

    /**
     * Copies the item's ids, type and remark into a message and hands it, inside an Intent, to the
     * dialog with seven moderation actions and the item's member ids.
     */
    public boolean showActionMenu(View v) {
        if (!isTopicItem&&canOperate()) {
            if (actionMenuDialog == null) {
                actionMenuDialog = new OptionListDialog();
            }
            CacheSpaceMessage message = new CacheSpaceMessage();
            message.publisherType = flowTag.getPublisherType();
            message.messageId = flowTag.getInfoId();
            message.ownerId = flowTag.getOwnerId();
            message.publisherId = flowTag.getPublisherId();
            message.remark = flowTag.getRemark();

            Intent intent = new Intent();
            intent.putExtra("cache_space_message", message);
            EnumSet<ModerationAction> sets = OptionListDialog.toEnumSet(
                    ModerationAction.SPACE_DELETE,
                    ModerationAction.USER_FORBID,
                    ModerationAction.DEVICE_FORBID,
                    ModerationAction.DELETE_USER,
                    ModerationAction.USER_VIEW,
                    ModerationAction.REMOVE_SPACE_FROM_HOME,
                    ModerationAction.SET_SPACE_TO_HOT);
            actionMenuDialog.showOptions(getContext(),
                    flowTag.getMemberIds(),
                    sets,
                    null,
                    intent);
            return true;
        }
        return false;
    }

    /**
     * Allowed on the ad build when the publisher id is known, or whenever the item carries member
     * ids.
     */
    protected boolean canOperate() {
        boolean result = ((CampusHelper.isAdVersion() && flowTag.getPublisherId() != null) || flowTag.hasMemberIds());
        return result;
    }

    /**
     * Nothing starts when the second argument is empty. It is sent as _activities_info; openDetail
     * passes the item's total score here.
     */
    private static void openTemplatePre(Context context,String userId,String activitesId){
        if (!TextUtils.isEmpty(activitesId)){
            Intent intent = new Intent(context,ActCampusTemplatePre.class);
            intent.putExtra("_activities_info",activitesId);
            intent.putExtra("from_activity_home",false);
            intent.putExtra("userId",userId);
            intent.putExtra("group_Id", "0");
            CampusActivityManager.startIfAllowed(context, intent);
        }
    }

    /**
     * Nothing starts without a group id, which openDetail takes from the item's owner id.
     */
    private static void openYoungPre(Context context, String groupId){
        if (!TextUtils.isEmpty(groupId)){
            Intent intent = new Intent(context, ActCampusYoungPre.class);
            intent.putExtra("group_Id",groupId);
            CampusActivityManager.startIfAllowed(context,intent);
        }
    }
}
