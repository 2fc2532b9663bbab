/*
 * Lists received gifts from a cursor of space messages, each row showing the sender's avatar and
 * name, text, update time, thumbnail and gift name. newView builds a GiftViewHolder and attaches
 * two click listeners that read the row position from tags set in bindView. Those listeners call
 * openGiftDetail or returnGift, which move the adapter's cursor to that position and read the row
 * again. A tap on the item opens either a scissors task or the gift detail screen. A tap on the
 * send view, shown only when the login user owns the gift, opens the return-gift screen, and both
 * actions do nothing for rows whose status is not 0.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.GoodsCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCommdityGiftReturn;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGiftDetail;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.ui.controls.campusactivity.ActivitiesDialogUtil;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.DateUtils2;

import java.util.List;

public class AdapterSpaceMessageGift extends AdapterSpaceMessage {

	/**
	 * Kept in the item view's tag so bindView finds the child views without searching again.
	 */
	public static class GiftViewHolder {
		public View group;
		public AvatarHolder avatar;
		public TextView name;
		public TextView plainText;
		public TextView time;
		public LoadableImageView thumb;
		public TextView giftName;
		public TextView sendView;
	}

	public AdapterSpaceMessageGift(Context context) {
		super(context, R.layout.layout_campus_gift_item);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The view comes from the parent's createItemView, and the tag set below holds a
		// GiftViewHolder that bindView casts back.
		View view = super.createItemView(context, cursor, parent);
		GiftViewHolder holder = new GiftViewHolder();
		holder.group = view.findViewById(R.id.id_space_message_item_group);
		holder.group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is the one bindView stored on the group view for the row it last
				// bound.
				openGiftDetail((Integer)v.getTag(com.teltano.loochadroid.R.id.position));
			}
		});
		holder.avatar = new AvatarHolder(R.id.id_space_message_item_avatar, view);
		holder.name = (TextView) view.findViewById(R.id.id_space_message_item_name);
		holder.plainText = (TextView) view.findViewById(R.id.id_message_item_plain_text);
		holder.sendView = (TextView)view.findViewById(R.id.id_message_item_plain_send);
		holder.time = (TextView) view.findViewById(R.id.id_space_message_item_time);
		holder.thumb = (LoadableImageView) view.findViewById(R.id.id_campus_gift_thumb);
		holder.giftName = (TextView) view.findViewById(R.id.id_campus_gift_name);
		// The send view carries its own position tag, set in bindView, and starts the return-gift
		// flow.
		holder.sendView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				returnGift((Integer)v.getTag(com.teltano.loochadroid.R.id.position));
			}
		});
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		GiftViewHolder holder = (GiftViewHolder) view.getTag();
		// Refreshed on every bind because recycled views move between rows.
		holder.group.setTag(com.teltano.loochadroid.R.id.position, cursor.getPosition());
		String owneId = cursor.getString(cursor.getColumnIndex("_owner_id"));
		String publisherName = cursor.getString(cursor.getColumnIndex("_publisher_name"));
		String avatar = cursor.getString(cursor.getColumnIndex("_publisher_avatar"));
		String userId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
		cursor.getString(cursor.getColumnIndex("_space_id"));
		// Publishers recognized as the campus admin show the admin's name instead of their own.
		if (LoochaSettings.isAdminCampus(userId)) {
			publisherName = LoochaSettings.getCampusAdmin().name;
		}
		String thumbUrl1 = cursor.getString(cursor.getColumnIndex("_thumb_url_1"));
		String giftName = cursor.getString(cursor.getColumnIndex("_message_title"));
		String plainText = cursor.getString(cursor.getColumnIndex("_text_message"));
		if (-1 != cursor.getColumnIndex("_flag")) {
			cursor.getString(cursor.getColumnIndex("_flag"));

		}

		holder.avatar.setUser(avatar, publisherName, userId);

		String sName = publisherName != null ? publisherName : "";
		// Names longer than 9 characters are cut to 9 and "..." is added; for example, a
		// 12-character name becomes 9 characters plus "...". A null publisher name shows as empty.
		if (sName.length() > 9) {
			sName = sName.substring(0, 9) + "...";
		}
		// The shortened name is inserted into the localized receive_gift format string.
		holder.name.setText(getContext().getResources().getString(R.string.receive_gift, sName));
		CampusHelper.applyVerifyName(holder.name,userId);
		holder.plainText.setText(plainText);

		String sTime = cursor.getString(cursor.getColumnIndex("_update_time"));
		String strTime = "";
		try {
			// The update time is parsed as a long; on failure the caught exception leaves strTime
			// at its initial value.
			strTime = formatTime(Long.parseLong(sTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.time.setText(strTime);
		holder.thumb.loadImage(thumbUrl1);
		holder.giftName.setText(giftName);
		holder.sendView.setTag(com.teltano.loochadroid.R.id.position, cursor.getPosition());
		// A null owner id, or one that differs from the login user, hides the send view.
		if (owneId != null && owneId.equals(LoochaSettings.getLoginUserId())) {
			holder.sendView.setVisibility(View.VISIBLE);
		} else {
			holder.sendView.setVisibility(View.GONE);
		}
	}

	/**
	 * Protected so subclasses can format with a different pattern; this version uses the
	 * time_format string.
	 */
	protected String formatTime(long time) {
		return DateUtils2.formatWithPattern(time, getContext().getString(R.string.time_format));
	}

	/**
	 * Moves the adapter's shared cursor; moveToPosition returns false for an out-of-range
	 * position, and then nothing happens.
	 */
	protected void openGiftDetail(int position) {
		Cursor cursor = getCursor();
		if (cursor != null && cursor.moveToPosition(position)) {
			// Rows with any status other than 0 cannot be opened.
			if (cursor.getInt(cursor.getColumnIndex("_status")) != 0) {
				return;
			}
			String owneId = cursor.getString(cursor.getColumnIndex("_owner_id"));
			String publisherName = cursor.getString(cursor.getColumnIndex("_publisher_name"));
			String avatar = cursor.getString(cursor.getColumnIndex("_publisher_avatar"));
			String userId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
			String spaceId = cursor.getString(cursor.getColumnIndex("_space_id"));
			// Contents of type "24" for this space are fetched, and only the first one is used, as
			// a GoodsItem.
			String type = String.valueOf(24);
			String status = cursor.getString(cursor.getColumnIndex("_text_message"));
			List<MContent> contents = SpaceMessageProcessor3.getInstance().getMContents(spaceId, type);
			if (contents == null || contents.isEmpty()) {
				return;
			}
			MContent mContent = contents.get(0);
			GoodsItem goods = (GoodsItem) mContent.getBase();
			// The cache fields are filled as written here: status from the text message, detailUrl
			// from the avatar, title from the owner id, subtitle from the publisher id and
			// coverUrl from the publisher name.
			GoodsCache gift = new GoodsCache();
			gift.status = status;
			gift.detailUrl = avatar;
			gift.title = owneId;
			gift.subtitle = userId;
			gift.coverUrl = publisherName;
			gift.goods = goods;
			// Stays 0 if the attribute is not a number.
			int attar = 0;
			try {
				attar = Integer.parseInt(goods.attribute);
			} catch (NumberFormatException e) {
				// a non-numeric attribute counts as no flags
			}
			// flag 4 on a gift the login user owns opens the scissors task
			if ((attar&4) == 4
					&& LoochaSettings.getLoginUserId().equals(owneId)) {
				// For example, an attribute of "6" is binary 110, so 6 & 4 equals 4 and this
				// branch runs for the owner, while "3" gives 0 and opens the detail screen.
				Commodity commodity = new Commodity();
				commodity.title_id = goods.getId();
				commodity.type = goods.type;
				commodity.name = goods.name;
				commodity.animation_data = goods.animation_data;
				// The task needs an Activity, so with any other context this branch does nothing.
				if(getContext() instanceof Activity)
				new ActivitiesDialogUtil.ScissorsInfoTask((Activity)getContext(), commodity, spaceId).execute();

			} else {
				// The filled GoodsCache travels to the detail screen as the "cache_gift" extra.
				Intent intent = new Intent(getContext(), ActCampusGiftDetail.class);
				intent.putExtra("cache_gift", gift);
				getContext().startActivity(intent);
			}
		}

	}
	/**
	 * Uses the same position lookup and status check as openGiftDetail.
	 */
	private void returnGift(int position){
		Cursor cursor = getCursor();
		if (cursor != null && cursor.moveToPosition(position)) {
			if (cursor.getInt(cursor.getColumnIndex("_status")) != 0) {
				return;
			}

			String publisher_name = cursor.getString(cursor.getColumnIndex("_publisher_name"));
			String publisher_avatar = cursor.getString(cursor.getColumnIndex("_publisher_avatar"));
			String publisher_id = cursor.getString(cursor.getColumnIndex("_publisher_id"));
			// The publisher becomes the "chat_friend" extra of the gift-return screen.
			MediaResource from = new MediaResource(publisher_id,publisher_name,publisher_avatar);
			Intent intent = new Intent(getContext(),ActCampusCommdityGiftReturn.class);
			intent.putExtra("chat_friend", from);
			getContext().startActivity(intent);
		}
	}
}
