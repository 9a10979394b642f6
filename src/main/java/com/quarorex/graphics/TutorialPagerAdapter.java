package com.quarorex.graphics;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pager adapter of the tutorial screens: page i shows drawables[i] as one image. The texts under
 * the pager are handled by the activity.
 */
public class TutorialPagerAdapter extends PagerAdapter {

	private final Context context;
	private final int pagesNr;
	private final int[] drawables;
	/**
	 * True for tutorials whose pages also carry a title above the message, which leaves less
	 * room: their images are scaled to fit the page. Otherwise an image keeps its size and is
	 * only scaled down when it does not fit.
	 */
	private final boolean withTitles;

	public TutorialPagerAdapter(Context context, int pagesNr, int[] drawables, boolean withTitles) {
		this.context = context;
		this.pagesNr = pagesNr;
		this.drawables = drawables;
		this.withTitles = withTitles;
	}

	@Override
	public int getCount() {
		return pagesNr;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		image.setScaleType(withTitles ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_INSIDE);
		image.setImageResource(drawables[position]);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
