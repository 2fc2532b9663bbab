/*
 * Lists participants from a cursor in two row layouts, chosen per row by getItemViewType. Tapping
 * a row opens the user's space, and the vote controls pass the row's data to a VoteListener.
 * changeCursor rebuilds a map from each _enter_day value to the first cursor position of that day,
 * using a binary search that expects days to descend. bindView uses this map to show a date header
 * on the first row of each day. The same pass sets maxPromotion, which decides which promotion
 * rows show their vote view. Row positions reach the click listeners through view tags that are
 * refreshed on every bind.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.DateUtils2;

import java.util.HashMap;

public class AdapterYoungParticipants extends CheckableCursorAdapter implements
		SectionIndexer {

	/**
	 * Holds one row's views; depart and rank are filled only for type-0 rows, and voteView only
	 * for type-1 rows.
	 */
	protected static class ViewHolder {
		UserAvatarLoadableImageView avatar;
		TextView name;
		TextView depart;
		TextView voteCount;
		TextView rank;
		View voteView;
		View voteButton;
	}

	/**
	 * Highest _is_promotion among the first rows of each day found by the last index build; type-1
	 * rows with this value show their vote view.
	 */
	private int maxPromotion = 0;
	private VoteListener voteListener;
	/**
	 * When true, vote counts and buttons are hidden and changeCursor skips rebuilding the day
	 * index.
	 */
	private boolean hideVote = false;

	public void setContentListener(VoteListener listener) {
		this.voteListener = listener;
	}

	public AdapterYoungParticipants(Context context) {
		super(context, R.layout.layout_loocha_young_participants_default_item);
	}

	/**
	 * Reads the row's user id, name and avatar and opens ActUserSpace with them; does nothing if
	 * the cursor can't reach the position.
	 */
	private void openUserSpace(int position) {
		if (getCursor().moveToPosition(position)) {
			String user_id = getCursor().getString(
					getCursor().getColumnIndex("_user_id"));
			String user_name = getCursor().getString(
					getCursor().getColumnIndex("_user_name"));
			String user_avatar = getCursor().getString(
					getCursor().getColumnIndex("_user_avatar"));

			MediaResource mediaResource = new MediaResource(
                    user_id, user_name, user_avatar);

			Intent intent = new Intent();
			intent.setClass(getContext(), ActUserSpace.class);
			intent.putExtra("chat_friend", mediaResource);
			getContext().startActivity(intent);
		}
	}

	/**
	 * Passes the row's _id, name, avatar, vote count and department to the listener, if one is
	 * set.
	 */
	private void voteItem(int position) {
		if (getCursor().moveToPosition(position)) {
			String user_id = getCursor().getString(
					getCursor().getColumnIndex("_id"));
			String user_name = getCursor().getString(
					getCursor().getColumnIndex("_user_name"));
			String user_avatar = getCursor().getString(
					getCursor().getColumnIndex("_user_avatar"));
			int vote_count = getCursor().getInt(
					getCursor().getColumnIndex("_vote_count"));
			String depart_name = getCursor().getString(
					getCursor().getColumnIndex("_departname"));
			if (voteListener != null)
				voteListener.onVote(user_id, user_avatar, user_name,
						vote_count, depart_name);
		}
	}

	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public int getItemViewType(int position) {
		// An unreachable position gives 0. Otherwise type 1 needs _is_announced 1 and an odd
		// _is_promotion, e.g. announced with promotion 3; promotion 2 or an unannounced row gives
		// 0. The shared cursor is moved as a side effect.
		if (!getCursor().moveToPosition(position))
			return 0;
		int is_announced = getCursor().getInt(
				getCursor().getColumnIndex("_is_announced"));
		int is_promotion = getCursor().getInt(
				getCursor().getColumnIndex("_is_promotion"));
		return is_announced == 1 && is_promotion % 2 == 1 ? 1 : 0;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view;
		// The cursor already sits on this row, so its type picks the layout; getViewTypeCount of 2
		// keeps the two layouts in separate recycle pools.
		int pos = cursor.getPosition();
        if(getItemViewType(pos) == 1)
        	view = LayoutInflater.from(getContext()).inflate(R.layout.layout_loocha_young_participants_promotion_item, parent, false);
        else {
        	view = LayoutInflater.from(getContext()).inflate(R.layout.layout_loocha_young_participants_default_item, parent, false);
        }
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the position bindView last stored, since a recycled view serves different
				// rows.
				int pos = (Integer) v.getTag(com.teltano.loochadroid.R.id.indexPosition);
				openUserSpace(pos);
			}
		});
		ViewHolder holder = new ViewHolder();
		holder.avatar = (UserAvatarLoadableImageView) view
				.findViewById(R.id.id_loocha_friends_item_avatar);
		holder.name = (TextView) view.findViewById(R.id.id_loocha_friends_item_name);
		holder.voteCount = (TextView) view.findViewById(R.id.id_loocha_friends_item_vote);
        holder.voteButton = view.findViewById(R.id.id_button_vote);
        holder.voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voting needs a login; otherwise the login screen opens and no vote is sent.
                if(!LoochaSettings.isLoggedIn()){
                    CampusActivityManager.startLogin(getContext());
                    return;
                }
                int pos = (Integer)v.getTag(com.teltano.loochadroid.R.id.position);
                voteItem(pos);
            }
        });
		
		// Only type-0 layouts are searched for depart and rank, and only type-1 layouts get a
		// voteView listener.
		if (getItemViewType(pos) == 0) {
			holder.depart = (TextView) view.findViewById(R.id.id_loocha_friends_item_depart);
			holder.rank = (TextView) view.findViewById(R.id.id_vote_rank);
		} else {
			holder.voteView = view.findViewById(R.id.id_vote);
			holder.voteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    int pos = (Integer)v.getTag(com.teltano.loochadroid.R.id.position);
                    voteItem(pos);
                }
            });
		}
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Stored on every bind because the view is reused for other rows.
		view.setTag(com.teltano.loochadroid.R.id.indexPosition, cursor
				.getPosition());
		ViewHolder holder = (ViewHolder) view.getTag();
		String user_avatar = cursor.getString(cursor
				.getColumnIndex("_user_avatar"));
		String user_name = cursor.getString(cursor
				.getColumnIndex("_user_name"));
		String depart_name = cursor.getString(cursor
				.getColumnIndex("_departname"));
		int vote_count = cursor.getInt(cursor
				.getColumnIndex("_vote_count"));
		String user_id = cursor.getString(cursor
				.getColumnIndex("_user_id"));
		// The date header shows only on the first row of its day, as recorded by
		// buildSectionIndex; other rows of the same day hide it.
		if(getPositionForSection(cursor.getInt(
				cursor.getColumnIndex("_enter_day"))) == cursor.getPosition()) {
			view.findViewById(R.id.id_header).setVisibility(View.VISIBLE);
			long enterTime = cursor.getLong(cursor
		            .getColumnIndex("_enter_time"));
			DateUtils2.setMonthDayText(BaseApplication.getInstance(), enterTime, (TextView) view.findViewById(R.id.id_campus_photo_detail_month), (TextView) view.findViewById(R.id.id_campus_photo_detail_day));
		} else
			view.findViewById(R.id.id_header).setVisibility(View.GONE);
		
		// Admin campus accounts show the launcher icon instead of a loaded avatar.
		if (LoochaSettings.isAdminCampus(user_id)) {
            holder.avatar.setImageResource(com.teltano.loochadroid.R.drawable.ic_launcher);
        } else {
            holder.avatar.loadImage(user_avatar);
        }
		FriendCache bean = new FriendCache(user_id, user_name, user_avatar);
		holder.name.setText(bean.getDisplayName());
		CampusHelper.applyVerifyName(holder.name, user_id);
		if(!hideVote) {
            holder.voteCount.setVisibility(View.VISIBLE);
            holder.voteCount.setText(getContext().getString(R.string.str_vote_count, vote_count));
        } else {
            holder.voteCount.setVisibility(View.GONE);
        }

		if(getItemViewType(cursor.getPosition()) == 0) {
			holder.depart.setText(depart_name);
			int pos = cursor.getPosition();
	    	// The first three cursor positions get their number and a first, second or third
	    	// colour; later rows keep the space but hide the rank.
	    	if(pos < 3) {
	    		if(getItemViewType(pos) == 0) {
		    		holder.rank.setText(String.valueOf((pos + 1)));
		    		if(pos == 0)
		    			holder.rank.setBackgroundColor(getContext().getResources().getColor(R.color.rank_first));
		    		else if(pos == 1)
		    			holder.rank.setBackgroundColor(getContext().getResources().getColor(R.color.rank_second));
		    		else if(pos == 2)
		    			holder.rank.setBackgroundColor(getContext().getResources().getColor(R.color.rank_third));
		    		holder.rank.setVisibility(View.VISIBLE);
	    		}
	    	} else {
	    		holder.rank.setVisibility(View.INVISIBLE);
	    	}
			int is_announced = cursor.getInt(
					cursor.getColumnIndex("_is_announced"));
			// The vote button is shown and tagged only for unannounced rows. An announced type-0
			// row hides it.
			if(is_announced == 0) {
				holder.voteButton.setVisibility(View.VISIBLE);
				holder.voteButton.setTag(com.teltano.loochadroid.R.id.position, cursor.getPosition());
			} else {
				holder.voteButton.setVisibility(View.GONE);
			}
			if(hideVote)
				holder.voteButton.setVisibility(View.GONE);
		} else {
			// Only rows whose promotion equals maxPromotion show and enable their vote view and
			// button; the others keep their space but can't be clicked.
			if(maxPromotion == getCursor().getInt(getCursor().getColumnIndex("_is_promotion"))) {
				holder.voteView.setVisibility(View.VISIBLE);
				holder.voteView.setClickable(true);
				holder.voteButton.setClickable(true);
			} else {
				holder.voteView.setVisibility(View.INVISIBLE);
				holder.voteView.setClickable(false);
				holder.voteButton.setClickable(false);
			}
			if(hideVote)
				holder.voteButton.setVisibility(View.GONE);
			// Tags are set even when the controls are disabled, so they stay current as views are
			// recycled.
			holder.voteButton.setTag(com.teltano.loochadroid.R.id.position, cursor.getPosition());
			holder.voteView.setTag(com.teltano.loochadroid.R.id.position, cursor.getPosition());
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// The index is built from the new cursor before it is handed to the superclass; when
		// hideVote is true, the earlier map and maxPromotion stay as they were.
		if(!hideVote)
			buildSectionIndex(cursor);
		super.changeCursor(cursor);
	}
	
	
	/**
	 * Maps an _enter_day value to the cursor position of the first row with that day.
	 */
	private HashMap<Integer, Integer> sectionPositions = new HashMap<Integer, Integer>();
	
	@Override
	public Object[] getSections() {
		// Keys come in HashMap order, not sorted.
		return sectionPositions.keySet().toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		Integer sectionPosition = sectionPositions.get(sectionIndex);
		// Gives -1 for a day with no rows.
		return sectionPosition == null ? -1 : sectionPosition;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Always 0; positions are not mapped back to days.
		return 0;
	}
	
	/**
	 * Takes the first row's day as the largest and the last row's as the smallest, then searches
	 * every day in between. For example, days 5,5,4,2 give {2:3, 4:2, 5:0}, and day 3 is left out.
	 * A null cursor leaves an empty map and maxPromotion at 0.
	 */
	private void buildSectionIndex(Cursor cursor) {
		synchronized (sectionPositions) {
			sectionPositions.clear();
			maxPromotion = 0;
			if(cursor == null)
				return;
			int lastDay = -1;
			if(cursor.moveToFirst())
				lastDay = cursor.getInt(cursor.getColumnIndex("_enter_day"));
			int firstDay = -1;
			if(cursor.moveToLast())
				firstDay = cursor.getInt(cursor.getColumnIndex("_enter_day"));
			for(int i = firstDay; i <= lastDay; i++) {
				int position = findSectionPosition(cursor, i);
				if(position != -1)
					sectionPositions.put(i, position);
			}
		}
	}
	
	/**
	 * Binary search over a descending _enter_day column, so a smaller key moves toward later rows.
	 * On a match it checks the previous row; if that row has the same day, the search goes on in
	 * earlier rows, so the first row of the day is returned. For example, key 5 in 5,5,4,2 matches
	 * at 1, sees 5 at 0, narrows to 0, finds no previous row and returns 0.
	 */
	private int findSectionPosition(Cursor cursor, int key) {
		int upper = 0, lower = cursor.getCount() - 1, position = -1;
		while (upper >= 0 && upper <= lower) {
			position = upper + (lower - upper) / 2;
			if (!cursor.moveToPosition(position)) {
				position = -1;
				break;
			}
			int pos = cursor.getInt(cursor.getColumnIndex("_enter_day"));
			if (key < pos) {
				upper = position + 1;
			} else if (key > pos) {
				lower = position - 1;
			} else {
				// Read before moveToPrevious moves the cursor, so the value belongs to the matched
				// row.
				int is_promotion = cursor.getInt(cursor.getColumnIndex("_is_promotion"));
				if (cursor.moveToPrevious()) {
					pos = cursor.getInt(cursor.getColumnIndex("_enter_day"));
				} else {
					pos = -1;
				}
				if (pos == -1 || pos != key) {
					// Only the first row of each day is weighed for maxPromotion.
					if(is_promotion > maxPromotion)
						maxPromotion = is_promotion;
					return position;
				} else {
					lower = position - 1;
				}
			}
		}
		return -1;
	}
	
	public interface VoteListener {
		void onVote(String userId, String avatar, String surname, int vote_count, String depart_name);
	}
	
	public void setHideVote(boolean hide) {
		// Takes effect on the next bind and the next changeCursor.
		this.hideVote = hide;
	}
}
