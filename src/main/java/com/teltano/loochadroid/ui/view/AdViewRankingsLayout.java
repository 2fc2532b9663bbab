/*
 * Shows a top-three ranking: up to three user avatars, each paired with a rank badge, filled in
 * list order from adv.users. bindViews locates the pairs during the base constructor.
 * setAdvContent hides all of them, then reveals one avatar and one badge per entry. The avatar and
 * the badge of a filled slot both carry the whole adv as a tag and send clicks through this layout
 * to the registered callback.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.cachebean.AdvertCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.AdvertUser;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;

import java.util.List;

/**
 * 广告页排行榜
 */
public class AdViewRankingsLayout extends AdViewPageLayout {

    /**
     * These are set by bindViews during the superclass constructor, which runs before this class's
     * field initializers, so they must keep having no initializers.
     */
    private UserAvatarLoadableImageView user1Avatar, user2Avatar, user3Avatar;
    private ImageView rank1Badge, rank2Badge, rank3Badge;

    public AdViewRankingsLayout(Context context) {
        super(context);
    }

    public AdViewRankingsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdViewRankingsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.layout_ad_pager_item_rankings;
    }

    @Override
    public void bindViews(View contentView) {
        if (contentView != null) {
            user1Avatar = (UserAvatarLoadableImageView) contentView.findViewById(R.id.id_user1);
            user2Avatar = (UserAvatarLoadableImageView) contentView.findViewById(R.id.id_user2);
            user3Avatar = (UserAvatarLoadableImageView) contentView.findViewById(R.id.id_user3);
            rank1Badge = (ImageView) contentView.findViewById(R.id.id_no1);
            rank2Badge = (ImageView) contentView.findViewById(R.id.id_no2);
            rank3Badge = (ImageView) contentView.findViewById(R.id.id_no3);
        }
    }

    @Override
    public void setAdvContent(AdvertCache adv) {
        super.setAdvContent(adv);
        // With null users, the avatars and badges keep whatever an earlier bind left.
        if (adv.users != null) {
            List<AdvertUser> users = adv.users;
            // All slots are hidden first, so slots beyond users.size() stay hidden.
            rank1Badge.setVisibility(View.INVISIBLE);
            user1Avatar.setVisibility(View.INVISIBLE);
            rank2Badge.setVisibility(View.INVISIBLE);
            user2Avatar.setVisibility(View.INVISIBLE);
            rank3Badge.setVisibility(View.INVISIBLE);
            user3Avatar.setVisibility(View.INVISIBLE);
            // Badge n is shown only when user n exists. With two users, badges 1 and 2 appear and
            // badge 3 stays hidden; entries past the third are ignored. INVISIBLE keeps the space
            // of hidden slots.
            if (users.size() > 0) {
                // An empty avatar only skips the load; the slot is still shown.
                if (!TextUtils.isEmpty(users.get(0).avatar))
                    user1Avatar.loadImage(users.get(0).avatar);
                // The badge gets the same tag and listener as its avatar, so tapping either one
                // reaches the callback with this adv.
                rank1Badge.setTag(R.id.content, adv);
                rank1Badge.setOnClickListener(this);
                rank1Badge.setVisibility(View.VISIBLE);
                user1Avatar.setTag(R.id.content, adv);
                user1Avatar.setOnClickListener(this);
                user1Avatar.setVisibility(View.VISIBLE);
            }
            if (users.size() > 1) {
                if (!TextUtils.isEmpty(users.get(1).avatar))
                    user2Avatar.loadImage(users.get(1).avatar);
                rank2Badge.setTag(R.id.content, adv);
                rank2Badge.setOnClickListener(this);
                rank2Badge.setVisibility(View.VISIBLE);
                user2Avatar.setTag(R.id.content, adv);
                user2Avatar.setOnClickListener(this);
                user2Avatar.setVisibility(View.VISIBLE);
            }
            if (users.size() > 2) {
                if (!TextUtils.isEmpty(users.get(2).avatar))
                    user3Avatar.loadImage(users.get(2).avatar);
                rank3Badge.setTag(R.id.content, adv);
                rank3Badge.setOnClickListener(this);
                rank3Badge.setVisibility(View.VISIBLE);
                user3Avatar.setTag(R.id.content, adv);
                user3Avatar.setOnClickListener(this);
                user3Avatar.setVisibility(View.VISIBLE);
            }
        }
    }
}
