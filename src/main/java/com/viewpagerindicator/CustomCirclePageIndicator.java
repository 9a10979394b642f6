/*
 * Draws one circle per adapter page in a row or column and a filled circle over the current page,
 * with the gap between neighbours scaled by distanceBetweenRatio. The pager callbacks and setters
 * pass each value on to the parent and also copy page position, scroll offset, snap page and
 * scroll state into this class's fields. onMeasure and onDraw read those fields together with the
 * parent's getters for radius, colours, orientation, snap and centring. Both return early until
 * setViewPager has been called. A call to setDistanceBetweenRatio lays the view out again and
 * redraws it.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * CirclePageIndicator whose gap between two circles is distanceBetweenRatio times the radius (the
 * parent always leaves one radius). The parent keeps the pager and page state private, so they are
 * tracked here again for drawing.
 */
public class CustomCirclePageIndicator extends CirclePageIndicator {

    /**
     * Scales the edge-to-edge gap in radii. With 1 the centres are three radii apart, and 0 makes
     * neighbouring circles touch.
     */
    private float distanceBetweenRatio = 1f;

    /**
     * Stays null until setViewPager runs. onMeasure and onDraw test for null and skip their own
     * work until then.
     */
    private ViewPager viewPager;
    /**
     * This is the page the filled circle tracks in non-snap mode. onPageScrolled, setCurrentItem,
     * onPageSelected and a restore all set it.
     */
    private int currentPage;
    /**
     * In snap mode the filled circle sits here. The value only changes on selection (snap or idle)
     * or on restore.
     */
    private int snapPage;
    /**
     * Holds the 0..1 fraction of the scroll from currentPage toward the next page, as last
     * reported by onPageScrolled.
     */
    private float pageOffset;
    private int scrollState;

    /**
     * The three paints are styled once in the constructor. Their colours and stroke width are
     * copied from the parent's getters on every onDraw, so colour changes show up on the next
     * draw.
     */
    private final Paint paintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomCirclePageIndicator(Context context) {
        this(context, null);
    }

    public CustomCirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    public CustomCirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Empty circles are filled with paintPageFill and ringed with paintStroke, and the current
        // page gets paintFill.
        paintPageFill.setStyle(Paint.Style.FILL);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintFill.setStyle(Paint.Style.FILL);
    }

    public void setDistanceBetweenRatio(float distanceBetweenRatio) {
        this.distanceBetweenRatio = distanceBetweenRatio;
        // The measured length depends on the spacing, so the view needs a new layout as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        super.setViewPager(view);
        // A copy is kept because onMeasure and onDraw need the adapter count.
        viewPager = view;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
        currentPage = item;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        super.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Outside snap mode a selection during a scroll is ignored here, because onPageScrolled
        // already moves currentPage with the scroll.
        if (isSnap() || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            snapPage = position;
        }
        super.onPageSelected(position);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // The cast assumes the parent saved its own SavedState. The snap page is realigned so that
        // both modes resume on the same page.
        currentPage = ((SavedState) state).currentPage;
        snapPage = currentPage;
    }

    /**
     * Centre-to-centre distance of two neighbouring circles.
     */
    private float getSpacing() {
        // Each circle is 2 radii wide, plus the gap. For example, radius 4 with ratio 1 gives 4 *
        // 3 = 12.
        return getRadius() * (2 + distanceBetweenRatio);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent sizes the long side for its own spacing; redo it for ours.
        boolean horizontal = getOrientation() == LinearLayout.HORIZONTAL;
        int longSpec = horizontal ? widthMeasureSpec : heightMeasureSpec;
        int specMode = MeasureSpec.getMode(longSpec);
        // An exact size is kept as the parent set it. Without a pager there is no count to
        // measure.
        if (specMode == MeasureSpec.EXACTLY || viewPager == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        int padding = horizontal ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        // The length covers the padding, one circle, count - 1 steps and 1 extra pixel against the
        // truncating cast. With no padding, radius 4, spacing 12 and 3 pages this gives 8 + 24 + 1
        // = 33. The max keeps a count of 0 from going negative.
        int result = (int) (padding + 2 * getRadius() + Math.max(0, count - 1) * getSpacing() + 1);
        if (specMode == MeasureSpec.AT_MOST) {
            // Under AT_MOST the result is capped at the offered size, so dots may be clipped.
            result = Math.min(result, MeasureSpec.getSize(longSpec));
        }
        if (horizontal) {
            // Only the long side is replaced, and the parent's measure of the short side stays.
            setMeasuredDimension(result, getMeasuredHeight());
        } else {
            setMeasuredDimension(getMeasuredWidth(), result);
        }
    }

    /**
     * Draws like CirclePageIndicator.onDraw, with getSpacing() between the circle centres.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null) {
            return;
        }
        final int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // If the adapter shrank below the stored page, the page is moved to the last one and
        // nothing is drawn in this pass.
        if (currentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }

        final boolean horizontal = getOrientation() == LinearLayout.HORIZONTAL;
        final float radius = getRadius();
        final float spacing = getSpacing();
        final int longSize = horizontal ? getWidth() : getHeight();
        final int longPaddingBefore = horizontal ? getPaddingLeft() : getPaddingTop();
        final int longPaddingAfter = horizontal ? getPaddingRight() : getPaddingBottom();
        final float shortOffset = (horizontal ? getPaddingTop() : getPaddingLeft()) + radius;
        float longOffset = longPaddingBefore + radius;
        if (isCentered()) {
            // The centring shifts the row so its span, (count - 1) * spacing + 2 * radius, sits
            // mid-way between the paddings. For a width of 100, no padding, radius 4, spacing 12
            // and 3 pages, the offset is 4 + 50 - 16 = 38. The centres are then 38, 50 and 62,
            // leaving 34 pixels free on each side.
            longOffset += (longSize - longPaddingBefore - longPaddingAfter) / 2.0f
                    - ((count - 1) * spacing + 2 * radius) / 2.0f;
        }

        paintPageFill.setColor(getPageColor());
        paintStroke.setColor(getStrokeColor());
        paintStroke.setStrokeWidth(getStrokeWidth());
        paintFill.setColor(getFillColor());

        float pageFillRadius = radius;
        if (getStrokeWidth() > 0) {
            // The stroke straddles the outline, so the fill shrinks by half its width to stay
            // inside the ring.
            pageFillRadius -= getStrokeWidth() / 2.0f;
        }

        for (int i = 0; i < count; i++) {
            float drawLong = longOffset + i * spacing;
            float dX = horizontal ? drawLong : shortOffset;
            float dY = horizontal ? shortOffset : drawLong;
            // Fully transparent page fills are not drawn.
            if (paintPageFill.getAlpha() > 0) {
                canvas.drawCircle(dX, dY, pageFillRadius, paintPageFill);
            }
            // The ring is drawn only when the stroke width is positive, since only then does
            // pageFillRadius differ from radius.
            if (pageFillRadius != radius) {
                canvas.drawCircle(dX, dY, radius, paintStroke);
            }
        }

        // the filled circle follows the scroll, or jumps page by page in snap mode
        float cx = (isSnap() ? snapPage : currentPage) * spacing;
        if (!isSnap()) {
            // For example, page 1 with offset 0.5 and spacing 12 puts the filled centre 18 past
            // longOffset, half-way to the next circle.
            cx += pageOffset * spacing;
        }
        float dX = horizontal ? longOffset + cx : shortOffset;
        float dY = horizontal ? shortOffset : longOffset + cx;
        canvas.drawCircle(dX, dY, radius, paintFill);
    }
}
