/*
 * Shows a space's photo wall as a grid backed by a message cursor, with one extra "add" cell at
 * the end when the logged-in user owns the wall. getCount and getView add that cell. bindView
 * draws real rows with a thumbnail, a video marker and an upload state, and draws the extra cell
 * as the add icon. A thumbnail tap reads the position tag that bindView set: a real row goes to
 * openPhoto, which walks the cursor, pairs rows with content entries and starts one of two gallery
 * screens, while the add cell opens the cached capture dialog from notifySelectionChanged. Call
 * updateOwner, setMode and setSpaceId before the grid is shown, since getCount, openPhoto and the
 * dialog read those fields.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.GalleryBrowserEditPhoto;
import com.teltano.loochadroid.campuscloud.ui.GalleryBrowserMe;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.PhotoPicker;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.ArrayList;
import java.util.Map;

public class AdapterEditPhotoWall extends CheckableCursorAdapter {
	/**
	 * Set by updateOwner; when true, getCount reports one more cell than the cursor has, and that
	 * cell becomes the add cell.
	 */
	private boolean isOwner;
	/**
	 * Chooses the gallery in openPhoto (the edit screen when true, the viewer with message data
	 * otherwise), decides whether the owner id is passed to the content lookup, and decides how
	 * the capture dialog filters its options.
	 */
	private boolean ownSpace;
	/**
	 * Wall type from setMode; notifySelectionChanged tests it with ActivityProcessor's template
	 * flags, and the value 2 enables both the photo and the video options.
	 */
	private int wallType;
    /**
     * Passed to SpaceMessageProcessor3 in openPhoto when contents are mapped for the tapped row.
     */
    private String spaceId;
	public SpaceMessage spaceMessage;
    /**
     * Holds the width at index 0 and the height at index 1 for a cropped capture or pick; when it
     * is null, the dialog takes or picks photos without cropping.
     */
    public int[] photoSize;

	public AdapterEditPhotoWall(Context context) {
		super(context, R.layout.layout_campus_photo_wall_grid_item);
	}

	public void updateOwner(String ownerId) {
		this.isOwner = LoochaSettings.getLoginUserId().equals(ownerId);
	}
    public void setMode(boolean ownSpace, int type){
        this.ownSpace = ownSpace;
        this.wallType = type;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		// Positions inside the cursor range use the normal cursor binding; only the extra index
		// past the end reaches the other branch. For example, a cursor of 5 rows with isOwner true
		// gives a count of 6, and position 5 is drawn as the add cell.
		if (position < super.getCount()) {
			result = super.getView(position, convertView, parent);
		} else {
			// extra trailing cell used as the "add" button
			if (convertView == null) {
				// A null cursor is passed because the add cell has no row; newView still builds
				// the holder and the click listener.
				convertView = newView(context, null, parent);
			}
			// bindView treats a null cursor as the add cell.
			bindView(convertView, context, null);
			result = convertView;
		}
		return result;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View result = super.newView(context, cursor, parent);
		PhotoHolder holder = new PhotoHolder();
		holder.thumbnail = (LoadableImageView) result.findViewById(R.id.id_campus_main_photo_wall_item);
		holder.playIcon = result.findViewById(R.id.id_campus_main_photo_wall_play);
		holder.stateText = (TextView) result.findViewById(R.id.id_campus_main_photo_wall_state);
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Real rows carry their cursor position under this key and the add cell carries
				// null, so this one tag decides between opening the gallery and opening the
				// capture dialog.
				Object position = v.getTag(com.teltano.loochadroid.R.id.position);
				if (position == null) {
					notifySelectionChanged();
				} else {
					openPhoto((Integer) v.getTag(com.teltano.loochadroid.R.id.position));
				}
			}
		});
		// The holder is kept as the view's plain tag and read back in bindView; positions use the
		// separate keyed tag, so both can be stored together.
		result.setTag(holder);
		return result;
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		return isOwner ? count + 1 : count;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		PhotoHolder holder = (PhotoHolder) view.getTag();
		// Clearing the position tags makes a recycled view that used to show a photo send its
		// clicks to the capture dialog instead.
		if (cursor == null || cursor.getPosition() >= super.getCount()) {
			view.setTag(com.teltano.loochadroid.R.id.position, null);
			holder.thumbnail.setTag(com.teltano.loochadroid.R.id.position, null);
			holder.thumbnail.loadImage(null);
			holder.thumbnail.setImageResource(R.drawable.ic_campus_photo_wall_edit_);
			holder.playIcon.setVisibility(View.GONE);
			holder.stateText.setVisibility(View.GONE);
		} else {
			int position = cursor.getPosition();
			holder.thumbnail.setTag(com.teltano.loochadroid.R.id.position, position);
			holder.thumbnail.setVisibility(View.VISIBLE);
			String thumbUri = cursor.getString(cursor.getColumnIndex("_thumb_url_1"));
            String video_count = cursor
                    .getString(cursor.getColumnIndex("_video_count"));
			String status = cursor.getString(cursor.getColumnIndex("_status"));
			// A blank thumbnail URL falls back to the default avatar drawable instead of starting
			// a load.
			if (StringUtils.isBlank(thumbUri)) {
				holder.thumbnail.setImageResource(com.seltevo.portalclient.R.drawable.ic_face_avatar);
			} else {
				holder.thumbnail.loadImage(null);
				holder.thumbnail.loadImage(thumbUri);
			}
			view.setTag(com.teltano.loochadroid.R.id.position, position);
            // ValueParser.parseInt reads the video count column; any count above zero shows the
            // play marker.
            holder.playIcon.setVisibility(ValueParser.parseInt(video_count) > 0 ? View.VISIBLE
                    : View.GONE);
			// Status is compared as text: "-1" shows the uploading label, "1" shows the
			// upload-failed label, and any other value, including null, hides the label.
			if (String.valueOf(-1).equals(status)) {
				holder.stateText.setVisibility(View.VISIBLE);
				holder.stateText.setText(R.string.uploading);
			} else if (String.valueOf(1).equals(status)) {
				holder.stateText.setVisibility(View.VISIBLE);
				holder.stateText.setText(R.string.error_telecom_upload_fail);
			} else {
				holder.stateText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Gathers every cursor row that has a matching content entry and opens the gallery at the
	 * tapped row's photo. This moves the shared cursor, and it ends up past the last row.
	 */
	protected void openPhoto(int position) {
		Cursor cursor = getCursor();
		if (cursor == null || !cursor.moveToPosition(position)) {// 检查游标是否有效并移动到指定位置
			return;
		}
		String ms_ownerId = cursor.getString(cursor
				.getColumnIndex("_owner_id"));
		String ms_space_type = cursor
				.getString(cursor
						.getColumnIndex("_space_type"));
		String sm_publisherId = cursor.getString(cursor
				.getColumnIndex("_publisher_id"));
        // Outside the user's own space the owner id is left null for the content lookup.
        String ownerId = ownSpace ? ms_ownerId : null;
		SpaceMessageProcessor3 processor = SpaceMessageProcessor3.getInstance();
		Map<String, MContent> map = processor.mapContentsByMessageId(ownerId,
                ms_space_type, spaceId, sm_publisherId);// 取得所有照片信息
		// Nothing opens when no contents were found; moveToFirst restarts the walk from row 0
		// whatever row was tapped.
		if (map.isEmpty() || !cursor.moveToFirst()) {
			return;
		}
		ArrayList<SyncFileCache> photoFileList = new ArrayList<SyncFileCache>();
		ArrayList<CacheSpaceMessage> messlist = new ArrayList<CacheSpaceMessage>();
		int index = 0;
		// 将cursor所有内容都遍历一遍。
		do {
			String msg_space_id = cursor.getString(cursor
					.getColumnIndex("_space_id"));
			// Rows are matched to contents by their space id. Rows without an entry are skipped,
			// so the lists can be shorter than the cursor; the tapped row's index within them is
			// tracked separately.
			MContent mContent = map.get(msg_space_id);
			if (mContent != null) {
				// Example: rows 0 to 4, rows 1 and 3 have no entry, and row 4 was tapped; rows 0
				// and 2 are added first, so index becomes 2.
				if (cursor.getPosition() == position) {
					index = photoFileList.size();
				}
				SyncFile syncFile = (SyncFile) mContent.getBase();
				SyncFileCache cacheFile = new SyncFileCache(
						syncFile.local_uri, syncFile, 0);
				// The id is taken from the object's own hash code.
				cacheFile.id = cacheFile.hashCode();
				// The row's space id is stored in remark alongside the file.
				cacheFile.remark = msg_space_id;
				photoFileList.add(cacheFile);
				// 添加所有的mes
				String msg_spaceType = cursor
						.getString(cursor
								.getColumnIndex("_space_type"));
				String msg_messageType = cursor
						.getString(cursor
								.getColumnIndex("_message_type"));
				String msg_text_message = cursor
						.getString(cursor
								.getColumnIndex("_text_message"));
				String msg_enterprise_id = cursor
						.getString(cursor
								.getColumnIndex("_enterprise_id"));
				String msg_owner_id = cursor.getString(cursor
						.getColumnIndex("_owner_id"));
				int msg_status = cursor.getInt(cursor
						.getColumnIndex("_status"));
				int commendation_count = cursor.getInt(cursor
						.getColumnIndex("_commendation_count"));
				// Any nonzero value in the commendation flag column counts as already commended.
				boolean hasCommendate = cursor.getInt(cursor
						.getColumnIndex("_commendationed")) != 0;
				int comments_count = cursor.getInt(cursor
						.getColumnIndex("_comment_count"));
				CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage();
				cacheSpaceMessage.spaceId = msg_space_id;
				cacheSpaceMessage.ownerId = msg_owner_id;
				cacheSpaceMessage.spaceType = msg_spaceType;
				cacheSpaceMessage.messageType = msg_messageType;
				cacheSpaceMessage.textMessage = msg_text_message;
				cacheSpaceMessage.enterpriseId = msg_enterprise_id;
				cacheSpaceMessage.status = msg_status;
				cacheSpaceMessage.commendationCount = commendation_count;
				cacheSpaceMessage.hasCommendation = hasCommendate;
				cacheSpaceMessage.commentCount = comments_count;
				// messlist gets an entry only when photoFileList does, so both lists keep the same
				// length and order and index points at the same row in each.
				messlist.add(cacheSpaceMessage);
			}
		} while (cursor.moveToNext());
		// No gallery starts when no row matched an entry in the map.
		if (!photoFileList.isEmpty()) {
			if(ownSpace)
				startEditGallery(photoFileList, index, sm_publisherId);
			else
				startMeGallery(photoFileList, messlist, index, sm_publisherId);
		}
	}
	
	/**
	 * @param curPhotoList 当前数据
	 * @param index 当前位置
	 * @param publisherId 创建者id
	 */
	private void startEditGallery(ArrayList<SyncFileCache> curPhotoList,int index,String publisherId){
		Intent intent = new Intent(this.getContext(), GalleryBrowserEditPhoto.class);
		intent.putExtra("cacheFileList", curPhotoList);
		intent.putExtra("mediaSetId", 1L);
		intent.putExtra("pic_index", index);
		// Deletion is allowed only when the tapped row's publisher id is non-empty and equals the
		// logged-in user id.
		intent.putExtra("deletet_flag", !TextUtils.isEmpty(publisherId)&&publisherId.equals(LoochaSettings.getLoginUserId()));
		intent.putExtra("edit_flag", false);
		intent.putExtra("min_count", 1);
		this.getContext().startActivity(intent);
	}
	/**
	 * @param curPhotoList 当前数据
	 * @param messlist 点赞和评论等相关数据
	 * @param index 当前位置
	 * @param publisherId 创建者id
	 */
	private void startMeGallery(ArrayList<SyncFileCache> curPhotoList,ArrayList<CacheSpaceMessage> messlist,int index,String publisherId){
		Intent intent = new Intent(this.getContext(),
				GalleryBrowserMe.class);
		intent.putExtra("cacheFileList", curPhotoList);
		intent.putExtra("mediaSetId", 1L);
		intent.putExtra("pic_index", index);
		// Carries the like and comment data in the same order as the photo list, so each index
		// refers to the same row in both.
		intent.putExtra("spacemessage_photo_list", messlist);
		intent.putExtra("space_publisher_id", publisherId);
		this.getContext().startActivity(intent);
	}
	/**
	 * Views are looked up once in newView and kept as the view's tag, so bindView does not search
	 * for them again.
	 */
	public static class PhotoHolder {
		public LoadableImageView thumbnail;
		public View playIcon;
		public TextView stateText;
	}

    /**
     * Built on the first notifySelectionChanged and reused afterwards, so option visibility
     * reflects ownSpace and wallType as they were at that first call.
     */
    public CustomDialog dialog;
    public void notifySelectionChanged() {
        if (dialog == null) {
            // The adapter's context must be an Activity here; any other context makes the cast
            // throw ClassCastException.
            LayoutInflater mInflater = ((Activity) getContext()).getLayoutInflater();
            View.OnClickListener itemOnClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Photo options pass request code 6, video recording passes 3 and upload from
                    // file passes 4.
                    if (v.getId() == R.id.learn_pa_take_photo) {
                        if (photoSize == null) {
                            PhotoPicker.takePhoto(getFragment(), (Activity) getContext(), 6);
                        } else {
                            PhotoPicker.startCameraCrop(getFragment(), (Activity) getContext(), photoSize[0], photoSize[1], 6);
                        }
                    } else if (v.getId() == R.id.learn_pa_photo_gallery) {
                        if (photoSize == null) {
                            PhotoPicker.pickImage(getFragment(), (Activity) getContext(), 6);
                        } else {
                            PhotoPicker.pickCroppedImage(getFragment(), (Activity) getContext(), photoSize[0], photoSize[1], 6);
                        }
                    } else if (v.getId() == R.id.learn_pa_record) {
                        PhotoPicker.startCamera((Activity) getContext(), 3);
                    } else if (v.getId() == R.id.learn_pa_upload_from_file) {
                        PhotoPicker.pickFromGallery((Activity) getContext(), 4);
                    }
                    // Every option closes the dialog after it starts its picker, including a tap
                    // that matches none of the ids.
                    dialog.dismiss();
                }
            };
            View view = mInflater.inflate(R.layout.layout_campus_learn_pa_fetcg_dialog, null);
            View takePhoto = view.findViewById(R.id.learn_pa_take_photo);
            View takePhotoDivide = view.findViewById(R.id.learn_pa_photo_divide);
            View gallery = view.findViewById(R.id.learn_pa_photo_gallery);
            View divide = view.findViewById(R.id.learn_pa_divide);
            View recordVideo = view.findViewById(R.id.learn_pa_record);
            View recordVideoDivide = view.findViewById(R.id.learn_pa_video_divide);
            View uploadFromFile = view.findViewById(R.id.learn_pa_upload_from_file);
            takePhoto.setOnClickListener(itemOnClick);
            gallery.setOnClickListener(itemOnClick);
            recordVideo.setOnClickListener(itemOnClick);
            uploadFromFile.setOnClickListener(itemOnClick);

            if (ownSpace) {
                // Either the matching template flag or wall type 2 enables a group; the divider
                // between the two groups is shown only when both are enabled.
                boolean isPhotoAuth = ActivityProcessor.isTemplateFlag1(wallType) || 2 == wallType;
                boolean isVideoAuth = ActivityProcessor.isTemplateFlag4(wallType) || 2 == wallType;
                if (isPhotoAuth) {
                    takePhoto.setVisibility(View.VISIBLE);
                    takePhotoDivide.setVisibility(View.VISIBLE);
                    gallery.setVisibility(View.VISIBLE);
                }
                if (isVideoAuth) {
                    recordVideo.setVisibility(View.VISIBLE);
                    recordVideoDivide.setVisibility(View.VISIBLE);
                    uploadFromFile.setVisibility(View.VISIBLE);
                }
                if (isPhotoAuth && isVideoAuth) {
                    divide.setVisibility(View.VISIBLE);
                }

            } else {
                // Outside the user's own space only the photo options are made visible.
                takePhoto.setVisibility(View.VISIBLE);
                takePhotoDivide.setVisibility(View.VISIBLE);
                gallery.setVisibility(View.VISIBLE);
            }
            dialog = new CustomDialog.Builder(getContext()).
                    setTitle4(getContext().getString(R.string.learn_pa_sign_up_fetch_dialog_title)).
                    setContentViewWithMargin(view).
                    create();
        }
        dialog.show();
    }
}
