/*
 * A platform SeekBar that keeps the thumb drawable it was given and prepares paints for tooltip
 * text. Each constructor runs the superclass first, then loads the tooltip width and text size
 * from dimension resources, which is skipped in the layout editor. The setThumb override records
 * each thumb, which getSeekBarThumb returns to onDraw for its bounds.
 */
package com.quarorex.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.SeekBar;

import com.quarorex.R;

public class MySeekBar extends SeekBar	 {

	
	Drawable mThumb;

	private float toolTipPxWidth = 0;
	protected Paint paintToolTip = null;
	protected Paint paintTooltipText = null;

	public MySeekBar(Context context) {
		super(context);
		if (!isInEditMode())
			initializePaintsAndSizes();
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (!isInEditMode())
			initializePaintsAndSizes();
	}

	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if (!isInEditMode())
			initializePaintsAndSizes();
	}

	/**
	 * Calling super first lets the platform install the drawable; mThumb then mirrors whatever was
	 * last set, so it is null until setThumb runs.
	 */
	@Override
	public void setThumb(Drawable thumb) {
		super.setThumb(thumb);
		mThumb = thumb;
	}

	public Drawable getSeekBarThumb() {
		return mThumb;
	}


	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String textToDraw = "haha";
		// Define center, from left right
		float tX = getSeekBarThumb().getBounds().centerX();
		// Define center, from top
		float tY = getSeekBarThumb().getBounds().centerY();

		Rect bounds = new Rect();
		paintTooltipText.getTextBounds("A", 0, 1, bounds);
		float textHeight = bounds.height();
		float textWidth = paintTooltipText.measureText(textToDraw);
	}


	/**
	 * Until this runs both paints are null; the constructors skip it whenever isInEditMode is
	 * true.
	 */
	private void initializePaintsAndSizes() {
		toolTipPxWidth = getResources().getDimensionPixelSize(
				R.dimen.report_seekbar_tooltip_width);
		// Tooltip paint
		paintToolTip = new Paint();
		paintToolTip.setStrokeWidth(3.0f);

		// Use a different paint to draw the tool tip text
		paintTooltipText = new Paint();
		paintTooltipText.setColor(Color.BLACK);
		paintTooltipText.setAntiAlias(true);
		paintTooltipText.setTextAlign(Paint.Align.CENTER);

		DisplayMetrics dm = new DisplayMetrics();
		paintTooltipText.setTextSize(getResources().getDimension(
				R.dimen.font_tooltip_size));
	}

}
