/*
 * Drives NewMainActivity through today's plan, the month calendar and the day plan, with drugs
 * saved by running MyIntentService on the intent the wizard's last step sends. Setup moves the
 * default time zone so that local time is noon, and it runs AsyncTasks inline. As a result, doses
 * at 8 and 10 o'clock are already due and 16 o'clock is still ahead. The helpers tap, frames and
 * swipe feed input and then idle and draw. The readers shown, one, text, texts and levels see only
 * views actually on screen, and confirmed reads today's events straight from the database.
 * Teardown releases the static database helper and restores the zone.
 */
package com.quarorex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarorex.data.database.ormlite.DataBaseAccess;
import com.quarorex.data.database.ormlite.model.Dose;
import com.quarorex.data.database.ormlite.model.Event;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.data.database.ormlite.repos.EventRepository;
import com.quarorex.services.MyIntentService;
import com.quarorex.tools.DateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Today's plan, opening from a notification, the calendar and the day plan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class PlanTodayAndCalendarTest {
    /**
     * Captured when the class loads so that teardown restores whatever zone was the default before
     * noon() replaced it.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    /** The app reads the real clock in the default zone: a zone where it is now noon keeps doses at 8, 10 and 16 o'clock on either side of now. */
    @Before
    public void noon() {
        // Minutes since UTC midnight, from 0 to 1439. For example, at 09:30 UTC this is 570.
        long minuteOfDay = System.currentTimeMillis() / 60000 % 1440;
        // The offset is 720 minus that value, in minutes. For 570 it is +150 min (UTC+2:30), so
        // local time reads 12:00. At 18:00 UTC, 1080 gives -360 min. Offsets stay within +720 to
        // -719 minutes.
        TimeZone.setDefault(new SimpleTimeZone((int) (720 - minuteOfDay) * 60000, "noon"));
        // AsyncTasks then finish on the calling thread, so their results are posted before the
        // next idle.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void release() {
        DataBaseAccess.releaseHelper();
        TimeZone.setDefault(ZONE);
    }

    /** Saves an unshared drug starting today (the wizard's first start choice) with the intent its last step sends, run as the system runs the service. */
    static Prescription addDrug(String name, int days, int... hours) {
        Application app = RuntimeEnvironment.getApplication();
        // The start date is today's local midnight, so the dose hours below fall on today.
        Prescription pres = new Prescription(DateHelper.getDateObjectInPOSIX(0, 0, 0, 0, new Date()), 1, Prescription.UNIT_PILL, days);
        // The number of doses per day is the number of hours given.
        pres.setNrDosagesPerDay(hours.length);
        MyIntentService.DosesWrapper wrapper = new MyIntentService.DosesWrapper();
        wrapper.doses = new ArrayList<Dose>();
        for (int h : hours) {
            // Each hour becomes a timestamp at h:00 on the start date with an amount of 1. In the
            // noon zone, hours before 12 are already due.
            wrapper.doses.add(new Dose(DateHelper.createPOSIXTimeStamp(DateHelper.getDateObject(h, 0, 0, 0, pres.getStartDate())), 1f));
        }
        Intent i = new Intent(app, MyIntentService.class).putExtra("message_type", 2).putExtra("prescription", pres)
                .putExtra("show_share_drug", false).putExtra("mark_as_shared", false).putExtra("drug_name_in_wizard", name)
                .putExtra("bool_is_polish", false).putExtra("dose_wrapper", wrapper).putExtra("note_text", "");
        // startService only records the intent. The next started service is taken from the shadow
        // and handed to a Robolectric-built service, whose handleIntent runs on this thread.
        app.startService(i);
        Robolectric.buildIntentService(MyIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        idle();
        return pres;
    }

    static void idle() {
        // Advances the paused main looper by one second, so work posted with delays up to that
        // long also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static NewMainActivity start(Intent intent) {
        // setup() takes the activity through create, start, resume and becoming visible.
        NewMainActivity a = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
        idle();
        return a;
    }

    /** Taps a view, then lets the screen run and draw its frames (Robolectric draws none itself, and pagers scroll while drawn). */
    static void tap(View v) {
        View root = v.getRootView();
        v.performClick();
        frames(root);
    }

    static void frames(View root) {
        for (int i = 0; i < 3; i++) {
            idle();
            // Bitmap.createBitmap throws on a zero width or height, so the root must already be
            // laid out. Each pass idles the looper and then draws the whole tree once.
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        idle();
    }

    /** The views with this id the user sees. */
    static List<View> shown(View root, int id) {
        List<View> found = new ArrayList<View>();
        // A view counts only if it has the id, is shown (it and every ancestor visible and
        // attached), and has some part inside the window. This leaves out hidden fragments and
        // rows scrolled off screen. Recursion walks every child in child order whether or not the
        // parent matched.
        if (root.getId() == id && root.isShown() && root.getGlobalVisibleRect(new Rect())) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(shown(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    static View one(NewMainActivity a, int id) {
        // Throws IndexOutOfBoundsException when no such view is visible, which fails the calling
        // test.
        return shown(a.getWindow().getDecorView(), id).get(0);
    }

    static String text(NewMainActivity a, int id) {
        return ((TextView) one(a, id)).getText().toString();
    }

    static List<String> texts(NewMainActivity a, int id) {
        List<String> t = new ArrayList<String>();
        for (View v : shown(a.getWindow().getDecorView(), id)) t.add(((TextView) v).getText().toString());
        return t;
    }

    /** The list row holding this view. */
    static View row(View v) {
        while (!(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
        // Parents are climbed until the next parent is an AdapterView, so v is the row itself, the
        // view a list click is given. The view must sit inside a list.
        return v;
    }

    static int level(View v) {
        // The icon's state is read as its drawable's level.
        return ((ImageView) v).getDrawable().getLevel();
    }

    static List<Integer> levels(NewMainActivity a, int id) {
        List<Integer> l = new ArrayList<Integer>();
        for (View v : shown(a.getWindow().getDecorView(), id)) l.add(level(v));
        return l;
    }

    static List<Integer> confirmed() {
        List<Integer> c = new ArrayList<Integer>();
        // Each event of the local day, in the order the repository returns them.
        for (Event e : new EventRepository(RuntimeEnvironment.getApplication()).getAllForDay(new Date())) c.add(e.confirmed);
        return c;
    }

    /** The cell of a day in the shown month. */
    static View dayCell(NewMainActivity a, Date day) {
        GridView grid = (GridView) one(a, R.id.gridview);
        // The child index doubles as the adapter position. This holds only while the grid's first
        // child is position 0, which the tall 1000dp screen allows for a whole month.
        for (int p = 0; p < grid.getChildCount(); p++) {
            // Compares by day, month and year text, so the time of day in the cell's date does not
            // matter.
            if (DateHelper.dateToStringDayMonthYear((Date) grid.getAdapter().getItem(p)).equals(DateHelper.dateToStringDayMonthYear(day))) {
                return grid.getChildAt(p);
            }
        }
        throw new AssertionError("no cell for " + day);
    }

    /** Taps a day of the shown month. */
    static void openDay(NewMainActivity a, Date day) {
        View cell = dayCell(a, day);
        GridView grid = (GridView) cell.getParent();
        // Goes through the grid's item-click path with the cell's index as position and an id of
        // 0.
        grid.performItemClick(cell, grid.indexOfChild(cell), 0);
        frames(a.getWindow().getDecorView());
    }

    static int dayIcon(NewMainActivity a, Date day) {
        return level(dayCell(a, day).findViewById(R.id.date_icon));
    }

    static String dayHeader(NewMainActivity a, Date d) {
        // Builds "day month" with the genitive month name. Calendar.MONTH is 0-based, so the 5th
        // of the third month reads "5 " plus element 2 of that array.
        return DateHelper.getNrFromDate(d, Calendar.DAY_OF_MONTH) + " "
                + a.getResources().getStringArray(R.array.months_fullnames_arr_genitive)[DateHelper.getNrFromDate(d, Calendar.MONTH)];
    }

    @Test
    public void todaysPlanListsDosesAndMarkingCyclesIconDatabaseAndBadge() {
        addDrug("Aspirin", 3, 8, 16);
        addDrug("Ibuprofen", 3, 10);
        NewMainActivity a = start(new Intent());
        tap(a.findViewById(R.id.menu_plan_today_layout));

        assertEquals(dayHeader(a, new Date()), text(a, R.id.tv_plan_today_day_month));
        // Doses are grouped by time across both drugs, so Aspirin's two times surround Ibuprofen's
        // 10:00.
        assertEquals(Arrays.asList("At 8:00", "At 10:00", "At 16:00"), texts(a, R.id.tv_drug_list_group_name));
        assertEquals(Arrays.asList("Aspirin", "Ibuprofen", "Aspirin"), texts(a, R.id.tv_drug_name));
        assertEquals(Arrays.asList(2, 2, 2), levels(a, R.id.icon_dosage_state));
        // Only the 8:00 and 10:00 doses are due at noon, so two late indicators show and the badge
        // reads 2.
        assertEquals(2, shown(a.getWindow().getDecorView(), R.id.iv_indicator_dosage_icon).size());
        assertEquals("2", text(a, R.id.indicator_late_dosages_text));

        List<View> icons = shown(a.getWindow().getDecorView(), R.id.icon_dosage_state);
        // Each tap cycles the dose. The first tap gives level 1 and confirmed 1 and drops the
        // badge to 1. The second gives level 0 and confirmed 2.
        tap(icons.get(0));
        assertEquals(Arrays.asList(1, 2, 2), levels(a, R.id.icon_dosage_state));
        assertEquals(Arrays.asList(1, 0, 0), confirmed());
        assertEquals("1", text(a, R.id.indicator_late_dosages_text));
        tap(icons.get(0));
        assertEquals(0, level(icons.get(0)));
        assertEquals(Arrays.asList(2, 0, 0), confirmed());
        // After a third tap on the first dose and a tap on the not-yet-due 16:00 dose, the screen
        // and database read as they did after one tap.
        tap(icons.get(0));
        tap(icons.get(2));
        assertEquals(Arrays.asList(1, 2, 2), levels(a, R.id.icon_dosage_state));
        assertEquals(Arrays.asList(1, 0, 0), confirmed());

        // Tapping the Ibuprofen row opens its details. Back then returns to the plan inside the
        // activity with all three rows still there.
        tap(row(shown(a.getWindow().getDecorView(), R.id.tv_drug_name).get(1)));
        assertEquals("Ibuprofen", text(a, R.id.tv_drug_details_drug_name));
        a.onBackPressed();
        idle();
        assertFalse(a.isFinishing());
        assertEquals(3, texts(a, R.id.tv_drug_name).size());
    }

    @Test
    public void aLaterDoseScrolledIntoARowOfAPassedOneCannotBeMarked() {
        addDrug("Aspirin", 3, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
        addDrug("Ibuprofen", 3, 16);
        NewMainActivity a = start(new Intent());
        tap(a.findViewById(R.id.menu_plan_today_layout));
        ExpandableListView list = (ExpandableListView) one(a, R.id.plan_today_list);
        // Position 0 is the first time group, so position 1 being an Event means the groups start
        // expanded.
        assertTrue(list.getItemAtPosition(1) instanceof Event);
        View ibuprofen = null;
        // Scrolls 200px at a time, at most 20 times, until an Ibuprofen row is on screen. Rows are
        // recycled, so that row view earlier showed one of the past Aspirin doses.
        for (int i = 0; i < 20 && ibuprofen == null; i++) {
            list.scrollListBy(200);
            frames(a.getWindow().getDecorView());
            for (View name : shown(a.getWindow().getDecorView(), R.id.tv_drug_name)) {
                if (((TextView) name).getText().toString().equals("Ibuprofen")) ibuprofen = name;
            }
        }
        // Ibuprofen at 16:00 is not yet due, so the tap must leave all twelve events of the day
        // unconfirmed.
        tap(row(ibuprofen).findViewById(R.id.icon_dosage_state));
        assertEquals(Collections.nCopies(12, 0), confirmed());
    }

    @Test
    public void anArrowTappedAfterTheDayPlanClosedDoesNotReachIt() {
        NewMainActivity a = start(new Intent());
        // A search is left half typed in the add-drug tab before switching tabs.
        tap(a.findViewById(R.id.tab_drugs_add_drug));
        ((TextView) one(a, R.id.new_drug_searchFieldEt)).setText("Aspi");
        tap(a.findViewById(R.id.menu_calendar_layout));
        openDay(a, new Date());
        // The left arrow closes the day plan and brings back the month title.
        tap(one(a, R.id.action_bar_nav_left));
        assertEquals(monthTitle(a, new Date()), text(a, R.id.title));
        tap(a.findViewById(R.id.menu_add_list_layout));
        // A left-arrow tap made in another tab after the day plan closed must not reach it, so the
        // activity keeps running.
        tap(one(a, R.id.action_bar_nav_left));
        assertFalse(a.isFinishing());
    }

    @Test
    public void aRecreatedScreenKeepsTheDayPlanAndTheDetailsOpenInTheirTabs() {
        addDrug("Aspirin", 3, 8);
        ActivityController<NewMainActivity> app = Robolectric.buildActivity(NewMainActivity.class).setup();
        NewMainActivity a = app.get();
        tap(a.findViewById(R.id.menu_plan_today_layout));
        tap(row(shown(a.getWindow().getDecorView(), R.id.tv_drug_name).get(0)));
        tap(a.findViewById(R.id.menu_calendar_layout));
        Date tomorrow = DateHelper.getNextDay(new Date());
        openDay(a, tomorrow);

        // recreate() destroys and rebuilds the activity. Each tab must still show what was open:
        // tomorrow's day plan in the calendar tab and Aspirin's details in the plan tab.
        a = app.recreate().get();
        tap(a.findViewById(R.id.menu_calendar_layout));
        assertEquals(dayHeader(a, tomorrow), text(a, R.id.tv_plan_today_day_month));
        a.onBackPressed();
        frames(a.getWindow().getDecorView());
        assertEquals(monthTitle(a, new Date()), text(a, R.id.title));
        tap(a.findViewById(R.id.menu_plan_today_layout));
        assertEquals("Aspirin", text(a, R.id.tv_drug_details_drug_name));
    }

    static String monthTitle(NewMainActivity a, Date d) {
        String m = a.getResources().getStringArray(R.array.months_fullnames_arr)[DateHelper.getNrFromDate(d, Calendar.MONTH)];
        // Upper-cases the first letter of the month name and appends the year from Calendar.YEAR.
        return Character.toUpperCase(m.charAt(0)) + m.substring(1) + " " + DateHelper.getNrFromDate(d, Calendar.YEAR);
    }

    @Test
    public void calendarShowsMonthAndDayIconsThatFollowMarks() {
        addDrug("Aspirin", 3, 8, 10, 16);
        NewMainActivity a = start(new Intent());
        tap(a.findViewById(R.id.menu_calendar_layout));
        Date today = new Date();
        Date tomorrow = DateHelper.getNextDay(today);
        assertEquals(monthTitle(a, today), text(a, R.id.title));
        GridView grid = (GridView) one(a, R.id.gridview);
        // The grid has seven columns and its first cell is a Monday.
        assertEquals(7, grid.getNumColumns());
        assertEquals(Calendar.MONDAY, DateHelper.getNrFromDate((Date) grid.getAdapter().getItem(0), Calendar.DAY_OF_WEEK));
        // With 8:00 and 10:00 due and unmarked, today's icon is level 1, and its cell has the
        // day-border background.
        assertEquals(1, dayIcon(a, today));
        assertEquals(R.drawable.calendar_day_border, shadowOf(dayCell(a, today).getBackground()).getCreatedFromResId());
        // Tomorrow's cell is checked only when tomorrow falls in the same month, since dayCell
        // searches only the shown month.
        if (monthTitle(a, tomorrow).equals(monthTitle(a, today))) assertEquals(3, dayIcon(a, tomorrow));

        tap(a.findViewById(R.id.menu_plan_today_layout));
        List<View> icons = shown(a.getWindow().getDecorView(), R.id.icon_dosage_state);
        // The icon list gathered here is reused after switching tabs, because the plan's views
        // stay the same. Marking both due doses gives level 2, and cycling the 10:00 dose again
        // brings back level 1.
        tap(icons.get(0));
        tap(icons.get(1));
        tap(a.findViewById(R.id.menu_calendar_layout));
        assertEquals(2, dayIcon(a, today));
        tap(a.findViewById(R.id.menu_plan_today_layout));
        tap(icons.get(1));
        tap(a.findViewById(R.id.menu_calendar_layout));
        assertEquals(1, dayIcon(a, today));

        tap(one(a, R.id.next));
        assertEquals(monthTitle(a, DateHelper.getNextMonth(today, 1)), text(a, R.id.title));
        tap(one(a, R.id.previous));
        tap(one(a, R.id.previous));
        assertEquals(monthTitle(a, DateHelper.getPreviousMonth(today, 1)), text(a, R.id.title));
        // Dragging from x 350 to 50 moves one month forward, undoing the second "previous" tap.
        swipe(one(a, R.id.calendar_pager), 350, 50);
        assertEquals(monthTitle(a, today), text(a, R.id.title));
    }

    /** Drags a finger across the view from x0 to x1, then lets the screen run. */
    static void swipe(View v, int x0, int x1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 100, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 20 ms apart, at evenly spaced x positions with y fixed at 100. From 350
            // to 50, step 1 is at 320 and step 5 at 200. The UP event follows at t+220.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, 100, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, 100, 0));
        frames(v.getRootView());
    }

    @Test
    public void tappingCalendarDayOpensItsDayPlan() {
        addDrug("Aspirin", 3, 8);
        NewMainActivity a = start(new Intent());
        tap(a.findViewById(R.id.menu_calendar_layout));
        Date today = new Date();
        openDay(a, today);

        // A day plan opened from the calendar shows the left navigation arrow.
        assertEquals(1, shown(a.getWindow().getDecorView(), R.id.action_bar_nav_left).size());
        assertEquals(dayHeader(a, today), text(a, R.id.tv_plan_today_day_month));
        assertEquals(Arrays.asList("Aspirin"), texts(a, R.id.tv_drug_name));
        View icon = one(a, R.id.icon_dosage_state);
        // In this day plan a tap leaves the icon at level 2 and the event unconfirmed.
        tap(icon);
        assertEquals(2, level(icon));
        assertEquals(Arrays.asList(0), confirmed());
        tap(one(a, R.id.bn_plan_today_right));
        assertEquals(dayHeader(a, DateHelper.getNextDay(today)), text(a, R.id.tv_plan_today_day_month));
        tap(one(a, R.id.bn_plan_today_left));
        tap(one(a, R.id.bn_plan_today_left));
        assertEquals(dayHeader(a, DateHelper.getPreviousDay(today)), text(a, R.id.tv_plan_today_day_month));
        // The drug starts today, so yesterday has no doses.
        assertEquals(0, texts(a, R.id.tv_drug_name).size());
        tap(one(a, R.id.bn_plan_today_right));

        tap(row(one(a, R.id.tv_drug_name)));
        assertEquals("Aspirin", text(a, R.id.tv_drug_details_drug_name));
        a.onBackPressed();
        frames(a.getWindow().getDecorView());
        assertEquals(dayHeader(a, today), text(a, R.id.tv_plan_today_day_month));
        // The arrow closes the day plan and the list leaves the screen. Reopening a day and
        // pressing back also ends at the grid, not at the end of the activity.
        tap(a.findViewById(R.id.action_bar_nav_left));
        assertEquals(monthTitle(a, today), text(a, R.id.title));
        assertEquals(0, shown(a.getWindow().getDecorView(), R.id.plan_today_list).size());
        openDay(a, today);
        assertEquals(1, shown(a.getWindow().getDecorView(), R.id.plan_today_list).size());
        a.onBackPressed();
        frames(a.getWindow().getDecorView());
        assertFalse(a.isFinishing());
        assertEquals(0, shown(a.getWindow().getDecorView(), R.id.plan_today_list).size());
        assertEquals(1, shown(a.getWindow().getDecorView(), R.id.gridview).size());
    }

    @Test
    public void eventsOfADayAreThoseOfAllDrugsWithinThatLocalDay() {
        addDrug("Aspirin", 2, 8, 16);
        addDrug("Ibuprofen", 1, 10);
        EventRepository repo = new EventRepository(RuntimeEnvironment.getApplication());
        Date today = new Date();
        // Both ends of today count in local time. Aspirin runs two days and Ibuprofen one, so the
        // counts are 3 today, 2 tomorrow and 0 after that.
        assertEquals(3, repo.getAllForDay(DateHelper.getDateObject(0, 0, 0, 0, today)).size());
        assertEquals(3, repo.getAllForDay(DateHelper.getDateObject(23, 59, 59, 0, today)).size());
        assertEquals(2, repo.getAllForDay(DateHelper.getNextDay(today)).size());
        assertEquals(0, repo.getAllForDay(DateHelper.getNextDay(today, 2)).size());
    }

    @Test
    public void dosesNeededUpToATimeAreTodaysDosesDueByThen() {
        addDrug("Aspirin", 2, 8, 16);
        addDrug("Ibuprofen", 1, 10);
        EventRepository repo = new EventRepository(RuntimeEnvironment.getApplication());
        Date today = new Date();
        assertEquals(0, repo.getNrOfNeededTakenUpTillDate(DateHelper.getDateObject(7, 59, 0, 0, today)));
        // Doses due at the given time are included: 7:59 gives 0 and 8:00 gives 1. At now (noon)
        // the count is 2, and by 23:00 all 3 are due.
        assertEquals(1, repo.getNrOfNeededTakenUpTillDate(DateHelper.getDateObject(8, 0, 0, 0, today)));
        assertEquals(2, repo.getNrOfNeededTakenUpTillDate(today));
        assertEquals(3, repo.getNrOfNeededTakenUpTillDate(DateHelper.getDateObject(23, 0, 0, 0, today)));
    }

    @Test
    public void todayWithNoDoseDueYetShowsComingAndNoBadge() {
        addDrug("Aspirin", 1, 16);
        NewMainActivity a = start(new Intent());
        tap(a.findViewById(R.id.menu_plan_today_layout));
        // No dose is due before 16:00, so the late-dose badge stays invisible.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.indicator_late_dosages_layout).getVisibility());
        tap(a.findViewById(R.id.menu_calendar_layout));
        Date today = new Date();
        // Today's icon is level 3. Tomorrow's is level 0 because the drug lasts a single day.
        assertEquals(3, dayIcon(a, today));
        Date next = DateHelper.getNextDay(today);
        if (monthTitle(a, next).equals(monthTitle(a, today))) assertEquals(0, dayIcon(a, next));
    }
}
