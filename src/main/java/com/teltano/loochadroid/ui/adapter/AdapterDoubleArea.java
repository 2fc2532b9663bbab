/*
 * Binds cursor rows of two-person challenge posts into list items, each with a two-image header,
 * two user cards with constellation, counts and a creation time. bindView packs the two thumbnails
 * into a WaterFallItem2 that is reused per row and stored on the clickable item. onClick reads it
 * back to open the detail screen. onMovedToScrapHeap releases the header images when the list
 * scraps a row.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.constellation.Constellation;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSpaceDouble;
import com.teltano.loochadroid.ui.controls.download.ChallengeImageView;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallItem;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallItem2;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AdapterDoubleArea extends AbstractCampusAdapter implements View.OnClickListener, AbsListView.RecyclerListener {

	public AdapterDoubleArea(Context context) {
		super(context, R.layout.layout_campus_double_full_item);
	}

	/**
	 * Looks up every child view once, caches the holder as the row tag, and registers this adapter
	 * as the click listener of the item container.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View convertView = super.newView(context, cursor, parent);
		DoubleAreaHolder h = new DoubleAreaHolder();
		h.headView = (ChallengeImageView) convertView.findViewById(R.id.id_challenge_full_item_head);
		h.leftAvatar = (UserAvatarView) convertView.findViewById(R.id.id_left_avatar);
		h.leftName = (TextView) convertView.findViewById(R.id.id_left_name);
		h.leftConstellation = (TextView) convertView.findViewById(R.id.id_left_constellation);
		h.rightAvatar = (UserAvatarView) convertView.findViewById(R.id.id_right_avatar);
		h.rightName = (TextView) convertView.findViewById(R.id.id_right_name);
		h.rightConstellation = (TextView) convertView.findViewById(R.id.id_right_constellation);
		h.preferCount = (TextView) convertView.findViewById(R.id.id_space_message_item_prefer);
		h.commentCount = (TextView) convertView.findViewById(R.id.id_txt_comment_count);
		h.forwardCount = (TextView) convertView.findViewById(R.id.id_space_message_item_forward);
		h.pkItem = convertView.findViewById(R.id.id_pk_full_item);
		h.timeText=(TextView)convertView.findViewById(R.id.id_space_message_item_time);
		// Only this container is clickable; onClick matches it by id.
		h.pkItem.setOnClickListener(this);
		convertView.setTag(h);
		return convertView;
	}

	/**
	 * Every column is read by name through getColumnIndex. Blank constellation, comment count and
	 * time fall back to empty or "0", so a recycled row never keeps the previous row's values.
	 */
	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {
		DoubleAreaHolder h = (DoubleAreaHolder) convertView.getTag();

		String championId = cursor.getString(cursor.getColumnIndex("_champion_id"));
		String challengerId = cursor.getString(cursor.getColumnIndex("_challenger_id"));

		String challenge_thumb_url_1 = cursor.getString(cursor.getColumnIndex("_thumb_url_1"));
		int thumb_1_height = cursor.getInt(cursor.getColumnIndex("_thumb_1_height"));
		int thumb_1_width = cursor.getInt(cursor.getColumnIndex("_thumb_1_width"));
		String challenge_thumb_url_2 = cursor.getString(cursor.getColumnIndex("_thumb_url_2"));
		int thumb_2_height = cursor.getInt(cursor.getColumnIndex("_thumb_2_height"));
		int thumb_2_width = cursor.getInt(cursor.getColumnIndex("_thumb_2_width"));
		// The header's publisher id comes from the champion column, the same value the left card
		// shows.
		String pkPublisherId = cursor.getString(cursor.getColumnIndex("_champion_id"));
		String pkId = cursor.getString(cursor.getColumnIndex("_space_id"));
		// A WaterFallItem2 left on the header by an earlier bind is cleared and refilled rather
		// than reallocated; either way it ends with thumbnail 1 then thumbnail 2.
		WaterFallItem2 spaceitem = (WaterFallItem2) h.headView.getTag();
		if (spaceitem != null) {
			spaceitem.getImages().clear();
			spaceitem.getImages().add(new WaterFallItem(challenge_thumb_url_1, thumb_1_width, thumb_1_height));
			spaceitem.getImages().add(new WaterFallItem(challenge_thumb_url_2, thumb_2_width, thumb_2_height));
			spaceitem.setPublisherId(pkPublisherId);
			spaceitem.setInfoId(pkId);
		} else {
			WaterFallItem firstItem = new WaterFallItem(challenge_thumb_url_1, thumb_1_width, thumb_1_height);
			WaterFallItem secondItem = new WaterFallItem(challenge_thumb_url_2, thumb_2_width, thumb_2_height);

			List<WaterFallItem> imageList = new ArrayList<WaterFallItem>();
			imageList.add(firstItem);
			imageList.add(secondItem);
			spaceitem = new WaterFallItem2();
			spaceitem.setImages(imageList);
			spaceitem.setPublisherId(pkPublisherId);
			spaceitem.setInfoId(pkId);
		}
		// The same object is kept as the header tag for reuse and on the item under R.id.object
		// for onClick.
		h.headView.bindChallenge(spaceitem);
		h.headView.setTag(spaceitem);
		h.pkItem.setTag(R.id.object, spaceitem);

		String championAvatarUrl = cursor.getString(cursor.getColumnIndex("_champion_avatar"));
		String championName = cursor.getString(cursor.getColumnIndex("_champion_name"));
		String championConstellation = cursor.getString(cursor.getColumnIndex("_champion_consellation"));

		h.leftAvatar.setAvatar(championAvatarUrl);
		h.leftAvatar.setCacheUser(new FriendCache(championId, championName, championAvatarUrl));
		h.leftName.setText(championName);
		// The column holds a numeric index that is parsed and mapped to a Constellation, giving
		// both the label and its left-side icon.
		if (!StringUtils.isBlank(championConstellation)) {
			Constellation championCons = Constellation.fromIndex(Integer.valueOf(championConstellation));
			h.leftConstellation.setText(championCons.getName());
			h.leftConstellation.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(championCons.getIconRes()), null, null,
					null);
		} else {
			// Drawable and text are both cleared, so the card does not keep the constellation of a
			// recycled row.
			h.leftConstellation.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			h.leftConstellation.setText("");
		}

		String challengerAvatarUrl = cursor.getString(cursor.getColumnIndex("_challenger_avatar"));
		String challengerName = cursor.getString(cursor.getColumnIndex("_challenger_name"));
		String challengerConstellation = cursor.getString(cursor.getColumnIndex("_challenger_consellation"));
		h.rightAvatar.setAvatar(challengerAvatarUrl);
		h.rightAvatar.setCacheUser(new FriendCache(challengerId, challengerName, challengerAvatarUrl));
		h.rightName.setText(challengerName);
		if (!StringUtils.isBlank(challengerConstellation)) {
			Constellation challengerCons = Constellation.fromIndex(Integer.valueOf(challengerConstellation));
			h.rightConstellation.setText(challengerCons.getName());
			h.rightConstellation.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(challengerCons.getIconRes()), null, null,
					null);
		} else {
			h.rightConstellation.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			h.rightConstellation.setText("");
		}

		String preferCount = cursor.getString(cursor.getColumnIndex("_prefer_count"));
		String commentCount = cursor.getString(cursor.getColumnIndex("_comment_count"));
		String forwardCount = cursor.getString(cursor.getColumnIndex("_share_count"));
		String pkCreateTime = cursor.getString(cursor.getColumnIndex("_pk_create_time"));
		h.preferCount.setText(preferCount);
		// Only the comment count defaults to "0"; the prefer and share counts are set as read,
		// even when blank.
		if (!StringUtils.isBlank(commentCount)) {
			h.commentCount.setText(commentCount);
		} else {
			h.commentCount.setText("0");
		}
		h.forwardCount.setText(forwardCount);
		// The creation time string is parsed as a long and formatted with the app's date pattern;
		// a null column clears the text.
		if(pkCreateTime!=null){
			h.timeText.setText(DateUtils2.formatWithPattern(Long.parseLong(pkCreateTime), getContext().getString(com.teltano.loochadroid.R.string.show_image_date_formate)));			
		}else h.timeText.setText("");

	}

	/**
	 * Called by an AbsListView that has this adapter as its recycler listener; the tag is the
	 * holder set in newView.
	 */
	@Override
	public void onMovedToScrapHeap(View view) {
		DoubleAreaHolder h = (DoubleAreaHolder) view.getTag();
		h.headView.recycleImages();
	}

	/**
	 * Holds one row's views; left is the champion and right the challenger.
	 */
	private static final class DoubleAreaHolder {
		public ChallengeImageView headView;
		public UserAvatarView leftAvatar;
		public TextView leftName;
		public TextView leftConstellation;
		public UserAvatarView rightAvatar;
		public TextView rightName;
		public TextView rightConstellation;
		public TextView preferCount;
		public TextView commentCount;
		public TextView forwardCount;
		public View pkItem;
		public TextView timeText;

	}

	/**
	 * Opens the challenge detail screen for the space id and owner stored by bindView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_pk_full_item:
			WaterFallItem2 imagestruct = (WaterFallItem2) v.getTag(R.id.object);
			Intent intent = new Intent();
			intent.setClass(getContext(), ActCampusSpaceDouble.class);
			intent.putExtra("space_id", imagestruct.getInfoId());
			intent.putExtra("space_owner_id", imagestruct.getPublisherId());
			// Index 0 is always thumbnail 1, because bindView adds it first, so the detail screen
			// gets the first image's size.
			intent.putExtra("image_width", imagestruct.getImages().get(0).width);
			intent.putExtra("image_height", imagestruct.getImages().get(0).height);
			getContext().startActivity(intent);
			break;

		default:
			break;
		}
	}

}
