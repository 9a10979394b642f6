/*
 * Shows one day's doses as an expandable list grouped by time of day, and lets the user mark
 * today's passed doses as taken or not taken. onCreateView reads the day and a today flag from the
 * arguments and fills the header. refreshListOfEvents then loads that day's events from
 * EventRepository and builds a fresh NewAdapterPlanDayElements: its groups are distinct
 * hour:minute labels and its children are the events at each time. A click on a status icon
 * updates the event, stores it, sends a log through MyAsyncTasks and posts EventStateChanged.
 * While resumed, the fragment rebuilds its list on each PlanTodayListRefreshBusEvent.
 */
package com.quarorex.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarorex.NewMainActivity;
import com.quarorex.R;
import com.quarorex.activities.NewMenuButtonProvider;
import com.quarorex.data.communication.MyAsyncTasks;
import com.quarorex.data.communication.bus.EventStateChanged;
import com.quarorex.data.communication.bus.PlanTodayListRefreshBusEvent;
import com.quarorex.data.database.ormlite.model.Event;
import com.quarorex.data.database.ormlite.repos.EventRepository;
import com.quarorex.fragments.meta.FragmentMetaCalendar;
import com.quarorex.fragments.meta.FragmentMetaPlanToday;
import com.quarorex.tools.DateHelper;
import com.quarorex.tools.Helper;
import com.quarorex.tools.MyLog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;

public class PlanTodayFragment extends Fragment implements ExpandableListView.OnChildClickListener {

    public static final String TAG = "PlanTodayFragment";
    /**
     * Replaced with a new adapter on every refresh and never updated in place.
     */
    NewAdapterPlanDayElements mNewAdapter;
    ExpandableListView listView;
    /**
     * Day shown by this page, built from the date_long argument; it is also handed to the adapter,
     * which compares it with today.
     */
    Date fragmentDate;

    /**
     * True for the standalone today screen and false for every page built by PlanTodayWrapper; it
     * controls the paging arrows, the action-bar arrows and whether offline logs are sent.
     */
    boolean isForToday = true;

    public PlanTodayFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MyLog.i(TAG, "onCreateView");
        ((NewMainActivity) getActivity()).MENU_ITEM_CHOSEN = NewMainActivity.INSTANCE_BUNDLE_PLAN_TODAY;

        View rootView = inflater.inflate(
                R.layout.fragment_plan_today_inside, null);

        listView = (ExpandableListView) rootView.findViewById(R.id.plan_today_list);
        // Arguments are required, since both keys are read without a null check; getLong gives 0
        // when date_long is absent.
        Bundle b = getArguments();
        long dateMilis = b.getLong("date_long");
        isForToday = b.getBoolean("is_for_today");

        fragmentDate = new Date(dateMilis);

        configureButtons(rootView, isForToday);
        configureViews(rootView, fragmentDate);
        // The action bar is changed only when this fragment is not hidden, so a hidden instance
        // does not overwrite the title and arrows.
        if (!isHidden()) {
            configureAB(isForToday);
        }


        MyLog.i(TAG, "Today is:" + fragmentDate);

        if (isForToday) {
            // Pending offline logs are pushed only from the today screen, not from pages showing
            // other days.
            MyAsyncTasks.updateOfflineLogs(getActivity());
        }

        // Fills the list at once; later refreshes come through the bus while the fragment is
        // resumed.
        refreshListOfEvents();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // view has been created, get indicator number from DB
        MyAsyncTasks.updateIndicatorNumber(getActivity());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Bus registration follows the resumed state, unregistered here and registered again in
     * onResume, so refresh events posted while paused are not delivered to this fragment.
     */
    @Override
    public void onPause() {
        ((NewMainActivity) getActivity()).unRegisterFromBus(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        ((NewMainActivity) getActivity()).registerInBus(this);
        super.onResume();
    }

    /**
     * Otto calls this for each PlanTodayListRefreshBusEvent posted while registered; it rebuilds
     * the whole list from the database.
     */
    @Subscribe
    public void onReceiveRefreshListEvent(PlanTodayListRefreshBusEvent event) {
        refreshListOfEvents();
    }

    /**
     * The today screen shows no action-bar arrows; a day page shows the left arrow, which
     * PlanTodayWrapper handles as back navigation.
     */
    private void configureAB(boolean isToday) {
        NewMenuButtonProvider activity = ((NewMenuButtonProvider) getActivity());

        if (isToday) {
            activity.setArrowsVisibility(NewMainActivity.ARROWS_NONE);
        } else {
            activity.setArrowsVisibility(NewMainActivity.ARROWS_LEFT);
        }
        activity.setActionBarTitle(getString(R.string.screen_title_plan_today));
    }

    private void configureViews(View rootView, Date d) {
        // The month number is used directly as an index into the genitive month array, so the
        // array order must match the numbers getNrFromDate returns for Calendar.MONTH.
        int dayOfMonth = DateHelper.getNrFromDate(d, Calendar.DAY_OF_MONTH);
        MyLog.i(TAG, "Calculated day of month:" + dayOfMonth);
        int nrOfMonth = DateHelper.getNrFromDate(d, Calendar.MONTH);

        String[] months = getResources().getStringArray(R.array.months_fullnames_arr_genitive);
        int year = DateHelper.getNrFromDate(d, Calendar.YEAR);
        int dayOfWeek = DateHelper.getNrFromDate(d, Calendar.DAY_OF_WEEK);
        // The host activity turns the day-of-week number into a name; this cast also requires
        // NewMainActivity.
        String nameOfDayInWeek = ((NewMainActivity) getActivity()).getPolishDayName(dayOfWeek,
                false);

        TextView tv_day_month = (TextView) rootView
                .findViewById(R.id.tv_plan_today_day_month);
        tv_day_month.setText(dayOfMonth + " " + months[nrOfMonth]);
        TextView tv_year_day = (TextView) rootView
                .findViewById(R.id.tv_plan_today_year_day);
        tv_year_day.setText(year + " " + nameOfDayInWeek);

    }

    /**
     * Configure buttons for using sliding view between days.
     *
     * @param rootView
     */
    private void configureButtons(View rootView, boolean isForToday) {
        // The pager is looked up in the activity rather than in this page's own view, because day
        // pages live inside the pager of PlanTodayWrapper's layout.
        final ViewPager vPager = (ViewPager) getActivity().findViewById(R.id.plan_today_list_pager);
        ImageView bLeft = (ImageView) rootView.findViewById(R.id.bn_plan_today_left);
        ImageView bRight = (ImageView) rootView.findViewById(R.id.bn_plan_today_right);


        // Arrows get listeners and are made visible only on wrapper pages; on the today screen
        // they keep the visibility set by the layout.
        if (!isForToday) {
            bLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves one page back, which SingleDayAdapter maps to the previous day.
                    vPager.setCurrentItem(vPager.getCurrentItem() - 1, true);
                }
            });
            bLeft.setVisibility(View.VISIBLE);
            bRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves one page forward, which SingleDayAdapter maps to the next day.
                    vPager.setCurrentItem(vPager.getCurrentItem() + 1, true);
                }
            });
            bRight.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Rebuilds the list from scratch by querying the day's events, wrapping them in a new adapter
     * and expanding every group. It runs on view creation and on each refresh bus event, and it
     * needs listView, so it cannot run before onCreateView.
     */
    public void refreshListOfEvents() {
        EventRepository eventRepo = new EventRepository(getActivity());
        ArrayList<Event> events = eventRepo.getAllForDay(fragmentDate);

        MyLog.i(TAG, "events for today:" + events.size());

        for (Event e : events) {
            MyLog.i(TAG, e.toString());
        }

        // Nesting inside PlanTodayWrapper marks the calendar variant, where the adapter makes
        // every dose read-only.
        boolean isCalendarView = getParentFragment() instanceof PlanTodayWrapper;
        mNewAdapter = new NewAdapterPlanDayElements(events, fragmentDate, getActivity(), isCalendarView);
        listView.setAdapter(mNewAdapter);
        listView.setOnChildClickListener(this);

        // Returning true consumes group clicks, so tapping a header never collapses its group.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                return true;
            }
        });

        // Groups are expanded after setAdapter; with zero events there are no groups and the list
        // stays empty.
        for (int i = 0; i < mNewAdapter.getGroupCount(); i++)
            listView.expandGroup(i);

    }

    /**
     * Consumes child clicks on the list and only shows a toast and a log line; navigation to
     * prescription details comes from each row's own click listener.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {

        Helper.makeToast(parent.getContext(), "Clicked on Child");
        MyLog.i(TAG, "Clicked on Child");

        return true;
    }

    /*
     * Methods and classes to support ExpandableListView
	 */

    class NewAdapterPlanDayElements extends BaseExpandableListAdapter {

        /**
         * Parallel to groupItem: entry i is the ArrayList of events for the label at index i. It
         * is stored as Object and cast back on every read.
         */
        public ArrayList<Object> Childtem = new ArrayList<Object>();
        /**
         * Distinct hour:minute labels of the day's events, sorted by minute of the day.
         */
        public final ArrayList<String> groupItem;
        public LayoutInflater minflater;
        Context ctx;
        /**
         * Day this adapter shows; it is compared with today to decide whether doses show the
         * overdue indicator and accept state changes.
         */
        protected final Date date;
        boolean isCalendarView;

        public NewAdapterPlanDayElements(ArrayList<Event> elementsToShow, Date date, Context ctx,
                                         boolean isCalendarView) {

            // Get the hour labels for accordion and collect the events for that hour.
            ArrayList<String> groupHourLabels = getGroupHourLabels(elementsToShow);
            // Children are built from the already sorted labels, so both lists line up by index.
            ArrayList<Object> childDosages = getChildDosages(elementsToShow, groupHourLabels);
            groupItem = groupHourLabels;
            Childtem = childDosages;
            this.date = date;
            this.ctx = ctx;
            minflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.isCalendarView = isCalendarView;
        }

        /**
         * For each label, parses the hours and minutes and collects every event whose timestamp
         * has that hour and minute, keeping the repository's order. All events are scanned for
         * each label, so the work grows with labels times events.
         */
        private ArrayList<Object> getChildDosages(ArrayList<Event> elementsToShow,
                                                  ArrayList<String> groupHourLabels) {

            ArrayList<Object> childElements = new ArrayList<Object>();

            for (String s : groupHourLabels) {
                // A label must have hours before a colon and minutes after it; any other shape
                // makes parseInt throw while the adapter is being built.
                String[] parsedTime = s.split(":");
                int hours = Integer.parseInt(parsedTime[0]);
                int minutes = Integer.parseInt(parsedTime[1]);

                ArrayList<Event> elements = new ArrayList<Event>();

                for (int i = 0; i < elementsToShow.size(); i++) {
                    Event event = elementsToShow.get(i);
                    if (hours == DateHelper.postixTimestampToField(event.date, Calendar.HOUR_OF_DAY)
                            && minutes == DateHelper.postixTimestampToField(event.date, Calendar.MINUTE)) {
                        elements.add(event);
                    }
                }

                childElements.add(elements);
            }
            return childElements;
        }

        /**
         * The set removes duplicate times, so several events at the same time share one group.
         * Example: events at 20:30, 8:00 and 8:00 give two labels, ordered 8:00 then 20:30 because
         * 480 minutes is less than 1230.
         */
        private ArrayList<String> getGroupHourLabels(ArrayList<Event> elementsToShow) {
            ArrayList<String> elementTimes = new ArrayList<String>();
            HashSet<String> elementsHourSets = new HashSet<String>();

            for (Event e : elementsToShow) {
                elementsHourSets.add(DateHelper.timeStampPosixToHourMinute(e.date));
            }

            // convert set to array list
            for (String time : elementsHourSets) {
                elementTimes.add(time);
            }

            // HashSet iteration order is arbitrary, so this sort alone fixes the order of the
            // groups.
            Collections.sort(elementTimes, new HourMinutesStringComparator());

            return elementTimes;
        }


        /**
         * Replaces the inflater used for new rows and the context used by log calls made from
         * click handlers.
         */
        public void setInflater(LayoutInflater mInflater, Context ctx) {
            this.minflater = mInflater;
            this.ctx = ctx;
        }

        @Override
        public Event getChild(int groupPosition, int childPosition) {
            ArrayList<Event> tempChild = (ArrayList<Event>) Childtem.get(groupPosition);
            return tempChild.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {

            // Rows are recycled, and a given convertView carries its ViewHolder in its tag. Every
            // view state set below must therefore be set on every path, or state from an earlier
            // dose stays on the reused row.
            View v = convertView;
            ViewHolder holder;

            ArrayList<Event> tempChild = (ArrayList<Event>) Childtem.get(groupPosition);
            final Event event = tempChild.get(childPosition);

            // logic for setting views
            if (v == null) {
                v = minflater.inflate(R.layout.plan_today_childrow, null);
                holder = new ViewHolder();

                holder.textDrugName = (TextView) v
                        .findViewById(R.id.tv_drug_name);
                holder.textDrugDosageSize = (TextView) v
                        .findViewById(R.id.tv_drug_dosage_size);
                holder.lay = (FrameLayout) v.findViewById(R.id.icon_dosage_state_border_layout);
                holder.iconStatus = (ImageView) v.findViewById(R.id.icon_dosage_state);
                holder.iconIndicator = (ImageView) v.findViewById(R.id.iv_indicator_dosage_icon);
                holder.rL = (RelativeLayout) v.findViewById(R.id.plan_today_dosage_bonuses);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            String drugName;

            // The name prefers drugPl, then drugEn; with neither set, the fixed text unknown drug
            // is shown. event.prescription must not be null.
            if (event.prescription.drugPl == null && event.prescription.drugEn == null) {
                drugName = "unknown drug";
            } else if (event.prescription.drugPl != null) {
                drugName = event.prescription.drugPl.name;
            } else {
                drugName = event.prescription.drugEn.name;
            }

            holder.textDrugName.setText(drugName);
            // Fills in any holder view still missing from the tag's holder by looking it up again
            // in the row.
            if (holder.textDrugDosageSize == null) {
                holder.textDrugDosageSize = (TextView) v
                        .findViewById(R.id.tv_drug_dosage_size);
            }
            if (holder.iconStatus == null) {
                holder.iconStatus = (ImageView) v
                        .findViewById(R.id.icon_dosage_state);
            }
            if (holder.iconIndicator == null) {
                holder.iconIndicator = (ImageView) v.findViewById(R.id.iv_indicator_dosage_icon);
            }

            holder.textDrugDosageSize.setText(Helper.getTextForSize(event.dose.quantity));

            // Stored confirmation is mapped onto the icon's drawable level, and the click handler
            // later reads that level back as the current state, so the two must agree. An unknown
            // value only logs an error and leaves the level a recycled row already had.
            switch (event.confirmed) {
                case Event.CONFIRMED_TYPE_UNDEFINED:
                    holder.iconStatus.setImageLevel(DRUG_STATE_NORMAL);
                    break;
                case Event.CONFIRMED_TYPE_YES:
                    holder.iconStatus.setImageLevel(DRUG_STATE_LEVEL_TAKEN);
                    break;
                case Event.CONFIRMED_TYPE_NO:
                    holder.iconStatus.setImageLevel(DRUG_STATE_LEVEL_NOT_TAKEN);
                    break;
                default:
                    MyLog.e(TAG, "Error, couldn't determine status of dosage");
            }

            // show an indicator when today's dosage time has passed and it is not confirmed yet
            if (DateHelper.isDateToday(date)
                    && event.confirmed == Event.CONFIRMED_TYPE_UNDEFINED
                    && DateHelper.hasHourPassed(DateHelper.postixTimestampToField(event.date, Calendar.HOUR_OF_DAY),
                    DateHelper.postixTimestampToField(event.date, Calendar.MINUTE))) {

                holder.iconIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.iconIndicator.setVisibility(View.INVISIBLE);
            }

            // disabling modifications (from false to true and other way) of events which are
            // not from today
            if (DateHelper.isDateToday(date)
                    && DateHelper.hasHourPassed(DateHelper.postixTimestampToField(event.date,
                    Calendar.HOUR_OF_DAY), DateHelper.postixTimestampToField(event.date, Calendar.MINUTE))) {

                // Copied into a final local because the anonymous listener needs it and holder is
                // assigned on two branches.
                final ViewHolder holder1 = holder;

                // Attached only for today's doses whose time has passed; every other dose gets no
                // listener below. After any state change, EventStateChanged is posted through the
                // host's bus.
                holder.iconStatus.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        MyLog.i(TAG, "Click on change state!");

                        // check whether we already confirmed this dosage
                        // (or we just want to change the state of dosage)
                        EventRepository eventRepo = new EventRepository(getActivity());

                        // The current state comes from the icon level, not from event.confirmed,
                        // so it reflects the last change made through this row.
                        int level = holder1.iconStatus.getDrawable().getLevel();

                        if (level != DRUG_STATE_NORMAL) {
                            MyLog.i(TAG, "clicked on change state; dosage we have:" + event.toString());

                        }
                        if (level == DRUG_STATE_NORMAL) { // not confirmed yet: mark as taken

                            holder1.iconStatus.setImageLevel(DRUG_STATE_LEVEL_TAKEN);
                            // Hiding the indicator matches the bind rule, which shows it only
                            // while a dose is unconfirmed.
                            holder1.iconIndicator.setVisibility(View.INVISIBLE);
                            event.confirmed = Event.CONFIRMED_TYPE_YES;

                            // Stored locally before any network call; from the unconfirmed state a
                            // new log is always posted, without the synced check the other two
                            // branches use.
                            eventRepo.update(event);

                            MyAsyncTasks.updateIndicatorNumber(ctx);

                            MyAsyncTasks.postNewLogToServer(ctx, event, false, true,
                                    date, eventRepo);

                        } else if (level == DRUG_STATE_LEVEL_NOT_TAKEN) {
                            // marked as not taken: switch to taken
                            holder1.iconStatus.setImageLevel(DRUG_STATE_LEVEL_TAKEN);
                            event.confirmed = Event.CONFIRMED_TYPE_YES;

                            eventRepo.update(event);
                            // A log on the server (synced 2 or 3) goes through putUpdateLog; any
                            // other value posts a new log.
                            if (event.synced >= Event.SYNC_NOT_SYNCED_AND_ON_SERVER) {
                                MyAsyncTasks.putUpdateLog(ctx, event, false, true,
                                        date, eventRepo);

                            } else {
                                MyAsyncTasks.postNewLogToServer(ctx, event, false, true,
                                        date, eventRepo);

                            }


                        } else if (level == DRUG_STATE_LEVEL_TAKEN) {
                            // marked as taken: switch to not taken

                            MyLog.i(TAG, "updating the log  from " +
                                    "taken not to taken with value:");

                            // Taken to not taken follows the same store-then-sync order, with the
                            // fourth log argument false instead of true.
                            holder1.iconStatus.setImageLevel(DRUG_STATE_LEVEL_NOT_TAKEN);
                            event.confirmed = Event.CONFIRMED_TYPE_NO;

                            eventRepo.update(event);
                            if (event.synced >= Event.SYNC_NOT_SYNCED_AND_ON_SERVER) {
                                MyAsyncTasks.putUpdateLog(ctx, event, false, false,
                                        date, eventRepo);

                            } else {
                                MyAsyncTasks.postNewLogToServer(ctx, event, false, false,
                                        date, eventRepo);

                            }

                        }
                        ((NewMainActivity) getActivity()).postThroughBus(new EventStateChanged());
                    }
                });
            } else {
                // Doses that cannot be changed get a white border background around the status
                // icon.
                holder.lay.setBackgroundColor(Color.WHITE);
                // a recycled row may still hold the listener of an earlier, passed dose
                holder.iconStatus.setOnClickListener(null);
            }

            // modify the layout and view for showing in calendar wrapper
            if (isCalendarView) {
                // Calendar pages stay read-only even for today's passed doses, because this runs
                // after the listener was attached and removes it again.
                holder.lay.setBackgroundColor(Color.WHITE);
                holder.iconStatus.setOnClickListener(null);
            }

            // set a click listener on a whole row so the user can see details of the
            // prescription needed for given dosage
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh row listener is set on every bind, replacing the one for a recycled
                    // row's earlier dose. Inside the wrapper, the wrapper's own parent must be a
                    // FragmentMetaCalendar or the cast fails; any other parent leaves the click
                    // without effect.
                    MyLog.i(TAG, "on Click");

                    // get the parent fragment to check whether we are in calendar wrapper
                    // or in a strict plan today view
                    if (getParentFragment() instanceof PlanTodayWrapper) {
                        ((FragmentMetaCalendar) getParentFragment().getParentFragment())
                                .replaceToCalendarDrugDetails(event.prescription);
                    } else if (getParentFragment() instanceof FragmentMetaPlanToday) {
                        ((FragmentMetaPlanToday) getParentFragment())
                                .replaceToDrugDetails(event.prescription);
                    }


                }

            });

            return v;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Cast back from Object; groupPosition must be within the size of groupItem.
            return ((ArrayList<Object>) Childtem.get(groupPosition)).size();
        }

        @Override
        public String getGroup(int groupPosition) {
            return groupItem.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupItem.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            View v = convertView;
            GroupViewHolder holder;

            if (v == null) {
                v = minflater.inflate(R.layout.plan_today_grouprow, null);

                holder = new GroupViewHolder();
                holder.tv_group_name = (TextView) v
                        .findViewById(R.id.tv_drug_list_group_name);

                v.setTag(holder);
            } else {
                holder = (GroupViewHolder) v.getTag();
            }

            // The header is the localized prefix, a space, then the time label.
            holder.tv_group_name.setText(PlanTodayFragment.this.getString(R.string.plan_today_grouprow_header_hour_prefix) + " " + groupItem.get(groupPosition));

            return v;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class HourMinutesStringComparator implements Comparator<String> {


            /**
             * Both labels are converted to minutes of the day and compared numerically.
             */
            @Override
            public int compare(String lhs, String rhs) {
                long lefthc = DateHelper
                        .stringHourMinuteToMinutesOfDay(lhs);
                long righthc = DateHelper
                        .stringHourMinuteToMinutesOfDay(rhs);

                // Explicit three-way result from the two minute counts; for 8:00 against 20:30 it
                // compares 480 with 1230 and returns -1.
                return (lefthc < righthc) ? -1 : ((lefthc == righthc) ? 0 : 1);

            }
        }


        /**
         * Drawable levels for the status icon. The icon's drawable must show a distinct image for
         * each level, since the level alone is the state the click handler reads.
         */
        public static final int DRUG_STATE_LEVEL_NOT_TAKEN = 0;
        public static final int DRUG_STATE_LEVEL_TAKEN = 1;
        public static final int DRUG_STATE_NORMAL = 2;
    }

    /**
     * Cached header view, stored in the group row's tag.
     */
    static class GroupViewHolder {
        TextView tv_group_name;
    }

    /**
     * Cached child-row views, stored in the row's tag so recycled rows skip the lookups.
     */
    static class ViewHolder {
        TextView textDrugName;
        TextView textDrugDosageSize;
        FrameLayout lay;
        ImageView iconStatus;
        ImageView iconIndicator;
        RelativeLayout rL;
    }
}
