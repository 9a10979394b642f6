package com.quarorex.graphics;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.quarorex.R;
import com.quarorex.tools.MyLog;
import com.nineoldandroids.view.ViewHelper;

/**
 * This is my custom seekBar layout. It is responsible for managing
 * {@link SeekBarTooltip} and {@link MySeekBar}. Can be used as an input form
 * for data, where user chooses sth from list of many elements (shown as a list
 * of strings) - it should be used with seekBar, because it gives data input similar
 * to slider. Tooltip displays element's value on the seekBar thumb.
 * 
 */
public class SeekBarWithTooltip extends RelativeLayout {

	private static final String TAG = "SeekBarWithTooltip";
	SeekBarTooltip tooltip;
	MySeekBar seekBar;
	/**
	 * Progress from 0 to 100 is split into labels.length equal bands, one per label.
	 */
	public static final int SEEKBARS_PROGRESS_STEPS = 100;
	String[] labels;

	public SeekBarWithTooltip(Context context) {
		super(context);
		if (!isInEditMode())
			initializeElements(context);
	}

	public SeekBarWithTooltip(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			initializeElements(context);
	}

	public SeekBarWithTooltip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			initializeElements(context);
	}

	/**
	 * Method that gets index of the element chosen by user.
	 * 
	 * @return index of the chosen element
	 */
	public int getCurrentElementIndex() {
		int progress = seekBar.getProgress();
		// Here labels must be set and non-empty. With 3 labels, progress 0-33 gives 0, 34-66 gives
		// 1 and 67-99 gives 2.
		int desiredIndex = (labels.length * progress)
				/ SEEKBARS_PROGRESS_STEPS;
		// Only progress equal to 100 reaches labels.length, e.g. 3*100/100 = 3, which is pulled
		// back to the last index.
		if (desiredIndex >= labels.length)
			desiredIndex--;
		return desiredIndex;

	}

	/**
	 * Gets value of the element chosen by user.
	 * 
	 * @return label of the chosen element
	 */
	public String getCurrentElementLabel() {
		return labels[getCurrentElementIndex()];
	}

	public int getTooltipVisibility() {
		return tooltip.getVisibility();
	}

	/**
	 * Keeps the bar and the tooltip in the same enabled state as this layout.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		seekBar.setEnabled(enabled);
		tooltip.setEnabled(enabled);
	}

	public void setProgress(int progress) {
		seekBar.setProgress(progress);
	}

	/**
	 * Set labels of the values to choose from.
	 * @param valuesLabels
	 */
	public void setValuesLabels(String[] valuesLabels) {
		labels = valuesLabels;
	}

	public void setSeekbarProgress(int progress) {
		seekBar.setProgress(progress);
	}

	public void setTooltipVisibility(int visibility) {
		tooltip.setVisibility(visibility);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initializeElements(Context context) {
		// inflate the content used by this view from xml
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The inflated layout must hold a MySeekBar with id seekbar and a SeekBarTooltip with id
		// tooltip, or the casts below throw.
		li.inflate(R.layout.seekbar_tooltip, this, true);

		seekBar = (MySeekBar) findViewById(R.id.seekbar);
		tooltip = (SeekBarTooltip) findViewById(R.id.tooltip);

		// Must equal SEEKBARS_PROGRESS_STEPS, because the index math divides by that constant, not
		// by getMax().
		seekBar.setMax(SEEKBARS_PROGRESS_STEPS);

		if (tooltip.getViewTreeObserver().isAlive()) {
			// One-shot listener that sets the tooltip text after the first layout and then removes
			// itself. It reads labels, so they must be set before that layout.
			tooltip.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							if (tooltip.getViewTreeObserver().isAlive()) {
								updateToolTipPositionAndValue();

								// removeGlobalOnLayoutListener is the pre-API-16 name of the same
								// removal.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
									tooltip.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								} else {
									tooltip.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
								}
							}
						}
					});
		}

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser
					) {
					// Runs for changes from code as well as touch, and shows the tooltip even if
					// it was hidden.
					updateToolTipPositionAndValue();
					tooltip.setVisibility(View.VISIBLE);

			}
		});
	}

	private void updateToolTipPositionAndValue() {
		updateToolTipValue();
		moveTooltip();
	}

	private void updateToolTipValue() {
		int index = getCurrentElementIndex();
		String text = labels[index];
		tooltip.setText(text);

	}

	private void moveTooltip() {
		Rect r = seekBar.getSeekBarThumb().getBounds();	
		// Calculate the x offset for our tooltip TextView
		int progress = seekBar.getProgress();
		int max = seekBar.getMax();
		MyLog.i(TAG, "seekbar:" + seekBar + ", left X of thumb:" + r.left + " seekbar.getLeft" + seekBar.getLeft());
		MyLog.i(TAG, "progress " + seekBar.getProgress() + " max"
				+ seekBar.getMax());
		MyLog.i(TAG, "seekbar padding left " + seekBar.getPaddingLeft());
		float seekbarX = ViewHelper.getX(seekBar);
		MyLog.i(TAG, "Progress drawable left: " + seekBar.getProgressDrawable().getBounds().left);
		// The tooltip x is progress / max of the progress drawable's width, e.g. width 400 at
		// progress 25 of 100 gives 100.
		float translationX = (float) seekBar.getProgressDrawable().getBounds().width() * seekBar.getProgress()
				/ seekBar.getMax();
		MyLog.i(TAG, "translationX:" + translationX);
		ViewHelper.setX(tooltip, translationX);
	}

	/**
	 * Set it as the index of the desired element that you want to be displayed
	 * on tooltip. If you have a list a,b,c,d,e and current value is equal to
	 * "b", you should set this value to 1;
	 * 
	 * @param index
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setIndexOfCurrentElement(int index) {
		// Aims for the middle of the element's band, so rounding cannot land it in a neighbor.
		// With 3 labels and index 1, the band is 33 to 66, giving 49, which maps back to 1.
		int progressOfDesiredElement = (SEEKBARS_PROGRESS_STEPS * index)
				/ labels.length;
		int progressOfNextElement = (SEEKBARS_PROGRESS_STEPS * (index + 1))
				/ labels.length;
		int progressInTheMiddle = (progressOfDesiredElement + progressOfNextElement) / 2;
		seekBar.setProgress(progressInTheMiddle);

		// The label is updated again after the next layout, so the tooltip matches the new
		// progress.
		if (tooltip.getViewTreeObserver().isAlive()) {
			tooltip.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							if (tooltip.getViewTreeObserver().isAlive()) {
								updateToolTipPositionAndValue();

								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
									tooltip.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								} else {
									tooltip.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
								}
							}
						}
					});
		}
	}

}
