/*
 * Friend-list page view that puts two list headers, a search entry and a row of function items,
 * above the list built by FriendListBase, and passes every header click to the presenter as a view
 * id through setProgress. getFunctionView keeps the function items in fields. showChoices,
 * setChatRoomVisibility and setContactFriendVisibility later change the visibility of those items,
 * so the headers must be built before those calls. Statistics start when the page is hidden and
 * stop on pause. Showing the page reloads its data.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.FriendCache2;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.animation.BackgroundHost;
import com.teltano.loochadroid.campuscloud.presenter.ProgressPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.FriendListPresenter;
import com.teltano.loochadroid.campuscloud.presenter2.UserAvatarPresenter;
import com.teltano.loochadroid.campuscloud.view.ChoiceView;
import com.teltano.loochadroid.listener.LoadMoreListener;
import com.teltano.loochadroid.listener.RefreshListener;
import com.teltano.loochadroid.service.StatisticManager;
import com.teltano.loochadroid.ui.view.invalidate.Invalidatable;

public class FriendListView extends FriendListBase<ChoiceView, ProgressPresenter<ChoiceView>> implements View.OnClickListener,
        AbsListView.OnScrollListener, MainPageBaseView.PageLifecycle , BackgroundHost , ChoiceView, RefreshListener, StatisticManager.StatisticModel,Invalidatable {
    /**
     * Header items taken from the function layout in getFunctionView; they stay null until that
     * method has run.
     */
    private View newFriendsView;
    private View newView;
    private View buzzingFriendsView;
    private View recommendView;
    private View chatRoomListView;

    public FriendListView(Context context) {
        super(context);
    }

    public FriendListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FriendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int countHeaders(ListView listView) {
        // Both views are added as list headers, so they take positions 0 and 1 ahead of the friend
        // rows; the returned 2 matches the two addHeaderView calls here.
        listView.addHeaderView(getSearchView());
        listView.addHeaderView(getFunctionView());
        return 2;
    }

    @Override
    protected ProgressPresenter<ChoiceView> getFriendListPresenter() {
        return new FriendListPresenter();
    }

    public int getSelectionType() {
        return 0;
    }

    @Override
    public void addContact(FriendCache2 friend) {
        // Adding a contact from this list opens that friend's profile, using the friend converted
        // to a contact.
        UserAvatarPresenter.openProfile(getContext(), friend.toContact());
    }

    public View getSearchView() {
        // Inflated with no parent because the list attaches it as a header; its clicks go to
        // onClick like the function items.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_friend_list_search_view, null);
        view.setOnClickListener(this);
        return view;
    }


    /**
     * Set from outside through setInvalidateListener; onScroll notifies it, and a null value
     * switches that off.
     */
    private LoadMoreListener invalidateListener;

    public View getFunctionView() {
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_friend_list_function, null);
        newFriendsView = headerView.findViewById(R.id.id_new_friends);
        newView = headerView.findViewById(R.id.id_new);
        buzzingFriendsView = headerView.findViewById(R.id.id_buzzing_friends);
        chatRoomListView = headerView.findViewById(R.id.id_my_chat_room_list);
        recommendView = headerView.findViewById(R.id.id_recommend);

        // All five items share one click handler, which tells them apart only by view id.
        newFriendsView.setOnClickListener(this);
        newView.setOnClickListener(this);
        buzzingFriendsView.setOnClickListener(this);
        chatRoomListView.setOnClickListener(this);
        recommendView.setOnClickListener(this);
        headerView.setClickable(true);
        return headerView;
    }

    @Override
    public void onClick(View v) {
        // The search view and all five function items arrive here; only the clicked view's id is
        // passed on, and the presenter decides what it means.
        getPresenter().setProgress(v.getId());
    }


    @Override
    public void setInvalidateListener(LoadMoreListener invalidateListener) {
        this.invalidateListener = invalidateListener;
    }

    //滚动事件
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires on every scroll callback whenever a listener is set, not only when the end of the
        // list is reached.
        if(invalidateListener != null){
            invalidateListener.onLoadMore();
        }
    }

    @Override
    public void onRefresh() {
        // Position 0 is the first header, the search view, so this jumps to the very top of the
        // list.
        getListView().setSelection(0);
    }

    @Override
    public void showChoices(String[] images, String unread) {
        // Falls back to the plain new item when there are no avatars or the unread count is
        // exactly the text "0"; a null unread count with non-null images still takes the avatar
        // branch.
        if (images == null || TextUtils.equals(unread, "0")) {
            newFriendsView.setVisibility(View.GONE);
            newView.setVisibility(View.VISIBLE);
        } else {
            if (images.length > 0) {
                UserAvatarView imageView1, imageView2, imageView3, imageView4;
                TextView unreadText;
                imageView1 = (UserAvatarView) newFriendsView.findViewById(R.id.id_image1);
                imageView2 = (UserAvatarView) newFriendsView.findViewById(R.id.id_image2);
                imageView3 = (UserAvatarView) newFriendsView.findViewById(R.id.id_image3);
                imageView4 = (UserAvatarView) newFriendsView.findViewById(R.id.id_image4);
                unreadText = (TextView) newFriendsView.findViewById(R.id.id_unread);
                // All four slots are hidden first, then the first min(length, 4) are shown; for
                // example, 2 images show slot 1 with images[0] and slot 2 with images[1], slots 3
                // and 4 stay hidden, and any image past the fourth is ignored.
                imageView1.setVisibility(View.GONE);
                imageView2.setVisibility(View.GONE);
                imageView3.setVisibility(View.GONE);
                imageView4.setVisibility(View.GONE);
                if (images.length > 3) {
                    imageView4.setVisibility(View.VISIBLE);
                    // Each avatar string is trimmed before it is loaded.
                    imageView4.setAvatar(images[3].trim());
                }
                if (images.length > 2) {
                    imageView3.setVisibility(View.VISIBLE);
                    imageView3.setAvatar(images[2].trim());
                }
                if (images.length > 1) {
                    imageView2.setVisibility(View.VISIBLE);
                    imageView2.setAvatar(images[1].trim());
                }
                if (images.length > 0) {
                    imageView1.setVisibility(View.VISIBLE);
                    imageView1.setAvatar(images[0].trim());
                }
                unreadText.setText(unread);
                newView.setVisibility(View.GONE);
                newFriendsView.setVisibility(View.VISIBLE);
            } else {
                // An empty array gets the same plain view as a null one.
                newFriendsView.setVisibility(View.GONE);
                newView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void setChatRoomVisibility(int visibility) {
        // Uses the field without a null check, so getFunctionView must have run first.
        chatRoomListView.setVisibility(visibility);
    }

    @Override
    public void onHide() {
        super.onHide();
        // Statistics start after the base hide logic has run.
        startStatistic();
    }

    @Override
    public void pause() {
        // Statistics stop before the base pause logic runs, the reverse of the order in onHide.
        stopStatistic();
        super.pause();
    }

    @Override
    public void setContactFriendVisibility(int visibility) {
        // Unlike the other header setters, this one does nothing if the function header has not
        // been built yet.
        if(recommendView!=null){
            recommendView.setVisibility(visibility);
        }
    }

    @Override
    public void setBackground(int backgroundColorResource) {
        // The argument is applied to the list directly as a color int, not resolved as a resource
        // id.
        getListView().setBackgroundColor(backgroundColorResource);
    }

    @Override
    public void onPageShown() {
        // The list data is reloaded each time the page is shown.
        reloadData();
    }

    @Override
    public void onPageHidden() {
    }
}
