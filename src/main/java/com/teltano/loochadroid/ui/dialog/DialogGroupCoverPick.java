/*
 * Lets the user pick a group cover from a grid of three built-in images plus a final create entry,
 * then reports the choice through getSelectedIndex and isConfirmed once the dialog has closed. The
 * constructor builds the whole view, sizes the grid to its full content height inside a ScrollView
 * and wires the confirm button. Tapping a built-in cover only moves the selection mark; tapping
 * the create entry or the confirm button sets confirmed and dismisses. selectedIndex is shared
 * between the adapter's click handler and the callers, with -2 standing for the create entry.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.teltano.loochadroid.campuscloud.R;

public class DialogGroupCoverPick extends Dialog implements View.OnClickListener {

    private ScrollView scrollView;
    private GridView coverGrid;
    private View confirmButton;
    private CoverAdapter coverAdapter;

    public DialogGroupCoverPick(Context context) {
        super(context, com.teltano.loochashareutil.R.style.TransNoTitleBar);
        setContentView(R.layout.layout_campus_group_cover_select);
        scrollView = (ScrollView) findViewById(R.id.id_campus_show_scroll);
        // Keeps the scroll bar drawn instead of fading it out after scrolling stops.
        scrollView.setScrollbarFadingEnabled(false);
        coverGrid = (GridView)findViewById(R.id.id_campus_cover_gallery);
        // A cache colour hint of 0, which is transparent, stops the grid from drawing a solid
        // colour behind items while scrolling.
        coverGrid.setCacheColorHint(0);
        coverAdapter = new CoverAdapter(this.getContext());
        coverGrid.setAdapter(coverAdapter);
        // The cast requires the grid's parent in this layout to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) coverGrid.getLayoutParams();
        // An unspecified width and an AT_MOST height of Integer.MAX_VALUE >> 2 let the grid report
        // the height of all its rows. The shift keeps the size inside the 30 bits a MeasureSpec
        // gives it, clear of the mode bits. Fixing lp.height to that value stops the grid from
        // scrolling on its own inside the ScrollView.
        int wMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        coverGrid.measure(wMeasureSpec, hMeasureSpec);
        lp.height = coverGrid.getMeasuredHeight();
        coverGrid.setLayoutParams(lp);
        confirmButton = findViewById(R.id.id_campus_confirm);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 0 preselects the first built-in cover. Values 0 to 2 name built-in covers, and -2 means the
     * create entry was tapped.
     */
    private int selectedIndex = 0;
    /**
     * Only the confirm button and the create entry set this; it stays false when the dialog closes
     * any other way, for example with the back key.
     */
    private boolean confirmed = false;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    @Override
    public void onClick(View view) {
        // Confirm keeps whatever selectedIndex the grid last set, 0 if nothing was tapped.
        int id = view.getId();
        if(id == R.id.id_campus_confirm)
        {
            confirmed = true;
            dismiss();
        }
    }

    /**
     * Positions 0 to 2 are built-in covers and position 3 is the create entry; the adapter's `<=
     * 2` tests depend on this order.
     */
    private int[] coverResIds = new int[]{
            R.drawable.image_group_cover_small_0,
            R.drawable.image_group_cover_small_1,
            R.drawable.image_group_cover_small_2,
            R.drawable.bg_cover_create_item
    };

    /**
     * getCount and getItem are overridden to read coverResIds, so the ArrayAdapter's own item list
     * stays empty.
     */
    private class CoverAdapter extends ArrayAdapter {
        public CoverAdapter(Context context) {
            super(context,R.layout.layout_campus_group_cover_item);
        }

        @Override
        public int getCount() {
            return coverResIds.length;
        }

        @Override
        public Object getItem(int i) {
            return getCoverResId(i);
        }

        public Integer getCoverResId(int position)
        {
            return coverResIds[position];
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CoverViewHolder holder;
            if(view == null)
            {
                // The click listener is attached once per inflated view and reads its position
                // from the keyed tag. That tag is rewritten on every bind, so a recycled view
                // reports the position it currently shows.
                view = LayoutInflater.from(this.getContext()).inflate(R.layout.layout_campus_group_cover_item,null);
                view.setClickable(true);
                holder = new CoverViewHolder();
                holder.localCoverView = view.findViewById(R.id.id_campus_cover_local);
                holder.createCoverView = view.findViewById(R.id.id_campus_cover_create);
                holder.coverImage = (ImageView)view.findViewById(R.id.id_campus_cover);
                holder.selectedMark = view.findViewById(R.id.id_campus_cover_selected);
                // The holder goes in the plain tag and the position in the keyed tag, so neither
                // overwrites the other.
                view.setTag(holder);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (Integer) view.getTag(com.teltano.loochadroid.R.id.position);
                        // Picking a built-in cover only redraws the grid to move the mark. For
                        // example, tapping position 1 sets selectedIndex to 1 and the dialog stays
                        // open.
                        if(position <= 2)
                        {
                            selectedIndex = position;
                            notifyDataSetChanged();
                        }else{
                            // The create entry closes the dialog at once, with confirmed set and
                            // -2 as its marker.
                            selectedIndex = -2;
                            confirmed = true;
                            dismiss();
                        }
                    }
                });
            }else{
                holder = (CoverViewHolder) view.getTag();
            }
            view.setTag(com.teltano.loochadroid.R.id.position,i);
            // A built-in cover shows its image, plus the mark when it is the selected one. The
            // create entry shows its own view and never the mark.
            if(i <= 2)
            {
                holder.localCoverView.setVisibility(View.VISIBLE);
                holder.createCoverView.setVisibility(View.GONE);
                holder.coverImage.setImageResource(getCoverResId(i));
                if(selectedIndex == i)
                {
                    holder.selectedMark.setVisibility(View.VISIBLE);
                }else{
                    holder.selectedMark.setVisibility(View.GONE);
                }
            }else{
                holder.localCoverView.setVisibility(View.GONE);
                holder.createCoverView.setVisibility(View.VISIBLE);
            }
            return view;
        }

        private class CoverViewHolder{
            View localCoverView;
            View createCoverView;
            ImageView coverImage;
            View selectedMark;
        }
    }
}
