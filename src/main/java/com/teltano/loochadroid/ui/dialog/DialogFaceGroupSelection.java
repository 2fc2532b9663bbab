/*
 * Shows a full-screen dialog of face images split across three swipeable pages, each page a
 * GridView inside a ViewFlipper, and hands the tapped face to a listener. onCreate builds one grid
 * per page from a pair of parallel arrays, drawable ids and name string ids, fetched by page
 * number 1 to 3. Each grid gets its own click listener that holds that page's arrays. Touches on
 * the grids pass through the shared GestureDetector, whose onFling flips the page, steps
 * currentPage with wrap-around and recolours the three group indicator icons. A tap on an item
 * builds a FaceObject, dismisses the dialog and then notifies the listener.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.model.FaceObject;
import com.teltano.loochadroid.utils.ArrayUtils;

/**
 * Acts as its own GestureDetector listener. Only onFling does work; the other callbacks return
 * false or do nothing, so ordinary taps still reach the grids.
 */
public class DialogFaceGroupSelection extends Dialog implements
		GestureDetector.OnGestureListener {

	// 滑动手势相关
	private ViewFlipper flipper;
	private GestureDetector gestureDetector;
	// 每页表情配置
	/**
	 * 每行的列数
	 */
	private int columnCount = 4;
	/**
	 * 总共分了3页
	 */
	private final int pageCount = 3;

	/**
	 * 当前显示第多少页
	 */
	public int currentPage = 1;
	/**
	 * 指示
	 */
	private ImageView firstGroupIcon;
	private ImageView secondGroupIcon;
	private ImageView thirdGroupIcon;

	/**
	 * 页切换动画
	 */
	private Animation inLeftAnimation = AnimationUtils.loadAnimation(
			this.getContext(), R.anim.flipper_slide_left_in);
	private Animation outLeftAnimation = AnimationUtils.loadAnimation(
			this.getContext(), R.anim.flipper_slide_left_out);
	private Animation inRightAnimation = AnimationUtils.loadAnimation(
			this.getContext(), R.anim.flipper_slide_right_in);
	private Animation outRightAnimation = AnimationUtils.loadAnimation(
			this.getContext(), R.anim.flipper_slide_right_out);

	/**
	 * Set on every page grid and returns the detector's answer. A down is not claimed (onDown
	 * returns false), so the GridView still gets the touch for item clicks. A fling is reported on
	 * the up event, so that up is consumed and the grid sees no click for it.
	 */
	private View.OnTouchListener touchListener;
	private int[] touchLocation = new int[2];

	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}
	public interface OnFaceSelectedListener{
		void onFaceSelected(FaceObject faceObject);
	}

	private OnFaceSelectedListener faceListener;
	private GridView gridView;
	private FaceAdapter faceAdapter;

	public DialogFaceGroupSelection(Context context) {
		super(context, R.style.TransNoTitleBar);
		// The detector is read through getGestureDetector() at touch time because it is only
		// created later in onCreate.
		touchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return getGestureDetector().onTouchEvent(event);
			}
		};
	}

	private Window window;

	/**
	 * Overwritten on each page in onCreate's loop, so afterwards they hold the last page's arrays.
	 * The per-page arrays live in each FaceAdapter and FaceItemClickListener.
	 */
	private Integer[] faceDrawableIds;
	private Integer[] faceNameIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_loocha_face_selection_dialog);
		flipper = (ViewFlipper) this
				.findViewById(R.id.layout_loocha_face_selector_flipper);
		flipper.setLongClickable(true);
		gestureDetector = new GestureDetector(getContext(), this);
		for (int i = 0; i < pageCount; i++) {
			
			// Page numbers are 1-based: i+1 gives 1, 2 and 3 for a pageCount of 3.
			faceDrawableIds = getGroupFaceIds(i+1);
			faceNameIds = getGroupFaceNameIds(i+1);
			
			faceAdapter = new FaceAdapter(faceDrawableIds);
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			View layout = layoutInflater.inflate(
					R.layout.layout_loocha_face_gridview, null);
			gridView = (GridView) layout
					.findViewById(R.id.loocha_face_selector_grid);
			gridView.setNumColumns(columnCount);
			// A new listener per grid captures this page's arrays. Reading the shared fields
			// instead would resolve every page's names against the last page built.
			gridView.setOnItemClickListener(new FaceItemClickListener(faceDrawableIds, faceNameIds));
			gridView.setFocusable(true);
			gridView.setAdapter(faceAdapter);
			gridView.setOnTouchListener(touchListener);
			// Grids are added in page order, so child index 0 is page 1, which matches turnPage's
			// numbering.
			flipper.addView(gridView);
		}
		firstGroupIcon = (ImageView) this
				.findViewById(R.id.layout_loocha_face_selector_firstgroup);
		secondGroupIcon = (ImageView) this
				.findViewById(R.id.layout_loocha_face_selector_secondgroup);
		thirdGroupIcon = (ImageView) this
				.findViewById(R.id.layout_loocha_face_selector_thirdgroup);

		window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// FILL_PARENT width and height make the window cover the screen, so a touch anywhere that
		// no view handles reaches onTouchEvent.
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		Display d = window.getWindowManager().getDefaultDisplay();
		if(d.getWidth() <= 0){
		};
		wl.height = ViewGroup.LayoutParams.FILL_PARENT;
		// ORed in so that the other flags are kept. This flag inverts how the window's
		// focusability relates to the input method.
		wl.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

		window.setAttributes(wl);

	}
	
	protected void onStart() {
		super.onStart();
	}
	
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.cancel();
			result = true;
		}

		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only keys the base Dialog left unhandled are checked. DPAD_UP on the top row closes the
		// dialog: with 4 columns, position 3 gives 3/4 = 0 and cancels, while position 5 gives 1
		// and stays. No selection (-1) gives 0 too, so it also cancels. gridView is the grid built
		// last in onCreate. Any printing key, such as a letter, also cancels.
		boolean result = super.onKeyDown(keyCode, event);
		if (result == false) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP
					&& gridView.getSelectedItemPosition() / columnCount <= 0) {
				this.cancel();
				result = true;
			} else if (event.isPrintingKey()) {
				this.cancel();
				result = true;
			}
		}
		return result;
	}

	// 重载onBackPressed
	@Override
	public void onBackPressed() {
		// cancel() rather than dismiss(), so any cancel listener runs before the dialog closes.
		this.cancel();
	}

	/**
	 * Shows one page's drawable ids as ImageViews. getItem returns the boxed id, which
	 * FaceItemClickListener unboxes and searches for.
	 */
	public class FaceAdapter extends BaseAdapter {
		private Integer[] faceIds;
		public FaceAdapter(Integer[] faceIds){
			this.faceIds = faceIds;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView faceView;
			// Recycled views are reused as they are; only new ones need the scale type and layout
			// params.
			if (convertView == null) {
				faceView = new ImageView(getContext());
				faceView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				faceView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				faceView = (ImageView) convertView;
			}
			faceView.setImageResource(faceIds[position]);
			return faceView;
		}

		@Override
		public final int getCount() {
			return faceIds.length;
		}

		@Override
		public final Object getItem(int position) {
			return faceIds[position];
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}
	}

	private class FaceItemClickListener implements AdapterView.OnItemClickListener {
		
		private Integer[] faceDrawableIds;
		private Integer[] faceNameIds;
		public FaceItemClickListener(Integer[] faceDrawableIds,Integer[] faceNameIds){
			this.faceDrawableIds = faceDrawableIds;
			this.faceNameIds = faceNameIds;
		}
		
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			// The drawable id is looked up again in this page's array to get an index into the
			// parallel name array. For example, an id at index 5 takes its name from
			// faceNameIds[5]. An id missing from the array (index -1) is ignored, and both arrays
			// must have the same length.
			int drawableId = (Integer) adapter
					.getItemAtPosition(position);
			int index = ArrayUtils.indexOf(faceDrawableIds, drawableId);
			if (index != -1) {
				String faceName = getContext().getString(faceNameIds[index]);
				selectFace(new FaceObject(faceName, getContext().getResources().getDrawable(drawableId)));
			}
		}
		
		
	}

	protected void selectFace(FaceObject faceObject) {
		// Dismisses first, then notifies. With no listener set, a tap only closes the dialog.
		dismiss();
		if(faceListener != null){
			faceListener.onFaceSelected(faceObject);
		}
		
	}
	
	public Integer[] getGroupFaceIds(int i){
		return null;
	}
	
	private Integer[] getGroupFaceNameIds(int i){
		return null;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean consumed = false;
		Log.i("onfling", "currentFacePage="+currentPage);
		// Only horizontal travel from the down point to the up point counts; velocity is ignored.
		// Moving left 200 px gives e1.x - e2.x = 200 > 120 and shows the next page. Moving right
		// more than 120 px shows the previous page. Any travel from -120 to 120 is not consumed.
		if (e1.getX() - e2.getX() > 120) {
			// The animations are set before showNext so this flip uses them; the right-hand pair
			// replaces them for backward flips.
			flipper.setInAnimation(inLeftAnimation);
			flipper.setOutAnimation(outLeftAnimation);
			flipper.showNext();
			turnPage(1);
			updateGroupIcons();
			consumed = true;
		} else if (e1.getX() - e2.getX() < -120) {
			flipper.setInAnimation(inRightAnimation);
			flipper.setOutAnimation(outRightAnimation);
			flipper.showPrevious();
			turnPage(-1);
			updateGroupIcons();
			consumed = true;
		}
		return consumed;
	}

	/**
	 * 切换离散表情页
	 * 
	 * @param i 1 为下一页，-1 为上一页
	 */
	private void turnPage(int i) {
		// ViewFlipper wraps from its last child to its first and back, so currentPage wraps the
		// same way to stay matched: forward from 3 gives 1, backward from 1 gives 3. Any argument
		// other than 1 or -1 leaves the page unchanged.
		if (1 == i) {
			currentPage++;
			if (currentPage > pageCount) {
				currentPage = 1;
			}
		} else if (-1 == i) {
			currentPage--;
			if (currentPage < 1) {
				currentPage = pageCount;
			}
		}

	}

	/**
	 * 更新表情组的指示器
	 */
	private void updateGroupIcons() {
		// Marks one of the three icons as selected for pages 1 to 3; any other value leaves the
		// icons as they are. The icons are set only here, which runs after a fling.
		switch (currentPage) {
		case 1:
			firstGroupIcon
					.setImageResource(R.drawable.face_group_selected);
			secondGroupIcon
					.setImageResource(R.drawable.face_group_unselected);
			thirdGroupIcon
					.setImageResource(R.drawable.face_group_unselected);
			break;
		case 2:
			firstGroupIcon
					.setImageResource(R.drawable.face_group_unselected);
			secondGroupIcon
					.setImageResource(R.drawable.face_group_selected);
			thirdGroupIcon
					.setImageResource(R.drawable.face_group_unselected);
			break;
		case 3:
			firstGroupIcon
					.setImageResource(R.drawable.face_group_unselected);
			secondGroupIcon
					.setImageResource(R.drawable.face_group_unselected);
			thirdGroupIcon
					.setImageResource(R.drawable.face_group_selected);
			break;

		default:
			break;
		}
	}


}
