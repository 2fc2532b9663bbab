/*
 * Extends FootBar into a tab bar that holds items directly until four are present, then routes
 * further items into a PopupMenu that takes the last slot. The first overflow moves the current
 * last item into the menu and inserts the menu view. Removing a bar item pulls the first menu
 * entry back into the bar, and the menu is dissolved once it holds one entry or none. Choosing a
 * menu entry swaps it with the bar item before the menu. Clicks from FootBar go to a listener held
 * by weak reference.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.teltano.loochadroid.R;

import java.lang.ref.WeakReference;

public class TabBar extends FootBar implements FootBar.OnItemClickListener,PopupMenu.OnMenuItemSelectedListener {
    private WeakReference<TabItemClickListener> listenerRef2 ;
    private PopupMenu popupMenu ;

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setMode(1);
        initPopupMenu(context, attrs);
        allowReselect = true;
    }

    private void initPopupMenu(Context context, AttributeSet attrs) {
        // Width 0 with weight 1 gives the menu a weighted share of the row. The same icon is used
        // for both states, and this bar listens to both the menu and FootBar.
        popupMenu =new PopupMenu(context, attrs);
        popupMenu.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        menuParams.weight =1;
        popupMenu.setLayoutParams(menuParams);
        popupMenu.setMenuButtonDrawableUp(R.drawable.ic_tab_bar_more);
        popupMenu.setMenuButtonDrawableDown(R.drawable.ic_tab_bar_more);
        popupMenu.setPopupMenuOnItemClickListener(this);

        super.setOnFootBarOnItemClickListener(this);
    }

    private static final int MAX_CHILD_COUNT = 4 ;

    // Items beyond MAX_CHILD_COUNT go into the popup menu
    @Override
    protected void addItemView(int itemId, View view) {
        // An id the bar already holds goes to FootBar even when the bar is full.
        if(items.size()>=MAX_CHILD_COUNT && !super.hasItem(itemId)){
            // On the first overflow this moves the bar's last item into the menu and adds the menu
            // view.
            loadAttributes();
            ItemHolder holder = getHolder(view);
            // The menu entry copies the item view's label text and its left drawable.
            popupMenu.addDrawableItem(itemId,holder.label.getText().toString(),holder.label.getCompoundDrawables()[0],null);
        }else{
            super.addItemView(itemId,view);
        }
    }

    private void loadAttributes() {
        // Once the last child is the menu, nothing is moved, so the move happens once per
        // overflow.
        View view = getChildAt(getChildCount()-1) ;
        ItemHolder holder = getHolder(view);
        if(!(view instanceof PopupMenu)){
            removeItem(holder.index);
            items.put(R.id.popup_menu,popupMenu);
            addView(popupMenu);
            popupMenu.addDrawableItem(holder.index,holder.label.getText().toString(),holder.label.getCompoundDrawables()[0],null);
        }
    }

    private void swapDefaultItem(int index){
        // The bar item just before the menu, which is the last child, is the one swapped out.
        ItemHolder holder = getHolder(getChildAt(getChildCount() - 2));
        PopupMenu.ItemInfo ii = popupMenu.getItemById(index);
        View newItemView = getNewDefaultItem();
        if(null!=newItemView) {
            ItemHolder newHolder = getHolder(newItemView);
            if(null!=newHolder) {
                // The new bar view takes the menu entry's id, icon and text.
                newHolder.index = ii.position;
                newHolder.label.setCompoundDrawablesWithIntrinsicBounds(ii.view.getCompoundDrawables()[0], null, null, null);
                newHolder.label.setText(ii.view.getText().toString());
                super.removeItem(holder.index);
                // After the removal, getChildCount()-1 is again the slot just before the menu.
                addItemViewAt(newHolder.index, newItemView, getChildCount()-1);
                popupMenu.removeItem(ii.position);
                popupMenu.addDrawableItem(holder.index,holder.label.getText().toString(),holder.label.getCompoundDrawables()[0],null);
                // The new item is selected after the displaced one has gone into the menu.
                selectItem(newHolder.index);
            }
        }

    }

    private void restoreFromPopup(PopupMenu.ItemInfo ii) {
        // Removes the menu view and its items entry; the remaining entry, if any, leaves the menu
        // and is handed to setItemDrawable under its own id with its icon and text.
        removeView(popupMenu);
        items.remove(R.id.popup_menu);
        if(null!=ii){
            popupMenu.removeItem(ii.position);
            setItemDrawable(ii.position,ii.view.getCompoundDrawables()[0],ii.view.getText().toString());
        }
    }

    @Override
    public void removeItem(int itemId) {
        // Menu entries are removed from the menu alone. Removing a bar item while the menu is not
        // empty refills the freed slot with the first menu entry, inserted just before the menu.
        if(popupMenu.hasItem(itemId)){
            popupMenu.removeItem(itemId);
        }else if(hasItem(itemId)){
            if(0<popupMenu.getItemCount()) {
                super.removeItem(itemId);
                PopupMenu.ItemInfo ii = popupMenu.getItemAt(0);
                if(null==ii)
                    return;
                popupMenu.removeItem(ii.position);
                View newItem = getNewDefaultItem();
                if(null==newItem)
                    return;
                ItemHolder holder = getHolder(newItem);
                if(null==holder)
                    return;
                holder.index= ii.position;
                holder.label.setCompoundDrawablesWithIntrinsicBounds(ii.view.getCompoundDrawables()[0], null, null, null);
                holder.label.setText(ii.view.getText().toString());
                addItemViewAt(holder.index, newItem, getChildCount()-2);
            }else{
                super.removeItem(itemId);
            }
        }
        // Checked after every removal; for example, a menu left with one entry is dissolved.
        if(1>=popupMenu.getItemCount()){
            restoreFromPopup(popupMenu.getItemAt(0));
        }
    }

    @Override
    public void selectItem(int id) {
        // Menu entries are selected through the menu's own click path; bar items go through
        // FootBar.
        if(popupMenu.hasItem(id)){
            popupMenu.performItemClick(id);
        }else{
            super.selectItem(id);
        }
    }

    @Override
    public boolean hasItem(int id) {
        // Counts ids in both the bar and the menu.
        return popupMenu.hasItem(id)||super.hasItem(id);
    }

    @Override
    public void onMenuItemSelected2(int position) {
            swapDefaultItem(position);
    }

    private void notifyTabSelected(int id) {
        if(null!=listenerRef2){
            TabItemClickListener listener = listenerRef2.get();
            if(null!=listener){
                // Exceptions from the listener are printed and swallowed, so they do not reach
                // FootBar's click handling.
                try {
                    listener.onTabItemClick(id);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    public void setOnTabBarOnItemClickListener(TabItemClickListener listener){
        // Held weakly, so the caller must keep its own reference for callbacks to keep arriving.
        listenerRef2 = new WeakReference<TabItemClickListener>(listener);
    }

    @Override
    public void onItemClick3(int index) {
        notifyTabSelected(index);
    }

    public interface TabItemClickListener{
        public void onTabItemClick(int id);
    }
}
