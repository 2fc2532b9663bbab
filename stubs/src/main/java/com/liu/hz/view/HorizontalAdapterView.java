// Stand-in for an outside horizontal list view library (HorizontalAdapterView): lays out its adapter's views in a
// row that scrolls sideways.
package com.liu.hz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/** A view whose children come from an adapter and whose items can be clicked. */
public abstract class HorizontalAdapterView<T extends Adapter> extends ViewGroup {
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(HorizontalAdapterView<?> parent, View view, int position, long id);
    }

    public HorizontalAdapterView(Context context) {
        super(context);
    }

    public HorizontalAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public abstract void setSelection(int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public boolean performItemClick(View view, int position, long id) {
        if (onItemClickListener == null) {
            return false;
        }
        playSoundEffect(android.view.SoundEffectConstants.CLICK);
        onItemClickListener.onItemClick(this, view, position, id);
        return true;
    }
}
