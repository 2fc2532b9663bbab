/*
 * Builds a pull-to-refresh page with a waterfall grid of personal photos in a lazy scroll view. It
 * adds a draggable menu with a tag list, a distance slider, a gender toggle and a school/user
 * search box. getPullToRefreshBase wires all child views, creates the PersonalPhotoPresenter and
 * the adapter, and returns the refreshable scroll view. User actions call into the presenter. The
 * presenter pushes results back through setData, showPhotoItems, setMoveBar and setGender. The
 * slider maps progress to kilometres quadratically, capped at 500.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.cachebean.CachePersonalPhoto;
import com.teltano.loochadroid.cachebean.CachePhotoTag;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.animation.AdVisibilityListener;
import com.teltano.loochadroid.campuscloud.appui.view.animation.BackgroundHost;
import com.teltano.loochadroid.campuscloud.appui.view.animation.Expandable;
import com.teltano.loochadroid.campuscloud.presenter.ClickableListView;
import com.teltano.loochadroid.campuscloud.presenter2.PersonalPhotoPresenter;
import com.teltano.loochadroid.campuscloud.ui.control.PullToRefreshScrollview;
import com.teltano.loochadroid.campuscloud.ui.view.RollTitle;
import com.teltano.loochadroid.campuscloud.view.PersonalPhotoListView;
import com.teltano.loochadroid.service.StatisticManager;
import com.teltano.loochadroid.ui.adapter.PersonalPhotoAdapter;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallGridView;
import com.teltano.loochadroid.ui.view.ItemClickListener;
import com.teltano.loochadroid.ui.view.LazyScrollView;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.ui.view.TagList;
import com.teltano.loochadroid.ui.widget.MoveBar;
import com.teltano.loochadroid.util.ByteLengthFilter;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonalPhotosView extends PullToRefreshLayout<ClickableListView<PersonalPhotoListView>, LazyScrollView>
implements View.OnClickListener,MainPageBaseView.PageLifecycle,BackgroundHost,Expandable,AdVisibilityListener,
        PersonalPhotoListView,RollTitle.OnRollTitleItemClickListener,StatisticManager.StatisticModel,TagList.OnTagClickListener,ItemClickListener{
    private PullToRefreshScrollview refreshScrollView;
    protected LazyScrollView scrollView;
    protected WaterFallGridView photoGrid;
    protected PersonalPhotoAdapter photoAdapter;

    private MoveBar moveBar;
    private ImageView genderButton;
    private View indicatorView;
    private TagList tagList;
    private TextView nameView, contentView;
    private TouchEventAbsoluteLayout touchLayout;
    private View menuRegion;
    private View menuImage;
    private View messageHolder;
    private ImageView clearButton;
    private EditText searchInput;
    private View searchCommit;
    private RadioGroup searchArea;
    private RadioButton schoolRadio;

    public PersonalPhotosView(Context context) {
        super(context);
    }

    public PersonalPhotosView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonalPhotosView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.layout_personal_photos;
    }

    @SuppressLint("NewApi")
    @Override
    protected PullToRefreshBase<LazyScrollView> getPullToRefreshBase() {
        // All view wiring happens here; the returned refreshScrollView becomes the refreshable
        // container for the base layout.
        refreshScrollView = (PullToRefreshScrollview) findViewById(R.id.id_pulltorefresh_scroll);
        scrollView = (LazyScrollView)refreshScrollView.getRefreshableView();
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(true);
        // This view is the scroll listener, so onBottom, onScroll and onScrollChanged below
        // receive the scroll view's callbacks.
        scrollView.setOnScrollListener(this);
        // footerView, footerText and footerProgress are inherited fields filled from this layout.
        footerView = findViewById(R.id.id_loading_foot);
        footerText = (TextView)findViewById(R.id.id_campus_loading_tips);
        footerProgress = (ProgressBar)findViewById(R.id.id_campus_loading_pb);

        photoGrid = (WaterFallGridView)findViewById(R.id.id_water_fall);
        photoGrid.setScrollView(scrollView);


        schoolRadio = (RadioButton)findViewById(R.id.id_search_school);
        // The selected flag, not the checked state, records the search mode; it starts in school
        // mode, and onClick reads it to choose the query type.
        schoolRadio.setSelected(true);
        RadioGroup rd = (RadioGroup)findViewById(R.id.id_tab_area);
        rd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The first tab maps to photo type 2 and the second to type 1.
                if (checkedId == R.id.id_tab_radio1) {
                    getPresenter().setPhotoType(2);
                } else if (checkedId == R.id.id_tab_radio2) {
                    getPresenter().setPhotoType(1);
                }
            }
        });


        genderButton = (ImageView)findViewById(R.id.id_gender);
        genderButton.setOnClickListener(this);
        moveBar = (MoveBar) findViewById(R.id.id_move_bar);
        moveBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The presenter gets a new distance only when the finger lifts; while dragging,
                // onProgressChanged updates just the label.
                getPresenter().onResult(progressToDistance(moveBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = progressToDistance(progress);
                moveBar.setText(value+"km");
            }
        });
        // Max is round(sqrt(25150)) = 159. progressToDistance(159) = round(505.62) = 506, which is
        // clamped to 500, so the top of the bar reads 500km.
        moveBar.setMax(getMaxProgress());
        moveBar.setProgress(0);
        moveBar.setText("0km");


        indicatorView = findViewById(R.id.id_layout_indicator);
        tagList = (TagList)findViewById(R.id.id_tag);
        touchLayout = (TouchEventAbsoluteLayout)findViewById(R.id.id_touch);
        menuRegion = findViewById(R.id.id_personal_photo_menu_region);
        menuImage = findViewById(R.id.menu_image);
        touchLayout.setTouchView(menuImage);
        touchLayout.setOnMoveView(menuRegion);
        touchLayout.setCallback(this);
        touchLayout.bringToFront();
        // Places the menu region 260dp above the bottom of the screen. setY needs API 11, and
        // older devices set the AbsoluteLayout y parameter instead.
        int y = BaseApplication.getInstance().getScreenHeight() - StringUtils.dipToPixels(getContext(), 260);
        if(Build.VERSION.SDK_INT >= 11){
            menuRegion.setY(y);
        }else{
            AbsoluteLayout.LayoutParams param  = (AbsoluteLayout.LayoutParams)menuRegion.getLayoutParams();
            param.y = y;
        }
        messageHolder = findViewById(R.id.id_layout_message_holder);
        nameView = (TextView)findViewById(R.id.id_name);
        contentView = (TextView)findViewById(R.id.id_text);
        tagList.setTagListItemClickListener(this);

        indicatorView.setOnClickListener(this);
        messageHolder.setOnClickListener(this);

        searchInput = (EditText)findViewById(R.id.id_search_content);
        searchArea = (RadioGroup)findViewById(R.id.id_search_area);
        searchArea.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // School search allows up to 40 bytes of input and user search 12, via
                // ByteLengthFilter. The schoolRadio selected flag is kept in step with the choice.
                if(checkedId==R.id.id_search_school) {//按学校搜索
                    searchInput.setHint(R.string.hint_search_school);
                    schoolRadio.setSelected(true);
                    searchArea.setBackgroundResource(R.drawable.search_rd_school);
                    searchInput.setFilters(new InputFilter[]{new ByteLengthFilter(40)});
                } else if(checkedId==R.id.id_search_user){//按用户搜索
                    searchInput.setHint(R.string.hint_search_user);
                    schoolRadio.setSelected(false);
                    searchArea.setBackgroundResource(R.drawable.search_rd_user);
                    searchInput.setFilters(new InputFilter[]{new ByteLengthFilter(12)});
                }
            }
        });
        searchCommit = findViewById(R.id.id_search_commit);
        searchCommit.setOnClickListener(this);
        clearButton = (ImageView)findViewById(R.id.search_box_clear);
        clearButton.setOnClickListener(this);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A blank or all-space query shows the area selector; any other text swaps it for
                // the commit and clear buttons.
                if("".equals(s.toString().trim())){
                    searchArea.setVisibility(VISIBLE);
                    searchCommit.setVisibility(INVISIBLE);
                    clearButton.setVisibility(GONE);
                }else{
                    searchArea.setVisibility(INVISIBLE);
                    searchCommit.setVisibility(VISIBLE);
                    clearButton.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming calls setText, which re-enters this watcher. The second pass finds
                // equal lengths and stops, so " ab " settles as "ab".
                if(s.toString().length()!=s.toString().trim().length()){//防止输入空格
                    searchInput.setText(s.toString().trim());
                }
            }
        });

        // The presenter must exist before getAdapter runs, because the adapter's item click
        // listener is the presenter.
        setPresenter(new PersonalPhotoPresenter());
        photoAdapter = getAdapter();
        photoGrid.setAdapter(photoAdapter);
        setNeedScrollToTop(false);
        return refreshScrollView;
    }

    /**
     * Protected so a subclass can supply a different adapter; it is called once the grid and
     * presenter exist.
     */
    protected PersonalPhotoAdapter getAdapter(){
        PersonalPhotoAdapter adapter = new PersonalPhotoAdapter(getContext(), photoGrid);
        adapter.setItemClickListener(getPresenter());
        return adapter;
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    public void setData(List<CachePersonalPhoto> photos, boolean cleanOld) {
        // Without an adapter, for example after onShow, incoming data is dropped.
        if(photoAdapter!=null) {
            // When cleanOld is false, old photos are cleared and the grid's columns reset before
            // adding; when true, photos are appended. requestLayout makes the scroll view
            // remeasure the grown grid.
            if (!cleanOld) {
                photoAdapter.clearAll();
                photoGrid.initColumns();
            }
            photoAdapter.addPhotos(photos);
            photoAdapter.notifyDataSetChanged();
            scrollView.requestLayout();
        }
    }

    @Override
    public void onShow() {
        // Detaches and nulls the grid and adapter before the base onShow. Later calls guarded by
        // null checks (setData, onScrollChanged, getPersonalPhotos, the page callbacks) then do
        // nothing or return empty lists.
        if(photoGrid!=null){
            photoGrid.setAdapter(null);
            photoGrid.clearViews();
            photoGrid = null;
        }
        if(photoAdapter!=null){
            photoAdapter.clearAll();
            photoAdapter.clearItems();
            photoAdapter=null;
        }
        super.onShow();
    }

    @Override
    public void onBottom() {
        // Reaching the bottom of the scroll view triggers the inherited load-more path.
        onLastItemVisible();
    }

    @Override
    public void onTop() {
        //do nothing
    }

    @Override
    public void onScroll() {
        if(invalidateListener!=null) invalidateListener.onLoadMore();
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if(photoGrid!=null) {
            // The grid is refreshed on every scroll offset change so it can update cells for the
            // new position.
            photoGrid.refresh();
        }
    }

    @Override
    public void onMiddle() {
        ;
    }

    @Override
    public void onScrollStop() {
        ;
    }

    @Override
    public ArrayList<CachePersonalPhoto> getPersonalPhotos() {
        return photoAdapter!=null?photoAdapter.getPhotos():new ArrayList<CachePersonalPhoto>();
    }

    @Override
    public void expand() {
        // Triggers a refresh and sets needsRefresh, which isExpanded then reports as true.
        getPresenter().refreshData();
        this.needsRefresh=true;
    }

    @Override
    public boolean isExpanded() {
        return this.needsRefresh;
    }

    @Override
    public void onClick(View v) {
        // Taps on the menu handle, indicator, message holder or menu region toggle the tag
        // indicator and return. If the indicator is hidden and no tags are loaded, a toast is
        // shown and the presenter reloads instead.
        if(v.getId()==R.id.menu_image||v.getId()==R.id.id_layout_indicator||v.getId()==R.id.id_layout_message_holder||v.getId()==R.id.id_personal_photo_menu_region){
            // This assumes the tag list's adapter is a TagList.TagListAdapter.
            if(indicatorView.getVisibility()==View.GONE&&((TagList.TagListAdapter)tagList.getAdapter()).getItems().size()==0){//没有标签时提示并重新加载
                ToastHelper.showToast(getContext(),getResources().getString(R.string.have_no_type_tag), Toast.LENGTH_SHORT);
                getPresenter().onRefresh();
            }else {
                indicatorView.setVisibility(indicatorView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                return;
            }
        }
        if(v.getId()==R.id.id_search_commit){
            indicatorView.setVisibility(indicatorView.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
            nameView.setText(searchInput.getText().toString());
            // The query type is 3 when school mode is selected and 5 for user mode. The query text
            // is shown as the title before showEmpty2 clears the box.
            this.getPresenter().isItemMatch(searchInput.getText().toString(), schoolRadio.isSelected()? 3:5);
            this.setCount(View.VISIBLE);
            showEmpty2();
        }else if(v.getId()==R.id.search_box_clear){
            searchInput.setText("");
        }else if(v.getId()==R.id.id_gender){
            // The presenter's selected count is passed back to it as the gender value.
            int gender = this.getPresenter().getSelectedCount();
            getPresenter().setGender2(gender);
        }
    }

    private void showEmpty2(){
        // Clearing the text also fires the watcher, which restores the area selector and hides the
        // clear button; the soft keyboard is then dismissed.
        searchCommit.setVisibility(View.INVISIBLE);
        searchInput.setText("");
        searchArea.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchCommit.getWindowToken(),0);
    }

    @Override
    public void showPhotoItems(List<CachePhotoTag> itemList) {
        // tagList may be null, but itemList must not be, since its size is read.
        if(tagList!=null)
        tagList.setListWithCount(itemList, itemList.size());
    }

    @Override
    public void onTagClick(CachePhotoTag photoItem, boolean isAdd) {
        // Picking a tag resets the search box, toggles the indicator, shows the tag name as the
        // title, and asks the presenter to filter by the tag id.
        showEmpty2();
        indicatorView.setVisibility(indicatorView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        nameView.setText(photoItem.tagName);
        getPresenter().setTagId(photoItem.tagId);
    }

    @Override
    public void setCount(int visibility) {
        messageHolder.setVisibility(visibility);
    }

    @Override
    public void setMoveBar(int distance) {
        // This is the inverse of progressToDistance. For example, 50km gives sqrt(2500) = 50, and
        // 8km gives sqrt(400) = 20, which maps back to 20*2*20/100 = 8.
        moveBar.setProgress(distanceToProgress(distance));
        moveBar.setText(distance+"km");
    }

    private int getMaxProgress(){
        return (int)Math.round(Math.sqrt(25150.0));
    }

    private int distanceToProgress(int distance){
        // Progress is sqrt(50 × distance), so the slider gives finer control at short distances.
        return (int)Math.round(Math.sqrt(distance*100.0/2.0));
    }

    private int progressToDistance(int progress){
        final int MAX = 500;
        // Distance = 2p²/100, rounded: progress 100 gives 200km and 20 gives 8km. The integer
        // product stays small because progress is at most 159.
        int target = Math.round(progress*2*progress/100.0F);
        return target<=MAX?target:MAX;
    }

    @Override
    public boolean canSelectItem(int pos) {
        // Position 0 sets gender 1 and any other position sets 2. It returns false every time.
        popItemIndex = pos;
        getPresenter().setGender2(popItemIndex == 0?1:2);
        return false;
    }

    @Override
    public void onItemSelected(int pos) {}

    /**
     * Starts at 1 and is overwritten by canSelectItem.
     */
    int popItemIndex = 1;
    @Override
    public int getCurrentPopItemIndex() {
        return popItemIndex;
    }

    public List<CachePersonalPhoto> getPhotoList(){
        return photoAdapter==null?new ArrayList<CachePersonalPhoto>():photoAdapter.getPhotos();
    }
    @Override
    public void setGender(int gender) {
        // Gender 1 shows the girl icon; any other value shows the boy icon.
        if(gender== 1){
            genderButton.setImageResource(R.drawable.ic_gender_girl_checked);
        }else{
            genderButton.setImageResource(R.drawable.ic_gender_boy_checked);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        // Statistics start when the page is hidden and stop in pause.
        startStatistic();
    }

    @Override
    public void pause() {
        stopStatistic();
        super.pause();
    }

    @Override
    public void onPageShown() {
        if(photoGrid!=null)photoGrid.setBackground(false);
    }

    @Override
    public void onPageHidden() {
        if(photoGrid!=null)photoGrid.setBackground(true);
    }

    @Override
    public void setBackground(int drawableResId) {
        // The argument is applied as a colour value through setBackgroundColor, not as a drawable
        // resource.
        refreshScrollView.setBackgroundColor(drawableResId);
    }

    @Override
    public void onItemAction(int pos, Object item) {

    }

    @Override
    public void onItemClick(View item) {//相当于onclick
        // Item clicks go through onClick, so only items whose ids match the buttons above have any
        // effect.
        onClick(item);
    }
}
