/*
 * Base page for one advert in a pager. It inflates a shared frame with a background image, a left
 * and right image pair, a wait view and a view stub, and subclasses supply the stub's layout and
 * their extra content. setAdv starts the image downloads, chooses between one-image and two-image
 * display, then calls setAdvContent to attach click handling. Two loaders report back on their
 * own; the one that finishes second swaps the wait view for the pictures. Clicks on any tagged
 * view are passed to the ViewAttacher given through setCallBack.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.teltano.loochadroid.cachebean.AdvertCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.animation.ViewAttacher;
import com.teltano.loochadroid.ui.controls.download.AutoWidthByHeightImageView;
import com.teltano.loochadroid.ui.controls.download.BitmapDownloadLoader;

/**
 * 广告页基础layout
 */
public class AdViewPageLayout extends BaseLayout implements View.OnClickListener {

    protected ImageView backgroundView;
    protected AutoWidthByHeightImageView leftImage;
    protected ImageView rightImage;
    protected ViewStub contentStub;

    protected BitmapDownloadLoader leftLoader, rightLoader;
    protected Bitmap leftBitmap, rightBitmap;
    /**
     * These flags are read and written only inside blocks synchronized on this layout, so
     * whichever load finishes second sees the other's flag and starts the switch.
     */
    protected boolean leftReady = false, rightReady = false;
    /**
     * Set by setAdv when the advert has no background URL; no method shown here clears it.
     */
    protected boolean singleImageMode = false;// 单图模式

    protected WaitView waitView;
    protected ViewAttacher clickCallback;

    public AdViewPageLayout(Context context) {
        super(context);
        inflateLayout(context, null);
    }

    public AdViewPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context, attrs);

    }

    public AdViewPageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context, attrs);
    }

    public void inflateLayout(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_base_ad_view_layout, this);
        backgroundView = (ImageView) findViewById(R.id.id_ad_image_bg);
        leftImage = (AutoWidthByHeightImageView) findViewById(R.id.id_ad_image_left);
        rightImage = (ImageView) findViewById(R.id.id_ad_image_right);
        contentStub = (ViewStub) findViewById(R.id.id_ad_view_stub);
        // This calls overridable methods from the constructor, so a subclass's bindViews runs
        // before that subclass's own field initializers, and any field it sets must have none. A
        // result of 0 leaves the stub uninflated and bindViews uncalled.
        if (getLayoutResource() != 0) {
            contentStub.setLayoutResource(getLayoutResource());
            bindViews(contentStub.inflate());
        }
        waitView = (WaitView) findViewById(R.id.id_ad_view_wait);
        leftLoader = new BitmapDownloadLoader();
        rightLoader = new BitmapDownloadLoader();

        // 两张图都加载完成后才显示
        leftLoader.setListener(new BitmapDownloadLoader.OnBitmapLoadListener() {
            @Override
            public void onBitmapLoaded(String url, Bitmap bitmap) {
                // The first listener to run only stores its bitmap and sets its flag. The second
                // finds that flag set and calls beginLeftSwitch.
                synchronized (AdViewPageLayout.this) {
                    leftBitmap = bitmap;
                    if (rightReady) {
                        beginLeftSwitch();
                    } else {
                        leftReady = true;
                    }
                }
            }

        });

        rightLoader.setListener(new BitmapDownloadLoader.OnBitmapLoadListener() {
            @Override
            public void onBitmapLoaded(String url, Bitmap bitmap) {
                synchronized (AdViewPageLayout.this) {
                    rightBitmap = bitmap;
                    if (leftReady) {
                        beginLeftSwitch();
                    } else {
                        rightReady = true;
                    }
                }
            }
        });
    }


    public void setCallBack(ViewAttacher callback) {
        this.clickCallback = callback;
    }

    /**
     * 子类重写
     */
    public void bindViews(View contentView) {
    }

    /**
     * 子类重写
     */
    public int getLayoutResource() {
        return 0;
    }

    /**
     * Called once both loads have reported. In single-image mode only leftBitmap is shown, on the
     * background view, and the left/right pair is hidden.
     */
    protected void beginLeftSwitch() {
        waitView.setVisibility(View.GONE);
        if (!singleImageMode) {
            backgroundView.setVisibility(View.GONE);
            leftImage.setVisibility(VISIBLE);
            rightImage.setVisibility(VISIBLE);
            leftImage.setImageBitmap(leftBitmap);
            rightImage.setImageBitmap(rightBitmap);
        } else {
            backgroundView.setVisibility(VISIBLE);
            leftImage.setVisibility(INVISIBLE);
            rightImage.setVisibility(INVISIBLE);
            backgroundView.setImageBitmap(leftBitmap);
        }
    }

    public void setAdv(AdvertCache adv) {
        if (adv != null) {
            // With no background URL, rightReady is preset so that the left icon load alone
            // triggers the switch, and single-image mode then shows that icon as the background.
            if (TextUtils.isEmpty(adv.background)) {
                rightReady = true;
                singleImageMode = true;
            } else {
                rightLoader.startLoad(adv.background);
            }
            // setAdvContent runs after the mode is decided because it reads singleImageMode to
            // choose which views get click handling.
            leftLoader.startLoad(adv.icon);
            setAdvContent(adv);
        }
    }

    /**
     * Subclasses call this through super before tagging their own views. It tags only the images
     * that the current mode will show.
     */
    public void setAdvContent(AdvertCache adv) {
        if (!singleImageMode) {
            leftImage.setTag(R.id.content, adv);
            leftImage.setOnClickListener(this);
            rightImage.setTag(R.id.content, adv);
            rightImage.setOnClickListener(this);
        } else {
            backgroundView.setTag(R.id.content, adv);
            backgroundView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // setCallBack must be called before any tagged view is clicked, because clickCallback is
        // used here without a null check.
        clickCallback.attach(view);
    }


}
