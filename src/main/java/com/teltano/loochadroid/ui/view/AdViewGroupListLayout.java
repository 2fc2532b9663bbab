/*
 * Shows up to three groups side by side, each a big loadable image with a name under it, taken in
 * order from adv.users. bindViews, called from the base constructor, looks up the three image and
 * name pairs. setAdvContent hides every slot, then fills and reveals one pair per list entry. Each
 * filled image and name is tagged with the whole adv and uses this layout as click listener, so
 * every tap reaches the registered callback with the same advert, whichever slot was hit.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.AdvertCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.AdvertUser;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;

import java.util.List;

/**
 * 同类型的班级排行展示
 */
public class AdViewGroupListLayout extends AdViewPageLayout {

    /**
     * These are filled by bindViews while the superclass constructor runs, so they must stay
     * without initializers, which would reset them after that call.
     */
    private LoadableBigImageView group1Image, group2Image, group3Image;
    private TextView name1View, name2View, name3View;

    public AdViewGroupListLayout(Context context) {
        super(context);
    }

    public AdViewGroupListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdViewGroupListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.layout_ad_pager_item_group_list;
    }

    @Override
    public void bindViews(View contentView) {
        if (contentView != null) {
            group1Image = (LoadableBigImageView) contentView.findViewById(R.id.id_group1);
            group2Image = (LoadableBigImageView) contentView.findViewById(R.id.id_group2);
            group3Image = (LoadableBigImageView) contentView.findViewById(R.id.id_group3);

            name1View = (TextView) contentView.findViewById(R.id.id_name1);
            name2View = (TextView) contentView.findViewById(R.id.id_name2);
            name3View = (TextView) contentView.findViewById(R.id.id_name3);
        }
    }

    @Override
    public void setAdvContent(AdvertCache adv) {
        super.setAdvContent(adv);
        // A null users list leaves all slots as an earlier bind set them.
        if (adv.users != null) {
            List<AdvertUser> users = adv.users;
            // All slots are hidden first, so slots beyond users.size() stay hidden.
            group1Image.setVisibility(View.INVISIBLE);
            name1View.setVisibility(View.INVISIBLE);
            group2Image.setVisibility(View.INVISIBLE);
            name2View.setVisibility(View.INVISIBLE);
            group3Image.setVisibility(View.INVISIBLE);
            name3View.setVisibility(View.INVISIBLE);
            // Each check adds one slot. With two entries, slots 1 and 2 are filled and slot 3
            // stays hidden; entries past the third are ignored.
            if (users.size() > 0) {
                // An empty avatar only skips the image load; the slot is still shown with its
                // name.
                if (!TextUtils.isEmpty(users.get(0).avatar))
                    group1Image.loadImage(users.get(0).avatar);
                // Tagging with adv under R.id.content lets the callback, which receives only the
                // clicked view, recover the advert.
                group1Image.setTag(R.id.content, adv);
                group1Image.setOnClickListener(this);
                group1Image.setVisibility(View.VISIBLE);
                name1View.setText(users.get(0).name);
                name1View.setTag(R.id.content, adv);
                name1View.setOnClickListener(this);
                name1View.setVisibility(View.VISIBLE);
            }
            if (users.size() > 1) {
                if (!TextUtils.isEmpty(users.get(1).avatar))
                    group2Image.loadImage(users.get(1).avatar);
                group2Image.setTag(R.id.content, adv);
                group2Image.setOnClickListener(this);
                group2Image.setVisibility(View.VISIBLE);
                name2View.setText(users.get(1).name);
                name2View.setTag(R.id.content, adv);
                name2View.setOnClickListener(this);
                name2View.setVisibility(View.VISIBLE);
            }
            if (users.size() > 2) {
                if (!TextUtils.isEmpty(users.get(2).avatar))
                    group3Image.loadImage(users.get(2).avatar);
                group3Image.setTag(R.id.content, adv);
                group3Image.setOnClickListener(this);
                group3Image.setVisibility(View.VISIBLE);
                name3View.setText(users.get(2).name);
                name3View.setTag(R.id.content, adv);
                name3View.setOnClickListener(this);
                name3View.setVisibility(View.VISIBLE);
            }
        }
    }
}
