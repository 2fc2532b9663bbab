/*
 * Fills a pager ad page with a title and up to four players, each an avatar with a name under it,
 * on top of the image handling in AdViewPageLayout. The base constructor inflates
 * R.layout.layout_ad_pager_item_game into its view stub and passes the result to bindViews, so
 * every field here is set before this class's own constructor body runs. setAdvContent then writes
 * the title and fills one slot per entry of adv.users, in list order. Taps on avatars go through
 * the base onClick to the registered callback.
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
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;

import java.util.List;

public class AdViewGameLayout extends AdViewPageLayout {

    /**
     * These are assigned in bindViews while the superclass constructor is still running. Java runs
     * a subclass's field initializers only after the super constructor returns, so adding
     * initializers here would reset these fields to null.
     */
    private UserAvatarLoadableImageView user1Avatar, user2Avatar, user3Avatar, user4Avatar;
    private TextView user1Name, user2Name, user3Name, user4Name;
    private TextView titleView;

    public AdViewGameLayout(Context context) {
        super(context);
    }

    public AdViewGameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdViewGameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.layout_ad_pager_item_game;
    }

    @Override
    public void bindViews(View contentView) {
        if (contentView != null) {
            titleView = (TextView) contentView.findViewById(com.teltano.loochashareutil.R.id.id_text);
            user1Avatar = (UserAvatarLoadableImageView) contentView.findViewById(R.id.id_user1);
            user2Avatar = (UserAvatarLoadableImageView) contentView.findViewById(R.id.id_user2);
            user3Avatar = (UserAvatarLoadableImageView) contentView.findViewById(R.id.id_user3);
            user4Avatar = (UserAvatarLoadableImageView) contentView.findViewById(R.id.id_user4);

            user1Name = (TextView) contentView.findViewById(R.id.id_user_text1);
            user2Name = (TextView) contentView.findViewById(R.id.id_user_text2);
            user3Name = (TextView) contentView.findViewById(R.id.id_user_text3);
            user4Name = (TextView) contentView.findViewById(R.id.id_user_text4);
        }
    }

    @Override
    public void setAdvContent(AdvertCache adv) {
        // Runs first so the base layout tags its image views with adv and sets up their click
        // handling before the slots are filled.
        super.setAdvContent(adv);
        titleView.setText(adv.name);
        // When users is null, every slot keeps the visibility and content that an earlier bind
        // left.
        if (adv.users != null) {
            List<AdvertUser> users = adv.users;
            // Every slot is hidden first so that only the first users.size() slots end up visible.
            // INVISIBLE rather than GONE keeps the space of empty slots, so filled slots do not
            // shift. With two users, slots 1 and 2 show and slots 3 and 4 stay hidden; entries
            // past the fourth are ignored.
            user1Avatar.setVisibility(View.INVISIBLE);
            user2Avatar.setVisibility(View.INVISIBLE);
            user3Avatar.setVisibility(View.INVISIBLE);
            user4Avatar.setVisibility(View.INVISIBLE);
            user1Name.setVisibility(View.INVISIBLE);
            user2Name.setVisibility(View.INVISIBLE);
            user3Name.setVisibility(View.INVISIBLE);
            user4Name.setVisibility(View.INVISIBLE);
            if (users.size() > 0) {
                // An empty avatar string only skips the image load; the name is still set and the
                // slot is still shown.
                if (!TextUtils.isEmpty(users.get(0).avatar))
                    user1Avatar.loadImage(users.get(0).avatar);
                user1Name.setText(users.get(0).name);
                // Tagging the avatar with adv under R.id.content lets the click callback, which
                // receives only the view, get back to the advert. Name labels get no tag or
                // listener, so only avatars react to taps.
                user1Avatar.setTag(R.id.content, adv);
                user1Avatar.setOnClickListener(this);
                user1Avatar.setVisibility(View.VISIBLE);
                user1Name.setVisibility(View.VISIBLE);
            }
            if (users.size() > 1) {
                if (!TextUtils.isEmpty(users.get(1).avatar))
                    user2Avatar.loadImage(users.get(1).avatar);
                user2Name.setText(users.get(1).name);
                user2Avatar.setTag(R.id.content, adv);
                user2Avatar.setOnClickListener(this);
                user2Avatar.setVisibility(View.VISIBLE);
                user2Name.setVisibility(View.VISIBLE);
            }
            if (users.size() > 2) {
                if (!TextUtils.isEmpty(users.get(2).avatar))
                    user3Avatar.loadImage(users.get(2).avatar);
                user3Name.setText(users.get(2).name);
                user3Avatar.setTag(R.id.content, adv);
                user3Avatar.setOnClickListener(this);
                user3Avatar.setVisibility(View.VISIBLE);
                user3Name.setVisibility(View.VISIBLE);
            }
            if (users.size() > 3) {
                if (!TextUtils.isEmpty(users.get(3).avatar))
                    user4Avatar.loadImage(users.get(3).avatar);
                user4Name.setText(users.get(3).name);
                user4Avatar.setTag(R.id.content, adv);
                user4Avatar.setOnClickListener(this);
                user4Avatar.setVisibility(View.VISIBLE);
                user4Name.setVisibility(View.VISIBLE);
            }
        }
    }
}
