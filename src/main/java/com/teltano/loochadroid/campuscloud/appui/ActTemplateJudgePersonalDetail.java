/*
 * Shows one judge's profile and a grid of at most six reviews, with a JudgeInfoPresenter supplying
 * data through showJudgeInfo and showReviewInfos. The "is_self" intent extra picks the title and
 * hides the send button. onCreate sets the body layout, installs the presenter and reads the extra
 * before onRetry looks up the views, because onRetry needs both the layout and isSelf. Taps on the
 * send and all buttons go to the presenter as view ids, and taps in the grid open
 * ActCampusTemplatePre for the tapped review.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.presenter.PositionView;
import com.teltano.loochadroid.campuscloud.presenter2.JudgeInfoPresenter;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.campuscloud.view.ActivityReviewView;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfo;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfos;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.util.ArrayList;
import java.util.List;

public class ActTemplateJudgePersonalDetail extends SlidingContentActivity<PositionView<ActivityReviewView>> implements View.OnClickListener,ActivityReviewView {
    private LoadableBigImageView avatarView;
    private VerifyNameTextView nameView;
    private TextView workView,schoolView,flowersView,sendView,countView,allView,infoView;
    private GridView studentGrid;
    private JudgeStudentAdapter studentAdapter;
    private boolean isSelf = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_template_judge_personal_detail);
        setPresenter(new JudgeInfoPresenter());
        // The extra is read before onRetry runs, since onRetry uses isSelf to set the send
        // button's visibility.
        if (getIntent() != null) {
            this.isSelf = getIntent().getBooleanExtra("is_self", false);
        }
        if (isSelf) {
            setTitleResId(R.string.my_home);
        } else {
            setTitleResId(R.string.judge_info);
        }
        onRetry();
    }
    private void onRetry() {
        avatarView=(LoadableBigImageView)findViewById(R.id.id_avatar);
        nameView=(VerifyNameTextView)findViewById(R.id.id_name);
        workView=(TextView)findViewById(R.id.id_work);
        schoolView=(TextView)findViewById(R.id.id_school);
        flowersView=(TextView)findViewById(R.id.id_flowers);
        sendView=(TextView)findViewById(R.id.id_send);
        countView=(TextView)findViewById(R.id.id_count);
        studentGrid=(GridView)findViewById(R.id.id_student_list);
        allView=(TextView)findViewById(R.id.id_all);
        infoView=(TextView)findViewById(R.id.id_info_detail);
        studentAdapter = new JudgeStudentAdapter(this);
        studentGrid.setAdapter(studentAdapter);
        sendView.setOnClickListener(this);
        allView.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the send button's space on the judge's own page.
        sendView.setVisibility(isSelf ? View.INVISIBLE : View.VISIBLE);
    }
    /**
     * Grid adapter over its own copy of the reviews. It also handles taps on each cell's name,
     * avatar and body, which all carry the same review as a tag.
     */
    class JudgeStudentAdapter extends BaseAdapter implements View.OnClickListener{
        private Context context;
        private List<ActivityReviewInfo> reviews = new ArrayList<ActivityReviewInfo>();
        public JudgeStudentAdapter(Context context) {
            this.context=context;
        }
        /**
         * The list is copied, so later changes to the caller's list do not reach the grid. A null
         * list makes addAll throw.
         */
        public void setReviews(List<ActivityReviewInfo> reviews){
            this.reviews.clear();
            this.reviews.addAll(reviews);
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // Shows at most six cells, so 10 reviews give 6 and 4 give 4.
            return reviews.size()<=6?reviews.size():6;
        }
        @Override
        public Object getItem(int position) {
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            if(convertView==null){
                holder=new ViewHolder();
                // Views are looked up once per new cell and cached in a ViewHolder tag. Listeners
                // and review tags are reassigned on every call so a recycled cell opens its
                // current review.
                convertView= LayoutInflater.from(context).inflate(R.layout.layout_template_all_singer_for_judge_item, null);
                holder.itemBody=convertView.findViewById(R.id.id_item_body);
                holder.avatarView=(UserAvatarView)convertView.findViewById(R.id.id_avatar);
                holder.nameView=(VerifyNameTextView)convertView.findViewById(R.id.id_name);
                holder.nameView.setGravity(Gravity.CENTER);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }
            ActivityReviewInfo info=reviews.get(position);
            holder.nameView.setName(info.name);
            holder.avatarView.setAvatar(info.avatar);
            holder.nameView.setTag(R.id.id_key,info);
            holder.nameView.setOnClickListener(this);
            holder.avatarView.setTag(R.id.id_key,info);
            holder.avatarView.setOnClickListener(this);
            holder.itemBody.setTag(R.id.id_key,info);
            holder.itemBody.setOnClickListener(this);
            return convertView;
        }
        @Override
        public void onClick(View v) {
            // Reads the review tagged in getView and opens the template page with its activity id,
            // its user id, group "0" and from_activity_home false. Whether the page actually
            // starts is left to startIfAllowed.
            ActivityReviewInfo info=(ActivityReviewInfo)v.getTag(R.id.id_key);
            Intent intent = new Intent(context, ActCampusTemplatePre.class);
            intent.putExtra("_activities_info", info.activityId);
            intent.putExtra("from_activity_home", false);
            intent.putExtra("userId", info.getId());
            intent.putExtra("group_Id","0");
            CampusActivityManager.startIfAllowed(context, intent);
        }
        class ViewHolder{
            View itemBody;
            UserAvatarView avatarView;
            VerifyNameTextView nameView;
        }
    }

    @Override
    public void showJudgeInfo(ActivityJudgeInfo judgeInfo) {
        avatarView.loadImage(judgeInfo.avatar);
        nameView.setName(judgeInfo.name);
        workView.setText(judgeInfo.job);
        schoolView.setText(judgeInfo.school);
        // flowers_count and personal_count are format strings filled with the gift count and the
        // student count.
        flowersView.setText(getString(R.string.flowers_count,judgeInfo.giftCount));
        countView.setText(getString(R.string.personal_count,judgeInfo.stuCount));
        infoView.setText(judgeInfo.desc);
    }

    @Override
    public void showReviewInfos(ActivityReviewInfos infos) {
        // A null result or an empty list hides both the all button and the grid. infos must hold a
        // non-null list, since isEmpty is called on it.
        if(infos==null||infos.getList().isEmpty()){
            allView.setVisibility(View.GONE);
            studentGrid.setVisibility(View.GONE);
        }else{
            List<ActivityReviewInfo> reviews=infos.getList();
            if(reviews.size()<1){
                allView.setVisibility(View.INVISIBLE);
            }
            studentAdapter.setReviews(reviews);
        }
    }
    @Override
    public void onClick(View v) {
        // Both the send and all buttons land here, and the presenter receives only the view id to
        // choose the action.
        getPresenter().onResult(v.getId());
    }

}
