/*
 * Lists funny tests from a cursor and acts as a picker: tapping a row copies that row's columns
 * into a CacheFunnyTest, puts it on the hosting activity's intent under "cache_funny_test",
 * returns that intent with RESULT_OK and finishes the activity. bindView tags each row with its
 * cursor position so the click can move the cursor back to the right record. The context must be
 * an Activity, because returnSelectedTest casts it.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheFunnyTest;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.utils.StringUtils;

public class AdapterFunnyTestMore extends CheckableCursorAdapter implements View.OnClickListener{
	/**
	 * Row subviews, created in newView and read back from the view tag in bindView.
	 */
	static class FunnyTestViewHolder{
		UserAvatarView avatar;
		TextView content;
		TextView testCount;
		TextView commentCount;
		TextView shareFlag;
	}

	public AdapterFunnyTestMore(Context context) {
		super(context, R.layout.layout_funny_test_more_item);
	}
	

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		FunnyTestViewHolder holder = new FunnyTestViewHolder();
		holder.avatar = (UserAvatarView) view.findViewById(R.id.id_funny_test_item_logo);
		holder.content = (TextView) view.findViewById(R.id.id_test_message_content);
		holder.testCount = (TextView) view.findViewById(R.id.id_funny_test_count);
		holder.commentCount = (TextView) view.findViewById(R.id.id_funny_test_comment_count);
		holder.shareFlag = (TextView)view.findViewById(R.id.id_funny_test_share_flag);
		view.setTag(holder);
		// The adapter itself is the row click listener, so every row tap goes to
		// returnSelectedTest.
		view.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		FunnyTestViewHolder holder  = (FunnyTestViewHolder) view.getTag();
		int position = cursor.getPosition();
		holder.avatar.setAvatar(cursor.getString(cursor.getColumnIndex("_test_logo")));
		holder.content.setText(cursor.getString(cursor.getColumnIndex("_test_title")));
		holder.testCount.setText(getContext().getResources().getString(R.string.campus_count_test, String.valueOf(cursor.getInt(cursor.getColumnIndex("_test_count")))));
		holder.commentCount.setText(getContext().getResources().getString(R.string.campus_count_comment, String.valueOf(cursor.getString(cursor.getColumnIndex("_test_comment_count")))));
		String shareFlag = cursor.getString(cursor.getColumnIndex("_share_flag"));
		// The share badge is shown only when the flag has text other than "false"; null or blank
		// also hides it.
		if(StringUtils.isBlank(shareFlag) || "false".equals(shareFlag))
			holder.shareFlag.setVisibility(View.GONE);
		else
			holder.shareFlag.setVisibility(View.VISIBLE);
		// Stored under its own tag key so it does not replace the holder saved with
		// setTag(holder).
		view.setTag(com.teltano.loochadroid.R.id.indexPosition, position);
	}
	
	/**
	 * Reuses the activity's own launch intent as the result data. If the cursor cannot reach the
	 * tagged position, the activity still finishes with RESULT_OK but without the test extra.
	 */
	private void returnSelectedTest(View view){
		Activity activity = (Activity) getContext();
		Intent data = activity.getIntent();
		int position = ((Integer) view.getTag(com.teltano.loochadroid.R.id.indexPosition)).intValue();
		Cursor c = getCursor();
		if (c.moveToPosition(position)) {
			CacheFunnyTest cacheTestEntity = new CacheFunnyTest();
			cacheTestEntity.testId = c.getString(c.getColumnIndex("_test_id"));
			cacheTestEntity.title = c.getString(c.getColumnIndex("_test_title"));
			cacheTestEntity.logo = c.getString(c.getColumnIndex("_test_logo"));
			cacheTestEntity.cover = c.getString(c.getColumnIndex("_test_cover"));
			cacheTestEntity.url = c.getString(c.getColumnIndex("_test_url"));
			// The comment count is read as an int here, while bindView reads the same column as a
			// string for display.
			cacheTestEntity.commentCount = c.getInt(c.getColumnIndex("_test_comment_count"));
			cacheTestEntity.testCount = c.getInt(c.getColumnIndex("_test_count"));
			cacheTestEntity.shortUrl = c.getString(c.getColumnIndex("_short_url"));
			cacheTestEntity.shareFlag = c.getString(c.getColumnIndex("_share_flag"));
			cacheTestEntity.messageId = c.getString(c.getColumnIndex("_message_id"));
			cacheTestEntity.publisherId = c.getString(c.getColumnIndex("_publisher_id"));
            data.putExtra("cache_funny_test", cacheTestEntity);
		}
		activity.setResult(Activity.RESULT_OK,data);
		activity.finish();
	}

	@Override
	public void onClick(View v) {
		returnSelectedTest(v);
	}
}
