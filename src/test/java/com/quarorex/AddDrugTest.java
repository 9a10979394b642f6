/*
 * Drives NewMainActivity inside Robolectric through the add-drug wizard, as a user would. It taps,
 * types and moves seekbars, and idles the main looper after each step. A save only starts
 * MyIntentService, so each save is followed by runStartedService, which invokes the service's
 * handler on the started intent before stored rows are read. The static helpers are shared: the
 * dose-notification and drug-list tests import them and call endProcess after each test. That call
 * resets the database helper and the data manager's cached instance, which would otherwise carry
 * over between tests.
 */
package com.quarorex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarorex.data.database.NewDataManager;
import com.quarorex.data.database.ormlite.DataBaseAccess;
import com.quarorex.data.database.ormlite.model.Dose;
import com.quarorex.data.database.ormlite.model.Event;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.data.database.ormlite.repos.EventRepository;
import com.quarorex.data.database.ormlite.repos.PrescriptionRepository;
import com.quarorex.graphics.SeekBarWithTooltip;
import com.quarorex.services.MyIntentService;
import com.quarorex.tools.DateHelper;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The add-drug wizard of the add-drug tab, and the rules its save rests on. */
@RunWith(RobolectricTestRunner.class)
public class AddDrugTest {

    static NewMainActivity start() {
        // setup() takes the activity through create, start and resume. The idle then runs work
        // those steps posted, before anything is asserted.
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The search covers the whole decor view, so views from any tab or fragment on screen are
     * found. It returns null if the view is absent.
     */
    static View v(Activity a, int id) {
        return a.getWindow().getDecorView().findViewById(id);
    }

    static String text(Activity a, int id) {
        return ((TextView) v(a, id)).getText().toString();
    }

    static void tap(Activity a, int id) {
        // The idle lets the click's posted effects, such as fragment changes, take place before
        // the next step reads the screen.
        v(a, id).performClick();
        idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) v(a, id)).setText(text);
        idle();
    }

    static void seek(Activity a, int id, int progress) {
        ((SeekBarWithTooltip) v(a, id)).setProgress(progress);
    }

    static void tapRow(Activity a, int listId, int position) {
        ListView list = (ListView) v(a, listId);
        // getChildAt counts laid-out rows from the first visible one, so the position matches the
        // adapter position only while the list is scrolled to the top.
        list.performItemClick(list.getChildAt(position), position, 0);
        idle();
    }

    /** Does the system's part: runs MyIntentService on the intent the app started. */
    static void runStartedService() throws Exception {
        // Each call takes the next queued started-service intent, so every save must be paired
        // with exactly one call.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // onHandleIntent is protected, hence the reflection. The work runs synchronously on the
        // test thread instead of on the service's worker thread.
        Method handle = MyIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(Robolectric.buildIntentService(MyIntentService.class, intent).create().get(), intent);
        idle();
    }

    /** Steps 2 to 4 from step 2: seekbar progress for doses a day and length (-1 keeps the default), note, Save. */
    static void schedule(Activity a, int dosesProgress, int lengthProgress, String note) throws Exception {
        // A negative value skips the seek, keeping whatever the wizard already shows, such as
        // picker values or an edited drug's values.
        if (dosesProgress >= 0) seek(a, R.id.seekbar_nr_of_dosages, dosesProgress);
        if (lengthProgress >= 0) seek(a, R.id.seekbar_treatment_length, lengthProgress);
        // The two Next taps go from step 2 through step 3 to the note on step 4.
        tap(a, R.id.action_bar_nav_right);
        tap(a, R.id.action_bar_nav_right);
        type(a, R.id.et_additional_info, note);
        tap(a, R.id.finishNewDrugDrugButton);
        runStartedService();
    }

    /** Adds Aspirin, picked from the list: 3 doses a day (progress 30 of 8 labels), 5 days (23 of 19). */
    static void addAspirin(Activity a) throws Exception {
        // Typing "Aspi" filters the found list, and row 0 is its first match.
        tap(a, R.id.tab_drugs_add_drug);
        type(a, R.id.new_drug_searchFieldEt, "Aspi");
        tapRow(a, R.id.new_drug_foundList, 0);
        schedule(a, 30, 23, "after meals");
    }

    /** A tap on the drug list's section index ("ACEGIKMOQSUWY" along its right edge) at the given section. */
    static void touchIndex(ListView list, int section) {
        float dp = list.getResources().getDisplayMetrics().density;
        // The tap lands 16 dp in from the right edge. The index band is inset 4 dp at the top and
        // bottom and split into 13 sections, and y is the centre of the chosen section. With
        // density 1, height 1000 and section 6: 4 + 992 * 6.5 / 13 = 500.
        float x = list.getWidth() - 16 * dp;
        float y = 4 * dp + (list.getHeight() - 8 * dp) * (section + 0.5f) / 13;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same time and place make a tap rather than a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static List<Prescription> prescriptions() {
        // A fresh repository each call reads the database as it is now, not a cached list.
        return new PrescriptionRepository(RuntimeEnvironment.getApplication()).getAll();
    }

    static List<String> listedNames(Activity a) {
        ListView list = (ListView) v(a, R.id.tab_drug_listdrugs);
        List<String> names = new ArrayList<>();
        // Only laid-out rows are read, so names scrolled off screen are not returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.drug_row_drug_name)).getText().toString());
        }
        return names;
    }

    /**
     * Ends the test as the app's process would end: lets its AsyncTasks finish before the database is released
     * (so that none reopens it for the next test) and drops the settings cached in the data manager.
     */
    static void endProcess() throws Exception {
        // The cast relies on THREAD_POOL_EXECUTOR being a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            // Idling inside the loop delivers AsyncTask results to the main thread, and those may
            // queue more tasks. So the loop stops only when no thread is busy and the queue is
            // empty.
            idle();
            Thread.sleep(20);
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
        // The final idle runs the completion callbacks of the last tasks before the helper is
        // released.
        idle();
        DataBaseAccess.releaseHelper();
        // Clearing the static singleton makes the next test build a new data manager instead of
        // reusing cached settings.
        Field instance = NewDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void endProcessOfTheTest() throws Exception {
        endProcess();
    }

    @Test
    public void wizardAddsOneDrugPickedFromTheOtherLanguageListAndOneTyped() throws Exception {
        NewMainActivity a = start();
        tap(a, R.id.tab_drugs_add_drug);
        assertEquals("Drug name (1/4)", text(a, R.id.action_bar_title_text));
        ListView found = (ListView) v(a, R.id.new_drug_foundList);
        // Section 6 of "ACEGIKMOQSUWY" is M, so the list should jump to the first M drug.
        touchIndex(found, 6);
        assertEquals("Metformin", found.getItemAtPosition(found.getFirstVisiblePosition()));
        type(a, R.id.new_drug_searchFieldEt, "Amoksy");
        assertEquals(View.VISIBLE, v(a, R.id.search_language_drugs_layout).getVisibility());
        assertEquals("No drug found. Tap here to search the Polish list.", text(a, R.id.search_drugs_message));
        // Tapping the message switches the list to the other language. The text is typed again so
        // the new list gets filtered.
        tap(a, R.id.search_language_drugs_layout);
        type(a, R.id.new_drug_searchFieldEt, "Amoksy");
        assertEquals(1, found.getCount());
        assertEquals("Amoksycylina", found.getItemAtPosition(0));
        tapRow(a, R.id.new_drug_foundList, 0);
        assertEquals("Schedule (2/4)", text(a, R.id.action_bar_title_text));
        schedule(a, 30, 23, "");

        tap(a, R.id.tab_drugs_add_drug);
        type(a, R.id.new_drug_searchFieldEt, "Vitamix");
        assertEquals("No drug found. Tap here to search the English list.", text(a, R.id.search_drugs_message));
        // A name with no match can still go on to step 2 with Next, and it is saved as typed.
        tap(a, R.id.action_bar_nav_right);
        tap(a, R.id.button_expand_treatment_start_time);
        Calendar startDay = Calendar.getInstance();
        startDay.add(Calendar.DAY_OF_MONTH, 3);
        ((DatePicker) v(a, R.id.date_picker_treatment_start)).updateDate(startDay.get(Calendar.YEAR),
                startDay.get(Calendar.MONTH), startDay.get(Calendar.DAY_OF_MONTH));
        tap(a, R.id.button_expand_how_often_take);
        ((NumberPicker) v(a, R.id.numberPicker_how_often_take_drug)).setValue(4);
        tap(a, R.id.button_expand_treatment_length);
        ((NumberPicker) v(a, R.id.numberPicker_treatment_length)).setValue(10);
        // Both seekbars are skipped so the picker values set above are the ones saved.
        schedule(a, -1, -1, "one a day");

        assertEquals("My drugs", text(a, R.id.action_bar_title_text));
        assertEquals(Arrays.asList("Amoksycylina", "Vitamix"), listedNames(a));
        List<Prescription> stored = prescriptions();
        assertEquals("Amoksycylina", stored.get(0).drugPl.name);
        // 3 doses a day over 5 days gives 3 * 5 = 15 events.
        assertEquals(Arrays.asList(3, 5, 15), Arrays.asList(stored.get(0).doses.size(), stored.get(0).days, stored.get(0).events.size()));
        assertEquals("Vitamix", stored.get(1).drugPl.name);
        assertEquals(Arrays.asList(1, 10, 10, 4), Arrays.asList(stored.get(1).doses.size(), stored.get(1).days,
                stored.get(1).events.size(), stored.get(1).daysInterval));
        // The start date is stored as midnight three days ahead, in the same seconds as
        // todayMidnightPlusDays.
        assertEquals(todayMidnightPlusDays(3), stored.get(1).startDate);
        assertEquals("one a day", stored.get(1).note);
    }

    /** What step 3 shows: each dose row's time tooltip. */
    static List<TextView> doseTimeTooltips(Activity a) {
        ViewGroup rows = (ViewGroup) v(a, R.id.layout_for_dosages);
        List<TextView> tooltips = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount() - 1; i++) { // the last child is the empty view
            tooltips.add((TextView) rows.getChildAt(i).findViewById(R.id.seekbar_dosage_time).findViewById(R.id.tooltip));
        }
        return tooltips;
    }

    static List<String> texts(List<TextView> views) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views) texts.add(view.getText().toString());
        return texts;
    }

    @Test
    public void aRecreatedScreenKeepsTheWizardStepAndItsDraft() throws Exception {
        // The controller is kept so the same activity can be recreated below, as on a
        // configuration change.
        ActivityController<NewMainActivity> app = Robolectric.buildActivity(NewMainActivity.class).setup();
        idle();
        tap(app.get(), R.id.tab_drugs_add_drug);
        type(app.get(), R.id.new_drug_searchFieldEt, "Aspi");
        tapRow(app.get(), R.id.new_drug_foundList, 0);
        // recreate destroys the activity and builds a new one from its saved state, and the test
        // expects step 2 and the picked drug to survive.
        NewMainActivity a = app.recreate().get();
        idle();
        assertEquals("Schedule (2/4)", text(a, R.id.action_bar_title_text));
        schedule(a, 30, 23, "");
        assertEquals(Arrays.asList("Aspirin"), listedNames(a));
    }

    @Test
    public void defaultDoseTimesSpreadOverTheDayFromNineWithTooltipsOverTheThumbs() throws Exception {
        NewMainActivity a = start();
        tap(a, R.id.tab_drugs_add_drug);
        type(a, R.id.new_drug_searchFieldEt, "Aspirin");
        tap(a, R.id.action_bar_nav_right);
        seek(a, R.id.seekbar_nr_of_dosages, 30);
        tap(a, R.id.action_bar_nav_right);
        // Three doses are spread 24 / 3 = 8 hours apart from 9:00, so the third wraps past
        // midnight to 1:00.
        assertEquals(Arrays.asList("9:00", "17:00", "1:00"), texts(doseTimeTooltips(a)));
        tap(a, R.id.action_bar_nav_left);
        seek(a, R.id.seekbar_nr_of_dosages, 100);
        tap(a, R.id.action_bar_nav_right);
        List<TextView> tooltips = doseTimeTooltips(a);
        // Eight doses are spread 24 / 8 = 3 hours apart, again starting at 9:00.
        assertEquals(Arrays.asList("9:00", "12:00", "15:00", "18:00", "21:00", "0:00", "3:00", "6:00"), texts(tooltips));
        // The tooltips follow their thumbs on a scale running from midnight: 0:00 (index 5) lies
        // left of 9:00, which lies left of 21:00.
        assertTrue(tooltips.get(5).getX() < tooltips.get(0).getX() && tooltips.get(0).getX() < tooltips.get(4).getX());
    }

    static long todayMidnightPlusDays(int days) {
        // The result is the midnight that starts the day `days` away from today, in POSIX seconds
        // like event dates. A negative value goes back in time.
        return DateHelper.getDateObjectInPOSIX(0, 0, 0, 0, DateHelper.getNextDay(new Date(), days));
    }

    /** Hands a prescription to MyIntentService as step 4 does (message type 2), with doses at the given times. */
    static void save(Prescription pres, long... doseTimes) throws Exception {
        // Each time becomes a dose of amount 1, sent in the same extras step 4 sends, so the
        // service stores it as a wizard save.
        MyIntentService.DosesWrapper doses = new MyIntentService.DosesWrapper();
        doses.doses = new ArrayList<>();
        for (long time : doseTimes) doses.doses.add(new Dose(time, 1f));
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), MyIntentService.class)
                .putExtra("message_type", 2).putExtra("prescription", pres).putExtra("drug_name_in_wizard", "Aspirin")
                .putExtra("dose_wrapper", doses).putExtra("note_text", ""));
        runStartedService();
    }

    static List<Long> eventOffsets(long from) {
        List<Long> offsets = new ArrayList<>();
        for (Event event : new EventRepository(RuntimeEnvironment.getApplication()).getAll()) offsets.add(event.date - from);
        // Sorting makes the comparison independent of the order in which events were stored.
        Collections.sort(offsets);
        return offsets;
    }

    @Test
    public void saveWritesOneEventPerDosePerDayAtTheDoseTime() throws Exception {
        // Starting tomorrow for 3 days with doses at 8 and 20 gives 8, 20, 32, 44, 56 and 68
        // hours.
        long start = todayMidnightPlusDays(1);
        save(new Prescription(start, 1, Prescription.UNIT_PILL, 3), start + 8 * H, start + 20 * H);
        assertEquals(Arrays.asList(8 * H, 20 * H, 32 * H, 44 * H, 56 * H, 68 * H), eventOffsets(start));
    }

    @Test
    public void editKeepsThePastDaysEventsWithTheirDosesAndReplacesTodaysAndLater() throws Exception {
        // The drug starts two days ago for 4 days with one dose at 9:00, and is then saved again
        // as an edit with doses at 10:00 and 21:00.
        long start = todayMidnightPlusDays(-2);
        save(new Prescription(start, 1, Prescription.UNIT_PILL, 4), start + 9 * H);
        save(prescriptions().get(0), start + 10 * H, start + 21 * H);
        assertEquals(1, prescriptions().size());
        assertEquals(2, prescriptions().get(0).doses.size());
        // Days 0 and 1 keep 9:00, at 9 and 33 hours. Today, day 2, and day 3 get the new doses: 58
        // and 69, then 82 and 93.
        assertEquals(Arrays.asList(9 * H, 33 * H, 58 * H, 69 * H, 82 * H, 93 * H), eventOffsets(start));
        NewMainActivity a = start();
        PlanTodayAndCalendarTest.tap(a.findViewById(R.id.menu_calendar_layout));
        PlanTodayAndCalendarTest.openDay(a, new Date());
        PlanTodayAndCalendarTest.tap(PlanTodayAndCalendarTest.one(a, R.id.bn_plan_today_left));
        assertEquals(Arrays.asList("Aspirin"), PlanTodayAndCalendarTest.texts(a, R.id.tv_drug_name));
    }

    /**
     * Seconds per hour, matching the seconds in event dates and start dates.
     */
    static final long H = 3600;
}
