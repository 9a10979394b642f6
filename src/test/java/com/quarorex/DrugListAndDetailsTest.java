/*
 * Exercises the drug list of the add-drug tab and the details screen opened from one of its rows,
 * driving NewMainActivity with AddDrugTest's helpers. A row swipe reveals a trash icon, and a
 * confirmed delete removes the prescription together with its doses and events. From the details
 * screen an edit runs the wizard again, and the service keeps the same prescription id while it
 * rewrites doses and events. Dialogs are answered through the latest dialog Robolectric recorded.
 * endProcess resets shared state after each test.
 */
package com.quarorex;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quarorex.data.database.ormlite.repos.DoseRepository;
import com.quarorex.data.database.ormlite.repos.EventRepository;
import com.quarorex.graphics.SeekBarWithTooltip;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import static com.quarorex.AddDrugTest.addAspirin;
import static com.quarorex.AddDrugTest.listedNames;
import static com.quarorex.AddDrugTest.prescriptions;
import static com.quarorex.AddDrugTest.runStartedService;
import static com.quarorex.AddDrugTest.schedule;
import static com.quarorex.AddDrugTest.seek;
import static com.quarorex.AddDrugTest.start;
import static com.quarorex.AddDrugTest.tap;
import static com.quarorex.AddDrugTest.tapRow;
import static com.quarorex.AddDrugTest.text;
import static com.quarorex.AddDrugTest.v;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drug list of the add-drug tab and the drug details opened from it. */
@RunWith(RobolectricTestRunner.class)
public class DrugListAndDetailsTest {

    /** A horizontal swipe over the first row, then the time the list and the animations take. */
    static void swipe(ListView list, float fromX, float toX) {
        // The gesture runs along the middle of the first row, with a move half-way between the
        // down and the up events.
        float y = list.getChildAt(0).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
        // Advancing the looper clock by two seconds lets the list's settle animation and the trash
        // icon's change finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static void answerLatestDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertNothingStored() {
        // All three tables must be empty, so a delete must remove the doses and events along with
        // the prescription.
        assertEquals(0, prescriptions().size());
        assertEquals(0, new DoseRepository(RuntimeEnvironment.getApplication()).getAll().size());
        assertEquals(0, new EventRepository(RuntimeEnvironment.getApplication()).getAll().size());
    }

    @After
    public void endProcessOfTheTest() throws Exception {
        AddDrugTest.endProcess();
    }

    @Test
    public void swipesShowAndHideTheTrashWhichDeletesTheDrugAfterYes() throws Exception {
        NewMainActivity a = start();
        assertEquals(View.VISIBLE, v(a, R.id.tv_tab_drug_message_no_drugs).getVisibility());
        assertEquals(View.GONE, v(a, R.id.tab_drug_listdrugs).getVisibility());
        addAspirin(a);
        assertEquals(Collections.singletonList("Aspirin"), listedNames(a));
        assertEquals(View.GONE, v(a, R.id.tv_tab_drug_message_no_drugs).getVisibility());

        ListView list = (ListView) v(a, R.id.tab_drug_listdrugs);
        // The trash view is looked up once and reused, which assumes the row view stays the same
        // across the swipes.
        View trash = list.getChildAt(0).findViewById(R.id.drug_row_trash_icon);
        swipe(list, 10, 250);
        assertEquals(View.VISIBLE, trash.getVisibility());
        assertEquals("My drugs", text(a, R.id.action_bar_title_text));
        swipe(list, 250, 10);
        assertEquals(View.GONE, trash.getVisibility());
        swipe(list, 10, 250);
        trash.performClick();
        assertEquals("Do you want to delete this drug?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // "No" must leave the drug stored, and the trash can then be tapped again without swiping.
        answerLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, prescriptions().size());
        trash.performClick();
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertNothingStored();
        assertEquals(View.VISIBLE, v(a, R.id.tv_tab_drug_message_no_drugs).getVisibility());
    }

    /** Step 3's time or size picker of dose row i. */
    static SeekBarWithTooltip doseSeekBar(Activity a, int i, int id) {
        // Dose rows are the children of layout_for_dosages in dose order, and id picks the time or
        // size bar inside a row.
        return (SeekBarWithTooltip) ((ViewGroup) v(a, R.id.layout_for_dosages)).getChildAt(i).findViewById(id);
    }

    @Test
    public void detailsShowTheDrugEditUpdatesItInPlaceAndRemoveDeletesIt() throws Exception {
        NewMainActivity a = start();
        addAspirin(a);
        // The id is kept to prove the edit updates this row instead of adding a new one.
        int id = prescriptions().get(0).id;
        tapRow(a, R.id.tab_drug_listdrugs, 0);
        assertEquals("Drug details", text(a, R.id.action_bar_title_text));
        assertEquals("Aspirin", text(a, R.id.tv_drug_details_drug_name));
        assertEquals("Your drug", text(a, R.id.tv_drug_details_drug_status));
        Calendar today = Calendar.getInstance();
        // The genitive month name is taken by zero-based month index, matching Calendar.MONTH.
        String month = a.getResources().getStringArray(R.array.months_fullnames_arr_genitive)[today.get(Calendar.MONTH)];
        String dates = text(a, R.id.tv_drug_details_taking_date);
        assertTrue(dates, dates.startsWith("For 5 days\nfrom ") && dates.contains(" " + today.get(Calendar.DAY_OF_MONTH) + " " + month + "\nto "));
        assertEquals("9:00 (1 pill)\n17:00 (1 pill)\n1:00 (1 pill)", text(a, R.id.tv_drug_details_dosage_daily));
        assertEquals("after meals", text(a, R.id.tv_drug_details_description));

        tap(a, R.id.editDrugButton);
        assertEquals("Aspirin", text(a, R.id.new_drug_searchFieldEt));
        tap(a, R.id.action_bar_nav_right);
        TextView doses = (TextView) v(a, R.id.seekbar_nr_of_dosages).findViewById(R.id.tooltip);
        assertEquals("3 x daily", doses.getText().toString());
        // Progress 15 gives two doses a day, which the stored dose count below confirms.
        seek(a, R.id.seekbar_nr_of_dosages, 15);
        tap(a, R.id.action_bar_nav_right);
        // By the details text asserted later, time index 15 is 7:30, size index 7 is 2 pills and
        // size index 1 is half a pill.
        doseSeekBar(a, 0, R.id.seekbar_dosage_time).setIndexOfCurrentElement(15);
        doseSeekBar(a, 0, R.id.seekbar_dosage_size).setIndexOfCurrentElement(7);
        doseSeekBar(a, 1, R.id.seekbar_dosage_size).setIndexOfCurrentElement(1);
        tap(a, R.id.action_bar_nav_right);
        tap(a, R.id.finishNewDrugDrugButton);
        runStartedService();
        assertEquals(1, prescriptions().size());
        // Two doses over 5 days gives 10 events, under the unchanged id.
        assertEquals(Arrays.asList(id, 2, 10, 5), Arrays.asList(prescriptions().get(0).id,
                prescriptions().get(0).doses.size(), prescriptions().get(0).events.size(), prescriptions().get(0).days));
        tapRow(a, R.id.tab_drug_listdrugs, 0);
        assertEquals("7:30 (2 pills)\n17:00 (0.5 pill)", text(a, R.id.tv_drug_details_dosage_daily));
        tap(a, R.id.editDrugButton);
        tap(a, R.id.action_bar_nav_right);
        // The second edit only changes the note, and the dose times and sizes from the first edit
        // must stay.
        schedule(a, -1, -1, "before meals");
        tapRow(a, R.id.tab_drug_listdrugs, 0);
        assertEquals("7:30 (2 pills)\n17:00 (0.5 pill)", text(a, R.id.tv_drug_details_dosage_daily));
        assertEquals("before meals", text(a, R.id.tv_drug_details_description));

        tap(a, R.id.removeDrugButton);
        // Removing from the details screen goes back to the list, which shows the no-drugs message
        // again.
        answerLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertNothingStored();
        assertEquals("My drugs", text(a, R.id.action_bar_title_text));
        assertEquals(View.VISIBLE, v(a, R.id.tv_tab_drug_message_no_drugs).getVisibility());
    }
}
