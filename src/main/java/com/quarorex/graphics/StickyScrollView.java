package com.quarorex.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * ScrollView that pins the last child view tagged "sticky" which has scrolled past its top edge to
 * that edge, until the next sticky view pushes it out. The tagged views are looked up again on
 * every layout, so rows added after inflation are found too. The pinned copy is drawn over the
 * content on the sticky header colour.
 */
public class StickyScrollView extends ScrollView {

	public static final String STICKY_TAG = "sticky";

	private final ArrayList<View> stickyViews = new ArrayList<View>();
	private int stickyHeaderColor = 0;

	public StickyScrollView(Context context) {
		super(context);
	}

	public StickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setStickyHeaderColor(int color) {
		stickyHeaderColor = color;
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		stickyViews.clear();
		collectStickyViews(this);
	}

	private void collectStickyViews(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (STICKY_TAG.equals(child.getTag())) {
				stickyViews.add(child);
			} else if (child instanceof ViewGroup) {
				collectStickyViews((ViewGroup) child);
			}
		}
	}

	/**
	 * Top or left of a descendant in the coordinates of the scrolled content.
	 */
	private int getOffsetInContent(View view, boolean top) {
		int offset = top ? view.getTop() : view.getLeft();
		ViewParent parent = view.getParent();
		while (parent != this && parent instanceof View) {
			offset += top ? ((View) parent).getTop() : ((View) parent).getLeft();
			parent = parent.getParent();
		}
		return offset;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		int edge = getScrollY() + getPaddingTop();
		View pinned = null;
		int pinnedTop = 0;
		int nextTop = Integer.MAX_VALUE;
		for (View view : stickyViews) {
			if (!view.isShown()) {
				continue;
			}
			int viewTop = getOffsetInContent(view, true);
			if (viewTop <= edge) {
				if (pinned == null || viewTop > pinnedTop) {
					pinned = view;
					pinnedTop = viewTop;
				}
			} else if (viewTop < nextTop) {
				nextTop = viewTop;
			}
		}
		if (pinned == null) {
			return;
		}

		// The next sticky view pushes the pinned one up once they touch.
		int top = Math.min(edge, nextTop - pinned.getHeight());
		canvas.save();
		canvas.translate(getOffsetInContent(pinned, false), top);
		canvas.clipRect(0, 0, pinned.getWidth(), pinned.getHeight());
		canvas.drawColor(stickyHeaderColor);
		pinned.draw(canvas);
		canvas.restore();
	}
}
