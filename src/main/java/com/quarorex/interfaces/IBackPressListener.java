package com.quarorex.interfaces;

/**
 * Type of the back-press listener NewMenuButtonProvider keeps. Screens only ever clear it, so it
 * declares no callback.
 */
public interface IBackPressListener {
}
