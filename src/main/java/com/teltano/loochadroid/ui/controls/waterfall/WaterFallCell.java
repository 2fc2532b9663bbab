/*
 * Draws one waterfall card entirely on a canvas: the picture area with optional tags, badges and
 * icons, then a wrapped description, like and comment counts, a divider line, and an avatar row
 * with name and time, topped by a press highlight and a nine-patch frame. setWaterfall binds a
 * CachedSpaceMessage, resets per-item state and starts avatar and picture downloads through two
 * ThumbImageLoader instances, whose callbacks invalidate the cell when bitmaps arrive. onMeasure
 * computes the cell height once per bound item and stores the rectangles that onDraw, the touch
 * highlight and onClick later test against. onDraw runs its draw helpers in a fixed order that
 * share the drawY cursor, so that order fixes the vertical layout. A GestureDetector records the
 * touch point and press state, taps open a detail, profile, group or screening screen, and long
 * presses may open a moderation options dialog.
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
import android.widget.FrameLayout;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CachedSpaceMessage;
import com.teltano.loochadroid.cachebean.ModerationAction;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActHomeGroupMessageDetail;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActTopicDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusContentInfoDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFunnyTest;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceChallenge;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDouble;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.campuscloud.ui.ActCampusWebSpaceDetail;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.http.download.BitmapDownloadTask;
import com.teltano.loochadroid.http.download.DownloadConstants;
import com.teltano.loochadroid.http.download.DownloadManager4;
import com.teltano.loochadroid.model.server.TestContent;
import com.teltano.loochadroid.provider.processor.VerifiedUserProcessor;
import com.teltano.loochadroid.provider.processor.space.WaterfallProcessor;
import com.teltano.loochadroid.ui.adapter.AdapterNewGroup;
import com.teltano.loochadroid.ui.dialog.OptionListDialog;
import com.teltano.loochadroid.ui.widget.MicroVideoView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.microvideo.MicroVideoManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Acts as its own click and long-click listener; init registers only the long-click side, so
 * onClick runs only if the cell is also set as its own OnClickListener.
 */
public class WaterFallCell extends FrameLayout implements View.OnClickListener,View.OnLongClickListener{

    private static final String tag = WaterFallCell.class.getSimpleName();
	/**
	 * The bound item, null until setWaterfall and again after reset; the draw, measure and click
	 * paths dereference it without checks, so an item must be bound before they run.
	 */
	private CachedSpaceMessage cacheWaterfall;
	/**
	 * Cached cell size, recomputed only while needMeasure is true; after onMeasure viewHeight is
	 * the full cell height including the profile zone.
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * Picture loader, created with errorEnabled 1 so a failed download shows the load-error
	 * bitmap.
	 */
	private ThumbImageLoader thumbView;
	/**
	 * Avatar loader, created with errorEnabled 0 so a failed download leaves the bitmap null and
	 * the default avatar or group icon is drawn.
	 */
	private ThumbImageLoader avatarView;
	private Paint bitmapPaint;
	private TextPaint descriptionPaint;
	private TextPaint likePaint;
	private TextPaint publisherNamePaint;
	private TextPaint timePaint;
	private TextPaint tagPaint;
	private boolean destroyed;
	private int marginSide;
	private int margin;
	/**
	 * Icon bitmaps are decoded lazily by their getters and kept here; recycleBitmaps drops
	 * references to some of them, and the getters decode them again on the next draw.
	 */
	private Bitmap commentBitmap;
	private Bitmap likeBitmap;
	private Bitmap pkLogBitmap;
	private Bitmap gifBitmap;
	private Bitmap voiceBitmap;
	private Bitmap musicBitmap;
	private Bitmap defaultAvatarBitmap;
    private Bitmap defaultGroupBitmap;
	private Bitmap vBitmap;
	private Bitmap topicBitmap;
	private Bitmap loadErrBitmap;
	private Bitmap verifiedBitmap;
	private Bitmap funnyTestBitmap;
	private Bitmap funnyTestCountBitmap;
	private Bitmap pkBitmap;
	private Bitmap doubleBitmap;
	private Bitmap pairBollBitmap;	//配对成功
	private Bitmap bollNumberBgBitmap;
	private Bitmap campusAdminAvatarBitmap;
	/**
	 * Nine-patch frames loaded once in init; destroy clears their callbacks.
	 */
	private NinePatchDrawable cellFrame;
	private NinePatchDrawable avatarFrame;
	private NinePatchDrawable multiPhotoFrame;

	private int dividerColor;
	private int descriptionHeight;
	private int profileZoneHeight;
	private int dividePadding;
	private int profileMarginTop;
	private int profileSize;
	private int vWidth;
	private int timeTopMargin;
	private int tagHeight;
	private int tagRight;
	private int tagPaddingHorizontal;
	private int statusHeight;

    /**
     * Built in onMeasure: cellRect spans the picture, description and status rows plus the 1 px
     * divider, bottomRect is the profile zone below it, and topRect covers the whole cell.
     */
    private Rect cellRect;
    private Rect bottomRect;
    private Rect topRect;
    private Paint touchPaint;
    /**
     * 1 means the whole cell highlights and opens the detail; 0 lets a touch inside bottomRect
     * highlight only that zone and trigger onContentClick.
     */
    private int clickType = 1;
    /**
     * Last touch-down position in view coordinates, written by updateTouchState and read by
     * drawTouchHighlight and onClick.
     */
    private float[] touchPoint = new float[2];
	private GestureDetector gestureDetector;
	private boolean pressed;
	private Rect picRect;
	private Rect verifiedRect;
    private WeakReference<WaterFallGridView> gridViewRef;
    private WeakReference<Fragment> fragmentRef;
	/**
	 * 来源页面，0 与 1 属于首页
	 */
	private int fromWhere = 0;
	/**
	 * Set by setWaterfall when a different item is bound; while false, onMeasure reports the
	 * cached size without recomputing.
	 */
	private boolean needMeasure = true;
	/**
	 * When true the cell is only used to measure: setWaterfall skips downloads and description
	 * reset, and both loader callbacks ignore results.
	 */
	private boolean forMeasure = false;
	/**
	 * Cached result of shouldShowAnti for the bound item; it switches on the tiled strip over the
	 * picture bottom and raises the extra icon above it.
	 */
	private boolean hasAnti;
	private Paint shaderPaint;
	private MicroVideoView videoView;
	private OptionListDialog optionsDialog;
    /**
     * Wrapped description text, built in onMeasure and reused by drawDescription; null when the
     * short title is empty.
     */
    private StaticLayout descriptionLayout;
	/**
	 * Download task that tracks one URL at a time. The cell sets url before each download, and a
	 * result for any other URL is dropped unless it is flagged fromResource, so a recycled cell
	 * does not show a stale picture. Accepted bitmaps are stored in the public bitmap field, which
	 * the draw code reads directly.
	 */
	public class ThumbImageLoader extends BitmapDownloadTask {
		public Bitmap bitmap;
		public String url;
		public boolean fromResource;
		public Object tag;
		/**
		 * Nonzero enables showing the load-error bitmap on failure.
		 */
		private int errorEnabled = 1;
		/**
		 * True while bitmap holds the load-error placeholder, cleared by the next successful load.
		 */
		public boolean showingError = false;


		public ThumbImageLoader(int errorEnable){
			this.errorEnabled = errorEnable;
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public void onLoaded(Bitmap bitmap, boolean fromResource, String url) {
			// A result counts as stale when its URL differs from the current one and it did not
			// come from a resource; setWaterfall injects local bitmaps with an empty URL that
			// matches the empty url it set just before.
			final boolean grab = !url.equals(this.url) && !fromResource;
			AppLogger.info(WaterFallCell.tag,"### thumb view setBitmap: isFromResouce: ",fromResource," url: ",url);
			if (grab)
				return;
			// Measuring-only cells never keep bitmaps or trigger redraws.
			if(forMeasure){
				return;
			}
			this.fromResource = fromResource;
			this.bitmap = bitmap;
			showingError = false;
			if (bitmap != null){
				AppLogger.info(WaterFallCell.tag,"### thumb view postInvalidate");
				// prepareToDraw is called before the redraw is posted from the loader callback.
				bitmap.prepareToDraw();
				WaterFallCell.this.postInvalidate();
			}
		}

		@Override
		public void onLoadFailed(String url) {
			// Failures for an earlier URL are ignored; only a loader with errorEnabled set swaps
			// in the error bitmap, which drawPicture recognises by reference equality with
			// loadErrBitmap.
			if (!url.equals(this.url)) {
				return;
			}
			if (errorEnabled != 0 && !forMeasure){
				bitmap = getLoadErrBitmap();
				showingError = true;
				bitmap.prepareToDraw();
				WaterFallCell.this.postInvalidate();
			}
		}

		@Override
		public void setUrl(String url) {
			this.url = url;
		}

		public void setTag(Object tag) {
			this.tag = tag;
		}

		/**
		 * Restarts the fade-in: on SDK levels above 14 the picture starts at alpha 60 and
		 * drawPicture adds 60 every 40 ms (60, 120, 180, 240, then capped at 255); older levels
		 * draw fully opaque at once.
		 */
		@Override
		public void onLoadStart(String url) {
			if (Build.VERSION.SDK_INT > 14){
				alpha = 60;
			}else{
				alpha = 255;
			}
		}

        public int maxWidth;

		@Override
		public String getRequestUrl(String url) {
			// Only URLs starting with http: in any case get a size suffix appended, TELTANO_160
			// when the waterfall processor reports low resolution and SMALL otherwise; other
			// schemes are returned unchanged.
			if (url.toLowerCase().startsWith("http:")) {
				if (WaterfallProcessor.getInstance().isLowResolution())
					url += DownloadConstants.ImageSize.TELTANO_160;
				else
					url += DownloadConstants.ImageSize.SMALL;
			}
			return url;
		}

		@Override
		public String getCachePath(String url) {
			return FileUtils.getCacheFilePath(url);
		}

		@Override
		@SuppressLint("FloatMath")
		public Bitmap decodeBitmap(String pathName, int targetWidth, int targetHeight) {

			// Passes a fixed 400 and true to BitmapUtils.decodeFileScaled and does not use the
			// target width and height it receives.
			Bitmap bitmap = BitmapUtils.decodeFileScaled(pathName, 400, true);
			return bitmap;
		}

        @Override
        public void setMaxRequiredWidth(int maxW){
            maxWidth = maxW;
        }

        @Override
        public int getMaxRequiredWidth(){
            return maxWidth;
        }

		@Override
		public boolean isCacheEnabled() {
			return true;
		}

	}

	public WaterFallCell(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 配对成功图
	 */
	public Bitmap getPairBollBitmap(){
		// Same lazy pattern as the other icon getters: decode the drawable once and cache its
		// bitmap; the cast requires the resource to be a BitmapDrawable.
		if (pairBollBitmap == null){
			pairBollBitmap = ((BitmapDrawable)(getContext().getResources().
					getDrawable(R.drawable.ic_pair_boll))).getBitmap();
		}
		return pairBollBitmap;
	}

	public Bitmap getBollNumberBgBitmap(){
		if (bollNumberBgBitmap == null){
			bollNumberBgBitmap = ((BitmapDrawable)(getContext().getResources().
					getDrawable(R.drawable.bg_tran_black_round_small))).getBitmap();
		}
		return bollNumberBgBitmap;
	}

	public Bitmap getFunnyTestCountBitmap() {
		if (funnyTestCountBitmap == null) {
			funnyTestCountBitmap = ((BitmapDrawable) (getContext().getResources().
						getDrawable(R.drawable.ic_home_funny_test_small))).getBitmap();
		}
		return funnyTestCountBitmap;
	}

	public Bitmap getFunnyTestBitmap() {
		if (funnyTestBitmap == null) {
			funnyTestBitmap = ((BitmapDrawable) (getContext().getResources().
					getDrawable(R.drawable.ic_home_funny_test))).getBitmap();
		}
		return funnyTestBitmap;
	}

    public Bitmap getLikeBitmap() {
        if (likeBitmap == null) {
            likeBitmap = ((BitmapDrawable) (getContext().getResources().
					getDrawable(R.drawable.icon_like_gray))).getBitmap();
        }
        return likeBitmap;
    }

	public Bitmap getAntiBitmap() {
		// antiBitmap is declared further down next to loadingDrawer; this getter fills it on first
		// use and recycleBitmaps clears it.
		if (antiBitmap == null) {
			antiBitmap = ((BitmapDrawable) (getContext().getResources().
					getDrawable(R.drawable.ic_campus_waterfall_item_anti))).getBitmap();
		}
		return antiBitmap;
	}
	public Bitmap getPKLogBitmap(){
		if(pkLogBitmap == null){
			pkLogBitmap = ((BitmapDrawable)(getContext().getResources().
					getDrawable(R.drawable.icon_water_fall_compete))).getBitmap();
		}
		return pkLogBitmap;
	}

	public Bitmap getCommentBitmap(){
		if (commentBitmap == null){
			commentBitmap = ((BitmapDrawable)(getContext().getResources().
					getDrawable(R.drawable.icon_comment_gray))).getBitmap();
		}
		return commentBitmap;
	}

	public Bitmap getVBitmap() {
		if (vBitmap == null) {
			vBitmap = ((BitmapDrawable)(getContext().getResources().getDrawable(R.drawable.v))).getBitmap();
		}
		return vBitmap;
	}

	public Bitmap getLoadErrBitmap(){
        // drawPicture tells the error placeholder from a real picture by comparing against this
        // field, so the placeholder must come from this getter.
        if (loadErrBitmap == null) {
            loadErrBitmap = ((BitmapDrawable) (getContext().getResources().getDrawable(com.teltano.loochashareutil.R.drawable.ic_campus_waterfall_item_load_failure))).getBitmap();
        }
        return loadErrBitmap;
	}

	public Bitmap getVerifyedBitmap(){
        if (verifiedBitmap == null) {
            verifiedBitmap = ((BitmapDrawable) (getContext().getResources().getDrawable(R.drawable.real_name_avatar_flag))).getBitmap();
        }
        return verifiedBitmap;
	}

	public Bitmap getDefautAvatorBitmap(){
        if (defaultAvatarBitmap == null){
            defaultAvatarBitmap = ((BitmapDrawable)(getContext().getResources().
					getDrawable(com.seltevo.portalclient.R.drawable.ic_face_avatar))).getBitmap();
        }
        return defaultAvatarBitmap;

	}

	public Bitmap getDefautGroupBitmap(){
		if(defaultGroupBitmap  == null){
			defaultGroupBitmap = ((BitmapDrawable)(getContext().getResources().
					getDrawable(com.teltano.loochashareutil.R.drawable.ic_group_default))).getBitmap();
		}

		return defaultGroupBitmap;
	}

	public Bitmap getGifBitmap(){
		if (gifBitmap == null){
			gifBitmap = ((BitmapDrawable)(getContext().getResources().
					getDrawable(com.teltano.loochadroid.R.drawable.icon_water_fall_gif))).getBitmap();
		}
		return gifBitmap;
	}

	public Bitmap getMusicBitmap(){
		if (musicBitmap == null){
			musicBitmap = ((BitmapDrawable)(getContext().getResources().
					getDrawable(R.drawable.icon_water_fall_music))).getBitmap();
		}
		return musicBitmap;
	}

	public Bitmap getVoiceBitmap(){
		if(voiceBitmap == null){
			voiceBitmap = ((BitmapDrawable)(getContext().getResources().
					getDrawable(R.drawable.icon_water_fall_voice))).getBitmap();
		}
		return voiceBitmap;
	}

	public Bitmap getDoubleBitmap() {
		if (doubleBitmap == null) {
			doubleBitmap = ((BitmapDrawable) (getContext().getResources().
					getDrawable(R.drawable.ic_lover_cupid))).getBitmap();
		}
		return doubleBitmap;
	}
	public Bitmap getPKBitmap() {
		if (pkBitmap == null) {
			pkBitmap = ((BitmapDrawable) (getContext().getResources().
					getDrawable(R.drawable.ic_campus_waterfall_item_pk))).getBitmap();
		}
		return pkBitmap;
	}
	public Bitmap getTopicBitmap(){
		if (topicBitmap == null){
			topicBitmap = ((BitmapDrawable)(getContext().getResources().
					getDrawable(R.drawable.select_type_work))).getBitmap();
		}
		return topicBitmap;

	}
    public Bitmap getCampusAdminAvatarBitmap(){
        if (campusAdminAvatarBitmap == null){
            campusAdminAvatarBitmap = ((BitmapDrawable)(getContext().getResources().
                    getDrawable(com.teltano.loochadroid.R.drawable.ic_launcher))).getBitmap();
        }
        return campusAdminAvatarBitmap;
    }

	/**
	 * Like every constructor, delegates to init, which builds paints, loaders, dimensions and the
	 * child video view.
	 */
	public WaterFallCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WaterFallCell(Context context, AttributeSet attrs,
                         int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Builds the labels drawn over the top-right of the picture. Original items get none, personal
	 * items the funny-test label and group items the group-message label. Other items get the
	 * new-user label when bit 0 of the new flag is set, plus either the label for message types
	 * 6200 through 6300 or, only on source page 0, the activity label for special, live or video
	 * types.
	 */
	public void drawTags(Canvas canvas) {
		if (cacheWaterfall.isOriginal()) {
			return;
		}
		ArrayList<String> tags = new ArrayList<String>();
		if (cacheWaterfall.isPersonal()) {
			tags.add(getContext().getResources().getString(R.string.campus_funny_test));
		} else if (cacheWaterfall.isGroupType()) {
			tags.add(getContext().getResources().getString(R.string.str_group_message));
		} else {
			if ((cacheWaterfall.getNewFlag() & 1) == 1) {
				tags.add(getContext().getResources().getString(R.string.str_new_user_space_message));
			}

			int corfSpace = cacheWaterfall.getMessageType();
			if (corfSpace >= 6200
					&& corfSpace <= 6300) {
				tags.add(getContext().getResources().getString(R.string.str_campus_the_youth_olypic_games_water_fall_tag));
			} else if (getFromWhere() == 0
					&& (cacheWaterfall.isSpecialType() || cacheWaterfall.isLiveType() || cacheWaterfall.isVideoType())) {
				tags.add(getContext().getResources().getString(R.string.str_activity_space_message));
			}
		}

		if (tags.isEmpty()) {
			return;
		}

		int tagSize = tags.size();
		String tag;
		for (int i = 0; i < tagSize; i++) {
			tag = tags.get(i);
			float tagWidth = tagPaint.measureText(tag);
			float top = tagPaint.getFontMetrics().top;	//负值
			canvas.save();
			// Tag i is shifted left by (tagRight/tagSize + its width + padding) times i+1,
			// measured with its own width. Example: viewWidth 300, tagRight 20, two tags each 40
			// wide, padding 6: step is 10+40+6 = 56, so the first box starts at 244 and the second
			// at 188, each 52 wide.
			canvas.translate(viewWidth - (tagRight/tagSize + tagWidth + tagPaddingHorizontal) * (i+1), 0);
			multiPhotoFrame.setBounds(0, 0, (int) tagWidth + tagPaddingHorizontal * 2, tagHeight);
			multiPhotoFrame.draw(canvas);
			// Font metrics top is negative, so moving down by its absolute value puts the baseline
			// where the tallest glyph touches the top of the tag box.
			canvas.translate(tagPaddingHorizontal, Math.abs(top));
			canvas.drawText(tag, 0, 0, tagPaint);
			canvas.restore();
		}
	}

	private boolean shouldShowAnti() {
		return cacheWaterfall.isTallImage();
	}

	/**
	 * Only for pk-waiting items: draws the pair icon at 70% of its size in the top-left corner
	 * and, when the item has goods, a badge background also at 70%, placed at the pair_boll
	 * dimensions scaled by 0.7 and holding the payload item text centred.
	 */
	public void drawPairBoll(Canvas canvas) {
		if (cacheWaterfall.isPkWaiting()){
			canvas.save();
			Bitmap bitmap = getPairBollBitmap();
			Rect srcRect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
			int dstWidth = (int)(0.7f*bitmap.getWidth());
			int dstHeight = (int)(0.7f*bitmap.getHeight());
			Rect dstRect = new Rect(0,0,dstWidth,dstHeight);
			canvas.drawBitmap(bitmap,srcRect,dstRect,bitmapPaint);
			canvas.restore();

			if (cacheWaterfall.hasGoods()){
				canvas.save();
				canvas.translate(getResources().getDimension(R.dimen.pair_boll_left)*0.7f
						,getResources().getDimension(R.dimen.pair_boll_top)*0.7f);

				bitmap = getBollNumberBgBitmap();
				srcRect  = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
				dstWidth = (int)(bitmap.getWidth()*0.7f);
				dstHeight = (int)(0.7f*bitmap.getHeight());
				dstRect = new Rect(0,0,dstWidth,dstHeight);
				canvas.drawBitmap(bitmap,srcRect,dstRect,bitmapPaint);
				float tagWidth = tagPaint.measureText(cacheWaterfall.getPayload().item);
				// Centres the text vertically in the badge: (badge height − text height)/2 plus
				// |top| gives the baseline. Example: badge 28 high, top −20, bottom 5, so text
				// height 25 and baseline 1.5 + 20 = 21.5.
				float top = (dstHeight - Math.abs(tagPaint.getFontMetrics().top - tagPaint.getFontMetrics().bottom))*0.5f+
						Math.abs(tagPaint.getFontMetrics().top);
				canvas.drawText(cacheWaterfall.getPayload().item, (dstWidth - tagWidth)*0.5f, top, tagPaint);
				canvas.restore();
			}
		}
	}

	/**
	 * Redraws only the picture area from the top-left corner; picRect is computed lazily when
	 * needed.
	 */
	public void refreshDelayed(long delay) {
		if(picRect == null){
			picRect = getPicRect();	
		}
		postInvalidateDelayed(delay, 0, 0, picRect.right, picRect.bottom);
	}

	private void init(Context ctx) {
		setBackgroundColor(Color.WHITE);
		Resources rs = getContext().getResources();
		int tagTextSize = rs.getDimensionPixelSize(com.teltano.loochadroid.R.dimen.theme_dimen_text_tag);
		int textSize = rs.getDimensionPixelSize(com.seltevo.portalclient.R.dimen.theme_dimen_text_medium);
		int textSize_small = rs.getDimensionPixelSize(R.dimen.theme_dimen_text_ex_small);
		// The picture loader shows an error placeholder on failure, the avatar loader does not.
		thumbView = new ThumbImageLoader(1);
        avatarView = new ThumbImageLoader(0);
		loadingDrawer = new LoadingBitmapDrawer();
		if (this.tagPaint == null) {
			this.tagPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			tagPaint.setColor(rs.getColor(android.R.color.white));
			tagPaint.setTextSize(tagTextSize);
			tagPaint.setStyle(Paint.Style.FILL);
			tagPaint.setTypeface(Typeface.DEFAULT);
		}
		if (this.descriptionPaint == null) {
			this.descriptionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			descriptionPaint.setStyle(Paint.Style.FILL);
			descriptionPaint.setTypeface(Typeface.DEFAULT);
			descriptionPaint.setColor(rs.getColor(R.color.water_fall_description_color));
			descriptionPaint.setTextSize(tagTextSize);
		}		
		if (this.bitmapPaint == null) {
			this.bitmapPaint = new Paint();
			this.bitmapPaint.setAntiAlias(true);
			this.bitmapPaint.setFilterBitmap(true);
		}
		
		if (this.touchPaint == null) {
		    touchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		    touchPaint.setColor(rs.getColor(R.color.ui_touch));
		    touchPaint.setAntiAlias(true);
		    touchPaint.setStyle(Paint.Style.FILL);
		}
		
		if (this.likePaint == null) {
			this.likePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			likePaint.setColor(rs.getColor(R.color.water_fall_like_text_color));
			likePaint.setTextSize(textSize_small);
			likePaint.setStyle(Paint.Style.FILL);
			likePaint.setTypeface(Typeface.DEFAULT);
		}
		if (this.publisherNamePaint == null) {
			this.publisherNamePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			publisherNamePaint.setColor(rs.getColor(R.color.water_fall_publisher_name_color));
			publisherNamePaint.setTextSize(textSize);
			publisherNamePaint.setStyle(Paint.Style.FILL);
			publisherNamePaint.setTypeface(Typeface.DEFAULT);
		}
		
		if (this.timePaint == null) {
			timePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			timePaint.setColor(rs.getColor(R.color.water_fall_publisher_time_color));
			timePaint.setTextSize(textSize_small);
			timePaint.setStyle(Paint.Style.FILL);
			timePaint.setTypeface(Typeface.DEFAULT);
		}
		
		avatarFrame = (NinePatchDrawable) rs.getDrawable(R.drawable.frame_avatar_water_fall);
		multiPhotoFrame = (NinePatchDrawable) rs.getDrawable(R.drawable.bg_multi_photo);
		cellFrame = (NinePatchDrawable)rs.getDrawable(R.drawable.bg_water_fall_frame);

		dividerColor = rs.getColor(R.color.ic_campus_waterfall_item_divider);
		marginSide = rs.getDimensionPixelSize(R.dimen.water_fall_margin_side);
		// minHeight reads the same water_fall_margin dimension as margin; it is the picture height
		// for items whose image width is 0 and the floor for scaled heights.
		minHeight = rs.getDimensionPixelSize(R.dimen.water_fall_margin);
		margin = rs.getDimensionPixelSize(R.dimen.water_fall_margin);
		vWidth = rs.getDimensionPixelSize(R.dimen.grid_v_width);
		dividePadding = rs.getDimensionPixelSize(R.dimen.grid_divide_padding);
		profileMarginTop = rs.getDimensionPixelSize(R.dimen.grid_profile_margin_top);
		profileSize = rs.getDimensionPixelSize(R.dimen.grid_profile_size);
		profileZoneHeight = rs.getDimensionPixelSize(R.dimen.grid_profile_zone_height);
		timeTopMargin = rs.getDimensionPixelSize(R.dimen.grid_time_top_margin);
		tagRight = rs.getDimensionPixelSize(R.dimen.grid_tag_right);
		tagPaddingHorizontal = rs.getDimensionPixelSize(R.dimen.grid_tag_padding_horizontal);
		tagHeight = rs.getDimensionPixelSize(R.dimen.grid_tag_height);
		statusHeight = rs.getDimensionPixelSize(R.dimen.status_height);
		// The detector's own long press is disabled; long presses arrive through the View
		// long-click path, onLongClick, which opens showMenu.
		gestureDetector = new GestureDetector(getContext(), gestureListener);
		gestureDetector.setIsLongpressEnabled(false); // 自己这里发送长按事件
		setLongClickable(true);
		setOnLongClickListener(this);

		// The verified badge is a square whose side is the ascent height of the publisher-name
		// paint.
		float v = 0 - publisherNamePaint.getFontMetrics().ascent;
		verifiedRect = new Rect(0, 0, (int) v, (int) v);

		this.shaderPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        shaderPaint.setDither(true);

		// The video child shares the picture loader as its thumbnail and stays invisible until
		// updateVideoVisibility finds the cell fully on screen.
		videoView = new MicroVideoView(ctx);
		videoView.setForWaterfall(true);
		videoView.setPictureThumb(thumbView);
		videoView.setVisibility(INVISIBLE);
		addView(videoView);
	}

	private int imageHeight;
	private int minHeight;

	public void setWaterfall(CachedSpaceMessage cacheWaterfall) {
		// Binding the same id again returns early, so repeated binds while scrolling do not
		// restart downloads, the fade or measurement.
		if (this.cacheWaterfall == null || !(this.cacheWaterfall.getIdString().equals(cacheWaterfall.getIdString()))) {
			this.cacheWaterfall = cacheWaterfall;
			this.needMeasure = true;
			thumbView.bitmap = null;
            avatarView.bitmap = null;
			this.hasAnti = shouldShowAnti();

			// In measuring mode only the item, the measure flag and hasAnti are updated; downloads
			// and draw state are left alone.
			if(!forMeasure){
				descriptionLayout = null;
				thumbView.fromResource = false;
				// The same timestamp tag is put on both loaders for this bind.
				long tag = System.currentTimeMillis();
				thumbView.setTag(tag);
                avatarView.setTag(tag);
				// Full opacity by default; onLoadStart lowers it if a real download begins.
				alpha = 255;
				// Cleared so the picture rectangle is recomputed from the new item's image size.
				picRect = null;
                // gridViewRef must already be set here, since it is dereferenced without a null
                // check on the reference.
                WaterFallGridView gridView = gridViewRef.get();
                if(gridView!=null) {
                    // Avatar source in priority order: the grid's cached bitmap, the funny-test
                    // icon for personal items, the topic icon for home items, the launcher icon
                    // for admin-campus publishers, otherwise a download. Local bitmaps go in with
                    // an empty URL and fromResource true, which also makes drawAvatarAndText skip
                    // the avatar frame.
                    Bitmap cacheAvator = gridView.loadBitmap(cacheWaterfall);

                    if(cacheAvator!=null)
                    {
                        avatarView.setUrl("");
                        avatarView.onLoaded(cacheAvator,true,"");
                    }else if(this.cacheWaterfall.isPersonal()){
                        avatarView.setUrl("");
                        avatarView.onLoaded(getFunnyTestBitmap(),true,"");
                    }else if(this.cacheWaterfall.isHomeType()){
                        avatarView.setUrl("");
                        avatarView.onLoaded(getTopicBitmap(),true,"");
                    } else if (LoochaSettings.isAdminCampus(cacheWaterfall.getPublisher().userId)){
                        avatarView.setUrl("");
                        avatarView.onLoaded(getCampusAdminAvatarBitmap(),true,"");
                    }else {
                        String url = cacheWaterfall.getPublisher().remark;
                        // Group items download the group logo instead of the publisher's remark
                        // URL when a group payload exists.
                        if (cacheWaterfall.isGroupType() && cacheWaterfall.getPayload().group != null) {
                            url = cacheWaterfall.getPayload().group.logo;
                        }
                        avatarView.setUrl(url);
                        avatarView.fromResource = false;
                        avatarView.setMaxRequiredWidth(this.getMeasuredWidth());
                        DownloadManager4.getInstance().download(avatarView, url,0);
                    }
                }

				// The picture URL is set before the download so loader callbacks can match it.
				if (!TextUtils.isEmpty(cacheWaterfall.getImage())) {
					thumbView.setUrl(cacheWaterfall.getImage());
					DownloadManager4.getInstance().download(thumbView, cacheWaterfall.getImage(),1);
				}else{
					DownloadManager4.getInstance().download(thumbView, null,1);
				}

				// The video URL is set on bind, but the video view is only shown and loaded later
				// by updateVideoVisibility.
				if (cacheWaterfall.hasMediaUrl()) {
					videoView.setUrl(cacheWaterfall.getPayload().videoUri);
				} else {
					videoView.setUrl(null);
				}
				// The new-user label on the video follows the same rule as drawTags: only
				// non-personal, non-group items with bit 0 of the new flag set.
				if (cacheWaterfall.isPersonal() || cacheWaterfall.isGroupType() || ((cacheWaterfall.getNewFlag() & 1) != 1)) {
					videoView.setRightTag(null);
				} else {
					videoView.setRightTag(getResources().getString(R.string.str_new_user_space_message));
				}
			}

		}
	}

	/**
	 * super.onMeasure measures the video child; the card's own size is then computed once per
	 * bound item. Example: width 300, image 600x800, margin 8, description 40 high, comment icon
	 * 24, dividePadding 10, profile zone 60: picture 400, plus 8+40+8 gives 456, plus 34 gives
	 * 490, so cellRect ends at 491 and the cell is 550 high.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (needMeasure && cacheWaterfall != null){
			viewWidth = MeasureSpec.getSize(widthMeasureSpec);
			// A negative size falls back to 100 px.
			if (viewWidth < 0) {
				viewWidth = 100;
			}

			// Images with a known width are scaled to the cell width but never shorter than
			// minHeight; items without a width get minHeight.
			imageHeight = cacheWaterfall.getImageWidth() != 0 ? Math.max(minHeight, getFlowTagHeight()) : minHeight;

			viewHeight = imageHeight;

			descriptionLayout = getDescripionLayout();
			descriptionHeight = 0;

			if (descriptionLayout != null) {
				viewHeight += margin;
				descriptionHeight = descriptionLayout.getHeight();
				viewHeight += descriptionHeight;
			}
			viewHeight += margin;
			viewHeight += getCommentBitmap().getHeight() + dividePadding;//status height.
			//divider height is 1.
			int cellHeight = viewHeight + 1;
			cellRect = new Rect(0, 0, viewWidth, cellHeight);
			// cellHeight is reused here as the full height, the status rows plus the profile zone.
			cellHeight = viewHeight + profileZoneHeight;
			bottomRect = new Rect(0, cellRect.bottom + 1, viewWidth, cellHeight);
			topRect = new Rect(0, 0, viewWidth, cellHeight);
			viewHeight = cellHeight;

			needMeasure = false;
		}
		// Runs on every pass, reporting the cached size when nothing needed recomputing.
		setMeasuredDimension(viewWidth, viewHeight);
	}

	/**
	 * Scales the image height to the cell width with integer division, e.g. 800·300/600 = 400;
	 * callers make sure the image width is not 0 before calling.
	 */
	private int getFlowTagHeight() {
		int imageHeight = cacheWaterfall.getImageHeight();
		int imageWidth = cacheWaterfall.getImageWidth();
		int flowTagHeight = imageHeight * viewWidth / imageWidth;
		return flowTagHeight;
	}

	/**
	 * Ellipsizes the short title to a pixel budget of twice the width left after three side
	 * margins, minus 5 and at least 50. The layout wraps at the width minus two margins. Example:
	 * width 300, marginSide 10: budget 2·270 − 5 = 535 px over a wrap width of 280, so the text
	 * normally fits in two lines.
	 */
	private StaticLayout getDescripionLayout() {
		StaticLayout layout = null;
        String text = cacheWaterfall.getShortTitle();

        if (!TextUtils.isEmpty(text)) {
            int availWidth = viewWidth - marginSide * 3;
            int maxTextPixel = Math.max(50, availWidth * 2 - 5);
            layout = createLayout(TextUtils.ellipsize(text, descriptionPaint, maxTextPixel, TextUtils.TruncateAt.END).toString(), descriptionPaint);
        }
        return layout;
	}

	/**
	 * Null text becomes empty, and the wrap width never drops below 50 px.
	 */
	private final StaticLayout createLayout(String text, TextPaint paint,
			Layout.Alignment align,float spacingMult, float spacingAdd, boolean includePad) {
		if(text == null){
			text = "";
		}
		int maxWidth = Math.max(50, viewWidth - marginSide * 2);
		return new StaticLayout(text, paint,
				maxWidth, align, spacingMult, spacingAdd, includePad);
	}

	private final StaticLayout createLayout(String text, TextPaint paint){
		return createLayout(text, paint,Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
	}


	/**
	 * alpha is the current fade-in opacity of the picture; drawY is the vertical cursor that
	 * onDraw resets and each row helper advances.
	 */
	private int alpha = 255;
	private int drawY = 0;

    public ThumbImageLoader getThumbView() {
        return thumbView;
    }
	/**
	 * The order here is the layout: tags and the pair badge overlay the picture without moving
	 * drawY, the rows below advance it, and the highlight and frame come last so they cover the
	 * content.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawY = 0;
		//图片
		drawPicture(canvas);
		drawTags(canvas);
		drawPairBoll(canvas);
		//描述信息
		drawDescription(canvas);
		//点赞及评论
		drawLikeAndComment(canvas);
		//分割线
		drawDivider(canvas);
		//头像 + 文字
		drawAvatarAndText(canvas);

		drawTouchHighlight(canvas);
		drawFrame(canvas);
	}
	
	/**
	 * With clickType 1 the whole cell is shaded; otherwise only the profile zone when the touch
	 * fell inside it, else the upper status area. The paint colour is set again on each call.
	 */
	private void drawTouchHighlight(Canvas canvas) {
	    if (pressed) {
            touchPaint.setColor(getResources().getColor(R.color.ui_touch_black));
            Rect r;
            switch (clickType) {
                case 1:
                    r = topRect;
                    break;
                default:
                    if (bottomRect.contains((int)touchPoint[0], (int)touchPoint[1])) {
                        r = bottomRect;
                    } else {
                        r = cellRect;
                    }
                    break;
            }
            canvas.drawRect(r, touchPaint);
        }
	}

	/**
	 * Stretches the frame nine-patch over the full measured size.
	 */
	private final void drawFrame(Canvas canvas){
		cellFrame.setBounds(0,0,getMeasuredWidth(),getMeasuredHeight());
		cellFrame.draw(canvas);
	}

	/**
	 * Overlay icon for items without a video: pk invite, then pk ongoing, then media type 1 music,
	 * 2 voice, 3 the video view's frame, 4 gif; any other type gives null and no icon.
	 */
	private Bitmap getExtraIconBitmap(){
		Bitmap rlt = null;
		if (cacheWaterfall.isPkInvite()) {
			rlt = getDoubleBitmap();
		} else if(cacheWaterfall.isPkOngoing()){
			rlt = getPKLogBitmap();
		} else {
			switch (ValueParser.unboxInt(cacheWaterfall.getPayload().mediaType)) {
				case 1:
					rlt = getMusicBitmap();
					break;
				case 2:
					rlt = getVoiceBitmap();
					break;
				case 3:
					rlt = videoView.getVideoBitmap();
					break;
				case 4:
					rlt = getGifBitmap();
					break;
			}
		}
		return rlt;
	}

	/**
	 * Draws the bottom row below the divider. The avatar is drawn at most profileSize square and
	 * stays at its own size when smaller; the frame is added only for downloaded avatars, not
	 * resource bitmaps.
	 */
	private void drawAvatarAndText(Canvas canvas) {
		canvas.save();

		drawY += profileMarginTop;
        canvas.translate(marginSide , drawY);
		Bitmap avatar = null;
        int size = profileSize;
        int width = size;
        int height = size;

        if (avatarView != null && avatarView.bitmap != null) {
            avatar = avatarView.bitmap;
        } else {
			if(cacheWaterfall.isGroupType()){
				avatar = getDefautGroupBitmap();
			}else{
				avatar = getDefautAvatorBitmap();
			}
        }

        int sx = Math.min(width, avatar.getWidth());
        int sy = Math.min(height, avatar.getHeight());
        Rect dst = new Rect(0, 0, sx, sy);
        canvas.drawBitmap(avatar, null, dst, bitmapPaint);
        if (!avatarView.fromResource) {
            avatarFrame.setBounds(0, 0, sx, sy);
            avatarFrame.draw(canvas);
        }

		// Places the verified mark so a quarter of it hangs past the avatar's bottom-right corner.
		// Example: avatar 40, vWidth 16: offset 40 − 16 + 4 = 28, so the mark spans 28 to 44.
		if (cacheWaterfall.isPublisherGroup() && !cacheWaterfall.isHomeType() && !cacheWaterfall.isPersonal()) {
			canvas.save();
			//对号
			canvas.translate(sx - vWidth + vWidth / 4, sy - vWidth + vWidth
					/ 4);
			Rect vRect = new Rect(0, 0, vWidth, vWidth);
			canvas.drawBitmap(getVBitmap(), null, vRect, bitmapPaint);
			canvas.restore();
		}
		// Text starts right of the avatar, using profileMarginTop as the horizontal gap, with the
		// baseline one description text size plus 5 px below the row top.
		int textOffset = 0 + profileMarginTop;
		textOffset += sx;
		float timeTopMargin = descriptionPaint.getTextSize() + 5;
		canvas.translate(textOffset, timeTopMargin);

        // Name text by type: topic label, funny-test label, type label for original items, group
        // name for groups, otherwise the publisher's display name; null ends up as empty.
        String text = "";
		if(cacheWaterfall.isHomeType()){
			text = getContext().getString(R.string.topic);
		}else if(cacheWaterfall.isPersonal()) {
            text = getContext().getString(R.string.campus_funny_test);
        }else if(cacheWaterfall.isOriginal()){
			text = CampusHelper.getTypeLabel(cacheWaterfall.getDisplayType());
		}else if(cacheWaterfall.isGroupType()){
			if(cacheWaterfall.getPayload().group!=null) {
				text = cacheWaterfall.getPayload().group.name;
			}
		} else {
			text = cacheWaterfall.getPublisher().getDisplayName();
		}
		if (text == null){
			text = "";
		}
		int verifiedSpace = 0;
		// The name budget is the width right of the avatar minus the side margin, at least 50, and
		// shrinks by the verified badge width when the publisher is verified.
		int txtMaxWidth = Math.max(50, viewWidth - textOffset - marginSide);
		if (!cacheWaterfall.isHomeType() && VerifiedUserProcessor.getInstance().isVerified(cacheWaterfall.getPublisher().userId)) {
			verifiedSpace = verifiedRect.right;
		}
		text = TextUtils.ellipsize(text, publisherNamePaint,
				txtMaxWidth - verifiedSpace, TextUtils.TruncateAt.END).toString();
		if (verifiedSpace > 0) {
			canvas.save();
			// Moves back up to the row top, plus 5 px, so the badge sits above the name's baseline
			// at its left edge.
			canvas.translate(0, -timeTopMargin + 5);
			canvas.drawBitmap(getVerifyedBitmap(), null, verifiedRect, bitmapPaint);
			canvas.restore();
		}
		canvas.drawText(text, verifiedSpace, 0, descriptionPaint);
		// Uses the timeTopMargin field from resources, not the local of the same name, to space
		// the time line below the name.
		canvas.translate(0, this.timeTopMargin);
		canvas.drawText(cacheWaterfall.getTimeText(), 0, 0, timePaint);
		canvas.restore();
	}

	/**
	 * Draws the like count, or the pk status text with the pk icon for ongoing pk, or the count
	 * with the funny-test icon for personal items, then the comment icon and count, with text
	 * baselines at statusHeight. drawY then advances by the comment icon height plus
	 * dividePadding, the same term onMeasure adds, so the divider lands where cellRect ends.
	 */
	private void drawLikeAndComment(Canvas canvas) {
		drawY += margin;
		canvas.save();
		canvas.translate(marginSide, drawY);
		Bitmap likeBitmap = getLikeBitmap();
		//新：显示点赞次数
		String strLike = String.valueOf(cacheWaterfall.getPraisedCount());
		if(cacheWaterfall.isPkOngoing()){
			likeBitmap = getPKBitmap();
			strLike = cacheWaterfall.getPkStatusText();
		}else if(cacheWaterfall.isPersonal()){
			likeBitmap  = getFunnyTestCountBitmap();
			strLike = String.valueOf(cacheWaterfall.getPraisedCount());
		}
		canvas.drawBitmap(likeBitmap, 0, 0, bitmapPaint);
		// Each icon is followed by a gap of marginSide − 8 before its text, and each text by
		// marginSide before the next icon.
		canvas.translate(likeBitmap.getWidth() + marginSide - 8, 0);
		//点赞次数显示
		canvas.drawText(strLike, 0, this.statusHeight, likePaint);
		canvas.translate(likePaint.measureText(strLike), 0);

		canvas.translate(marginSide, 0);
		Bitmap commentBitmap = getCommentBitmap();
		canvas.drawBitmap(commentBitmap, 0, 0, bitmapPaint);
		canvas.translate(commentBitmap.getWidth() + marginSide - 8, 0);
		canvas.drawText(String.valueOf(cacheWaterfall.getCommentCount()), 0, statusHeight, likePaint);
		canvas.restore();

		drawY += (commentBitmap.getHeight() + dividePadding);
	}

	/**
	 * 分割线
	 */
	private void drawDivider(Canvas canvas) {
		canvas.save();
		canvas.translate(0, drawY);
		int color = bitmapPaint.getColor();
		bitmapPaint.setColor(dividerColor);
		//divider Height = 1
		canvas.drawLine(0, 0, getMeasuredWidth(), 1, bitmapPaint);
		bitmapPaint.setColor(color);
		canvas.restore();
	}

	/**
	 * 描述信息
	 */
	private void drawDescription(Canvas canvas) {
		canvas.save();
		if(descriptionLayout == null){
			descriptionLayout = getDescripionLayout();
		}
		if (descriptionLayout != null) {
			drawY += margin;
		    canvas.translate(marginSide, drawY);
			descriptionLayout.draw(canvas);
			drawY += descriptionHeight;
		}
		canvas.restore();
	}

    private LoadingBitmapDrawer loadingDrawer;
    private Bitmap antiBitmap;
	/**
	 * Time of the last accepted loading-animation frame, used to throttle it.
	 */
	private long lastDrawTime;

	/**
	 * 图片
	 */
    private void drawPicture(Canvas canvas){
        canvas.save();

        if (thumbView.bitmap != null && thumbView.bitmap != loadErrBitmap) {
            alpha = Math.min(255, alpha);
            bitmapPaint.setAlpha(alpha);
            Bitmap bitmap = thumbView.bitmap;

            if (picRect == null){
				picRect = getPicRect();            	
			}
            canvas.drawBitmap(bitmap, null, picRect, bitmapPaint);
            if (hasAnti) {
                int anitHeight = getAntiBitmap().getHeight();
                canvas.save();
                // Tiles the anti bitmap in a strip as tall as the bitmap along the bottom of the
                // picture rectangle.
                shaderPaint.setShader(new BitmapShader(getAntiBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.translate(0, picRect.bottom - anitHeight);
                canvas.drawRect(0, 0, picRect.right, anitHeight, shaderPaint);
                canvas.restore();
            }

            bitmapPaint.setAlpha(255);
            // Keeps fading in by requesting another redraw of the picture area 40 ms later until
            // alpha reaches 255.
            if (alpha < 255) {
                alpha += 60;
                refreshDelayed(40);
            }
        }
        else if (thumbView.bitmap != null && thumbView.bitmap == loadErrBitmap) {
			Bitmap bitmap = getLoadErrBitmap();
			int bitmapHeight = bitmap.getHeight();
			int bitmapWidth = bitmap.getWidth();

			// The fit ratio is the larger of bitmap width over cell width and bitmap height over
			// picture height. When it is 1 or less the placeholder is centred as-is; for example,
			// a 100x80 bitmap in a 300 by 400 area starts at x 100, y 160.
			float radio = Math.max((float) bitmapWidth / getMeasuredWidth(), (float) bitmapHeight/ imageHeight);
			float scale = 1;
			Matrix matrix = new Matrix();
			canvas.save();
			if (radio>1){
				scale = radio;
				bitmapHeight =(int)(bitmapHeight/scale); 
				bitmapWidth  =(int)(bitmapWidth/scale);
			}
			int x = getMeasuredWidth()/2 - bitmapWidth/2;
			int y = imageHeight/2 - bitmapHeight/2;
			canvas.translate(x/scale, y/scale);
			canvas.drawBitmap(getLoadErrBitmap(), matrix, bitmapPaint);
			canvas.restore();
		}
        else {
            if(picRect == null){
				picRect = getPicRect();            	
			}

			long now = System.currentTimeMillis();
			long duration = now - lastDrawTime;
			boolean updated = true;

			// Accepts a new animation frame only when at least 145 ms have passed since the last
			// one; 100 ms gives false, 146 ms gives true and resets lastDrawTime.
			if(duration - 150 < -5 && duration -150 <0) {
				updated = false;
			}else{
				lastDrawTime = now;
				updated = true;
			}

			boolean shouldDraw = updated;


            // The animation covers the full width and the status area height from cellRect.
            loadingDrawer.drawLoading(this, canvas, getMeasuredWidth(), cellRect.bottom, 0, 0,shouldDraw);

        }

        // Items with a video show the video frame centred in the picture while the video view
        // itself is hidden; others get the extra icon at the bottom right, 5 px from the edge and
        // above the anti strip when it is shown.
        if (cacheWaterfall.hasMediaUrl()) {
            if (videoView.getVisibility() != VISIBLE) {
                Bitmap bitmap = videoView.getVideoBitmap();
                if (bitmap != null) {
                    int height = bitmap.getHeight();
                    int width = bitmap.getWidth();
                    canvas.drawBitmap(bitmap, (getMeasuredWidth() - width) / 2f, (imageHeight - height) / 2f, bitmapPaint);
                }
            }
        } else {
			Bitmap bitmap = getExtraIconBitmap();
			if (bitmap != null) {
				int height = bitmap.getHeight();
				int width = bitmap.getWidth();
				int y = hasAnti ? (getAntiBitmap().getHeight()) : 5;
				canvas.drawBitmap(bitmap, getMeasuredWidth() - width - 5, imageHeight - height - y, bitmapPaint);
			}
        }

        canvas.restore();
        drawY += imageHeight;
    }

	/**
	 * Uses the scaled image height when the item has an image with a known width; otherwise the
	 * rectangle is imageHeight + 15 tall.
	 */
	private Rect getPicRect() {
		Rect rect;
		if (cacheWaterfall != null && !TextUtils.isEmpty(cacheWaterfall.getImage()) && cacheWaterfall.getImageWidth() != 0) {
			int flowTagHeight = getFlowTagHeight();
			int measuredWidth = getMeasuredWidth();
			rect = new Rect(0, 0, measuredWidth, flowTagHeight);
		} else {
			rect = new Rect(0, 0, getMeasuredWidth(), imageHeight + 15);
		}
		return rect;
	}

	
	public void setClickType(int clickType) {
	    this.clickType = clickType;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children and normal click handling see the event first; the detector then only tracks
		// press state and touch position.
		boolean dt = super.dispatchTouchEvent(ev);
		if (ev.getAction() != MotionEvent.ACTION_CANCEL) {
			dt |= gestureDetector.onTouchEvent(ev);
		} else {
			// A cancelled gesture clears the press highlight through the same path as a scroll.
			gestureListener.onScroll(null, null, 0, 0);
		}

		return dt;
	}

	/**
	 * onDown records the touch point and sets the pressed state; fling, scroll and long press
	 * clear it.
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			updateTouchState(e, true, false);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			updateTouchState(null, false, true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			updateTouchState(null, false, true);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			AppLogger.debug(tag,"onLongPress");
			updateTouchState(null, false, true);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Taps shorter than the tap timeout only clear the press; longer ones record the touch
			// point again before clearing, so the highlight shows the final position.
			int tapSlop = ViewConfiguration.getTapTimeout();
			if ((e.getEventTime() - e.getDownTime()) < tapSlop) {
				updateTouchState(e, false, true);
			} else {
				updateTouchState(e, true, true);
			}
			return true;
		}

	};

	/**
	 * Down with an event sets pressed and stores the point. Up clears pressed but delays the
	 * redraw by one tap timeout, so the last drawn highlight stays visible briefly.
	 */
	private void updateTouchState(MotionEvent ev, boolean down, boolean up) {
		if (ev != null && down) {
			pressed = true;
			postInvalidate();
			touchPoint[0] = ev.getX();
			touchPoint[1] = ev.getY();
		}
		if (!down && !pressed) {
			pressed = false;
			postInvalidate();
		}
		if (up) {
			pressed = false;
			postInvalidateDelayed(ViewConfiguration.getTapTimeout());
		}
	}

	/**
	 * Drops cached bitmaps, the loading bitmap and the nine-patch callbacks; the destroyed flag is
	 * set first.
	 */
	public void destroy(){
		destroyed = true;
		recycleBitmaps();
		loadingDrawer.clearLoadingBitmap();
		avatarFrame.setCallback(null);
		multiPhotoFrame.setCallback(null);
		cellFrame.setCallback(null);
    }

	/**
	 * Held weakly so the cell does not keep the grid alive; setWaterfall needs it set before the
	 * first non-measuring bind.
	 */
	public void setmWaterFallGridViewReference(WaterFallGridView mWaterFallGridView) {
		this.gridViewRef = new WeakReference<WaterFallGridView>(mWaterFallGridView);
	}

	public CachedSpaceMessage getCacheWaterfall() {
		return cacheWaterfall;
	}

	public void setFragmentRef(Fragment fragment) {
		// Held weakly; getFragment returns null once the fragment is gone, and callers then fall
		// back to the context.
		this.fragmentRef = new WeakReference<Fragment>(fragment);
	}

	public Fragment getFragment() {
		return fragmentRef != null ? fragmentRef.get() : null;
	}
	
	@Override
	public void onClick(View v) {
		if (cacheWaterfall != null) {
			// The profile zone opens content only with clickType 0; every other tap, or clickType
			// 1, opens the detail.
			boolean contentArea = bottomRect.contains((int) touchPoint[0], (int) touchPoint[1]) && clickType == 0;
			if (contentArea) {
				this.onContentClick();
			}else{
				openDetail(getContext(), getFragment(), getFromWhere());
			}
		}
	}

	/**
	 * Routes a profile-zone tap: groups open the group, home items the detail, personal items
	 * feature 8. Other items with code type 1 open the publisher profile, and the rest open a
	 * screening list labelled by type label or publisher name.
	 */
	private void onContentClick() {
		if (cacheWaterfall.isGroupType()) {
			if (cacheWaterfall.getPayload().group != null) {
				AdapterNewGroup.openGroup(getContext(), cacheWaterfall.getPayload().group);
			}
		} else if (cacheWaterfall.isHomeType()) {
			openDetail(getContext(), getFragment(), getFromWhere());
		} else if (cacheWaterfall.isPersonal()) {
			CampusHelper.startFeatureActivity(getContext(), 8);
		} else {
            if (cacheWaterfall.getCodeType() == 1) {
                openProfile();
            } else {
                Activity act = null;
                if (getFragment() != null) {
                    act = getFragment().getActivity();
                } else {
                    // Without a fragment the context is cast to Activity, so the cell must be
                    // created with an Activity context.
                    act = (Activity) getContext();
                }
                String cat = cacheWaterfall.isOriginal() ?
						CampusHelper.getTypeLabel(cacheWaterfall.getDisplayType()) : cacheWaterfall.getPublisher().name;
                CampusHelper.openScreening(act, cacheWaterfall.getDisplayType(), cat);
            }
		}
	}

	private void openFunnyTest(Context ctx, Fragment fragment) {
		String funnyMsgId = "";
		String funnyTestId = "";
		TestContent test = null;
		// Looks up the funny-test row by info id; with no row the ids stay empty and a null test
		// is passed on. The cursor is closed in either case.
		Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery("SELECT * FROM _funny_test WHERE _message_id = ?", new String[]{String.valueOf(cacheWaterfall.getInfoId())});
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				test = new TestContent();
				funnyMsgId = cursor.getString(cursor.getColumnIndex("_message_id"));
				funnyTestId = cursor.getString(cursor.getColumnIndex("_test_id"));
				test.cover = cursor.getString(cursor.getColumnIndex("_test_cover"));
				test.logo = cursor.getString(cursor.getColumnIndex("_test_logo"));
				test.short_url = cursor.getString(cursor.getColumnIndex("_short_url"));
				test.title = cursor.getString(cursor.getColumnIndex("_test_title"));
				test.url = cursor.getString(cursor.getColumnIndex("_test_url"));
			}
			cursor.close();
		}

		Intent intent = new Intent(ctx, ActCampusFunnyTest.class);
		intent.putExtra("funny_message_id", funnyMsgId);
		intent.putExtra("funny_test_id", funnyTestId);
		intent.putExtra("funny_test_owner_id", cacheWaterfall.getPublisher().userId);
		intent.putExtra("funny_test_content", test);

		Activity act;
		if (fragment != null) {
			act = fragment.getActivity();
		} else {
			act = (Activity) ctx;
		}
		CampusActivityManager.startIfAllowed(act, intent);
	}

	private void openProfile(){
		String userId = cacheWaterfall.getPublisher().userId;
		if (TextUtils.isEmpty(userId)) {
			// When the publisher id is missing, it is read from the stored space message and
			// written back to the publisher for later calls.
			Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery("SELECT _publisher_id FROM _space_messages WHERE _space_id = ?", new String[]{String.valueOf(cacheWaterfall.getInfoId())});
			if (cursor != null){
				if (cursor.moveToFirst()) {
					userId = cursor.getString(0);
					cacheWaterfall.getPublisher().userId = userId;
				}
				cursor.close();
			}
		}
		if (!TextUtils.isEmpty(userId)) {
			// The own-profile check compares the login id with the resolved publisher id.
			if (LoochaSettings.isLoggedIn() && LoochaSettings.getLoginUserId().equals(userId)) {
				CampusHelper.startFeatureActivity(getContext(), 5);
			} else {
				Intent intent = new Intent(getContext(), ActSimpleProfile.class);
				intent.putExtra("cache_user", cacheWaterfall.getPublisher());
				if (getFragment() != null) {
					getFragment().startActivity(intent);
				} else {
					CampusActivityManager.startIfAllowed(getContext(), intent);
				}
			}
		}
	}

	public void openDetail(Context ctx, Fragment fragment, int from) {
		// Picks the target screen by the first matching type: personal, original, group, pk
		// ongoing, home, pk invite, otherwise regular space items. Every path that reaches the end
		// adds flowId and code and starts for result with request code 22.
		if (cacheWaterfall.isPersonal()) {
			openFunnyTest(ctx, fragment);
		} else {
			Intent intent = new Intent();
			if (cacheWaterfall.isOriginal()) {
				intent.setClass(ctx, ActCampusContentInfoDetail.class);
				intent.putExtra("is_home_space", cacheWaterfall.needsRefresh);
				intent.putExtra("type", String.valueOf(cacheWaterfall.getMessageType()));
				intent.putExtra("infoId", String.valueOf(cacheWaterfall.getInfoId()));
				int og_width = 0;
				int og_height = 0;
				// Tall images pass the source dimensions from the payload; others pass the item's
				// display dimensions.
				if (cacheWaterfall.isTallImage()) {
					og_width = ValueParser.unboxInt(cacheWaterfall.getPayload().srcWidth);
					og_height = ValueParser.unboxInt(cacheWaterfall.getPayload().srcHeight);
				} else {
					og_width = cacheWaterfall.getImageWidth();
					og_height = cacheWaterfall.getImageHeight();
				}
				intent.putExtra("image_width", og_width);
				intent.putExtra("image_height", og_height);
				intent.putExtra("have_info_area", true);
			} else if (cacheWaterfall.isGroupType()) {
				intent.setClass(ctx, ActHomeGroupMessageDetail.class);
				intent.putExtra("message_id", String.valueOf(cacheWaterfall.getInfoId()));
                intent.putExtra("group", cacheWaterfall.getPayload().group);
				intent.putExtra("large_image", cacheWaterfall.getPayload().url);
				// The group detail's gif flag is set when media type is 9.
				intent.putExtra("image_gif", 9 == ValueParser.unboxInt(cacheWaterfall.getPayload().mediaType));
			} else if (cacheWaterfall.isPkOngoing()) {
				intent.setClass(ctx, ActCampusSpaceChallenge.class);
				intent.putExtra("pk_status", ValueParser.parseInt(cacheWaterfall.getPayload().pkStatus));
				intent.putExtra("pk_user_id", String.valueOf(cacheWaterfall.getPublisher().userId));
				intent.putExtra("pk_compete_id", String.valueOf(cacheWaterfall.getInfoId()));
				intent.putExtra("pk_extra_type", ValueParser.unboxInt(cacheWaterfall.getPayload().mediaType));
				intent.putExtra("image_width", cacheWaterfall.getImageWidth());
				intent.putExtra("image_height", cacheWaterfall.getImageHeight());
			} else if (cacheWaterfall.isHomeType()) {
				intent.setClass(ctx, ActTopicDetail.class);
				intent.putExtra("message_id", String.valueOf(cacheWaterfall.getInfoId()));
				intent.putExtra("space_owner_id", String.valueOf(cacheWaterfall.getPublisher().userId));
			} else if (cacheWaterfall.isPkInvite()) {
				intent.setClass(ctx, ActCampusSpaceDouble.class);
				intent.putExtra("space_id", String.valueOf(cacheWaterfall.getInfoId()));
				intent.putExtra("space_owner_id", String.valueOf(cacheWaterfall.getPublisher().userId));
				intent.putExtra("image_width", cacheWaterfall.getImageWidth());
				intent.putExtra("image_height", cacheWaterfall.getImageHeight());
			} else {
				// Only on source page 0: special items open the preview for the owner group, live
				// items open nothing, and video items open the template preview unless the extra
				// message is "0".
				if(from == 0 && cacheWaterfall.isSpecialType()) {
					WaterFallCell.openYoungPre(ctx, cacheWaterfall.getPayload().owner);
					return;
				}else if(from == 0 && cacheWaterfall.isLiveType()){
					return;
				}else if(from == 0 && cacheWaterfall.isVideoType()){
					String activitiesInfo = cacheWaterfall.getPayload().extraMessage;
					if (!String.valueOf(0).equals(activitiesInfo)) {
						WaterFallCell.openTemplatePre(ctx,String.valueOf(cacheWaterfall.getPublisher().userId),activitiesInfo);
					}
					return;
				}

				// Items carrying user text open a web detail with that text as the URL and a
				// CacheContent built from the item's ids, publisher and time.
				if(cacheWaterfall.hasUserText()){
                    CacheContent cacheContent=new CacheContent(String.valueOf(cacheWaterfall.getInfoId())
                            ,cacheWaterfall.getPayload().owner
                            ,null
                            ,String.valueOf(0)
                            ,String.valueOf(cacheWaterfall.getMessageType())
                            ,cacheWaterfall.getPublisher().name
                            ,cacheWaterfall.getPublisher().remark
                            ,String.valueOf(cacheWaterfall.getTime()));
                    intent.setClass(ctx, ActCampusWebSpaceDetail.class);
                    intent.putExtra("intent_url", cacheWaterfall.getPayload().userText);
                    intent.putExtra("cacheContent", cacheContent);
                    intent.putExtra("title", cacheWaterfall.getTitle());
                    intent.putExtra("back", true);
                    intent.putExtra("is_home_space", from==0 || from==1);
				}else {
					intent.setClass(ctx, ActCampusSpaceDetail.class);
					intent.putExtra("large_image", cacheWaterfall.getPayload().url);
					intent.putExtra("image_width", cacheWaterfall.getImageWidth());
					intent.putExtra("image_height", cacheWaterfall.getImageHeight());
					intent.putExtra("image_gif", ValueParser.unboxInt(cacheWaterfall.getPayload().mediaType) == 4);
					intent.putExtra("is_home_space", from == 0 || from == 1);
					if (cacheWaterfall.isPkWaiting()) {
						intent.putExtra("title", ctx.getString(R.string.message_boll));
					}
					intent.putExtra("space_id", String.valueOf(cacheWaterfall.getInfoId()));
				}
			}

			// flowId is the item's id string parsed as an int.
			intent.putExtra("flowId", ValueParser.parseInt(cacheWaterfall.getIdString()));
			intent.putExtra("code", String.valueOf(cacheWaterfall.getDisplayType()));

			// Starting through the fragment sends the result to the fragment rather than its
			// activity.
			if (fragment != null) {
				fragment.startActivityForResult(intent, 22);
			} else {
				((Activity) ctx).startActivityForResult(intent, 22);
			}
		}
	}

	/**
	 * Unbinds the item so the next setWaterfall rebinds even for the same id, and hides the video
	 * view.
	 */
	public void reset(){
        thumbView.bitmap = null;
        avatarView.bitmap = null;
        cacheWaterfall = null;
        descriptionLayout = null;
        videoView.setVisibility(INVISIBLE);
    }

	public void updateVideoVisibility(Rect rect) {
		// Shows and loads the video only when rect spans the whole cell height (top at or above 0,
		// bottom at or below viewHeight) and it is not already playing; any partial span hides a
		// visible video.
		if (rect.top <= 0 && rect.bottom >= viewHeight) {
			if (cacheWaterfall.hasMediaUrl() && videoView.getVisibility() != VISIBLE) {
				String url = cacheWaterfall.getPayload().videoUri;
				videoView.setUrl(url);
				if (!videoView.isPlaying()) {
					videoView.setVisibility(VISIBLE);
					MicroVideoManager.getInstance().loadVideo(videoView, url, 1);
				}
			}
		} else {
			if (videoView.getVisibility() == VISIBLE) {
				videoView.setVisibility(INVISIBLE);
			}
		}
	}

	public int getFromWhere() {
		return fromWhere;
	}

	public void setFromWhere(int fromWhere) {
		this.fromWhere = fromWhere;
	}
	
	public void setForMeusure(boolean forMeusure){
		this.forMeasure = forMeusure;
	}

	/**
	 * Only drops references, without calling Bitmap.recycle; the lazy getters reload the icons on
	 * the next draw.
	 */
	public void recycleBitmaps() {
        defaultAvatarBitmap = null;
        loadErrBitmap = null;
        likeBitmap = null;
        commentBitmap = null;
        vBitmap = null;
		thumbView.bitmap = null;
		avatarView.bitmap = null;
		pkBitmap = null;
		verifiedBitmap = null;
		antiBitmap = null;
	}

	@Override
	public boolean onLongClick(View v) {
		AppLogger.debug(tag,"onLongClick");
		return showMenu(v);
	}

	/**
	 * Packs the item's type, ids and page tag into a CacheSpaceMessage extra and offers seven
	 * moderation actions for the related ids. It returns true to consume the long click, or false
	 * when the menu is not allowed.
	 */
	public boolean showMenu(View view) {
		if (canShowMenu()) {
			if (optionsDialog == null) {
                optionsDialog = new OptionListDialog();
            }
			CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage();
			cacheSpaceMessage.messageType = String.valueOf(cacheWaterfall.getMessageType());
			cacheSpaceMessage.spaceId = String.valueOf(cacheWaterfall.getInfoId());
			cacheSpaceMessage.groupId = cacheWaterfall.getPayload().owner;
			cacheSpaceMessage.ownerId = String.valueOf(cacheWaterfall.getPublisher().userId);
            cacheSpaceMessage.pageTag = cacheWaterfall.pageTag;
			Intent intent = new Intent();
			intent.putExtra("cache_space_message", cacheSpaceMessage);

			EnumSet<ModerationAction> actions = OptionListDialog.toEnumSet(ModerationAction.SPACE_DELETE,
					ModerationAction.USER_FORBID, ModerationAction.DEVICE_FORBID,
					ModerationAction.DELETE_USER, ModerationAction.USER_VIEW,
					ModerationAction.REMOVE_SPACE_FROM_HOME, ModerationAction.SET_SPACE_TO_HOT);

			optionsDialog.showOptions(getContext(), cacheWaterfall.getRelatedIds(), actions, null, intent);
			return true;
		}
		return false;
	}

	/**
	 * 是否显示长按菜单
	 */
	protected boolean canShowMenu() {
		// The menu is available for non-original items in the ad version, or for any item with
		// related ids.
		return (CampusHelper.isAdVersion() && !cacheWaterfall.isOriginal())
				|| cacheWaterfall.hasRelatedIds();
	}

	/**
	 * An empty group id opens nothing.
	 */
	private static void openYoungPre(Context ctx, String groupId) {
		if (TextUtils.isEmpty(groupId))
			return;
		Intent intent = new Intent(ctx, ActCampusYoungPre.class);
		intent.putExtra("group_Id", groupId);
		CampusActivityManager.startIfAllowed(ctx, intent);
	}

	private static void openTemplatePre(Context ctx, String userId,
										String activitiesInfo) {
		// An empty activities string opens nothing; the group id is always sent as "0".
		if (TextUtils.isEmpty(activitiesInfo))
			return;
		Intent intent = new Intent(ctx, ActCampusTemplatePre.class);
		intent.putExtra("_activities_info", activitiesInfo);
		intent.putExtra("from_activity_home", false);
		intent.putExtra("userId", userId);
		intent.putExtra("group_Id", "0");
		CampusActivityManager.startIfAllowed(ctx, intent);
	}
}
