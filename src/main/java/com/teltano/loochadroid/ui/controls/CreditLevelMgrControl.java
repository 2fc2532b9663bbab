/*
 * Displays the profile header from CampusPreferences' cached profile (cover, avatar, name, gender,
 * level, title, credit, and the honorary-title and props counts) and routes taps on it to gift,
 * title and props screens. inflateContent looks up the views, makes this control their click
 * listener, prepares the two recommendation controls and then fills the header through
 * refreshUserInfo. The CacheCondition given to setCacheCondition is passed on to the level-up
 * dialog, the recommendation adapters and the shop intents. Title screens return through
 * onActivityResult, which rereads the cached profile, and dismissing the level-up dialog updates
 * the title and the count in place. onHide, onSuspend and onResume are forwarded to both
 * recommendation controls.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.ProfileCache;
import com.teltano.loochadroid.campuscloud.CampusPreferences;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCommdityGift;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCommdityHonoraryTitle;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCommdityProps;
import com.teltano.loochadroid.campuscloud.ui.ActCampusHonoraryTitle;
import com.teltano.loochadroid.campuscloud.ui.ActCampusUserProps;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityHonoraryTitle;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityProps;
import com.teltano.loochadroid.ui.adapter.HonoraryBuyAdapter;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.ui.dialog.LevelUpDialog;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.FileOpener;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;

public class CreditLevelMgrControl extends AbstractAsyncLinearControl implements DialogInterface.OnDismissListener,OnClickListener{
    private View titleMgrView;
    private TextView titleMgrCountView;
    private View propsMgrView;
    private TextView propsCountView;
    private View morePropsView;
    private View moreTitleView;
    private View moreGiftView;
    private UserAvatarLoadableImageView avatarView;
    private TextView nameView;
    private ImageView genderView;
    private TextView giftSendView;
    private ImageView coverView;
    private LevelView levelView;
    private TextView titleView;
    private TextView creditView;
    /**
     * Null until setCacheCondition is called, and it is sent as the "condition" extra with the
     * shop intents.
     */
    private CacheCondition condition;

    private CommdityRecommendHTControl honoraryTitleRecommend;
    private CommdityRecommendPropsControl propsRecommend; 
    
    private String avatarUri;
    private String avatarSubUri;
    /**
     * Kept as an int so onDismiss can add one to it; it is parsed from the text given to
     * setHonoraryTitleCount.
     */
    private int honoraryTitleCount;
    private LevelUpDialog levelUpDialog;
    public CreditLevelMgrControl(Context context) {
        super(context);
    }

    public CreditLevelMgrControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCacheCondition(CacheCondition condition){
        this.condition = condition;
        // This can run before or after inflation, because each target is updated only if it
        // already exists; getLevelUpDialog also reapplies the condition each time it hands out the
        // dialog.
        if (levelUpDialog != null){
            levelUpDialog.setCacheCondition(this.condition);
        }
        // The casts require each recommendation control's adapter to be the matching commodity
        // adapter type.
        if(honoraryTitleRecommend !=null && honoraryTitleRecommend.getLoadContentAdapter()!=null){
        	((AdapterCommodityHonoraryTitle)honoraryTitleRecommend.getLoadContentAdapter()).setCondition(condition);
        }
        if(propsRecommend !=null && propsRecommend.getLoadContentAdapter()!=null){
        	((AdapterCommodityProps)propsRecommend.getLoadContentAdapter()).setCondition(condition);
        }
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_campus_honorary_title_header;
    }

    @Override
    public void inflateContent(Context context) {
        // Orientation is set before super.inflateContent, so children are inflated into a vertical
        // layout.
        setOrientation(VERTICAL);
    	super.inflateContent(context);
        coverView = (ImageView) findViewById(R.id.id_loocha_space_cover);
        avatarView = (UserAvatarLoadableImageView) findViewById(R.id.id_loocha_item_avatar);
        avatarView.setOnClickListener(this);
        nameView = (TextView)findViewById(R.id.id_loocha_item_name);
        genderView = (ImageView)findViewById(R.id.id_loocha_item_sex);
        giftSendView = (TextView)findViewById(R.id.id_loocha_gift_send);
        giftSendView.setOnClickListener(this);
        levelView = (LevelView)findViewById(R.id.id_campus_level_view);
        titleView = (TextView)findViewById(R.id.id_campus_title);
        creditView = (TextView)findViewById(R.id.id_campus_credit);
        titleMgrView = findViewById(R.id.id_campus_title_mgr);
        titleMgrView.setOnClickListener(this);
        titleMgrCountView = (TextView)findViewById(R.id.id_campus_title_mgr_count);
        propsMgrView = findViewById(R.id.id_campus_props_mgr);
        propsMgrView.setOnClickListener(this);
        propsCountView = (TextView)findViewById(R.id.id_campus_props_count);
        moreTitleView = findViewById(R.id.id_campus_more_title);
        moreTitleView.setOnClickListener(this);
        morePropsView = findViewById(R.id.id_campus_more_props);
        morePropsView.setOnClickListener(this);
        moreGiftView = findViewById(R.id.id_campus_more_gift);
        moreGiftView.setOnClickListener(this);
        honoraryTitleRecommend = (CommdityRecommendHTControl) findViewById(R.id.id_campus_commdity_rec_honorary_title_group);
        honoraryTitleRecommend.setFragmentRef(getFragment());
        // When the honorary recommendation reports a result string, it is shown at once as the
        // title.
        honoraryTitleRecommend.setChangeHonoraryListener(new HonoraryBuyAdapter.ResultCallback() {
			
			@Override
			public void onResult(String result) {
				setTitle(result);
			}
		});
        propsRecommend = (CommdityRecommendPropsControl) findViewById(R.id.id_campus_commdity_rec_props_group);
        propsRecommend.setFragmentRef(getFragment());
        // Only the props control gets an explicit inflateContent call.
        propsRecommend.inflateContent(getContext());
        // Runs last because it writes into the views looked up above.
        refreshUserInfo();
    }
    private void refreshUserInfo(){
        ProfileCache profile = CampusPreferences.getCachedInfo();
        // With no cached profile nothing changes, and the views keep whatever the layout gave
        // them.
        if (profile != null){
            avatarSubUri = profile.avatar;
            avatarUri = profile.avatarOrigin;
            setAvatar(avatarSubUri);
            // The display name is cut at a limit of 12 as StringUtils.truncateBytes counts it,
            // with the one-char-and-dots resource string as the suffix.
            setName(StringUtils.truncateBytes(new FriendCache(profile.id,
                    profile.name,profile.avatar).getDisplayName(),12,getResources().getString(R.string.one_char_with_three_dot),false));
            CampusHelper.applyVerifyName(nameView, LoochaSettings.getLoginUserId());
            setGender(profile.gender);
            setLevel(profile.level);
            setTitle(profile.title);
            setCredit(profile.credit);
            refreshExtras();
            // The int count is turned into text here and parsed back in setHonoraryTitleCount,
            // which keeps honoraryTitleCount in step with the label.
            setHonoraryTitleCount(profile.honoraryTitleCount + "");
            setPropsCount(String.valueOf(profile.propsCount));
        }
    }



    @Override
    public void onHide() {
        super.onHide();
        if(honoraryTitleRecommend !=null){
        	honoraryTitleRecommend.onHide();
        }
        if(propsRecommend !=null){
        	propsRecommend.onHide();
        }
    }

    @Override
    public void onSuspend() {
        super.onSuspend();
        if(honoraryTitleRecommend !=null){
        	honoraryTitleRecommend.pause();
        }
        if(propsRecommend !=null){
        	propsRecommend.pause();
        }
    }

    @Override
    public void onResume() {
        // An old dialog is released and dropped so that getLevelUpDialog builds a fresh one on its
        // next call.
        if (levelUpDialog!=null){
            levelUpDialog.release();
            levelUpDialog = null;
        }
        super.onResume();
        if(honoraryTitleRecommend !=null){
        	honoraryTitleRecommend.onShow();
        }
        if(propsRecommend !=null){
        	propsRecommend.onShow();
        }
    }

    private void setAvatar(String avatar){
        avatarView.loadImage(avatar);
    }
    private void setName(String name){
        nameView.setText(name);
    }
    private void setGender(int gender){
        genderView.setVisibility(VISIBLE);
        // 1 shows the blue boy icon and 2 the red girl icon; any other value makes the icon
        // INVISIBLE, so it keeps its space instead of collapsing as GONE would.
        if (1 == gender) {
            genderView.setImageResource(R.drawable.ic_boy_blue);
        } else if (2 == gender) {
            genderView.setImageResource(R.drawable.ic_girl_red);
        } else {
            genderView.setVisibility(INVISIBLE);
        }
    }



    private void refreshExtras(){

    }

    private void setLevel(String level){
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, and then the
        // level view keeps its previous level.
        try {
            levelView.setLevel(Integer.parseInt(level));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
    public void setTitle(String title){
        // Blank titles are skipped so that an empty value never wipes out the title being shown.
        if (!StringUtils.isBlank(title)){
            titleView.setText(title);
        }
    }

    private void setCredit(String credit){
        creditView.setText(credit);
    }
    private void setHonoraryTitleCount(String count){
        if (!StringUtils.isBlank(count)){
            try {
				// For non-numeric text the previous honoraryTitleCount stays, but the raw text is
				// still shown in the label below.
				honoraryTitleCount = Integer.parseInt(count);
			} catch (NumberFormatException e) {
			}
            // The count text is put into the title_mgr_count resource format; for example, "3"
            // fills that format's placeholder.
            titleMgrCountView.setText(getContext().getString(R.string.title_mgr_count,count));
        }
    }
    private void setPropsCount(String count){
        if (!StringUtils.isBlank(count)){
            propsCountView.setText(getContext().getString(R.string.props_mgr_count,count));
        }
    }
    public void setCreditManage(CreditManage creditManage){

    }

    @Override
    public int getAsyncQueryToken() {
        return 0;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return null;
    }

    @Override
    public void onQueryResult(Cursor o) {

    }

    @Override
    public void onClick(View v) {
        // The gift-send button and the more-gift entry open the same gift screen, both with the
        // condition attached.
        if (v.getId() == R.id.id_loocha_gift_send){
            Intent intent = new Intent(getContext(), ActCampusCommdityGift.class);
            intent.putExtra("condition",condition);
            getContext().startActivity(intent);
        }else if (v.getId() == R.id.id_loocha_item_avatar){
            // The gallery opens only when both avatar URIs are known; the origin URI serves as
            // both the uri and the local_uri, and the type is set to 3.
            if (!StringUtils.isBlank(avatarSubUri) && !StringUtils.isBlank(avatarUri)){
                ArrayList<SyncFile> files = new ArrayList<SyncFile>();
                SyncFile syncFile = new SyncFile();
                syncFile.uri = avatarUri;
                syncFile.sub_uri = avatarSubUri;
                syncFile.local_uri = avatarUri;
                syncFile.type = String.valueOf(3);
                files.add(syncFile);
                FileOpener.openGallery(files, getContext());
            }
        }else if (v.getId() == R.id.id_campus_title_mgr){
            Intent intent = new Intent(getContext(), ActCampusHonoraryTitle.class);
            // Started for a result with code 44, so closing the title screen makes
            // onActivityResult reread the profile; the props screens are started without a result.
            startActivityForResult(intent,44);
        }else if (v.getId() == R.id.id_campus_props_mgr){
            Intent intent = new Intent(getContext(), ActCampusUserProps.class);
            getContext().startActivity(intent);
        }else if (v.getId() == R.id.id_campus_more_title) {
        	Intent intent = new Intent(getContext(), ActCampusCommdityHonoraryTitle.class);
        	intent.putExtra("condition",condition);
            startActivityForResult(intent,44);
        } else if (v.getId() == R.id.id_campus_more_props) {
        	Intent intent = new Intent(getContext(), ActCampusCommdityProps.class);
        	intent.putExtra("condition",condition);
            getContext().startActivity(intent);
        }else if (v.getId() == R.id.id_campus_more_gift) {
        	Intent intent = new Intent(getContext(), ActCampusCommdityGift.class);
        	intent.putExtra("condition",condition);
            getContext().startActivity(intent);
        }
    }

    /**
     * Any result code, a cancel included, leads to a reread of the cached profile for request code
     * 44.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Honorary title screens were started with request code 44
        if (requestCode == 44){
            refreshUserInfo();
        }
    }
    private LevelUpDialog getLevelUpDialog(){
        // Built once and reused, with this control as its dismiss listener so that onDismiss can
        // read the outcome; the current condition is set on every call.
        if (levelUpDialog == null){
            levelUpDialog = new LevelUpDialog(getContext());
            levelUpDialog.setOnDismissListener(this);
        }
        levelUpDialog.setCacheCondition(condition);
        return levelUpDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == levelUpDialog){
            // A level-up that carries an honorary title raises the stored count by one; for
            // example, 3 becomes 4 and the label is rewritten through setHonoraryTitleCount.
            if (!StringUtils.isBlank(levelUpDialog.getLevelInfo().honorary_title)){
                setHonoraryTitleCount(String.valueOf(honoraryTitleCount + 1));
            }
            // If the title the dialog reports is not blank, it replaces the title shown in the
            // header.
            final String title = levelUpDialog.getHonoraryTitle();
            if (!StringUtils.isBlank(title)){
                setTitle(title);
            }
        }
    }
}
