/*
 * Shows one month as a fragment: it builds a CalendarAdapter grid for the month given in its
 * arguments, titles it, and wires the arrow buttons to page the activity's calendar ViewPager. Day
 * statuses come from the event repository through getItemsForDays inside calendarUpdater. That
 * updater is posted to a main-thread Handler after the view is created, and again whenever an
 * event-state or prescription change arrives on the bus. The month Calendar is shared with the
 * adapter, which pins it to day 1. Tapping a cell hands its date to the grandparent
 * FragmentMetaCalendar.
 */
package com.quarorex.graphics.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarorex.NewMainActivity;
import com.quarorex.R;
import com.quarorex.activities.NewMenuButtonProvider;
import com.quarorex.data.communication.bus.EventStateChanged;
import com.quarorex.data.communication.bus.PrescriptionAdapterChangedEvent;
import com.quarorex.data.database.ormlite.model.Event;
import com.quarorex.data.database.ormlite.repos.EventRepository;
import com.quarorex.fragments.meta.FragmentMetaCalendar;
import com.quarorex.tools.DateHelper;
import com.quarorex.tools.MyLog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarView extends Fragment {
    private static final String TAG = "CalendarView";

    /**
     * Created in onCreateView; the bus handlers that post to it are registered later, in onResume.
     */
    private Handler handler;
    private Calendar month;
    private CalendarAdapter adapter;
    /**
     * Written by getItemsForDays itself as well as by the updater; still null when the adapter is
     * first built.
     */
    private DayDotStatus[] items;


    /**
     * Recomputes every day's status and pushes it to the adapter; it runs on the thread that
     * created handler, so the repository queries happen there too.
     */
    private final Runnable calendarUpdater = new Runnable() {

        @Override
        public void run() {
            MyLog.i(TAG, "Updating calendar events for month: " + month.getTime());
            items = getItemsForDays();
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.calendar, null);

        // Without arguments the current date is used; the adapter later moves this same object to
        // day 1.
        month = Calendar.getInstance();
        Bundle b = getArguments();
        if (b != null) {
            // getLong returns 0 when the key is absent from a non-null bundle, which gives the
            // epoch's month.
            long dateMilis = b.getLong("date_long");
            month.setTime(new Date(dateMilis));
        }

        // items is still null here; the posted updater fills it.
        adapter = new CalendarAdapter(getActivity(), month, items);

        GridView gridview = (GridView) rootView.findViewById(R.id.gridview);
        gridview.setAdapter(adapter);

        handler = new Handler();
        // Posting defers the first repository-backed status pass until after the view has been
        // returned.
        handler.post(calendarUpdater);

        configureTitle(rootView);
        configureNavButtons(rootView);


        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                TextView date = (TextView) v.findViewById(R.id.date);
                if (date instanceof TextView && !date.getText().equals("")) {
                    // The date comes from the adapter by position, so a padding cell yields a date
                    // in the neighbouring month. The cast needs this fragment to sit two levels
                    // under a FragmentMetaCalendar.
                    Date clickedDate = (Date) adapter.getItem(position);
                    ((FragmentMetaCalendar) getParentFragment().getParentFragment()).replaceToCalendarPlanDay(clickedDate);
                }
            }
        });

        return rootView;
    }

    public void onNewIntent(Intent intent) {
        String saveDate = intent.getStringExtra("date");
        String[] dateArr = saveDate.split("-");
        // The extra is split on '-' into year, month and day; the middle part goes straight into
        // the zero-based Calendar month field, so January is 0.
        month.set(Integer.parseInt(dateArr[0]), Integer.parseInt(dateArr[1]), Integer.parseInt(dateArr[2]));
    }

    @Subscribe
    public void onEventStateChanged(EventStateChanged event){
        // Posting rather than running directly keeps the recomputation on the handler's thread.
        handler.post(calendarUpdater);
    }

    @Subscribe
    public void onPrescriptionAdapterChangedEvent(PrescriptionAdapterChangedEvent event) {
        handler.post(calendarUpdater);
    }

    @Override
    public void onResume() {
        ((NewMainActivity) getActivity()).registerInBus(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        ((NewMainActivity) getActivity()).unRegisterFromBus(this);
        super.onPause();
    }

    private void configureAB(final boolean isEditMode) {
        ((NewMenuButtonProvider) getActivity()).setArrowsVisibility(NewMainActivity.ARROWS_BOTH);
    }

    private void configureNavButtons(View rootView) {
        // Looked up in the activity rather than in rootView; each arrow moves the pager one page
        // with animation.
        final ViewPager vPager = (ViewPager) getActivity().findViewById(R.id.calendar_pager);
        ImageView previous = (ImageView) rootView.findViewById(R.id.previous);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vPager.setCurrentItem(vPager.getCurrentItem() - 1, true);
            }
        });
        ImageView next = (ImageView) rootView.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vPager.setCurrentItem(vPager.getCurrentItem() + 1, true);
            }
        });
    }

    private void configureTitle(View rootView) {
        TextView title = (TextView) rootView.findViewById(R.id.title);
        String[] months = getResources().getStringArray(R.array.months_fullnames_arr);
        // Calendar.MONTH is zero-based, matching the array index; the first letter is then
        // upper-cased and a space and the year are appended.
        String monthName = months[month.get(Calendar.MONTH)];
        char stringArray[] = monthName.toCharArray();
        stringArray[0] = Character.toUpperCase(stringArray[0]);
        monthName = new String(stringArray);
        int year = month.get(Calendar.YEAR);
        title.setText(monthName + " " + Integer.toString(year));
    }

    /**
     * Returns one status per day of the month, index 0 for day 1, matching the adapter's
     * position-minus-padding index.
     */
    DayDotStatus[] getItemsForDays() {
        GregorianCalendar calStart = new GregorianCalendar(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1);
        // Each day is queried at 00:00:01, since the constructor leaves hour and minute at zero.
        calStart.set(GregorianCalendar.SECOND, 1);
        calStart.set(GregorianCalendar.MILLISECOND, 0);

        int daysInMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        items = new DayDotStatus[daysInMonth];

        int i = 0;
        // Each pass adds one day and the loop stops when the month field rolls over, so it runs
        // exactly daysInMonth times.
        while (calStart.get(GregorianCalendar.MONTH) == month.get(GregorianCalendar.MONTH)) {
            items[i] = DayDotStatus.NONE;
            // A new repository is made for each day, and the events are fetched for the calStart
            // instant.
            EventRepository eventRepository = new EventRepository(getActivity());
            ArrayList<Event> eventsForDay = eventRepository.getAllForDay(calStart.getTime());
            int nrAllEventsPerDay = eventsForDay.size();
            int nrTaken = 0;

            // Only events whose confirmed field equals CONFIRMED_TYPE_YES count as taken.
            for (Event e : eventsForDay){
                if (e.confirmed == Event.CONFIRMED_TYPE_YES)
                    nrTaken++;
            }

            if (DateHelper.isDateToday(calStart.getTime())){
                MyLog.i(TAG, "Date: " + calStart.getTime() + ", nrNeeded:" + nrAllEventsPerDay + ", nr Taken:" + nrTaken);
            }
            // Days without events stay NONE.
            if (nrAllEventsPerDay > 0) {
                if (DateHelper.isDateToday(calStart.getTime())) {
                    //today - compare with nr of needed dp a particular time (needed - after time)
                    int nrNeededUpTillNow = eventRepository.getNrOfNeededTakenUpTillDate(new Date());
                    // Today is judged against only the doses due by now; a dose taken ahead of its
                    // time counts as taken too.
                    if (nrTaken >= nrNeededUpTillNow)
                        items[i] = DayDotStatus.PAST_TAKEN;
                    else
                        items[i] = DayDotStatus.PAST_MISSED;

                    // Overrides the comparison above when nothing is due yet. Example: 3 events
                    // today, 1 due by now and 1 taken gives PAST_TAKEN; 0 due gives FUTURE_EXIST
                    // even with 1 taken early.
                    if (nrNeededUpTillNow == 0 && nrAllEventsPerDay > 0){ // none is supposed to be taken
                        items[i] = DayDotStatus.FUTURE_EXIST;
                    }
                } else if (DateHelper.hasDatePassed(calStart.getTime())) {
                    //passed date
                    if (nrTaken == nrAllEventsPerDay) {
                        // A past day counts as taken only when every event is confirmed: 2 events
                        // with 1 confirmed give PAST_MISSED. nrTaken is counted from the same
                        // list, so it cannot exceed the total.
                        items[i] = DayDotStatus.PAST_TAKEN;
                    } else if (nrTaken < nrAllEventsPerDay) {
                        items[i] = DayDotStatus.PAST_MISSED;
                    }
                } else {
                    // Any later day with events gets FUTURE_EXIST whatever its confirmations.
                    items[i] = DayDotStatus.FUTURE_EXIST;
                }
            }



            calStart.add(GregorianCalendar.DATE, 1);
            i++;
        }
        return items;
    }

    public enum DayDotStatus {
        /**
         * The adapter draws each value as one dot image level.
         */
        NONE, PAST_MISSED, PAST_TAKEN, FUTURE_EXIST
    }
}
