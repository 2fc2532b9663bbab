/*
 * Shows one app's icon, name and description with a circular download progress indicator, and
 * leaves downloading to an AppLaunchPresenter. A tap anywhere on the view calls the presenter's
 * load. The presenter reports progress back through setOffset and a position through setPosition.
 * setAppInfo hands the info to the presenter before filling the visible fields.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.AppPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.AppLaunchPresenter;
import com.teltano.loochadroid.campuscloud.view.PositionView;
import com.teltano.loochadroid.campuscloud.ui.view.CircleProgressBar;
import com.teltano.loochadroid.model.server.campus.AppInfo;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;

public class AppDownloadingView extends BaseLayout<AppPresenter<PositionView>> implements View.OnClickListener,PositionView {

    private CircleProgressBar progressBar;

    private LoadableImageView logoView;

    private TextView nameView;

    private TextView descView;

    public AppDownloadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public AppDownloadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AppDownloadingView(Context context) {
        super(context);
        initView(context, null);
    }


    private void initView(Context context, AttributeSet attrs) {
        // With this as root, the layout is attached and inflate returns this view itself. The
        // click listener and the id_root id therefore land on the whole AppDownloadingView, and
        // onClick matches on that id.
        View view = inflate(context, R.layout.layout_little_friend_head_item, this);
        setPresenter(new AppLaunchPresenter());
        view.setOnClickListener(this);
        view.setId(R.id.id_root);
        progressBar = (CircleProgressBar) view.findViewById(R.id.id_downloading_progress);
        logoView = (LoadableImageView)view.findViewById(R.id.id_logo);
        nameView = (TextView)view.findViewById(R.id.id_game_name);
        descView = (TextView)view.findViewById(R.id.id_game_desc);
    }

    public void setAppInfo(AppInfo info) {
        getPresenter().showAppInfo(info);
        // Empty fields are skipped and the old image or text stays, so reusing the view for
        // another app can keep earlier values.
        if(!TextUtils.isEmpty(info.icon)){
            logoView.loadImage(info.icon);
        }
        if(!TextUtils.isEmpty(info.name)){
            nameView.setText(info.name);
        }
        if(!TextUtils.isEmpty(info.desc)){
            descView.setText(info.desc);
        }
    }

    public void setLocation(com.teltano.loochadroid.utils.location.LocationInfo locationInfo) {
        getPresenter().setFilter(locationInfo);
    }

    @Override
    public void setOffset(int offset, int max) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(offset);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_root) {
            getPresenter().load();
        }
    }

    @Override
    public void setPosition(int position) {
       // Positions 0 and 1 hide the indicator; any other position leaves it as it is.
       if(position == 0 || position == 1) {
           progressBar.setVisibility(View.GONE);
       }
    }
}
