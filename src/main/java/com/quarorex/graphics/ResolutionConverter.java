/*
 * Converts dp to pixels using the display density read once at construction; for density 1.5, 10
 * dp gives 15 px.
 */
package com.quarorex.graphics;

import android.content.Context;

/**
 * Converter to adapt dp to px.
 */
public class ResolutionConverter {
	final Context ctx;
	final float dens;

	public ResolutionConverter(Context appContext) {
		this.ctx = appContext;
		dens = ctx.getResources().getDisplayMetrics().density;
	}

	public int dpToPx(int dp) {
		return Math.round(dp * dens);
	}
}
