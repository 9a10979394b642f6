/*
 * Shows a horizontally swiped month calendar centred on one date. onCreateView marks the calendar
 * as the chosen menu item on the host activity and reads an optional "date_long" argument, falling
 * back to the current time. It then builds a CalendarMonthAdapter of 300 pages anchored on that
 * date and opens the pager on the middle page. Each page is a new CalendarView fragment whose
 * "date_long" argument is the anchor date shifted by the page's distance from the middle, so the
 * user can go 150 months back and 149 forward.
 */
package com.quarorex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarorex.NewMainActivity;
import com.quarorex.R;
import com.quarorex.activities.NewMenuButtonProvider;
import com.quarorex.graphics.calendar.CalendarView;
import com.quarorex.tools.DateHelper;

import java.util.Date;

public class CalendarWrapper extends Fragment {
	public static String TAG = "PlanTodayWrapper";

	private ViewPager mViewPager;

	private static final int ADAPTER_ELEMENTS = 300;
	/**
	 * Middle page index, 150; the page at this position shows the anchor date unchanged.
	 */
	private static final int ADAPTER_START_ELEMENT = ADAPTER_ELEMENTS / 2;



	public static String BUNDLE_NR_DRUGS = "plan_today_nr_drugs";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        ((NewMainActivity) getActivity()).MENU_ITEM_CHOSEN = NewMainActivity.INSTANCE_BUNDLE_CALENDAR;

		// The action bar is only retitled while this fragment is visible, so a hidden instance
		// does not overwrite another screen's title.
		if (!isHidden()) {
			configureAB();
		}

		View view = inflater.inflate(R.layout.fragment_calendar_wrapper,
				container, false);

        Date date = new Date();
        Bundle b = getArguments();
        if(b != null) {
            // Bundle.getLong returns 0 for a missing key, so arguments without "date_long" give
            // the epoch rather than today.
            long dateMilis = b.getLong("date_long");
            date = new Date(dateMilis);
        }

        CalendarMonthAdapter adapter = new CalendarMonthAdapter(getChildFragmentManager());
        // The date must be set before the adapter reaches the pager: getItem reads currentDate for
        // every page, and the middle page uses it directly.
        adapter.setCurrentDate(date);

		mViewPager = (ViewPager) view.findViewById(R.id.calendar_pager);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(ADAPTER_START_ELEMENT);
		// Keeps three pages on each side of the visible month alive, so nearby months are not
		// rebuilt on every swipe.
		mViewPager.setOffscreenPageLimit(3);

		return view;
	}


	private void configureAB() {
		NewMenuButtonProvider activity = (NewMenuButtonProvider) getActivity();
		activity.setActionBarTitle(getString(R.string.screen_title_calendar));
		activity.setArrowsVisibility(NewMainActivity.ARROWS_NONE);
	}

	public class CalendarMonthAdapter extends FragmentStatePagerAdapter {

        private Date currentDate;

		public CalendarMonthAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Date newDate = currentDate;

            // The page offset from the middle becomes a month shift. For example, position 147
            // gives 3 months back, 152 gives 2 months forward, and 150 leaves the anchor date as
            // is.
            if(ADAPTER_START_ELEMENT - position > 0) {
                int diffInMonths = ADAPTER_START_ELEMENT - position;
                newDate = DateHelper.getPreviousMonth(currentDate, diffInMonths);
            } else if (ADAPTER_START_ELEMENT - position < 0) {
                int diffInMonths = position - ADAPTER_START_ELEMENT;
                newDate = DateHelper.getNextMonth(currentDate, diffInMonths);
            }

            CalendarView fragment = new CalendarView();
            Bundle bundle = new Bundle();
            bundle.putLong("date_long", newDate.getTime());
            fragment.setArguments(bundle);
            return fragment;
		}

		@Override
		public int getCount() {
			return ADAPTER_ELEMENTS;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "Page nr: " + position;
		}

        public void setCurrentDate(Date startDate) {
            this.currentDate = startDate;
        }
	}
}
