/*
 * A vertical LinearLayout that inflates the activity card layout and exposes setters for its
 * background, item image, needed-item icon with a count badge, title, type name and HTML message.
 * Images come from IconLoader using the URL as both key and address. Each image view's tag keeps
 * that URL, and the count view's tag keeps the count. When a download completes, onComplete reruns
 * the setters from those tags so that images still missing appear.
 */
package com.teltano.loochadroid.ui.controls.campusactivity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.download.DownloadListener2;
import com.teltano.loochadroid.http.download.resource.IconLoader;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.StringUtils;

import java.io.File;

public class ActivityView extends LinearLayout implements DownloadListener2 {

    private LoadableImageView srcView, needView;
    private ImageView backgroundView;
    private TextView nameView, typeView, countView;
    private TextView message;
    private TextView title;

    public ActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ActivityView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_activity_view, this, true);
        setOrientation(LinearLayout.VERTICAL);

        backgroundView = (ImageView) findViewById(R.id.id_activity_dialog_background);
        nameView = (TextView) findViewById(R.id.id_activity_dialog_name);
        srcView = (LoadableImageView) findViewById(R.id.id_activity_dialog_src);
        typeView = (TextView) findViewById(R.id.id_activity_dialog_type);
        needView = (LoadableImageView) findViewById(R.id.id_activity_dialog_need);
        countView = (TextView) findViewById(R.id.id_activity_dialog_count);
        title = (TextView) findViewById(R.id.id_activity_dialog_title);
        message = (TextView) findViewById(R.id.id_activity_dialog_message);
    }

    /**
     * The message is parsed as HTML, so callers can pass font markup. A blank message removes the
     * row from the layout instead of leaving empty space.
     */
    public void setMessage(String msg) {
        if (!StringUtils.isBlank(msg)) {

            message.setText(Html.fromHtml(msg));
            message.setVisibility(View.VISIBLE);
        } else {

            message.setVisibility(View.GONE);
        }
    }

    public TextView getMessageView() {
        return message;
    }

    /**
     * A blank URL leaves the current image untouched. When loadIcon returns no drawable yet, the
     * tag is still set, so onComplete can apply the image later.
     */
    public void setBackground(String bg) {
        if (backgroundView != null) {
            if (!StringUtils.isBlank(bg)) {
                Drawable drawable = IconLoader.loadIcon(bg, bg, ActivityView.this);
                backgroundView.setTag(bg);
                if (drawable != null) {
                    backgroundView.setImageDrawable(drawable);
                }
            }
        }
    }

    public void setBackground(int id) {
        if (backgroundView != null) {
            backgroundView.setImageResource(id);
        }
    }

    /**
     * Count example: 0 shows "0" with the icon dimmed, 4 shows "4", and 12 shows "9+".
     */
    public void setNeedItem(String need, int current) {
        if (needView != null) {
            needView.setVisibility(View.VISIBLE);
            Drawable drawable = IconLoader.loadIcon(need, need, ActivityView.this);
            // Alpha 75 dims the icon when none are held; 255 is fully opaque. The drawable is null
            // when the item names no icon (a loading icon gets the placeholder).
            if (drawable != null && current <= 0) {
                drawable.setAlpha(75);
            } else if (drawable != null) {
                drawable.setAlpha(255);
            }
            needView.setTag(need);
            needView.setImageDrawable(drawable);
            needView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        if (countView != null) {
            countView.setVisibility(View.VISIBLE);
            // Stored as an Integer so that onComplete can cast the tag back and redraw the badge
            // with the same count.
            countView.setTag(current);
            countView.setText(current > 9 ? "9+" : String.valueOf(current));
        }
    }

    public void setTypeName(String name) {
        typeView.setVisibility(View.VISIBLE);
        typeView.setText(name);
    }

    /**
     * isDrawable true loads through IconLoader and records the URL in the tag for onComplete.
     * false hands the URL to LoadableImageView.loadImage and sets no tag.
     */
    public void setSource(String src, boolean isDrawable) {
        if (srcView != null) {
            if (!StringUtils.isBlank(src)) {

                if (isDrawable) {
                    Drawable drawable = IconLoader.loadIcon(src, src, ActivityView.this);
                    srcView.setTag(src);
                    if (drawable != null) {
                        srcView.setImageDrawable(drawable);
                    }
                } else {
                    srcView.loadImage(src);
                }

                // The name row's height is set to zero whenever an image source is set, so image
                // rewards show no name line. The change applies on the next layout pass.
                ViewGroup.LayoutParams params = nameView.getLayoutParams();
                if (params != null) {
                    params.height = 0;
                }
            }
        }
    }

    /**
     * Used for user rewards. It loads the avatar by URL inside a face-frame background and shows
     * the name under it, leaving the name row at its layout height.
     */
    public void setItem(String src, String name) {
        srcView.loadImage(src);
        srcView.setBackgroundResource(R.drawable.ic_face_frame_bg);
        nameView.setText(name);
    }

    /**
     * Blank text keeps the existing title, but the left drawable is always replaced, and a null
     * drawable removes it.
     */
    public void setTitle(String t, Drawable drawable) {
        if (!StringUtils.isBlank(t)) {

            title.setText(t);
        }
        title.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * The refresh is posted so it runs on the view's UI thread. Every image is reapplied from its
     * tag whichever bind finished, and the counted icon is redrawn only when both tags exist.
     */
    @Override
    public void onComplete(String bind, File file) {
        this.post(new Runnable() {
            @Override
            public void run() {

                if (backgroundView != null) {

                    String bg_tag = (String) backgroundView.getTag();
                    setBackground(bg_tag);
                }

                if (needView != null && countView != null) {

                    String need_tag = (String) needView.getTag();
                    Integer count = (Integer) countView.getTag();
                    if (need_tag != null && count != null) {
                        setNeedItem(need_tag, count);
                    }
                }

                if (srcView != null) {

                    setSource((String) srcView.getTag(), true);
                }
            }
        });
    }

    @Override
    public void onProgress(String bind, int percent) {

    }

    @Override
    public void onError(String bind, Exception e) {

    }
}
