/*
 * Shows the user's current credit points under a title holding the total credit, followed by up to
 * two space messages or up to three news items from the credit message. Each item opens a detail
 * screen when tapped. Callers set code and newCode first, then call showCredit, which rejects a
 * missing or blank message and otherwise fills the content and shows the dialog. fillCreditContent
 * prefers space messages over news; news use a three-item layout when code is "3" and a two-item
 * image layout otherwise. Each filled item carries its data object as its view tag, and the shared
 * onClick uses that tag's type to pick which activity to start.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusContentDetailForDigDialog;
import com.teltano.loochadroid.campuscloud.ui.ActCampusDigSpaceDetail;
import com.teltano.loochadroid.http.download.DownloadConstants;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.UserCreditMessage;
import com.teltano.loochadroid.model.server.campus.News;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor2;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.widget.StationeryHelper;
import com.teltano.loochadroid.ui.widget.StationeryRelativeLayout;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.DateUtils2;

import java.util.List;

public class DigCreditGetDialog extends AbstractDialog {

    public DigCreditGetDialog(Context context) {
        super(context);
    }
    private UserCreditMessage creditMessage;
    /**
     * Compared with "3" to choose the news layout and passed on as the "code" extra. It must be
     * set before showCredit for the layout choice to see it.
     */
    private String code;
    /**
     * Only forwarded as the "new_code" extra when a news item is opened.
     */
    private String newCode;
    private TextView creditPointText;
    private RelativeLayout contentLayout;
    private ListView creditListView;

    @Override
    protected View createTitleView() {
        // Uses the inherited titleBar, whose close button dismisses. No custom title view is
        // returned.
        titleBar.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	DigCreditGetDialog.this.dismiss();
            }
        });
        return null;
    }

    @Override
    protected View createContentView() {
        View content = LayoutInflater.from(context).inflate(R.layout.layout_campus_credit,null);
        creditPointText = (TextView) content.findViewById(R.id.id_earned_credit_point);
        // contentLayout is the container the fill methods append to; creditListView is hidden
        // whenever items are filled.
        contentLayout = (RelativeLayout)content.findViewById(R.id.id_credit_content);
        creditListView = (ListView)content.findViewById(R.id.id_campus_list);
        // The confirm button only dismisses and records no result.
        View button = content.findViewById(R.id.id_campus_confirm);
        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DigCreditGetDialog.this.dismiss();
			}
		});
        return content;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setNewCode(String newCode)
    {
        this.newCode = newCode;
    }


    /**
     * Returns false and shows nothing when the message is null or either credit string is blank.
     * For example, all_credit "120" with now_credit "" is rejected. super.show() is reached only
     * after the content has been filled.
     */
    public boolean showCredit(UserCreditMessage creditMessage)
    {
        this.creditMessage = creditMessage;
        if (this.creditMessage == null || StringUtils.isBlank(this.creditMessage.all_credit) || StringUtils.isBlank(this.creditMessage.now_credit)) {
            return false;
        }
        titleBar.setTitleText(getContext().getString(R.string.dig_credit, this.creditMessage.all_credit));
        fillCreditContent();
        super.show();
        return true;
    }
    
    private void fillCreditContent()
    {
        // now_credit must parse as a decimal int: "15" shows 15, while a non-blank value such as
        // "1.5" throws NumberFormatException, which is not caught here.
        int currentPoint = Integer.valueOf(creditMessage.now_credit);
        creditPointText.setText(String.valueOf(currentPoint));
        // Space messages win when both lists are present. With neither list, the list view stays
        // visible and nothing is added.
        if(creditMessage.messages != null && !creditMessage.messages.isEmpty())
        {
            // The fill methods are reached only with non-empty lists, so data.get(0) in them
            // always has an item.
            creditListView.setVisibility(View.GONE);
            fillSpaceMessages(creditMessage.messages);
        }else if(creditMessage.news != null && !creditMessage.news.isEmpty()){
            creditListView.setVisibility(View.GONE);
            fillNewsMessages(creditMessage.news);
        }
    }

    private void fillSpaceMessages(List<SpaceMessage> data)
    {
        // The two-slot layout is inflated with a null root and then added to contentLayout. Every
        // later lookup searches contentLayout, so these ids must be unique within it.
        contentLayout.addView(LayoutInflater.from(this.getContext()).inflate(R.layout.layout_campus_credit_space,null));
        View itemView0 = contentLayout.findViewById(R.id.id_campus_push_text_small0);
        View itemView1 = contentLayout.findViewById(R.id.id_campus_push_text_small1);
        LoadableImageView image0 = (LoadableImageView) contentLayout.findViewById(R.id.id_campus_credit_image0);
        LoadableImageView image1 = (LoadableImageView) contentLayout.findViewById(R.id.id_campus_credit_image1);
        TextView title0 = (TextView) contentLayout.findViewById(R.id.id_campus_credit_title0);
        TextView title1 = (TextView) contentLayout.findViewById(R.id.id_campus_credit_title1);
        StationeryRelativeLayout stationeryLayout0 = (StationeryRelativeLayout) contentLayout.findViewById(R.id.id_head_stationery_layout0);
        StationeryRelativeLayout stationeryLayout1 = (StationeryRelativeLayout) contentLayout.findViewById(R.id.id_head_stationery_layout1);
        TextView content0 = (TextView) contentLayout.findViewById(R.id.id_campus_stationery_content0);
        TextView content1 = (TextView) contentLayout.findViewById(R.id.id_campus_stationery_content1);
        AvatarHolder avatarHolder0 = new AvatarHolder(R.id.id_space_message_item_avatar0,contentLayout);
        AvatarHolder avatarHolder1 = new AvatarHolder(R.id.id_space_message_item_avatar1,contentLayout);
        TextView name0 = (TextView) contentLayout.findViewById(R.id.id_space_message_item_name0);
        TextView name1 = (TextView)contentLayout. findViewById(R.id.id_space_message_item_name1);
        if(data.size() > 0)
        {
            // toCacheBean turns the server message into the CacheContent that is shown here and
            // also tagged on the slot for onClick to open.
            CacheContent cacheContent0 = SpaceMessageProcessor2.toCacheBean(data.get(0));
            itemView0.setTag(cacheContent0);
            itemView0.setOnClickListener(this);
            // Without stationery, the plain title and image are shown. With stationery, those
            // become INVISIBLE rather than GONE, so they keep their place in the layout while the
            // stationery background and styled text are drawn.
            if(cacheContent0.stationery == null)
            {
                title0.setVisibility(View.VISIBLE);
                image0.setVisibility(View.VISIBLE);
                stationeryLayout0.setVisibility(View.GONE);
                content0.setVisibility(View.GONE);
                title0.setText(cacheContent0.content);
                image0.loadImage(cacheContent0.imageUrl);
            }else{
                title0.setVisibility(View.INVISIBLE);
                image0.setVisibility(View.INVISIBLE);
                stationeryLayout0.setVisibility(View.VISIBLE);
                content0.setVisibility(View.VISIBLE);
                StationeryHelper.applyBackground(stationeryLayout0,
                		cacheContent0.stationery, DownloadConstants.ImageSize.SMALL);
                // refresh runs after the background has been applied, so the layout redraws with
                // the new background.
                stationeryLayout0.refresh();
                StationeryHelper.applyText(this.getContext(),
                        content0,cacheContent0.stationery,cacheContent0.content);
            }
            avatarHolder0.setUser(cacheContent0.avatar, cacheContent0.userName, cacheContent0.userId);
            // The display name comes from a FriendCache built from the message's own user fields,
            // and applyVerifyName then adjusts the same TextView by user id.
            name0.setText(new FriendCache(cacheContent0.userId,cacheContent0.userName,cacheContent0.avatar).getDisplayName());
            CampusHelper.applyVerifyName(name0,cacheContent0.userId);
            // The second slot is filled only when a second message exists; a single message leaves
            // slot 1 as inflated.
            if(data.size() > 1)
            {
                CacheContent cacheContent1 = SpaceMessageProcessor2.toCacheBean(data.get(1));
                itemView1.setTag(cacheContent1);
                itemView1.setOnClickListener(this);
                if(cacheContent1.stationery == null)
                {
                    title1.setVisibility(View.VISIBLE);
                    image1.setVisibility(View.VISIBLE);
                    stationeryLayout1.setVisibility(View.GONE);
                    content1.setVisibility(View.GONE);
                    title1.setText(cacheContent1.content);
                    image1.loadImage(cacheContent1.imageUrl);
                }else{
                    title1.setVisibility(View.INVISIBLE);
                    image1.setVisibility(View.INVISIBLE);
                    stationeryLayout1.setVisibility(View.VISIBLE);
                    content1.setVisibility(View.VISIBLE);
                    StationeryHelper.applyBackground(stationeryLayout1,
                    		cacheContent1.stationery, DownloadConstants.ImageSize.SMALL);
                    stationeryLayout1.refresh();
                    StationeryHelper.applyText(this.getContext(),
                            content1,cacheContent1.stationery,cacheContent1.content);
                }
                avatarHolder1.setUser(cacheContent1.avatar, cacheContent1.userName, cacheContent1.userId);
                name1.setText(new FriendCache(cacheContent1.userId,cacheContent1.userName,cacheContent1.avatar).getDisplayName());
                CampusHelper.applyVerifyName(name1,cacheContent1.userId);
            }
        }
    }

    private void fillNewsMessages(List<News> data) {
        // Slots without a matching news item are left unfilled; every time must be a millisecond
        // string that Long.parseLong accepts.
        if ("3".equals(code)) {
            // Reached only when code is "3"; putting the constant first in equals sends a null
            // code to the other layout. The layout has one large item and two small ones, is
            // attached directly by using contentLayout as the inflate root, and only the large
            // item shows a summary.
            LayoutInflater.from(this.getContext()).inflate(R.layout.layout_campus_credit_info_news, contentLayout);
            TextView title = (TextView) contentLayout.findViewById(R.id.id_textview_content_title);
            View itemView0 = contentLayout.findViewById(R.id.id_campus_push_text_small0);
            View itemView01 = contentLayout.findViewById(R.id.id_campus_push_text_small01);
            View itemView02 = contentLayout.findViewById(R.id.id_campus_push_text_small02);
            TextView newsTitleMain = (TextView) contentLayout.findViewById(R.id.id_campus_push_text_big_title);
            TextView newsTitle1 = (TextView) contentLayout.findViewById(R.id.id_campus_push_text_small_title01);
            TextView newsTitle2 = (TextView) contentLayout.findViewById(R.id.id_campus_push_text_small_title02);
            TextView summary0 = (TextView) contentLayout.findViewById(R.id.id_campus_push_text_big_content);
            TextView summaryTime0 = (TextView) contentLayout.findViewById(R.id.id_campus_push_text_big_time);
            TextView summaryTime01 = (TextView) contentLayout.findViewById(R.id.id_campus_push_text_small_time01);
            TextView summaryTime02 = (TextView) contentLayout.findViewById(R.id.id_campus_push_text_small_time02);
            title.setVisibility(View.GONE);
            News creditNews = data.get(0);
            itemView0.setTag(creditNews);
            itemView0.setOnClickListener(this);
            newsTitleMain.setText(creditNews.title);
            summary0.setText(creditNews.summary);
            summaryTime0.setText(DateUtils2.formatRelativeTime(this.getContext(), Long.parseLong(creditNews.time)));
            if (data.size() > 1) {
                creditNews = data.get(1);
                itemView01.setTag(creditNews);
                itemView01.setOnClickListener(this);
                newsTitle1.setText(creditNews.title);
                summaryTime01.setText(DateUtils2.formatRelativeTime(this.getContext(), Long.parseLong(creditNews.time)));
            }
            if (data.size() > 2) {
                creditNews = data.get(2);
                itemView02.setTag(creditNews);
                itemView02.setOnClickListener(this);
                newsTitle2.setText(creditNews.title);
                summaryTime02.setText(DateUtils2.formatRelativeTime(this.getContext(), Long.parseLong(creditNews.time)));
            }
        } else {
            // Any other code, null included, uses the two-item image layout. Image names come from
            // extractImageName, which yields "" for a missing value.
            LayoutInflater.from(this.getContext()).inflate(R.layout.layout_campus_credit_info_other, contentLayout);
            TextView title = (TextView) contentLayout.findViewById(R.id.id_textview_content_title);
            View itemView0 = contentLayout.findViewById(R.id.id_campus_push_text_small0);
            View itemView1 = contentLayout.findViewById(R.id.id_campus_push_text_small1);
            LoadableImageView image0 = (LoadableImageView) contentLayout.findViewById(R.id.id_campus_credit_image0);
            LoadableImageView image1 = (LoadableImageView) contentLayout.findViewById(R.id.id_campus_credit_image1);
            TextView title0 = (TextView) contentLayout.findViewById(R.id.id_campus_credit_title0);
            TextView title1 = (TextView) contentLayout.findViewById(R.id.id_campus_credit_title1);
            title.setVisibility(View.GONE);
            News creditNews = data.get(0);
            itemView0.setTag(creditNews);
            itemView0.setOnClickListener(this);
            title0.setText(creditNews.title);
            image0.loadImage(extractImageName(creditNews.image));
            if (data.size() > 1) {
                creditNews = data.get(1);
                itemView1.setTag(creditNews);
                itemView1.setOnClickListener(this);
                title1.setText(creditNews.title);
                image1.loadImage(extractImageName(creditNews.image));
            }
        }
    }

    /**
     * Takes the text between the last two double quotes and appends ImageSize.SMALL. For example,
     * ["a","b.jpg"] is cut before its last quote to ["a","b.jpg, and the part after the next quote
     * back gives b.jpg. With a single quote, as in abc", the whole prefix abc is used. With no
     * quote, substring(0, -1) throws, the error is caught and "" is returned, as it is for null or
     * empty input.
     */
    private String extractImageName(String json)
    {
        String imageName = "";
        if(json != null && !"".equals(json))
        {
            try{
                String temp = json.substring(0,json.lastIndexOf("\""));
                imageName = temp.substring(temp.lastIndexOf("\"")+1) + DownloadConstants.ImageSize.SMALL;
            }catch(Exception e){
                e.printStackTrace();
            }

        }
        return imageName;
    }
    @Override
    public void onClick(View view) {
        // Views with no tag, or with a tag of any other type, are ignored.
        if(view.getTag() != null)
        {
            if(view.getTag() instanceof News)
            {
                News creditNews = (News) view.getTag();
                // A news item opens the content detail with its id as "infoId", its cid as "type",
                // both codes, and "flowId" fixed at -1.
                Intent intent = new Intent(view.getContext(),ActCampusContentDetailForDigDialog.class);
                intent.putExtra("code",this.code);
                intent.putExtra("infoId",creditNews.id);
                intent.putExtra("type",creditNews.cid);
                intent.putExtra("new_code",this.newCode);
                intent.putExtra("flowId",-1);
                getContext().startActivity(intent);
            }else if(view.getTag() instanceof CacheContent){
                CacheContent cacheContent0 = (CacheContent) view.getTag();
                // A space message opens the space detail with the CacheContent itself as an extra,
                // so CacheContent must be Serializable or Parcelable for this putExtra to compile.
                // "is_home_space" is false and "FROM" is "not_waterfall".
                Intent intentSpace = new Intent(getContext(),ActCampusDigSpaceDetail.class);
                intentSpace.putExtra("cacheContent",cacheContent0);
                intentSpace.putExtra("is_home_space", false);
                intentSpace.putExtra("FROM","not_waterfall");
                getContext().startActivity(intentSpace);
            }
        }
    }
}
