/*
 * Hosts a ViewPager of PlanTodayFragment pages, one per day, around a start date taken from the
 * date_long argument or from the current time. SingleDayAdapter turns a page index into a day
 * offset from that date. The pager opens on the middle page, so the user can swipe both ways.
 * While resumed, the fragment receives action-bar arrow clicks, and the left arrow acts as back.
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
import com.quarorex.interfaces.IABNavClickedListener;
import com.quarorex.tools.DateHelper;
import com.quarorex.tools.MyLog;

import java.util.Date;

/**
 * Wrapper fragment for PlanTodayFragment; pages between days around a start date.
 *
 */
public class PlanTodayWrapper extends Fragment implements
        IABNavClickedListener {


    public static final String TAG = "PlanTodayWrapper";
    /**
     * Pages 0 to 299; with the start page at 150, the pager reaches 150 days back and 149 days
     * ahead.
     */
    private static final int ADAPTER_ELEMENTS = 300;
    private static final int ADAPTER_START_ELEMENT = 150;
    public static String BUNDLE_NR_DRUGS = "plan_today_nr_drugs";

    SingleDayAdapter adapter;
    ViewPager mViewPager;

    public PlanTodayWrapper() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        configureAB();
        View rootView = inflater.inflate(
                R.layout.fragment_plan_today_wrapper, container, false);

        // Missing arguments fall back to the current time.
        Date incomingDate = new Date(); // defaults to now when no date is passed

        Bundle b = getArguments();
        if (b != null) {
            long dateMilis = b.getLong("date_long");
            incomingDate = new Date(dateMilis);
        }

        // The child fragment manager nests each day page under this fragment, which is how
        // PlanTodayFragment detects the calendar variant through getParentFragment.
        adapter = new SingleDayAdapter(getChildFragmentManager());
        // The date must be set before setAdapter, since getItem reads it for every page.
        adapter.setCurrentDate(incomingDate);
        mViewPager = (ViewPager) rootView.findViewById(R.id.plan_today_list_pager);
        mViewPager.setAdapter(adapter);
        // Opening on the middle page shows the incoming date itself.
        mViewPager.setCurrentItem(ADAPTER_START_ELEMENT);


        return rootView;

    }


    @Override
    public void onResume() {
        // Throws unless the host provides the menu buttons; this fragment becomes the arrow
        // listener on resume and clears it again on pause.
        if (!(getActivity() instanceof NewMenuButtonProvider)) {
            throw new IllegalStateException("Activity should be an instance of NewMenuButtonProvider ");
        }
        NewMenuButtonProvider menu = (NewMenuButtonProvider) getActivity();
        menu.setABArrowClickedListener(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        if (!(getActivity() instanceof NewMenuButtonProvider)) {
            throw new IllegalStateException("Activity should be an instance of NewMenuButtonProvider ");
        }
        NewMenuButtonProvider menu = (NewMenuButtonProvider) getActivity();
        menu.setABArrowClickedListener(null);
        super.onPause();
    }

    /**
     * To initialize and modify action bar
     */
    private void configureAB() {
        NewMenuButtonProvider activity = (NewMenuButtonProvider) getActivity();
        activity.setActionBarTitle(getString(R.string.screen_title_calendar_plan_today));
        activity.setArrowsVisibility(NewMainActivity.ARROWS_LEFT);
    }

    @Override
    public void onRightNavClicked() {
    }


    @Override
    public void onLeftNavClicked() {
        MyLog.i(TAG, "left nav clicked");
        getActivity().onBackPressed();
    }

    /**
     * Internal class; an adapter inheriting from FragmentStatePagerAdapter to slide between days
     * before and after the current date.
     */


    public class SingleDayAdapter extends FragmentStatePagerAdapter {

        private Date currentDate;

        public SingleDayAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Date newDate = currentDate;
            // The offset is position minus 150: position 148 gives the day two before currentDate,
            // 153 the day three after, and 150 currentDate itself.
            if (ADAPTER_START_ELEMENT - position > 0) {
                int diffInDays = ADAPTER_START_ELEMENT - position;
                newDate = DateHelper.getPreviousDay(currentDate, diffInDays);
            } else if (ADAPTER_START_ELEMENT - position < 0) {
                int diffInDays = position - ADAPTER_START_ELEMENT;
                newDate = DateHelper.getNextDay(currentDate, diffInDays);
            }

            PlanTodayFragment d = new PlanTodayFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("date_long", newDate.getTime());
            // is_for_today is false for every page, so each page shows its paging arrows even when
            // its date is today.
            bundle.putBoolean("is_for_today", false);
            d.setArguments(bundle);

            return d;
        }

        @Override
        public int getCount() {
            return ADAPTER_ELEMENTS;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is only the page index.
            return "Page nr: " + position;
        }

        public void setCurrentDate(Date currentDate) {
            this.currentDate = currentDate;
        }

        public Date getCurrentDate() {
            return currentDate;
        }


    }
}
