package com.quarorex.graphics;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

/**
 * Manager that applies desired, my custom font to textViews.
 */
public class FontManager {

	/**
	 * Only the given view itself gets the font; a layout or any other non-TextView is left as is,
	 * and its children are not visited.
	 */
	public static void changeFont(View rootView) {
		if (rootView instanceof TextView) {
			Typeface tf = Typeface.createFromAsset(
					rootView.getContext().getAssets(),
					"font/museo500regular.ttf");
			((TextView) rootView).setTypeface(tf);
		}
	}
}
