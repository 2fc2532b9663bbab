/*
 * Draws a vertical index strip of 27 rows, a search row followed by the letters A to Z, and lets a
 * touch on it scroll an attached ListView. onMeasure stores the view size in bounds, which onDraw
 * and getLetterHeight use to place each row. onTouchEvent maps the touch height to a row, asks the
 * SectionIndexer for that letter's list position, selects it and calls showTip. showTip shows a
 * large label in a separate window and hides it through a Handler one second after the last
 * update. The tip window is added after attachment and removed on detachment, and setListView or
 * setListAndIndexer must run before the first touch.
 */
package com.teltano.loochadroid.ui.widget;

import android.app.Service;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class SideBar extends ImageView {

	/**
	 * Rows 1 to 26 map to these letters by index i - 1; row 0 has no letter.
	 */
	private static final char[] letters = { 'A', 'B', 'C', 'D', 'E', 'F', 'G',
			'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
			'U', 'V', 'W', 'X', 'Y', 'Z' };
	private ListView listView;
	/**
	 * Runs both the delayed hide task and the posted step that adds the tip window.
	 */
	private Handler handler = new Handler();
	private HideTipTask hideTipTask = new HideTipTask();

	private boolean tipShowing = false;
	/**
	 * Whole view area as recorded in onMeasure, shared by row height and horizontal centring.
	 */
	Rect bounds = new Rect();
	/**
	 * Row under the finger, clamped to 0..26; row 0 is the search entry.
	 */
	int currentIndex = 0;
	/**
	 * Set once a touched letter resolves to a list position and cleared by the next event that is
	 * neither down nor move; it flips the transition and the row colours.
	 */
	boolean touching = false;
	/**
	 * Field initializers run after the ImageView constructor, so getContext is already set; zero
	 * dp gives no padding.
	 */
	int topPadding = (int) toPixels(TypedValue.COMPLEX_UNIT_DIP, 0);

	/**
	 * The view's drawable cast to TransitionDrawable; each reverseTransition call flips it, once
	 * when a touch starts and once on release.
	 */
	TransitionDrawable transition;
	private WindowManager windowManager;
	private TextView tipView;
	private android.view.WindowManager.LayoutParams layoutParams;
	private List<Character> letterList;
	private SectionIndexer indexer = null;

    private Bitmap searchBitmap;
    private SpannableString searchHint;

	private final class HideTipTask implements Runnable {
		@Override
		public void run() {
			hideTip();
		}
	}

	private void hideTip() {
		if (this.tipShowing) {
			this.tipShowing = false;
			this.tipView.setVisibility(View.INVISIBLE);
		}
	}

	public SideBar(Context context) {
		super(context);
        init();
		transition = (TransitionDrawable) getDrawable();
        initView(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
        init();
		transition = (TransitionDrawable) getDrawable();
        initView(context);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init();
		transition = (TransitionDrawable) getDrawable();
        initView(context);
	}

	private void initView(Context context) {
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		tipView = new TextView(getContext());
		tipView.setVisibility(View.INVISIBLE);
		tipView.setGravity(Gravity.CENTER);
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		tipView.setTextColor(Color.WHITE);
		int padding = context.getResources().getDimensionPixelSize(R.dimen.dimens_5_dp);
		tipView.setPadding(padding, padding, padding, padding);
		tipView.setBackgroundColor(Color.parseColor("#607a7a7a"));
        initHintSpan(context);
	}

    private void initHintSpan(Context context) {
        // The single character is the slot that the image span covers, so the tip shows the search
        // icon instead of text.
        searchHint = new SpannableString("s");
        ImageSpan imageSpan_hint = new ImageSpan(context,R.drawable.ic_campus_waterfall_item_search,ImageSpan.ALIGN_BOTTOM);
        searchHint.setSpan(imageSpan_hint, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    private int getLetterHeight() {
		// Example: a 540 px tall bar with zero padding gives 540 / 27 = 20 px per row; integer
		// division drops any remainder.
		int height = bounds.height() - topPadding * 2;
		return height / 27;
	}

	public float toPixels(int unit, float size) {
		Context c = getContext();

		Resources r;

		// Without a context, system resources and their default display metrics are used for the
		// conversion.
		if (c == null)
			r = Resources.getSystem();
		else
			r = c.getResources();

		return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
	}

    /**
     * Called from every constructor before the drawable is cast; loads the search bitmap and
     * copies the letters into letterList.
     */
    public void init(){
        List<Character> c = new ArrayList<Character>();

        searchBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_campus_waterfall_item_search);

        for (char l : letters) {
            c.add(l);
        }
        this.letterList = c;
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint pShadow = new Paint();
		Paint pText = new Paint();

		pShadow.setAntiAlias(true);
		pText.setAntiAlias(true);

		pText.setTextSize(toPixels(TypedValue.COMPLEX_UNIT_DIP, 14));
		pText.setTextAlign(Align.CENTER);
		pText.setFakeBoldText(true);

		// With Align.CENTER each letter is centred on this column.
		float x = bounds.width() / 2;

		int letterHeight = getLetterHeight();
		// Only while touching is the current row drawn dark and the rest light.
		for (int i = 0; i < 27; i++) {
			if (touching) {
				if (currentIndex == i) {
                    if(i == 0){
                        pShadow.setColor(0xff3a3b3c);
                    }

					pText.setColor(0xff3a3b3c);
				} else {
					pShadow.setColor(0xffcccccc);
					pText.setColor(0xffcccccc);
				}
			} else {
				pShadow.setColor(0xff666666);
				pText.setColor(0xffcccccc);
			}

            // row 0 is the search entry and draws no letter
            if(i == 0){
                continue;
            }else{
                // Row i has its baseline at topPadding + (i + 1) * letterHeight, so with 20 px
                // rows A (i = 1) sits at 40 and Z (i = 26) at 540, the bottom edge.
                canvas.drawText(String.valueOf(letterList.get(i - 1)), x, topPadding + letterHeight + i * letterHeight, pText);
            }
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);

		// Recorded from the spec sizes before super runs, so drawing follows the space given
		// rather than the image size.
		bounds.set(0, 0, measuredWidth, measuredHeight);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		try {

            // The cast applies to getY before integer division; with a 540 px height the rows are
            // 20 px, so y = 45 gives 45 / 20 = 2, the letter B.
            currentIndex = (int) event.getY() / (getMeasuredHeight() / 27);
            if (currentIndex >= 27) {
                currentIndex = 26;
            } else if (currentIndex < 0) {
                currentIndex = 0;
            }

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE: {

                // The search row scrolls to the top and shows the search icon through code 100 of
                // showTip, without setting touching or redrawing.
                if(currentIndex == 0){
                    listView.setSelection(0);
                    this.showTip(100);
                    return true;
                }

                // Row r looks up letter r - 1; a position of -1 means the letter has no entries,
                // and the touch is consumed with no scroll.
                int section = indexer.getPositionForSection(letterList.get(currentIndex - 1));
				if (section == -1)
					return true;

                if(!touching){
                    if (transition != null)
                        transition.reverseTransition(200);
                }

                touching = true;

                // When the adapter is a HeaderViewListAdapter, the position is shifted by one row.
                section = (this.listView.getAdapter() instanceof HeaderViewListAdapter) ? section + 1 : section;

                listView.setSelection(section);
                // Passes 0..25, which showTip turns into A..Z.
                showTip(currentIndex-1);
			}
                break;

			// Up, cancel and any other action end the touch and flip the transition back if it had
			// started.
			default:
				if (touching) {
					touching = false;
					if (transition != null)
						transition.reverseTransition(200);
				}
				break;
			}

			invalidate();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Index codes: 100 shows the search icon, 0..25 show 'A' + index, 26 shows '#'; any other
	 * value keeps the previous text.
	 */
	public void showTip(int index) {
        this.tipShowing = true;
        this.tipView.setVisibility(View.VISIBLE);

        if(index == 100){
            this.tipView.setText(searchHint);
        }else if(index < 26){
            this.tipView.setText("" + (char) (65 + index));
        }else if(index == 26){
            this.tipView.setText("#");
        }

		// Removing the pending hide first restarts the one-second timer, so the tip stays up while
		// the finger keeps moving.
		handler.removeCallbacks(hideTipTask);
		handler.postDelayed(hideTipTask, 1000);
	}

	public void setListAndIndexer(ListView listView, SectionIndexer indexer) {
		this.listView = listView;
		this.indexer = indexer;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
		// The adapter itself must implement SectionIndexer, or this cast throws.
		this.indexer = (SectionIndexer) listView.getAdapter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDetachedFromWindow() {
		AppLogger.info("SideBar", "onDetachedFromWindow");
		// Removes the tip only if the posted add has already put it in a window.
		if (windowManager != null && tipView.getParent() != null)
			windowManager.removeView(tipView);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		AppLogger.info("SideBar", "onAttachedToWindow");
		super.onAttachedToWindow();
		// Posted so it runs after attachment; the token and parent checks skip the add if the view
		// has been detached again or the tip already has a window.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (getWindowToken() == null || tipView.getParent() != null)
					return;
				tipShowing = true;
				AppLogger.info("SideBar", "mHandlerTipChange");

				int wh = getResources().getDimensionPixelSize(
						R.dimen.grid_pic_min_height);

				// The tip is a square window sized by grid_pic_min_height that takes neither
				// touches nor focus, so touches keep reaching the screen beneath it.
				layoutParams = new WindowManager.LayoutParams(wh, wh,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
								| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);

                windowManager.addView(tipView, layoutParams);

			}
		});
	}

}
