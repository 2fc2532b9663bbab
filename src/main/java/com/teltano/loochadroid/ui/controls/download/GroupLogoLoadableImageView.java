/*
 * Group logo view that uses one placeholder for both loading and failure. The placeholder is
 * either a caller-chosen resource or the group default, shown center-cropped.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.teltano.loochadroid.R;

public class GroupLogoLoadableImageView extends LoadableBigImageView {
    /**
     * -1 means no custom image was set, so the group default resource is used.
     */
    private int customDefaultImage = -1;

    public GroupLogoLoadableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupLogoLoadableImageView(Context context) {
        super(context);
    }

    @Override
    protected int getDefaultImage() {
        return customDefaultImage != -1 ? customDefaultImage : R.drawable.ic_group_default;
    }

    @Override
    protected int getBrokenImage() {
        return customDefaultImage != -1 ? customDefaultImage : R.drawable.ic_group_default;
    }

    @Override
    public void onLoadFailed(String url) {
        // Reacts only to the full image url, and forces CENTER_CROP so the placeholder fills the
        // view.
        if ((this.url == null && url == null) || (this.url != null && this.url.equals(url))) {
            setScaleType(ImageView.ScaleType.CENTER_CROP);
            setImageResource(getBrokenImage());
        }
    }

    @Override
    public void onLoadStart(String thumbUrl) {
        // Compared against url only, unlike the base class, so the start of a thumbnail download
        // does not show the placeholder here.
        if ((this.url == null && thumbUrl == null) || (this.url != null && this.url.equals(thumbUrl))) {
            setScaleType(ImageView.ScaleType.CENTER_CROP);
            setImageResource(getDefaultImage());
        }
    }

    /**
     * Overrides the base setter, so the id feeds both getDefaultImage and getBrokenImage here
     * while the base defaultImage field stays unchanged.
     */
    @Override
    public void setDefaultImage(int id) {
        customDefaultImage = id;
    }
}
