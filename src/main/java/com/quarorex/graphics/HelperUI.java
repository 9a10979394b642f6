package com.quarorex.graphics;

import android.view.View;
import android.view.ViewTreeObserver;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Small helpers that run a CallBackToPerform once something in the UI has happened.
 */
public class HelperUI {

	/**
	 * Runs the callback when the animation ends (also when it is cancelled, as Animator then ends
	 * it too).
	 */
	public static void addOnEndOfAnimation(Animator animator, final CallBackToPerform callBack) {
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				callBack.perform();
			}
		});
	}

	/**
	 * Runs the callback once, at the next layout pass of the view's window. The listener sits on
	 * the tree, so it fires even when the view itself is set GONE right after this call.
	 */
	public static void performOnLayoutChange(final View view, final CallBackToPerform callBack) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed through the view's current observer: the one it had before attaching is
				// merged into the window's and no longer alive.
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				callBack.perform();
			}
		});
	}
}
