/*
 * Lays out one month as a grid of Dates for a GridView, padded with days from the neighbouring
 * months so that each row holds seven days starting on Monday. The constructor pins the shared
 * month calendar to day 1 and builds the days array through refreshDays. getView then draws each
 * cell's day number, greys out padding days and borders today. It also picks a dot image from the
 * status array that CalendarView supplies through setItems, indexed by day of month.
 */
package com.quarorex.graphics.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarorex.R;
import com.quarorex.tools.DateHelper;
import com.quarorex.tools.MyLog;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarAdapter extends BaseAdapter {
    /**
     * Only compared against the weekday of the month's first day in refreshDays; the padding
     * arithmetic there puts Monday in the first column.
     */
    private static final int FIRST_DAY_OF_WEEK = Calendar.SUNDAY;
    /**
     * Counts of padding cells before day 1 and after the last day; nrDaysBeforeRealDays also turns
     * a grid position into a day-of-month index into items.
     */
    private int nrDaysBeforeRealDays = 0, daysAfterRealDays = 0;
    private final int colorDayNotActive;
    /**
     * One status per real day of the month, index 0 for day 1; null until CalendarView's first
     * update runs.
     */
    private CalendarView.DayDotStatus[] items;

    private static final String TAG = "CalendarAdapter";
    private Calendar month;
    private Date days[];
    private Context mContext;

    public CalendarAdapter(Context c, Calendar monthCalendar, CalendarView.DayDotStatus[] _items) {
        month = monthCalendar;
        mContext = c;
        // month is the caller's Calendar object, so pinning it to day 1 also changes the calendar
        // CalendarView holds; refreshDays relies on this to read the weekday of the first.
        month.set(Calendar.DAY_OF_MONTH, 1);
        colorDayNotActive = mContext.getResources().getColor(R.color.calendar_day_not_active);
        this.items = _items;
        refreshDays();
    }


    /**
     * Does not redraw by itself; CalendarView follows it with notifyDataSetChanged.
     */
    public void setItems(CalendarView.DayDotStatus[] items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return days.length;
    }

    @Override
    public Object getItem(int position) {
        return days[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only new cells are inflated; recycled ones keep their child views in the tag, so every
        // branch below must reset text colour, background and image level.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.calendar_item, null);
            viewHolder = new ViewHolder();
            viewHolder.dayView = (TextView) v.findViewById(R.id.date);
            viewHolder.iw = (ImageView) v.findViewById(R.id.date_icon);
            v.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) v.getTag();

        viewHolder.dayView.setText(Integer.toString(DateHelper.getNrFromDate(days[position], Calendar.DAY_OF_MONTH)));
        Date date = days[position];

        // set nonRealDays to special text color
        if (!isDateWithinMonth(date, month.getTime())) {
            // Compared by year and month against the pinned month, so both leading and trailing
            // padding cells land here.
            viewHolder.dayView.setTextColor(colorDayNotActive);
            viewHolder.dayView.setClickable(false);
            viewHolder.dayView.setClickable(false);
        } else {
            // a recycled cell may come from a padding day
            viewHolder.dayView.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        // The else branch clears the background because a recycled view may still carry today's
        // border.
        if (DateHelper.isDateToday(date) && DateHelper.isCurrentMonth(month.get(Calendar.MONTH))) {
            MyLog.i(TAG, "Set Border blue for day:" + date + ", position:" + position);
            v.setBackgroundResource(R.drawable.calendar_day_border);
        } else {
            v.setBackgroundResource(0);
        }

        // Position minus the leading padding gives the day-of-month index: with 2 leading cells,
        // position 2 is day 1 and index 0. Leading cells go negative and trailing ones reach past
        // items.length, so both get level 0.
        if (items != null && ((position - nrDaysBeforeRealDays) >= 0) && ((position - nrDaysBeforeRealDays) < items.length)) {
            // set icon for every day, which is taken / missed etc
            int indexInItems = (position - nrDaysBeforeRealDays);

            // Image levels 0 to 3 follow NONE, PAST_MISSED, PAST_TAKEN and FUTURE_EXIST in that
            // order.
            switch (items[indexInItems]) {
                case NONE:
                    viewHolder.iw.setImageLevel(0);
                    break;
                case PAST_MISSED:
                    viewHolder.iw.setImageLevel(1);
                    break;
                case PAST_TAKEN:
                    viewHolder.iw.setImageLevel(2);
                    break;
                case FUTURE_EXIST:
                    viewHolder.iw.setImageLevel(3);
                    break;
            }
        } else {
            // also in a cell recycled from a real day
            viewHolder.iw.setImageLevel(0);
        }
        return v;
    }

    /**
     * Sizes the grid as leading padding plus the month's days plus trailing padding up to a
     * multiple of seven, then fills it with consecutive dates. Example: a 31-day month whose first
     * is a Wednesday gives 2 leading cells, 33 so far, 2 trailing, 35 in all.
     */
    void refreshDays() {
        int maxDaysInMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        int firstDay = month.get(Calendar.DAY_OF_WEEK);

        int lengthOfCalendar = 0;

        // figure size of the array
        if (firstDay == FIRST_DAY_OF_WEEK) {
            // if first day of week is the same as first day of current month - set nr of days before = 6
            nrDaysBeforeRealDays = 6;
        } else {
            // Tuesday gives 1 and Saturday gives 5.
            nrDaysBeforeRealDays = (firstDay - Calendar.MONDAY); // if Monday == 2 - it should go 0
        }
        lengthOfCalendar += nrDaysBeforeRealDays;
        // set rest - real days
        int nrOfDaysInMonth = month.getActualMaximum(Calendar.DATE);
        lengthOfCalendar += nrOfDaysInMonth;

        // add days after current month to fill up the last week
        if (lengthOfCalendar % 7 != 0) {
            daysAfterRealDays = 7 - (lengthOfCalendar % 7);
            lengthOfCalendar += daysAfterRealDays;
        }

        // create the array
        days = new Date[lengthOfCalendar];

        int position = 0;
        // Starts at midnight of day 1 and steps back over the padding, so days[0] is the Monday of
        // the first row.
        GregorianCalendar cal = new GregorianCalendar(month.get(Calendar.YEAR), month.get(Calendar.MONTH),
                1);
        // set starting position as first day of week and given month
        cal.add(Calendar.DAY_OF_MONTH, -nrDaysBeforeRealDays);

        for (int i = 0; i < lengthOfCalendar; i++) {
            days[position] = new Date(cal.getTimeInMillis());
            // Adding through Calendar carries over month and year ends.
            cal.add(Calendar.DAY_OF_MONTH, 1);
            position++;
        }
    }

    /**
     * True when both dates share year and month in the default time zone; the day is ignored.
     */
    boolean isDateWithinMonth(Date dateToCheck, Date dateToCheckAgainst) {
        GregorianCalendar calToCheck = new GregorianCalendar();
        calToCheck.setTime(dateToCheck);
        GregorianCalendar calToCheckAgainst = new GregorianCalendar();
        calToCheckAgainst.setTime(dateToCheckAgainst);

        return (calToCheck.get(Calendar.YEAR) == calToCheckAgainst.get(Calendar.YEAR)
                && calToCheck.get(Calendar.MONTH) == calToCheckAgainst.get(Calendar.MONTH));
    }


    static class ViewHolder {
        TextView dayView;
        ImageView iw;
    }
}
