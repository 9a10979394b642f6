package com.quarorex.graphics.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quarorex.graphics.ResolutionConverter;

import java.util.ArrayList;

/**
 * Donut chart: a ring, thickness dp wide, made of one arc per slice in the slice's colour. The
 * arcs start at the top and go clockwise in the order the slices were added, each covering its
 * slice's share of the total value. Nothing is drawn while the total is 0.
 */
public class PieGraph extends View {

	private final ArrayList<PieSlice> slices = new ArrayList<PieSlice>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ringRect = new RectF();
	private int thickness = 10;

	public PieGraph(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
	}

	public PieGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
		invalidate();
	}

	public void addSlice(PieSlice slice) {
		slices.add(slice);
		invalidate();
	}

	public void removeSlices() {
		slices.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float total = 0;
		for (PieSlice slice : slices) {
			total += slice.getValue();
		}
		if (total <= 0) {
			return;
		}

		float thicknessPx = new ResolutionConverter(getContext()).dpToPx(thickness);
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The stroke is centred on the arc, so the arc runs half a thickness inside the edge.
		float radius = (Math.min(width, height) - thicknessPx) / 2;
		float centerX = getPaddingLeft() + width / 2;
		float centerY = getPaddingTop() + height / 2;
		ringRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		paint.setStrokeWidth(thicknessPx);

		float startAngle = -90;
		for (PieSlice slice : slices) {
			float sweepAngle = 360 * slice.getValue() / total;
			paint.setColor(slice.getColor());
			canvas.drawArc(ringRect, startAngle, sweepAngle, false, paint);
			startAngle += sweepAngle;
		}
	}
}
