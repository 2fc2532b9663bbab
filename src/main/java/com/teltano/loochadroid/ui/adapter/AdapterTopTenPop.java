/*
 * Renders a ranked list of TelecomUser contestants whose look depends on mode. Mode 0 shows the
 * rank, school and pop count, and mode 1 hides the rank and shows the department and fan count.
 * Each row gets a 1-based rank badge, colored by position for the top three. Vote counts of 10000
 * or more are shortened to ten-thousands, and the follow count is capped at "999+". A tap on a row
 * starts the template screen for that contestant's activity, using the position tag set during
 * binding.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.campuscloud.ui.adapter.AdapterTopTenVote;
import com.teltano.loochadroid.model.server.campus.TelecomUser;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ValueParser;
import com.teltano.loochadroid.utils.FileUtils;

public class AdapterTopTenPop extends ArrayAdapter<TelecomUser> implements View.OnClickListener {
    /**
     * Accepted values are 0 and 1. Any other value leaves the rank and vote visibility as the row
     * was last bound.
     */
    protected int mode = 0;
    private int category;
    public AdapterTopTenPop(Context context) {
        super(context, R.layout.layout_campus_learn_pa_pop_item, R.id.id_campus_top_ten_music_name);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
    public void setCategory(int category){
        this.category = category;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        // The holder in the default tag is null only for a row that has not been set up yet.
        AdapterTopTenVote.TopTenVoteViewHolder holder = (AdapterTopTenVote.TopTenVoteViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new AdapterTopTenVote.TopTenVoteViewHolder();
            holder.avatar = (UserAvatarView) convertView.findViewById(R.id.id_space_message_item_avatar);
            holder.contestantRemind = convertView.findViewById(R.id.id_top_ten_contestant_remind);
            holder.name = (TextView) convertView.findViewById(R.id.id_campus_top_ten_name);
            holder.gender = (ImageView) convertView.findViewById(R.id.id_campus_top_ten_gender);
            holder.schoolInfo = (TextView) convertView.findViewById(R.id.id_campus_top_ten_school_info);
            holder.musicName = (TextView) convertView.findViewById(R.id.id_campus_top_ten_music_name);
            holder.desc = (TextView) convertView.findViewById(R.id.id_campus_top_ten_desc);
            holder.rank = (TextView) convertView.findViewById(R.id.id_campus_top_ten_rank);
            holder.voteCount = (TextView) convertView.findViewById(R.id.id_campus_top_ten_vote_count);
            // The listener is attached once per row view. The item is found later from the
            // position tag set on every bind.
            convertView.setOnClickListener(this);
            convertView.setTag(holder);
        }

        // The count view is not part of the holder, so it is looked up on each bind.
        TextView pop_count = (TextView) convertView.findViewById(R.id.id_campus_activity_pop_cout);
        if (this.mode == 0) {
            holder.rank.setVisibility(View.VISIBLE);
            holder.voteCount.setVisibility(View.VISIBLE);
        } else if (this.mode == 1){
            holder.rank.setVisibility(View.GONE);
            holder.voteCount.setVisibility(View.VISIBLE);
        }
        
        TelecomUser teleUser = getItem(position);
        if(teleUser != null){
            holder.avatar.setAvatar(teleUser.entity.getAvatar());
            CacheUser cacheUser = new CacheUser(teleUser.entity.getId(), teleUser.entity.getName(), teleUser.entity.getAvatar());
            holder.avatar.setCacheUser(cacheUser);
            String userName = teleUser.entity.getName();
            // Names longer than 4 characters are cut: "ABCDEFG" becomes "ABCD...".
            holder.name.setText(userName.length() > 4 ? userName.substring(0, 4) + "..." : userName);
            // A gender of "1" gets the boy icon, and any other value, null included, gets the girl
            // icon.
            if (String.valueOf(1).equals(teleUser.gender)) {
                holder.gender.setImageResource(R.drawable.ic_boy_blue);
            } else {
                holder.gender.setImageResource(R.drawable.ic_girl_red);
            }
            if (this.mode == 0) {
                holder.schoolInfo.setText(teleUser.school_name);
            } else if (this.mode == 1){
                holder.schoolInfo.setText(teleUser.depart_name);
            }
            holder.musicName.setText(FileUtils.stripMediaExtension(teleUser.music_name));
            holder.desc.setText(teleUser.declaration);
            // This value is replaced below by the labeled and capped count.
            pop_count.setText(teleUser.follow_count);
            //本次活动获得的投票数
            int vote_count = ValueParser.parseInt(teleUser.vote_count);
            String vote_number;
            // Counts above 9999 are shown in whole ten-thousands by integer division. For example,
            // 25300 gives "2" followed by the ten_thousand string.
            if(vote_count > 9999){
                vote_number = String.valueOf(vote_count/10000)+getContext().getString(R.string.ten_thousand);
            }else{
                vote_number = String.valueOf(vote_count);
            }
            holder.voteCount.setText(getContext().getString(R.string.top_ten_vote_count,vote_number));
            holder.contestantRemind.setVisibility(View.GONE);
        }else{
            // A null item blanks the text and avatar fields. The vote count and the contestant
            // reminder keep their previous state.
            holder.avatar.setAvatar(null);
            holder.avatar.setCacheUser(null);
            holder.name.setText("");
            holder.gender.setImageResource(R.drawable.ic_boy_blue);
            holder.schoolInfo.setText("");
            holder.musicName.setText("");
            holder.desc.setText("");
        }

        // Ranks are 1-based, so position 0 shows "1".
        holder.rank.setText(String.valueOf(position+1));
        // Positions 0, 1 and 2 each get their own color, and every later position gets the gray
        // one.
        switch (position){
            case 0:
                holder.rank.setBackgroundColor(Color.parseColor("#31a3c8"));//蓝色
                break;
            case 1:
                holder.rank.setBackgroundColor(Color.parseColor("#f2cf3f"));//黄色
                break;
            case 2:
                holder.rank.setBackgroundColor(Color.parseColor("#d76b6b"));//红色
                break;
            default:
                holder.rank.setBackgroundColor(Color.parseColor("#c9c9c9"));//灰色
                break;
        }
        convertView.setTag(holder);
        // Read by onClick to find which contestant was tapped.
        convertView.setTag(com.teltano.loochadroid.R.id.position,position);

        // The school line is set again: an empty school name becomes "", and mode 1 keeps the
        // department name set earlier.
        if(teleUser != null){
            // Outside mode 1 the school name is shown; mode 1 keeps the department set above.
            String school = teleUser.school_name;
            if(TextUtils.isEmpty(school)){
                school = "";
            }
            if (this.mode != 1) {
                holder.schoolInfo.setText(school);
            }
            String pop_num = teleUser.follow_count;
            // An empty follow count shows the label plus " 0". Mode 0 uses the pop label, and
            // every other mode uses the fans label.
            if(TextUtils.isEmpty(pop_num)){
                pop_count.setText(new StringBuilder()
                        .append(getContext().getString(this.mode==0?R.string.learn_pa_pop_count:R.string.learn_pa_fans_count))
                        .append(" 0").toString());
            }else{
                // Counts above 999 are capped, so 1500 shows as "999+".
                int nCount = ValueParser.parseInt(pop_num);
                pop_count.setText(new StringBuilder()
                    .append(getContext().getString(this.mode==0?R.string.learn_pa_pop_count:R.string.learn_pa_fans_count))
                    .append(" ")
                    .append(nCount <= 999 ? String.valueOf(nCount) : "999+")
                    .toString());
            }
        }
        return convertView;
    }

    private void openActivityTemplate(int position) {
        TelecomUser teleUser = getItem(position);
        if (teleUser != null) {
            Intent intent = new Intent(getContext(), ActCampusTemplatePre.class);
            // Passes the contestant's activity id and user id to the template screen. The launch
            // goes through CampusActivityManager.startIfAllowed.
            intent.putExtra("_activities_info", teleUser.activity_id);
            intent.putExtra("userId", teleUser.entity.getId());
            CampusActivityManager.startIfAllowed(getContext(), intent);
        }
    }

    @Override
    public void onClick(View v) {
        openActivityTemplate((Integer) v.getTag(com.teltano.loochadroid.R.id.position));
    }
}
