/*
 * Base for cursor-backed list adapters that adds single or multiple row selection and data-change
 * callbacks. setChoiceMode turns selection on or off and creates the position set; setSelected,
 * toggleSelection and setAllSelected modify it, redraw the rows and report the all-selected flag
 * and count to a weakly held SelectionListener. Content changes reach the ContentListener only
 * after enableNotifications, which also fires onDataReset when switching from disabled to enabled.
 * A weakly held Fragment, when set, launches result activities; otherwise the context is cast to
 * Activity.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.ResourceCursorAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class CheckableCursorAdapter extends ResourceCursorAdapter implements AbsListView.OnScrollListener{
    private int choiceMode = AbsListView.CHOICE_MODE_NONE;
    /**
     * True whenever the choice mode is not NONE; subclasses read it to suppress long-press menus
     * while selecting.
     */
    protected boolean selectionMode;
    /**
     * Holds row positions, not ids, and stays null until a non-NONE choice mode is first set.
     */
    private Set<Integer> selectedPositions;
    /**
     * Held weakly so the adapter does not keep the listener alive; a cleared reference silently
     * skips notification.
     */
    private WeakReference<SelectionListener> selectionListener;
    protected ContentListener contentListener;
    /**
     * When true, isEmpty always reports false, so the list never treats itself as empty.
     */
    protected boolean forceNonEmpty;
    /**
     * Gates onContentChanged; starts off until enableNotifications is called.
     */
    private boolean notificationsEnabled = false;
    protected Context context;
    private WeakReference<Fragment> fragmentRef;
    public interface SelectionListener{

        void onSelectionChanged(boolean isAllSelected, int count);
    }

    public interface ContentListener{
        void onDataChanged();
        void onDataReset();
    }

    public CheckableCursorAdapter(Context context, int resId) {
        // Starts with no cursor and without automatic requery, so a cursor has to be supplied
        // later.
        super(context, resId, null, false);
        this.context = context;
    }

    public void onDataLoaded(){

    }

    public void setContentListener(ContentListener listener) {
        this.contentListener = listener;
    }

    public Context getContext(){
        return context;
    }

    public void setForceNonEmpty(boolean forceNonEmpty) {
        this.forceNonEmpty = forceNonEmpty;
    }

    @Override
    public boolean isEmpty() {
        return forceNonEmpty ? false : super.isEmpty();
    }

    @Override
    protected void onContentChanged() {
        if(contentListener != null && notificationsEnabled){
            contentListener.onDataChanged();
        }
    }

    protected void notifyDataReset() {
        if(contentListener != null){
            contentListener.onDataReset();
        }
    }

    // Returns true when multiple choice is not active and nothing was changed.
    public boolean setAllSelected(boolean selected){
        boolean bool = false;
        if(choiceMode != AbsListView.CHOICE_MODE_MULTIPLE || selectedPositions == null){
            bool = true;
        } else {
            selectedPositions.clear();
            if(selected){
                // Only positions that isSelectable accepts are added; with five rows and row 2
                // unselectable the set becomes {0, 1, 3, 4}.
                for(int i = 0; i < getCount(); i++){
                    if (isSelectable(i)){
                        selectedPositions.add(i);
                    }
                }
            }
            notifyDataSetChanged();
            notifySelectionChanged();
        }
        return bool;
    }

    /**
     * Subclasses override this to keep rows out of select-all.
     */
    protected boolean isSelectable(int position) {
        return true;
    }

    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
        // The set is created only once; switching between non-NONE modes keeps earlier selections,
        // while switching to NONE clears them.
        if (this.choiceMode != AbsListView.CHOICE_MODE_NONE) {
            if (selectedPositions == null) {
                selectedPositions = new HashSet<Integer>();
            }
            selectionMode = true;
        } else {
            if (selectedPositions != null) {
                selectedPositions.clear();
            }
            selectionMode = false;
        }
    }

    public int getChoiceMode() {
        return choiceMode;
    }

    public void toggleSelection(int position) {
        setSelected(position, !isSelected(position));
    }

    /**
     * Does nothing in NONE mode. In single mode selecting a row replaces the previous one, while
     * deselecting clears only if that row is the selected one: with {3}, setSelected(5, true)
     * gives {5} and setSelected(2, false) leaves {5}.
     */
    public void setSelected(int position, boolean value) {
        if (choiceMode != AbsListView.CHOICE_MODE_NONE) {

            if (choiceMode == AbsListView.CHOICE_MODE_MULTIPLE) {
                if (value) {
                    selectedPositions.add(position);
                } else {
                    selectedPositions.remove(position);
                }
            } else {
                if(value || isSelected(position)){
                    selectedPositions.clear();
                }
                if(value)
                    selectedPositions.add(position);
            }

            notifySelectionChanged();
            notifyDataSetChanged();
        }
    }

    public boolean isSelected(int position) {
        return (choiceMode != AbsListView.CHOICE_MODE_NONE && selectedPositions != null) ? selectedPositions
                .contains(position) : false;
    }

    public List<Integer> getSelectedPositions() {
        List<Integer> content = new ArrayList<Integer>();
        if (choiceMode != AbsListView.CHOICE_MODE_NONE && selectedPositions != null)
            content.addAll(selectedPositions);
        return content;
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    public boolean isAllSelected(){
        // Compares the selected count with the full row count, so with five rows and one
        // unselectable, select-all gives 4 and this stays false.
        return (choiceMode == AbsListView.CHOICE_MODE_MULTIPLE) && (selectedPositions != null) && getSelectedCount() == getCount();
    }

    private void notifySelectionChanged() {
        if(selectionListener != null && selectionListener.get() != null){
            selectionListener.get().onSelectionChanged(isAllSelected(),getSelectedCount());
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = new WeakReference<SelectionListener>(listener);
    }

    @Override
    protected void finalize() throws Throwable {
        if(getCursor() != null && !getCursor().isClosed()){
            getCursor().close();
        }
        super.finalize();
    }

    public void enableNotifications(){
        // onDataReset fires only on the switch from disabled to enabled, not on repeated calls.
        if(!notificationsEnabled){
            notificationsEnabled = true;
            notifyDataReset();
        }
    }

    public void disableNotifications(){
        notificationsEnabled = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    public void setFragment(Fragment fragment) {
        this.fragmentRef = new WeakReference<Fragment>(fragment);
    }

    public Fragment getFragment(){
        return fragmentRef != null ? fragmentRef.get() : null;
    }

    public void startResultActivity(Intent intent,int requestCode){
        // Without a live fragment the context must be an Activity for the cast to succeed.
        if(getFragment() != null){
            getFragment().startActivityForResult(intent,requestCode);
        } else {
            ((Activity)getContext()).startActivityForResult(intent,requestCode);
        }
    }
}
