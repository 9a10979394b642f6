package com.quarorex.interfaces;

/**
 * Told by NewMenuButtonProvider when the left or right arrow of the action bar is tapped.
 */
public interface IABNavClickedListener {

    void onLeftNavClicked();

    void onRightNavClicked();
}
