/*
 * Lists activity judges, each with an avatar, a verified name, a job and a comment count.
 * updateJudges either replaces the list or appends a page. A tap on a row's body passes that judge
 * object to the AdVisibilityListener given at construction.
 */
package com.teltano.loochadroid.campuscloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.appui.view.animation.AdVisibilityListener;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;

import java.util.ArrayList;
import java.util.List;

public class JudgeAdapter extends BaseAdapter implements View.OnClickListener {

    private List<ActivityJudgeInfo> judges = new ArrayList<>();
    private Context context;
    private AdVisibilityListener listener;

    public JudgeAdapter(Context context, AdVisibilityListener listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null list is ignored. When isHistory is false the current judges are cleared first;
     * otherwise the new ones are appended, for paging.
     */
    public void updateJudges(List<ActivityJudgeInfo> zones, boolean isHistory){
        if (zones != null) {
            if (!isHistory) {
                this.judges.clear();
            }
            this.judges.addAll(zones);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return judges != null ? judges.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the judge; click handling reads the judge from the view
        // tag.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated without a parent and keep their holder as the view tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.layout_template_all_judge_item, null);
            holder.itemBody = convertView.findViewById(R.id.id_item_body);
            holder.nameView = (VerifyNameTextView) convertView
                    .findViewById(R.id.id_name);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.id_content);
            holder.workView = (TextView) convertView
                    .findViewById(R.id.id_work);
            holder.avatarView = (UserAvatarView) convertView
                    .findViewById(R.id.id_avatar);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ActivityJudgeInfo judge = judges.get(position);
        holder.nameView.setName(judge.name);
        holder.workView.setText(judge.job);
        // stuCount is inserted into the formatted comment-count string.
        holder.contentView.setText(context.getString(R.string.comment_singer_count,judge.stuCount));
        holder.avatarView.setAvatar(judge.avatar);
        // The judge is tagged on each bind, so a recycled row reports the judge it currently
        // shows.
        holder.itemBody.setTag(R.id.id_key, judge);
        holder.itemBody.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Forwards only item-body taps, and only when a listener was given, passing the body's
        // view id and the tagged judge.
        if (v.getId() == R.id.id_item_body && listener != null){
            listener.onItemAction(v.getId(), v.getTag(R.id.id_key));
        }
    }

    class ViewHolder {
        View itemBody;
        UserAvatarView avatarView;
        VerifyNameTextView nameView;
        TextView contentView;
        TextView workView;
    }
}
