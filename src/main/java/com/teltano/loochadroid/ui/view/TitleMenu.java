/*
 * Uses the inherited menuButton as a screen title: the setters write text, image and sub-title
 * onto it, and onClick routes taps either to the inherited popup handling or to the
 * TitleMenuListener. Both constructors register the instance as the popup's item listener, so
 * onMenuItemSelected2 receives the chosen items and forwards them. With no listener set through
 * setTitleMenuOnItemClickListener, both taps and choices are dropped.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The title of a screen, shown on its menu button. A tap on the title goes to
 * TitleMenuListener.onTitleClick; when items are added the title opens them as a popup menu and the
 * chosen item goes to TitleMenuListener.onMenuItemSelected.
 */
public class TitleMenu extends PopupMenu implements PopupMenu.OnMenuItemSelectedListener {

    public interface TitleMenuListener {
        boolean onMenuItemSelected(int itemId);

        void onTitleClick(View view);
    }

    private TitleMenuListener titleMenuListener;
    private CharSequence title;
    /**
     * Public, and set only by setTitleWithSubTitle.
     */
    public CharSequence subTitle;
    private boolean disableItems;

    public TitleMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPopupMenuOnItemClickListener(this);
    }

    public TitleMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPopupMenuOnItemClickListener(this);
    }

    public TextImageView getMenuBtn() {
        return menuButton;
    }

    public void setTitleMenuOnItemClickListener(TitleMenuListener listener) {
        this.titleMenuListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With one item or none there is nothing to choose from, so the tap is reported as a title
        // click; two or more items go to the inherited handling unless disableItems is set.
        if (getItemCount() > 1 && !disableItems) {
            super.onClick(v);
        } else if (titleMenuListener != null) {
            titleMenuListener.onTitleClick(v);
        }
    }

    @Override
    public void onMenuItemSelected2(int itemId) {
        if (titleMenuListener != null) {
            // The listener's boolean result is not used.
            titleMenuListener.onMenuItemSelected(itemId);
        }
    }

    /** While disabled the title only reports taps and opens no items. */
    public void setDisableItems(boolean disable) {
        this.disableItems = disable;
    }

    public void setTitleText(CharSequence text) {
        this.title = text;
        // A null title becomes empty text, which TextImageView.setText hides.
        menuButton.setText(text == null ? "" : text.toString());
        // Every title change clears the image, so a plain title never keeps an earlier image;
        // setTitleWithDrawables sets it again right after.
        menuButton.setImage(0);
        menuButton.setVisibility(View.VISIBLE);
    }

    public CharSequence getTitleText() {
        return title;
    }

    /** The title with an image after it; resLeft 0 and resRight 0 show none. */
    public void setTitleWithDrawables(CharSequence text, int resLeft, int resRight) {
        setTitleText(text);
        // Only one image is shown, placed after the text: resRight if it is non-zero, otherwise
        // resLeft.
        menuButton.setImage(resRight != 0 ? resRight : resLeft);
    }

    /** The title with a sub-title below it; an empty sub-title is hidden. */
    public void setTitleWithSubTitle(CharSequence text, CharSequence subTitle) {
        setTitleText(text);
        // setTitleText leaves the sub-title as it is, so only this method changes or hides it.
        this.subTitle = subTitle;
        menuButton.setSubTitle(subTitle);
    }

    /**
     * Offers an item under the title, labelled originalTitle; type and noticeId tell what the item
     * shows when it is chosen, which the owner sets with setTitleWithSubTitle.
     */
    public void addItemWithSubTitle(int id, CharSequence originalTitle, CharSequence title, CharSequence subTitle, int type, int noticeId) {
        // The item is labelled with originalTitle, and a null becomes an empty label.
        addTextItem(id, originalTitle == null ? "" : originalTitle.toString());
    }

    public void setTitle(String text, String subTitle) {
        setTitleWithSubTitle(text, subTitle);
    }
}
