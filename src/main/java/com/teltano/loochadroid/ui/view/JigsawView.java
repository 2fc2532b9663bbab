/*
 * Lays a cols x rows grid over a view whose height follows the aspect ratio of the graph size set
 * on it. For each cell it draws the matching slice of the full image if the piece is held, or of
 * the background if not, with both bitmaps decoded from cache files when setImages is called. A
 * cell with no bitmap gets a flat colour, and a held cell also shows its count in its lower right
 * corner. The setters only store values and request a redraw or relayout; nothing is loaded while
 * drawing.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A picture cut into cols x rows pieces. Pieces the user holds (by position, counted from 0 row by
 * row) show their part of the picture with the count held; the others show the background
 * picture, or grey while it is not in the cache.
 */
public class JigsawView extends View {

	/**
	 * Defaults to 1, and the setter keeps it at least 1, so onMeasure never divides by zero.
	 */
	private int graphWidth = 1;
	private int graphHeight = 1;
	private int cols = 1;
	private int rows = 1;
	private Bitmap image;
	private Bitmap background;
	/**
	 * Maps a cell position (row * cols + col) to the text drawn on it; a key being present is what
	 * marks the piece as held.
	 */
	private Map<Integer, String> pieces = new HashMap<Integer, String>();
	private final Paint fillPaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect src = new Rect();
	private final Rect dst = new Rect();

	public JigsawView(Context context) {
		this(context, null);
	}

	public JigsawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.RIGHT);
		textPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 12);
	}

	public void setGraphSize(int width, int height) {
		graphWidth = Math.max(1, width);
		graphHeight = Math.max(1, height);
		requestLayout();
	}

	public void setGrid(int cols, int rows) {
		this.cols = Math.max(1, cols);
		this.rows = Math.max(1, rows);
		invalidate();
	}

	public void setImages(String imageUrl, String backgroundUrl) {
		// The bitmaps are read only here, so a file cached later appears only after setImages is
		// called again.
		image = loadCached(imageUrl);
		background = loadCached(backgroundUrl);
		invalidate();
	}

	public void setPuzzle(Map<Integer, String> pieces) {
		// The caller's map is kept as given, so a null map becomes an empty one and no piece
		// counts as held.
		this.pieces = pieces == null ? new HashMap<Integer, String>() : pieces;
		invalidate();
	}

	private static Bitmap loadCached(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		String path = FileUtils.getCacheFilePath(url);
		// Null when the url is empty, when it has no cache path or when the file is absent;
		// decodeFile also gives null for a file it cannot decode.
		return path != null && new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height spec is ignored and the height follows the width at the graph's ratio: a
		// width of 600 with a 400x300 graph gives 450.
		setMeasuredDimension(width, width * graphHeight / graphWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Integer division: a width of 605 over 3 columns gives 201-pixel cells and leaves a
		// 2-pixel strip unpainted at the right.
		int cellW = getWidth() / cols;
		int cellH = getHeight() / rows;
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				// With 4 columns, row 1 column 2 is position 6.
				int position = row * cols + col;
				dst.set(col * cellW, row * cellH, (col + 1) * cellW, (row + 1) * cellH);
				String count = pieces.get(position);
				Bitmap source = count != null ? image : background;
				if (source != null) {
					// The bitmap is sliced with the same grid, so image and background cells match
					// up whatever their pixel sizes.
					int sw = source.getWidth() / cols;
					int sh = source.getHeight() / rows;
					src.set(col * sw, row * sh, (col + 1) * sw, (row + 1) * sh);
					canvas.drawBitmap(source, src, dst, null);
				} else {
					fillPaint.setColor(count != null ? Color.rgb(120, 160, 210) : Color.LTGRAY);
					canvas.drawRect(dst, fillPaint);
				}
				if (count != null) {
					// textPaint is right-aligned, so the count ends 4 pixels in from the cell's
					// right edge, with its baseline 4 pixels above the bottom.
					canvas.drawText(count, dst.right - 4, dst.bottom - 4, textPaint);
				}
			}
		}
	}
}
