/*
 * Shows a matching wait screen: a gender-specific still image plus a GIF that changes as the
 * MatchPresenter reports an index. setGenderAndStartAnimation picks the image and fills the
 * index-to-GIF map, then asks the presenter to start matching. setIndex, the IndexView callback,
 * loads whichever GIF is stored under the reported index. The map is filled only by
 * setGenderAndStartAnimation, so that call has to come before any index arrives.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ModeListener;
import com.teltano.loochadroid.campuscloud.presenter.ReloadView;
import com.teltano.loochadroid.campuscloud.presenter2.MatchPresenter;
import com.teltano.loochadroid.campuscloud.view.IndexView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;

import java.util.HashMap;

public class AnonymousProgressView extends BaseLayout<ReloadView<IndexView>> implements IndexView{

    ModeListener listener;

    private LoadableImageView gifView;
    private ImageView loadingImage;

    private HashMap<Integer, String> assetPaths;

    public AnonymousProgressView(Context context) {
        super(context);
        initView(context);
    }

    public AnonymousProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AnonymousProgressView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Every constructor runs this, so the presenter, the inflated children and an empty map exist
     * before any public method is called.
     */
    private void initView(Context context){
        setPresenter(new MatchPresenter<>());
        LayoutInflater.from(context).inflate(R.layout.layout_anonymouse_progress, this);
        gifView = (LoadableImageView) findViewById(R.id.id_gif);
        loadingImage = (ImageView) findViewById(R.id.id_load_image);
        assetPaths = new HashMap<Integer, String>();
    }

    /**
     * Only 1 and 2 are handled. Any other value returns before startMatch, leaving the image and
     * map unchanged, so no match starts.
     */
    public void setGenderAndStartAnimation(int gender){
        switch (gender){
            case 1:
                loadingImage.setImageResource(R.drawable.loading_goddess);
                fillAssetPaths(true);
                break;
            case 2:
                loadingImage.setImageResource(R.drawable.loading_male_god);
                fillAssetPaths(false);
                break;
            default:
                return;
        }
        // This is reached only after the map is filled, so the indices the presenter delivers can
        // be resolved.
        getPresenter().startMatch();
    }

    public void setListener(ModeListener listener){
        this.listener = listener;
    }

    @Override
    public void setIndex(int index) {
        gifView.setPictureType(1);
        // For an index outside 0–6, or before a gender was set, the map lookup returns null and
        // that null is passed to loadGif.
        gifView.loadGif(assetPaths.get(index));
    }

    /**
     * 填充Asset
     * @param isGirl
     */
    private void fillAssetPaths(boolean isGirl){
        // Both branches write keys 0 to 6, so a later call replaces the earlier set instead of
        // mixing them. For example, calling with false after true leaves only boy GIFs.
        if( !isGirl ){
            assetPaths.put(0,"asset://res/gif/gif_boy_dress_brief.gif");
            assetPaths.put(1,"asset://res/gif/gif_boy_excercise.gif");
            assetPaths.put(2,"asset://res/gif/gif_boy_goatee.gif");
            assetPaths.put(3,"asset://res/gif/gif_boy_play_game.gif");
            assetPaths.put(4,"asset://res/gif/gif_boy_smoke.gif");
            assetPaths.put(5,"asset://res/gif/gif_boy_work.gif");
            assetPaths.put(6,"asset://res/gif/gift_boy_beauty_man.gif");
        }else{
            assetPaths.put(0,"asset://res/gif/gif_girl_bathe.gif");
            assetPaths.put(1,"asset://res/gif/gif_girl_eat_snakes.gif");
            assetPaths.put(2,"asset://res/gif/gif_girl_shift.gif");
            assetPaths.put(3,"asset://res/gif/gif_girl_shopping.gif");
            assetPaths.put(4,"asset://res/gif/gif_girl_watch_tv.gif");
            assetPaths.put(5,"asset://res/gif/gift_girl_dressup.gif");
            assetPaths.put(6,"asset://res/gif/gift_girl_sleep.gif");
        }
    }
}
