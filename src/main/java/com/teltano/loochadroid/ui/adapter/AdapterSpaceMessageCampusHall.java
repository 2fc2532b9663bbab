/*
 * Binds one space-message row from a cursor into a hall-style list item whose ViewHolder comes
 * from the parent adapter. bindView reads the publisher, time, status, counts, media and college
 * columns of the current row and writes them into the holder's views. It hands the media fields,
 * plus an optional path, on to the content holder. That path is looked up only when thumb overlay
 * is enabled and the contact count is 61, either in the serialized content blob or in the faculty
 * column. A row with a stationery name swaps the resource defaults for its own font size, text
 * color and cell-based padding. The item title comes from setTitle when it is not blank, otherwise
 * from the cache's sub type.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.ContentProxy;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.controls.waterfall.DrawableSet;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.DateUtils2;

import java.util.List;

public class AdapterSpaceMessageCampusHall extends AdapterSpaceMessage {
	/**
	 * Set through setThumbOverlayEnabled; bindView searches for a path only when this is true.
	 */
	protected boolean showContent;
	/**
	 * When not blank, getItemTitle returns this value and skips the sub-type choice; it is null
	 * until setTitle is called.
	 */
	private String title;
	/**
	 * Default text color and size, used when a row has no stationery or its stored values fail to
	 * parse.
	 */
	private int plainTextColor;
	private int plainTextSize;
	/**
	 * Uses the hall item layout; both constructors load the same text defaults.
	 */
	public AdapterSpaceMessageCampusHall(Context context) {
		super(context, R.layout.layout_space_message_item_hall);
		Resources resources = context.getResources();
		plainTextColor = resources.getColor(R.color.space_plain_text_color);
		plainTextSize = resources.getInteger(R.integer.space_plain_text_size);
	}

	/**
	 * Lets a caller pick another layout; the holder views that layout lacks are null-checked in
	 * bindView.
	 */
	public AdapterSpaceMessageCampusHall(Context context, int resource) {
		super(context, resource);
		Resources resources = context.getResources();
		plainTextColor = resources.getColor(R.color.space_plain_text_color);
		plainTextSize = resources.getInteger(R.integer.space_plain_text_size);
	}

	/**
	 * Only stores the flag, which the next bindView reads.
	 */
	@Override
	public void setThumbOverlayEnabled(boolean enabled) {
		showContent = enabled;
	}

	/**
	 * Each bind rewrites every view it touches, because list views are recycled and would
	 * otherwise keep values from an earlier row.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Before reading, only _flag, _content_data and _stationery_name are probed with
		// getColumnIndex; every other column is read directly, so the projection has to include
		// them.
		ViewHolder holder = (ViewHolder) view.getTag();
		String spaceId = cursor.getString(cursor.getColumnIndex("_space_id"));
		String publisherId = cursor.getString(cursor.getColumnIndex("_publisher_id"));
		String publisherName = cursor.getString(cursor.getColumnIndex("_publisher_name"));
		String publisherAvatar = cursor.getString(cursor.getColumnIndex("_publisher_avatar"));
		String sTime = cursor.getString(cursor.getColumnIndex("_create_time"));
		String time = "";
		// The create time is parsed as a long; if it is null or not numeric the exception is
		// caught and time keeps its initial value.
		try {
			time = DateUtils2.formatRelativeTime(getContext(),Long.parseLong(sTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String commentCount = cursor.getString(cursor.getColumnIndex("_comment_count"));
		String textMessage = cursor.getString(cursor.getColumnIndex("_text_message"));
		String voiceUrl = cursor.getString(cursor.getColumnIndex("_voice_url"));
		String voiceDur = cursor.getString(cursor.getColumnIndex("_voice_duration"));
		int musicCount = cursor.getInt(cursor.getColumnIndex("_music_count"));
		String musicName = cursor.getString(cursor.getColumnIndex("_music_name"));
		long musicSize = cursor.getLong(cursor.getColumnIndex("_music_size"));
		int contactCount = cursor.getInt(cursor.getColumnIndex("_contact_count"));
		int photoCount = cursor.getInt(cursor.getColumnIndex("_photo_count"));
		int videoCount = cursor.getInt(cursor.getColumnIndex("_video_count"));
		String thumbUrl1 = cursor.getString(cursor.getColumnIndex("_thumb_url_1"));
		String thumbUrl2 = cursor.getString(cursor.getColumnIndex("_thumb_url_2"));
		int fileCount = cursor.getInt(cursor.getColumnIndex("_file_count"));
		int state = cursor.getInt(cursor.getColumnIndex("_status"));
		int preferCount = cursor.getInt(cursor.getColumnIndex("_commendation_count"));
		int forwardCount = cursor.getInt(cursor.getColumnIndex("_share_count"));

		String college = cursor.getString(cursor.getColumnIndex("_college"));
		String college_faculty = cursor.getString(cursor.getColumnIndex("_college_faculty"));

		// The row position is stored under two tag keys on groupView so that listeners can find
		// the row again later.
		int position = cursor.getPosition();

		holder.groupView.setTag(com.teltano.loochadroid.R.id.indexPosition, position);
		holder.groupView.setTag(com.teltano.loochadroid.R.id.position, position);
		if(holder.avatarHolder != null){
			if(cursor.getColumnIndex("_flag")!=-1)
				cursor.getString(cursor.getColumnIndex("_flag"));
			holder.avatarHolder.setUser(publisherAvatar, publisherName, publisherId);
		}

		FriendCache friendCache = new FriendCache(publisherId, publisherName, publisherAvatar);
		holder.nameView.setText(friendCache.getDisplayName());
		CampusHelper.applyVerifyName(holder.nameView, publisherId);
		// Status -1 shows the posting text and 1 the failure text; any other value, for example 0,
		// shows the relative time.
		if (state == -1) {
			holder.timeView.setText(getContext().getString(R.string.sp_posting));
		} else if (state == 1) {
			holder.timeView.setText(getContext().getString(R.string.sp_post_fail));
		} else {
			holder.timeView.setText(time);
		}
		// Stays null unless the overlay flag is on and the contact count is exactly 61.
		String vedioPath = null;
		if (showContent && 61 == contactCount) {

			if(-1 != cursor.getColumnIndex("_content_data")){
				// find the uri of the first attached file of type 5
				byte[] bytes = cursor.getBlob(cursor.getColumnIndex("_content_data"));
				// ContentProxy turns the blob bytes into a Content whose content list is scanned
				// below.
				ContentProxy contentProxy = new ContentProxy();
				contentProxy.setContentBytes(bytes);
				Content content = contentProxy.convertProxy();
				if (content != null && content.content != null && content.content != null
						&& content.content.size() > 0) {
					List<MContent> mContentList = content.content;
					// Only items of type "7" are checked, and the loop stops at the first whose
					// SyncFile has type "5", so later matches are ignored.
					for (MContent mContent : mContentList) {
						if (String.valueOf(7).equals(mContent.getType())) {
							SyncFile syncFile = (SyncFile) mContent.getBase();
							if (syncFile != null && String.valueOf(5).equals(syncFile.type)) {
								vedioPath  = syncFile.uri;
								break;
							}
						}
					}
				}
			}else if(-1!=cursor.getColumnIndex("_college_faculty")){
				// Used when the cursor has no _content_data column: the faculty column's value
				// becomes the path.
				vedioPath = cursor.getString(cursor.getColumnIndex("_college_faculty"));

			}
		}
			// musicState, locale and musicInfo come from the parent adapter; vedioPath is null
			// when no path was found.
			holder.contentHolder.bindMessage(spaceId, textMessage, voiceUrl, voiceDur, musicCount, musicName, musicSize, musicState, locale, musicInfo, contactCount, photoCount, videoCount,
					thumbUrl1, thumbUrl2, fileCount, state,vedioPath);
		// Each label adds its count after a space to a localized prefix, for example the comment
		// string, a space, then "3".
		if (holder.commentView != null) {
			holder.commentView.setText(getContext().getString(R.string.comment) + " " + commentCount);
		}
		if (holder.preferView != null) {
			holder.preferView.setText(getContext().getString(R.string.praised) + " " + String.valueOf(preferCount));
		}
		if (holder.forwardView != null) {
			holder.forwardView.setText(getContext().getString(R.string.share) + " " + String.valueOf(forwardCount));
		}
		if (holder.collegeView != null) {
			holder.collegeView.setText(college);
		}
		if (holder.facultyView != null) {
			holder.facultyView.setText(college_faculty);
		}
		// The header follows isHeaderVisible, which subclasses can override.
		if (holder.headerView != null) {
			if (isHeaderVisible()){
				holder.headerView.setVisibility(View.VISIBLE);
			}else{
				holder.headerView.setVisibility(View.GONE);
			}
		}
		if(holder.stationeryLayout!=null)
		{
			// Starts from the defaults and the layout's current padding, so left and right padding
			// never change and top and bottom change only on the stationery paths.
			int fontSize = plainTextSize;
			int textColor = plainTextColor;
			int paddingLeft = holder.stationeryLayout.getPaddingLeft();
			int paddingRight = holder.stationeryLayout.getPaddingRight();
			int paddingTop = holder.stationeryLayout.getPaddingTop();
			int paddingBottom = holder.stationeryLayout.getPaddingBottom();
			int columnIndex = cursor.getColumnIndex("_stationery_name");
			// If the column is absent, the defaults and current padding are applied unchanged.
			if (columnIndex >= 0) {
				if (holder.stationeryLayout != null) {
					String stationeryName = cursor.getString(cursor.getColumnIndexOrThrow("_stationery_name"));
					// A blank name takes the else branch, which clears the stationery.
					if (StringUtils.isNotBlank(stationeryName)) {
						String stationeryFontSize = cursor.getString(cursor.getColumnIndexOrThrow("_stationery_font_size"));
						String stationeryTextColor = cursor.getString(cursor.getColumnIndexOrThrow("_stationery_text_color"));
						if (StringUtils.isNotBlank(stationeryFontSize)) {
							try {
								// A font size that cannot be parsed keeps plainTextSize.
								fontSize = Integer.parseInt(stationeryFontSize);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						if (StringUtils.isNotBlank(stationeryTextColor)) {
							try {
								// A color that fails to parse keeps plainTextColor.
								textColor = CampusHelper.parseColorHex(stationeryTextColor);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Stationery stationery = new Stationery(stationeryName);
						holder.stationeryLayout.setStationery(stationery);
						holder.stationeryLayout.setTag(R.id.stationeryId, stationery);
						// The stationery is set and tagged before the redraw, so it is in
						// place when the layout redraws.
						holder.stationeryLayout.invalidate();
						DrawableSet drawableSet = DrawableSet.get(stationeryName);
						// cells 1, 3 and 4 take the larger padding on top
						switch (drawableSet.cellIndex) {
							case 1:
							case 3:
							case 4:
								// Integer division: a cellHeight of 60 gives top 60 and bottom 40,
								// and 50 gives top 50 and bottom 33; the default branch swaps the
								// two.
								paddingTop = drawableSet.cellHeight;
								paddingBottom = (2 * drawableSet.cellHeight / 3);
								break;
							default:
								paddingBottom = drawableSet.cellHeight;
								paddingTop = (2 * drawableSet.cellHeight / 3);
								break;
						}
					} else {
						// Tag and stationery are both cleared so a recycled view does not keep the
						// previous row's stationery.
						holder.stationeryLayout.setTag(R.id.stationeryId, null);
						holder.stationeryLayout.setStationery(null);
						holder.stationeryLayout.invalidate();
						paddingTop = getContext().getResources().getDimensionPixelSize(R.dimen.campus_space_padding_normal);
						paddingBottom = getContext().getResources().getDimensionPixelSize(R.dimen.campus_space_padding_normal);
					}
				}
			}
			// The padding, text size and color are applied on every path, so a reused view always
			// gets this row's values.
			holder.stationeryLayout.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
			// The size is read as dip units, so a stored "16" means 16 dip.
			holder.contentHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			holder.contentHolder.textView.setTextColor(textColor);

		}
	}
	/**
	 * Returns true, so the header is shown here; subclasses can override this to hide it.
	 */
	public boolean isHeaderVisible() {
		return true;
	}
	/**
	 * A title set through setTitle wins; failing that, a sub type of "4" picks one string and any
	 * other sub type, including null, picks the campus activities string.
	 */
	@Override
	protected String getItemTitle(CacheContent cache) {
		if(!StringUtils.isBlank(title))
			return title;
		if(String.valueOf(4).equals(cache.subType))
			return getContext().getString(R.string.intrestingthings);
		return getContext().getString(R.string.campus_activities);
	}
	/**
	 * Takes effect on the next getItemTitle call; null or blank falls back to the sub-type choice.
	 */
	public void setTitle(String title){
		this.title = title;

	}
}
