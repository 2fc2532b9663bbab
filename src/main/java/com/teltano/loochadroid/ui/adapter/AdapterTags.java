/*
 * Shows a cursor of tags as colored chips. In removable mode each chip gets a remove icon and one
 * extra last row shows the add-tag text. getCount adds that row; getView builds and binds any
 * position past the cursor with a null cursor; bindView treats a null cursor as the add row.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;

public  class AdapterTags extends CheckableCursorAdapter{
    private boolean removable;
    public AdapterTags(Context c) {
        super(c, R.layout.layout_item_campus_activities_myspace_tag);
    }

    @Override
    public int getCount() {
        // Example: three tags in removable mode give four rows, and row 3 is the add row.
        return super.getCount()+(removable?1:0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context,cursor,parent);
        TagViewHolder viewHolder = new TagViewHolder();
        viewHolder.tagName = (TextView) view.findViewById(R.id.tag_nm);
        viewHolder.removeButton = (ImageView) view.findViewById(R.id.tag_nm_remove);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the cursor can't go through the cursor-backed getView, so the row is
        // built and bound directly. A recycled convertView already holds its TagViewHolder from
        // newView.
        if(position<super.getCount()){
            convertView = super.getView(position,convertView,parent);
        }else{
            if(convertView==null){
                convertView = newView(context,null,parent);
            }
            bindView(convertView,context,null);
        }
        return convertView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TagViewHolder viewHolder = (TagViewHolder) view.getTag();
        // The remove icon is hidden first because views are recycled; otherwise a removable chip's
        // icon would stay on the add row.
        viewHolder.removeButton.setVisibility(View.GONE);
        if(cursor!=null){
            String tag = cursor.getString(cursor.getColumnIndex("_tag"));
            viewHolder.tagName.setText(tag);
            viewHolder.tagName.setTextColor(getContext().getResources().getColor(com.teltano.loochadroid.R.color.white));
            if(removable){
                viewHolder.removeButton.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.bg_school_item);
            }else{
                view.setBackgroundResource(getTagBackground(context,cursor.getPosition()));
            }
        }else{
            String tag = context.getString(R.string.add_tag);
            view.setBackgroundResource(R.drawable.bg_tag_colored_0);
            viewHolder.tagName.setText(tag);
            viewHolder.tagName.setTextColor(getContext().getResources().getColor(com.teltano.loochadroid.R.color.black));
        }
    }

    /**
     * Cycles through four backgrounds by position. For example, position 5 gives 5 % 4 = 1 and so
     * bg_tag_colored_2. bg_tag_colored_0 is used only for the add row.
     */
    public int getTagBackground(Context context, int position){
        int modIndex=position%4;
        if(modIndex==0){
            return R.drawable.bg_tag_colored_1;
        }else if(modIndex==1){
            return R.drawable.bg_tag_colored_2;
        }else if(modIndex==2){
            return R.drawable.bg_tag_colored_3;
        }else{
            return R.drawable.bg_tag_colored_4;
        }
    }

    /**
     * Changes both the row count and each chip's look; it shows only after the list is rebound.
     */
    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public static class TagViewHolder {
        public TextView tagName;
        public ImageView removeButton;
    }
}
