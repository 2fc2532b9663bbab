/*
 * Shows CachePhotoTag items in a three-column grid through an inner adapter that owns the list,
 * drawing each cell as a padded, centred TextView coloured by the tag's flagged field.
 * setListWithCount replaces the list and records how many tags are flagged. A tap hands the tapped
 * tag to the listener with an exceed flag worked out from that count and the maximum. The grid
 * never changes flagged or the count itself; it only reports taps.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CachePhotoTag;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo tags in a grid; flagged (chosen) tags are marked. A tap reports the tag and whether
 * choosing it would pass the most tags that may be chosen. Each tag's view carries its tag, so it
 * can be found with findViewWithTag.
 */
public class TagList extends GridView implements AdapterView.OnItemClickListener {

	public interface OnTagClickListener {
		void onTagClick(CachePhotoTag tag, boolean exceed);
	}

	public interface TagListItemClickListener extends OnTagClickListener {
	}

	private final TagListAdapter adapter = new TagListAdapter();
	private OnTagClickListener listener;
	/**
	 * No limit by default, so exceed stays false until setMaxCheckedCount is called.
	 */
	private int maxCheckedCount = Integer.MAX_VALUE;
	/**
	 * Taken as given by setListWithCount rather than counted from the tags, so it has to agree
	 * with their flagged fields.
	 */
	private int checkedCount;
	/**
	 * Any value of zero or less means no cap; -1 is the default.
	 */
	private int maxHeight = -1;

	public TagList(Context context) {
		this(context, null);
	}

	public TagList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(3);
		setAdapter(adapter);
		setOnItemClickListener(this);
	}

	public void setTagListItemClickListener(OnTagClickListener listener) {
		this.listener = listener;
	}

	/** checkedCount is how many of the tags are flagged. */
	public void setListWithCount(List<CachePhotoTag> tags, int checkedCount) {
		this.checkedCount = checkedCount;
		adapter.items.clear();
		if (tags != null) {
			adapter.items.addAll(tags);
		}
		adapter.notifyDataSetChanged();
	}

	public void setMaxCheckedCount(int maxCheckedCount) {
		this.maxCheckedCount = maxCheckedCount;
	}

	public int getMaxCheckedCount() {
		return maxCheckedCount;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxHeight > 0) {
			// An AT_MOST spec of maxHeight lets the grid grow with its content up to that height;
			// the parent's own height spec is replaced.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CachePhotoTag tag = adapter.items.get(position);
		if (listener != null) {
			// exceed is true only for an unflagged tag once the limit is met: with a maximum of 3
			// and 3 flagged, tapping a fourth gives true, while tapping a flagged tag always gives
			// false so it can be unchosen.
			listener.onTagClick(tag, !tag.flagged && checkedCount >= maxCheckedCount);
		}
	}

	public class TagListAdapter extends BaseAdapter {

		private final List<CachePhotoTag> items = new ArrayList<CachePhotoTag>();

		public List<CachePhotoTag> getItems() {
			return items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The tag's id serves as the item id.
			return items.get(position).tagId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused only when it is a TextView, and every property is set
			// again below because it still shows its previous tag.
			TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
			CachePhotoTag tag = items.get(position);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
			view.setPadding(padding, padding, padding, padding);
			view.setGravity(Gravity.CENTER);
			view.setText(tag.tagName);
			view.setTextColor(tag.flagged ? Color.WHITE : Color.DKGRAY);
			view.setBackgroundColor(tag.flagged ? Color.rgb(46, 123, 214) : Color.rgb(238, 238, 238));
			// Storing the tag object lets findViewWithTag(tag) find the cell for a given
			// CachePhotoTag.
			view.setTag(tag);
			return view;
		}
	}
}
