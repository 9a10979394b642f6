package com.quarorex.ui;

import android.view.MotionEvent;
import android.view.View;

import com.quarorex.graphics.ResolutionConverter;

/**
 * Touch listener that only records whether the last touch was a horizontal swipe and in which
 * direction. It never consumes an event, so the list still gets the tap and calls its item click
 * listener, which then asks swipeDetected() and getAction().
 */
public class SwipeDetector implements View.OnTouchListener {

    public enum Action {
        LR, // left to right
        RL, // right to left
        None
    }

    /**
     * Horizontal travel, in dp, from which a touch counts as a swipe.
     */
    private static final int MIN_SWIPE_DISTANCE_DP = 40;

    private float downX, downY;
    private int minDistance;
    private Action action = Action.None;

    public boolean swipeDetected() {
        return action != Action.None;
    }

    public Action getAction() {
        return action;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                action = Action.None;
                minDistance = new ResolutionConverter(v.getContext()).dpToPx(MIN_SWIPE_DISTANCE_DP);
                break;
            case MotionEvent.ACTION_UP:
                // Decided on release: the list performs the item click only after this.
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                // Mostly vertical moves are scrolling, not swiping.
                if (Math.abs(deltaX) >= minDistance && Math.abs(deltaX) > Math.abs(deltaY)) {
                    action = deltaX > 0 ? Action.LR : Action.RL;
                }
                break;
        }
        return false;
    }
}
