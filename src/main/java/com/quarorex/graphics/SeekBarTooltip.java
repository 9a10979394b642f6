package com.quarorex.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.quarorex.R;
import com.quarorex.tools.MyLog;
import com.nineoldandroids.view.ViewHelper;

/**
 * This class is responsible for drawing tooltip for my custom {@link SeekBarWithTooltip}. Its main
 * purpose is to show current value on the seekBar thumb. Could be used with
 * any seekBar. 
 * 
 */
public class SeekBarTooltip extends TextView {

	public static final String TAG = "SeekBarTooltip";

	/**
	 * Size of the text label margin.
	 */
	private static final float TEXT_MARGIN = 15f;

	/**
	 * Size of the TOOLTIP border.
	 */
	private static final float TOOLTIP_BORDER_WIDTH = 3;

	private float toolTipPxWidth = 0;
	protected Paint paintToolTip = null;
	protected Paint paintTooltipText = null;
	/**
	 * Read in a field initializer, which runs right after the TextView constructor and before the
	 * edit mode check, so it is set in every case.
	 */
	int TOOLTIP_BORDER_COLOR = getResources().getColor(R.color.tooltip_color);

	public SeekBarTooltip(Context context) {
		super(context);
		if (!isInEditMode())
			initializePaintsAndSizes();
	}

	public SeekBarTooltip(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			initializePaintsAndSizes();
	}

	public SeekBarTooltip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			initializePaintsAndSizes();
	}

	/**
	 * Runs only outside the layout editor; setEnabled, onMeasure and onDraw all use the paints
	 * made here.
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

	/**
	 * The text color tracks the enabled state: black when enabled, gray when disabled.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (enabled) {
			paintTooltipText.setColor(Color.BLACK);
		} else {
			paintTooltipText.setColor(Color.GRAY);
		}
	}

	/**
	 * The measure specs are ignored, and the size always wraps the text plus margin and border on
	 * each side. For example, 40 px of text gives 40 + 2*15 + 2*3 = 76 px wide.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		float textWidth = paintTooltipText.measureText(getText().toString());
		int width = (int) (textWidth + 2 * TEXT_MARGIN + 2 * TOOLTIP_BORDER_WIDTH);

		Rect bounds = new Rect();
		// The height of "A" stands in for every label, so labels with descenders get the same
		// height as any other.
		paintTooltipText.getTextBounds("A", 0, 1, bounds);
		float textHeight = bounds.height();
		int heigth = (int) (textHeight + 2 * TEXT_MARGIN + 2 * TOOLTIP_BORDER_WIDTH);

		setMeasuredDimension(width, heigth);
		MyLog.i(TAG, "seekbar tooltip on measeure width: " + width
				+ " , height:" + heigth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		MyLog.i(TAG, "ondraw: x = " + ViewHelper.getX(SeekBarTooltip.this)
				+ " , center:" + ((getLeft() + getRight()) / 2));
		String textToDraw = getText().toString();
		// getWidth() / 2 is integer division, so a width of 77 centers at 38. yPos is the bottom
		// edge, just inside the border.
		float xPos = getWidth() / 2;
		float yPos = getHeight() - TOOLTIP_BORDER_WIDTH;
		Rect bounds = new Rect();
		paintTooltipText.getTextBounds("A", 0, 1, bounds);
		float textHeight = bounds.height();
		float textWidth = paintTooltipText.measureText(textToDraw);

		drawTooltip(canvas, textToDraw, xPos, yPos, textWidth, textHeight,
				TEXT_MARGIN, paintToolTip, paintTooltipText,
				TOOLTIP_BORDER_COLOR, 0.14f);
	}

	/**
	 * Draws the tool tip text.
	 * 
	 * @param canvas
	 *            The canvas to draw the tool tip on.
	 * @param textToDraw
	 *            Text to display.
	 * @param xPos
	 *            Horizontal center of the text to draw.
	 * @param yPos
	 *            Position of the bottom of the tool tip.
	 * @param paintToolTip
	 *            A paint object to draw the graphics with.
	 * @param paintTooltipText
	 *            A paint object to draw the text with.
	 * @param toolTipBOrderColor
	 *            tooltip border color
	 */
	private static void drawTooltip(Canvas canvas, String textToDraw,
			float xPos, float yPos, float textWidth, float textHeight,
			float textMargin, Paint paintToolTip, Paint paintTooltipText,
			int toolTipBOrderColor, float ratio) {
		float tooltipWidth = 2 * textMargin + textWidth;
		float tooltipHeight = 2 * textMargin + textHeight;

		float tX = xPos;
		// Subtracting (descent + ascent) / 2 moves the baseline so the text's middle sits on the
		// tooltip center, since ascent is negative. The ratio term lifts it further: at height 50
		// and ratio 0.14, that is 0.14 * 50 / 1.414, about 4.95 px.
		float tY = yPos - tooltipHeight / 2f
				- (float) (ratio * tooltipHeight / Math.sqrt(2f))
				- (paintTooltipText.descent() + paintTooltipText.ascent()) / 2;

		// draw text label
		canvas.drawText(textToDraw, tX, tY, paintTooltipText);

	}

	/**
	 * Draws the tool tip text without border.
	 * 
	 * @param canvas
	 *            The canvas to draw the tool tip on.
	 * @param textToDraw
	 *            Text to display.
	 * @param xPos
	 *            Horizontal center of the text to draw.
	 * @param yPos
	 *            Position of the bottom of the tool tip.
	 * @param paintTooltipText
	 *            A paint object to draw the text with.
	 */
	private static void drawTooltipWithoutBorder(Canvas canvas,
			String textToDraw, float xPos, float yPos, float textHeight,
			float textMargin, Paint paintTooltipText, float ratio) {
		float tooltipHeight = 2 * textMargin + textHeight;

		float tX = xPos;
		// Uses the same baseline rule as drawTooltip, so both place text at the same height.
		float tY = yPos - tooltipHeight / 2f
				- (float) (ratio * tooltipHeight / Math.sqrt(2f))
				- (paintTooltipText.descent() + paintTooltipText.ascent()) / 2;

		// draw text label
		canvas.drawText(textToDraw, tX, tY, paintTooltipText);
	}
}
