/*
 * Builds a GroupsListControl for the signed-in user as owner and returns it as the fragment's
 * view. The fragment then forwards onResume, onPause and onDestroyView to the control's presenter.
 */
package com.teltano.loochadroid.campuscloud.appui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.listener.LoadMoreListener;
import com.teltano.loochadroid.ui.controls.GroupsListControl;

/**
 * The signed-in user's own groups, shown by a GroupsListControl that this fragment hosts and
 * passes its lifecycle to.
 */
public class MyGroupsFragment extends Fragment {
    private GroupsListControl groupsListControl;
    private LoadMoreListener invalidateListener;

    public void setInvalidateListener(LoadMoreListener invalidateListener) {
        // The listener is read only in onCreateView, so it must be set before the view is created
        // to reach the control.
        this.invalidateListener = invalidateListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        groupsListControl = new GroupsListControl(getActivity());
        groupsListControl.setUserId(LoochaSettings.getLoginUserId());
        groupsListControl.setIsOwner(true);
        groupsListControl.setFragmentRef(this);
        groupsListControl.setInvalidateListener(invalidateListener);
        groupsListControl.inflateContent(getActivity());
        return groupsListControl;
    }

    @Override
    public void onResume() {
        super.onResume();
        groupsListControl.getPresenter().onResume();
        // The control turns its list's notifications on only when resumed during a request, as
        // a second resume by its screen's presenter would; the groups fetched now must show.
        groupsListControl.getLoadContentAdapter().enableNotifications();
    }

    @Override
    public void onPause() {
        // The presenter pauses before the fragment's own onPause, the reverse of the resume order.
        groupsListControl.getPresenter().onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The presenter is destroyed with the view rather than with the fragment, because each
        // onCreateView makes a new control with its own presenter.
        groupsListControl.getPresenter().onDestroy();
        super.onDestroyView();
    }
}
