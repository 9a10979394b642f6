/*
 * Shows an index strip over the list and drives the list from touches on it. Every path first asks
 * getSections(), so the strip is neither drawn nor touchable until the flag is set and the adapter
 * is a SectionIndexer with at least one section. onSizeChanged fixes the strip's rectangle, which
 * draw() and both touch methods share. A touch that starts in the strip is intercepted from the
 * rows, and each later event of that gesture is turned into a section by its height and passed to
 * setSelection.
 */
package com.quarorex.graphics.indexlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.quarorex.graphics.ResolutionConverter;

/**
 * ListView that, once setFastScrollEnabled(true) is called, draws the section labels of its
 * adapter's SectionIndexer in a strip along the right edge. Touching or dragging along the strip
 * jumps the list to the touched section. The platform fast scroller is not used.
 */
public class IndexableListView extends ListView {

    private static final int INDEX_WIDTH_DP = 24;
    private static final int INDEX_MARGIN_DP = 4;
    private static final int INDEX_TEXT_SIZE_DP = 11;

    /**
     * Replaces the platform fast-scroll flag; isFastScrollEnabled reports this value, not the
     * platform's.
     */
    private boolean indexEnabled;
    /**
     * Set only on ACTION_DOWN, so a drag that started in the strip keeps selecting sections after
     * the finger leaves it, until UP or CANCEL.
     */
    private boolean touchingIndex;
    /**
     * In view pixels and empty until the first onSizeChanged.
     */
    private final RectF indexRect = new RectF();
    private final Paint indexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexableListView(Context context) {
        super(context);
        init();
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        indexPaint.setColor(Color.argb(64, 0, 0, 0));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(new ResolutionConverter(getContext()).dpToPx(INDEX_TEXT_SIZE_DP));
    }

    @Override
    public boolean isFastScrollEnabled() {
        return indexEnabled;
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        indexEnabled = enabled;
        invalidate();
    }

    /**
     * The adapter's sections, or null when there is nothing to index.
     */
    private Object[] getSections() {
        ListAdapter adapter = getAdapter();
        if (!indexEnabled || !(adapter instanceof SectionIndexer)) {
            return null;
        }
        Object[] sections = ((SectionIndexer) adapter).getSections();
        return sections == null || sections.length == 0 ? null : sections;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ResolutionConverter converter = new ResolutionConverter(getContext());
        int margin = converter.dpToPx(INDEX_MARGIN_DP);
        // The strip hugs the right edge, inset by the margin on three sides; e.g. a 1080 px wide
        // view with a 12 px margin and a 72 px strip gives x from 996 to 1068.
        indexRect.set(w - margin - converter.dpToPx(INDEX_WIDTH_DP), margin, w - margin, h - margin);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = getSections();
        if (sections == null) {
            return;
        }
        // A corner radius of half the width rounds the strip's ends into semicircles.
        float radius = indexRect.width() / 2;
        canvas.drawRoundRect(indexRect, radius, radius, indexPaint);
        // Each section gets an equal share of the strip's height; e.g. 20 sections over 1000 px
        // gives 50 px each, and label i is centred at top + 50 * (i + 0.5).
        float sectionHeight = indexRect.height() / sections.length;
        // Ascent is negative, so this offset moves the baseline down far enough to centre the
        // glyphs vertically on that point.
        float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), indexRect.centerX(),
                    indexRect.top + sectionHeight * (i + 0.5f) + textOffset, textPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Rows must not get a touch that starts on the index.
        if (getSections() != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && indexRect.contains(ev.getX(), ev.getY())) {
            // Once this returns true, the rest of the gesture goes to onTouchEvent below instead
            // of to the rows.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Object[] sections = getSections();
        if (sections != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchingIndex = indexRect.contains(ev.getX(), ev.getY());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (touchingIndex) {
                        touchingIndex = false;
                        // Consuming the release keeps ListView from ending an index drag as a
                        // fling or a row click.
                        return true;
                    }
                    break;
            }
            if (touchingIndex) {
                // E.g. 260 px below the strip top with 50 px sections selects section 5; the clamp
                // covers drags above or below the strip.
                int section = (int) ((ev.getY() - indexRect.top) / (indexRect.height() / sections.length));
                section = Math.max(0, Math.min(sections.length - 1, section));
                setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
                return true;
            }
        }
        // Touches off the strip, or any touch when there is nothing to index, scroll and click as
        // usual.
        return super.onTouchEvent(ev);
    }
}
