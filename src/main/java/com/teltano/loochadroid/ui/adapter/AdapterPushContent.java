/*
 * Renders a cursor of push-content rows, where every row inflates one layout holding five
 * alternative sections: a header image with a category icon, a big image, a pair of small images,
 * a pair of short text items and one long text item. newView looks up the views of all sections
 * once and stores them in a PushContentHolder set as the row's tag. bindView reads that holder
 * back, picks a section from the "_flag" column and hands it to the matching bind method, which
 * shows that section, hides the other four and fills it. Each clickable view gets a tag made of
 * the info id, "__" and the type prefix, which onClick splits again to start the detail activity.
 * The inMillis flag decides how stored add times are scaled before they are formatted.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusContentInfoDetail;
import com.teltano.loochadroid.http.download.DownloadConstants;
import com.teltano.loochadroid.provider.processor.space.WaterfallProcessor;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.controls.download.LoadableMiddleImageView;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.StringUtils;

public class AdapterPushContent extends CheckableCursorAdapter implements
        View.OnClickListener
{

    /**
     * When true, each "_addtime" value is multiplied by 1000 before relative formatting, so a
     * stored 120 becomes 120000. The one-argument constructor leaves it false, and the value is
     * then passed through unchanged.
     */
    private boolean inMillis;

    public AdapterPushContent(Context context)
    {
        super(context, R.layout.layout_campus_push_item);
    }

    public AdapterPushContent(Context context, boolean inMillis)
    {
        super(context, R.layout.layout_campus_push_item);
        this.inMillis = inMillis;
    }

    @Override
    public int getCount()
    {
        int count = super.getCount();
        return count;
    }

    /**
     * Per-row cache of child views, filled once in newView and grouped by the five sections. Each
     * bind method makes one of the five top-level layouts visible and sets the rest to gone.
     */
    protected static class PushContentHolder
    {
        /* 首页大图 */
        RelativeLayout headerLayout;
        LoadableMiddleImageView headImage;
        TextView headTitle;
        ImageView iconImage;
        TextView iconLabel;

        /* 大图 */
        RelativeLayout bigLayout;
        LoadableMiddleImageView bigImage;
        TextView bigTitle;

        /* 小图 */
        LinearLayout smallLayout;
        RelativeLayout smallLayout1;
        RelativeLayout smallLayout2;
        LoadableMiddleImageView smallImage1;
        TextView smallTitle1;
        LoadableBigImageView smallImage2;
        TextView smallTitle2;

        /* 小文本项 */
        LinearLayout textSmallLayout;
        RelativeLayout textSmall1;
        RelativeLayout textSmall2;
        TextView textSmallTitle1;
        TextView textSmallTime1;
        TextView textSmallTitle2;
        TextView textSmallTime2;

        /* 大文本项 */
        RelativeLayout textBigLayout;
        TextView textBigTitle;
        TextView textBigContent;
        TextView textBigTime;
    }

    /**
     * 取出链接中最后一对引号之间的图片名
     *
     * @param imageUrl
     */
    public static String parseImageName(String imageUrl, String type,
                                        DownloadConstants.ImageSize size)
    {
        String imageName = "";
        try
        {
            if (imageUrl != null && !"".equals(imageUrl))
            {
                // Cuts the string at its last quote, then keeps what follows the quote before that
                // cut. For a"b.jpg" the cut gives a"b.jpg and the result is b.jpg. A missing quote
                // falls back to the string's ends, so pic.jpg is returned whole and x"y returns x;
                // a null or empty URL returns "".
                int index_last = imageUrl.lastIndexOf("\"");
                index_last = index_last == -1 ? imageUrl.length() : index_last;
                String imageNameTemp = imageUrl.substring(0, index_last);

                int index_first = imageNameTemp.lastIndexOf("\"");
                index_first = index_first == -1 ? 0 : index_first + 1;

                imageName = imageNameTemp.substring(index_first);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return imageName;
    }

    /**
     * 置入Icon图标
     *
     * @param holder
     * @param categoryId
     */
    private void bindCategoryIcon(PushContentHolder holder, int categoryId)
    {
        // The label is made visible first because a reused row may have had it hidden by the
        // default branch. Only ids 30 to 35 set both icon and label; any other id hides the label.
        holder.iconLabel.setVisibility(View.VISIBLE);

        switch (categoryId)
        {
            case 30: // 娱乐
                holder.iconImage.setImageResource(R.drawable.image_entertainment);
                holder.iconLabel.setText(R.string.entertainment);
                break;
            case 31: // 体育
                holder.iconImage.setImageResource(R.drawable.image_sports);
                holder.iconLabel.setText(R.string.sports);
                break;
            case 32: // 笑话
                holder.iconImage.setImageResource(R.drawable.image_humor);
                holder.iconLabel.setText(R.string.jokes);
                break;
            case 33: // 星座
                holder.iconImage.setImageResource(R.drawable.image_constellation);
                holder.iconLabel.setText(R.string.constellation);
                break;
            case 34: // 头条
                holder.iconImage.setImageResource(R.drawable.image_hot_topic);
                holder.iconLabel.setText(R.string.hotpoint);
                break;
            case 35: // 趴兼职
                holder.iconImage.setImageResource(R.drawable.image_parttime_job);
                holder.iconLabel.setText(R.string.parttime_job);
                break;
            default:
                holder.iconLabel.setVisibility(View.GONE);
                break;
        }
    }

    private void bindImageHeader(PushContentHolder holder, Cursor cursor)
    {
        String txt = cursor.getString(cursor.getColumnIndex("_title_1"));
        String imageUrl = cursor.getString(cursor.getColumnIndex("_image_1"));
        // The type prefix is the part of "_type" before the first underscore, so "30_x" gives
        // "30".
        String type = getTypePrefix(cursor.getString(cursor.getColumnIndex("_type")));

        // update UI label
        int category = Integer.parseInt(type);
        bindCategoryIcon(holder, category);

        holder.headerLayout.setVisibility(View.VISIBLE);
        holder.bigLayout.setVisibility(View.GONE);
        holder.smallLayout.setVisibility(View.GONE);
        holder.textSmallLayout.setVisibility(View.GONE);
        holder.textBigLayout.setVisibility(View.GONE);

        // The header image always uses the MIDDLE size.
        String imageName = parseImageName(imageUrl, type,
                DownloadConstants.ImageSize.MIDDLE);
        holder.headTitle.setText(txt);

        holder.headImage.loadImage(imageName);

        // Builds a tag such as "1024__30" from the info id and the type prefix; onClick splits it
        // on "__" to get both parts back.
        String channel = cursor.getString(cursor.getColumnIndex("_info_id_1")) + "__" + type;
        holder.headImage.setTag(channel);
        // The second tag, under the ImageType key, marks this image as middle-sized, so a click on
        // it adds the "imagetype" extra to the intent.
        holder.headImage.setTag(
                R.id.ImageType,
                DownloadConstants.ImageSize.MIDDLE.toString());
        holder.headImage.setOnClickListener(this);
    }

    /**
     * Works like bindImageHeader, but without the category icon, and it fills the big-image
     * section instead.
     */
    private void bindBigImage(PushContentHolder holder, Cursor cursor)
    {
        String txt = cursor.getString(cursor.getColumnIndex("_title_1"));
        String imageUrl = cursor.getString(cursor.getColumnIndex("_image_1"));
        String type = getTypePrefix(cursor.getString(cursor.getColumnIndex("_type")));

        holder.headerLayout.setVisibility(View.GONE);
        holder.bigLayout.setVisibility(View.VISIBLE);
        holder.smallLayout.setVisibility(View.GONE);
        holder.textSmallLayout.setVisibility(View.GONE);
        holder.textBigLayout.setVisibility(View.GONE);

        String imageName = parseImageName(imageUrl, type,
                DownloadConstants.ImageSize.MIDDLE);
        holder.bigTitle.setText(txt);

        holder.bigImage.loadImage(imageName);

        String channel = cursor.getString(cursor.getColumnIndex("_info_id_1")) + "__" + type;
        holder.bigImage.setTag(channel);
        holder.bigImage.setTag(
                R.id.ImageType,
                DownloadConstants.ImageSize.MIDDLE.toString());
        holder.bigImage.setOnClickListener(this);
    }

    /**
     * Fills two entries from the "_1" and "_2" columns, which share one type prefix. These images
     * get no ImageType tag, so clicks on them never add the "imagetype" extra.
     */
    private void bindSmallImages(PushContentHolder holder, Cursor cursor)
    {
        String txt1 = cursor.getString(cursor.getColumnIndex("_title_1"));
        String imageUrl1 = cursor.getString(cursor.getColumnIndex("_image_1"));
        String txt2 = cursor.getString(cursor.getColumnIndex("_title_2"));
        String imageUrl2 = cursor.getString(cursor.getColumnIndex("_image_2"));
        String type = getTypePrefix(cursor.getString(cursor.getColumnIndex("_type")));

        holder.headerLayout.setVisibility(View.GONE);
        holder.bigLayout.setVisibility(View.GONE);
        holder.smallLayout.setVisibility(View.VISIBLE);
        holder.textSmallLayout.setVisibility(View.GONE);
        holder.textBigLayout.setVisibility(View.GONE);

        // Both names are requested with the SMALL size.
        String imageName1 = parseImageName(imageUrl1, type,
                DownloadConstants.ImageSize.SMALL);
        String imageName2 = parseImageName(imageUrl2, type,
                DownloadConstants.ImageSize.SMALL);
        holder.smallTitle1.setText(txt1);
        holder.smallImage1.loadImage(imageName1);

        holder.smallTitle2.setText(txt2);
        holder.smallImage2.loadImage(imageName2);

        String channel1 = cursor.getString(cursor.getColumnIndex("_info_id_1")) + "__" + type;
        holder.smallImage1.setTag(channel1);
        holder.smallImage1.setOnClickListener(this);
        String channel2 = cursor.getString(cursor.getColumnIndex("_info_id_2")) + "__" + type;
        holder.smallImage2.setTag(channel2);
        holder.smallImage2.setOnClickListener(this);
    }

    /**
     * Fills two short text entries, each with a title, a relative add time and its own click tag.
     */
    private void bindSmallTextItems(PushContentHolder holder, Cursor cursor)
    {
        String title1 = cursor.getString(cursor.getColumnIndex("_title_1"));
        String addtime1 = cursor.getString(cursor.getColumnIndex("_addtime_1"));
        String title2 = cursor.getString(cursor.getColumnIndex("_title_2"));
        String addtime2 = cursor.getString(cursor.getColumnIndex("_addtime_2"));
        String type = getTypePrefix(cursor.getString(cursor.getColumnIndex("_type")));

        holder.headerLayout.setVisibility(View.GONE);
        holder.bigLayout.setVisibility(View.GONE);
        holder.smallLayout.setVisibility(View.GONE);
        holder.textSmallLayout.setVisibility(View.VISIBLE);
        holder.textBigLayout.setVisibility(View.GONE);

        String time1 = "";
        String time2 = "";
        // Long.parseLong throws if either add time is null or not numeric, so both columns must
        // hold whole numbers.
        if (inMillis)
        {
            time1 = DateUtils2.formatRelativeTime(getContext(), Long.parseLong(addtime1) * 1000);
            time2 = DateUtils2.formatRelativeTime(getContext(), Long.parseLong(addtime2) * 1000);
        } else
        {
            time1 = DateUtils2.formatRelativeTime(getContext(), Long.parseLong(addtime1));
            time2 = DateUtils2.formatRelativeTime(getContext(), Long.parseLong(addtime2));
        }

        holder.textSmallTitle1.setText(title1);
        holder.textSmallTime1.setText(time1);

        holder.textSmallTitle2.setText(title2);
        holder.textSmallTime2.setText(time2);

        String channel1 = cursor.getString(cursor.getColumnIndex("_info_id_1")) + "__" + type;
        holder.textSmall1.setTag(channel1);
        holder.textSmall1.setOnClickListener(this);
        String channel2 = cursor.getString(cursor.getColumnIndex("_info_id_2")) + "__" + type;
        holder.textSmall2.setTag(channel2);
        holder.textSmall2.setOnClickListener(this);
    }

    /**
     * Shows one entry with its title, its summary as the body text and a relative add time; the
     * whole section is the click target.
     */
    private void bindBigTextItem(PushContentHolder holder, Cursor cursor)
    {
        String title = cursor.getString(cursor.getColumnIndex("_title_1"));
        String addtime = cursor.getString(cursor.getColumnIndex("_addtime_1"));
        String summary = cursor.getString(cursor.getColumnIndex("_summary_1"));
        String type = getTypePrefix(cursor.getString(cursor.getColumnIndex("_type")));

        holder.headerLayout.setVisibility(View.GONE);
        holder.bigLayout.setVisibility(View.GONE);
        holder.smallLayout.setVisibility(View.GONE);
        holder.textSmallLayout.setVisibility(View.GONE);
        holder.textBigLayout.setVisibility(View.VISIBLE);

        String time = "";
        if (inMillis)
        {
            // With inMillis set, a stored 120 is formatted as 120000.
            time = DateUtils2.formatRelativeTime(getContext(), Long.parseLong(addtime) * 1000);
        } else
        {
            time = DateUtils2.formatRelativeTime(getContext(), Long.parseLong(addtime));
        }

        String content = summary;

        holder.textBigTitle.setText(title);
        holder.textBigContent.setText(content);
        holder.textBigTime.setText(time);

        String channel = cursor.getString(cursor.getColumnIndex("_info_id_1")) + "__" + type;
        holder.textBigLayout.setTag(channel);
        holder.textBigLayout.setOnClickListener(this);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // The holder is the one newView attached, so every view passed in here must have come from
        // this adapter's newView.
        PushContentHolder holder = (PushContentHolder) view.getTag();

        // "_flag" is stored as text and parsed. A value outside 0 to 4 binds nothing, so a reused
        // row keeps showing whatever it held before.
        int index = Integer.parseInt(cursor.getString(cursor.getColumnIndex("_flag")));
        switch (index)
        {
            case 0:
                // 大文本项
                bindBigTextItem(holder, cursor);
                break;
            case 1:
                // 大图项
                bindBigImage(holder, cursor);
                break;
            case 2:
                // 小文本项
                bindSmallTextItems(holder, cursor);
                break;
            case 3:
                // 小图项
                bindSmallImages(holder, cursor);
                break;
            case 4:
                // 首页图片项
                bindImageHeader(holder, cursor);
                break;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // All lookups happen once per created row; bindView, which runs for every row shown, only
        // reads holder fields.
        View view = super.newView(context, cursor, parent);
        PushContentHolder holder = new PushContentHolder();
        holder.headerLayout = (RelativeLayout) view
                .findViewById(R.id.id_push_image_header);
        holder.headImage = (LoadableMiddleImageView) view
                .findViewById(R.id.id_campus_push_image_head);
        holder.headTitle = (TextView) view
                .findViewById(R.id.id_campus_push_title_head);

        holder.iconImage = (ImageView) view.findViewById(R.id.id_image_push_icon);
        holder.iconLabel = (TextView) view.findViewById(R.id.id_push_title);

        holder.bigLayout = (RelativeLayout) view
                .findViewById(R.id.id_push_image_big);
        holder.bigImage = (LoadableMiddleImageView) view
                .findViewById(R.id.id_campus_push_image_big);
        holder.bigTitle = (TextView) view
                .findViewById(R.id.id_campus_push_title_big);

        holder.smallLayout = (LinearLayout) view
                .findViewById(R.id.id_push_image_small);
        holder.smallLayout1 = (RelativeLayout) view
                .findViewById(R.id.id_push_image_small01);
        holder.smallLayout2 = (RelativeLayout) view
                .findViewById(R.id.id_push_image_small02);
        holder.smallImage1 = (LoadableMiddleImageView) view
                .findViewById(R.id.id_campus_push_image_small01);
        holder.smallTitle1 = (TextView) view
                .findViewById(R.id.id_campus_push_title_small01);
        holder.smallImage2 = (LoadableBigImageView) view
                .findViewById(R.id.id_campus_push_image_small02);
        holder.smallTitle2 = (TextView) view
                .findViewById(R.id.id_campus_push_title_small02);

        holder.textSmallLayout = (LinearLayout) view
                .findViewById(R.id.id_push_text_small);
        holder.textSmall1 = (RelativeLayout) view
                .findViewById(R.id.id_campus_push_text_small01);
        holder.textSmall2 = (RelativeLayout) view
                .findViewById(R.id.id_campus_push_text_small02);
        holder.textSmallTitle1 = (TextView) view
                .findViewById(R.id.id_campus_push_text_small_title01);
        holder.textSmallTime1 = (TextView) view
                .findViewById(R.id.id_campus_push_text_small_time01);
        holder.textSmallTitle2 = (TextView) view
                .findViewById(R.id.id_campus_push_text_small_title02);
        holder.textSmallTime2 = (TextView) view
                .findViewById(R.id.id_campus_push_text_small_time02);

        holder.textBigLayout = (RelativeLayout) view
                .findViewById(R.id.id_push_text_big);
        holder.textBigTitle = (TextView) view
                .findViewById(R.id.id_campus_push_text_big_title);
        holder.textBigContent = (TextView) view
                .findViewById(R.id.id_campus_push_text_big_content);
        holder.textBigTime = (TextView) view
                .findViewById(R.id.id_campus_push_text_big_time);

        // bindView casts this tag back to PushContentHolder.
        view.setTag(holder);

        return view;
    }

    @Override
    public void onClick(View v)
    {
        String[] originObject = null;
        try
        {
            // tag format: infoId__type
            originObject = v.getTag().toString().split("__");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // The activity starts only when the tag splits into exactly two parts; an info id that
        // itself contains "__" gives more parts, and the click is ignored.
        if (originObject.length == 2)
        {
            String imageType = null;
            // Only the header image and the big image carry this tag.
            if (v.getTag(R.id.ImageType) != null)
            {
                imageType = v.getTag(R.id.ImageType).toString();
            }

            Intent intent = new Intent(v.getContext(),
                    ActCampusContentInfoDetail.class);
            intent.putExtra("is_home_space", false);
            intent.putExtra("code", "3");
            intent.putExtra("infoId", originObject[0]);
            intent.putExtra("type", originObject[1]);
            // "new_code" is the type prefix converted through the WaterfallProcessor singleton;
            // "type" keeps the raw prefix.
            intent.putExtra("new_code", WaterfallProcessor.getInstance().toTypeId(originObject[1]));
            intent.putExtra("flowId", -1);

            // "imagetype" is added only when the tag holds the MIDDLE size name; a blank or other
            // value leaves the extra out.
            if (!StringUtils.isBlank(imageType)
                    && DownloadConstants.ImageSize.MIDDLE.toString().equals(imageType))
            {
                intent.putExtra("imagetype", imageType);
            }

            // The activity is started from the adapter's context rather than from the clicked
            // view's context.
            getContext().startActivity(intent);
        }
    }

    /**
     * Returns the text before the first underscore, or the whole string when there is none.
     */
    private String getTypePrefix(String rawType)
    {
        String[] types = rawType.split("_");
        return types[0];
    }
}
