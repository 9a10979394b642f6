/*
 * Checks the stats tab of NewMainActivity. It covers the percentages, drug title and pie arcs
 * after doses are marked in today's plan, and picking another drug from the list. It also covers
 * the grey chart when no dose is due, back navigation, and EventRepository's compliance value.
 * Drug setup and UI helpers come from PlanTodayAndCalendarTest. Charts are compared as strings:
 * arcs records the drawn arcs, and arc builds the expected ones from resources.
 */
package com.quarorex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.ListView;

import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.data.database.ormlite.repos.EventRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quarorex.PlanTodayAndCalendarTest.addDrug;
import static com.quarorex.PlanTodayAndCalendarTest.frames;
import static com.quarorex.PlanTodayAndCalendarTest.levels;
import static com.quarorex.PlanTodayAndCalendarTest.one;
import static com.quarorex.PlanTodayAndCalendarTest.row;
import static com.quarorex.PlanTodayAndCalendarTest.shown;
import static com.quarorex.PlanTodayAndCalendarTest.start;
import static com.quarorex.PlanTodayAndCalendarTest.tap;
import static com.quarorex.PlanTodayAndCalendarTest.text;
import static com.quarorex.PlanTodayAndCalendarTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stats chart and choosing its drug. Drugs come through the app's save service, doses are marked in today's plan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class StatsTest {
    /**
     * Used only for its noon and release steps around each test.
     */
    private final PlanTodayAndCalendarTest clock = new PlanTodayAndCalendarTest();

    /** As in PlanTodayAndCalendarTest: it is now noon, so doses at 8 and 10 o'clock have passed and at 16 are to come. */
    @Before
    public void noon() {
        clock.noon();
    }

    @After
    public void release() {
        clock.release();
    }

    /** The arcs the chart draws: colour, sweep in degrees and stroke width in dp. */
    static List<String> arcs(View pie) {
        final List<String> arcs = new ArrayList<String>();
        // Stroke widths are drawn in pixels. Dividing by density turns them back into dp, so they
        // match the R.integer thickness that arc uses.
        final float density = pie.getResources().getDisplayMetrics().density;
        // drawArc is overridden on a canvas backed by a bitmap of the view's size, so every arc is
        // recorded in draw order instead of painted. The start angle is dropped, so only order,
        // colour, sweep and width are compared. Sweeps are rounded, so 179.6 becomes 180.
        pie.draw(new Canvas(Bitmap.createBitmap(pie.getWidth(), pie.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
                arcs.add(Integer.toHexString(paint.getColor()) + " " + Math.round(sweep) + " " + Math.round(paint.getStrokeWidth() / density));
            }
        });
        return arcs;
    }

    static String arc(NewMainActivity a, int color, int sweep) {
        // Builds the expected entry in the same "colour sweep thickness" form that arcs produces,
        // with the colour as the hex of the colour resource.
        return Integer.toHexString(a.getResources().getColor(color)) + " " + sweep + " " + a.getResources().getInteger(R.integer.stats_chart_thickness);
    }

    /** Opens today's plan, taps the state icons of the given rows (taken), then opens the stats tab. */
    static void markTakenAndOpenStats(NewMainActivity a, int... rows) {
        tap(a.findViewById(R.id.menu_plan_today_layout));
        // Icons are collected once before any tap, so each row index refers to the plan as first
        // shown.
        List<View> icons = shown(a.getWindow().getDecorView(), R.id.icon_dosage_state);
        for (int r : rows) tap(icons.get(r));
        tap(a.findViewById(R.id.menu_button_stats_layout));
    }

    @Test
    public void chartShowsTakenShareOfFirstDrug() {
        // At noon, Aspirin's 8 and 10 o'clock doses have passed. Marking row 0 taken gives 1 of 2,
        // so the tab shows 50% on time and 50% rejected, drawn as two 180-degree arcs.
        addDrug("Aspirin", 3, 8, 10, 16);
        addDrug("Ibuprofen", 3, 10);
        NewMainActivity a = start(new Intent());
        markTakenAndOpenStats(a, 0);
        assertEquals("Aspirin", text(a, R.id.stats_titleDrug));
        assertEquals("50%", text(a, R.id.tv_stats_nr_dosages_on_time));
        assertEquals("50%", text(a, R.id.tv_stats_nr_dosages_rejected));
        // The no-drugs message must be absent once the shown drug has a passed dose.
        assertEquals(0, shown(a.getWindow().getDecorView(), R.id.tv_stats_message_no_drugs).size());
        assertEquals(Arrays.asList(arc(a, R.color.color_dosage_taken, 180), arc(a, R.color.color_dosage_rejected, 180)),
                arcs(one(a, R.id.pie_chart_graph)));
    }

    @Test
    public void choosingADrugShowsItsChart() {
        addDrug("Aspirin", 3, 8, 16);
        addDrug("Ibuprofen", 3, 10);
        NewMainActivity a = start(new Intent());
        // Tapping row 1 leaves Aspirin's passed 8 o'clock dose untaken, so Aspirin, shown first,
        // reads 0%. Ibuprofen later reads 100%, which places the tapped dose among Ibuprofen's.
        markTakenAndOpenStats(a, 1);
        assertEquals("0%", text(a, R.id.tv_stats_nr_dosages_on_time));
        tap(one(a, R.id.stats_button_go_to_choose_drug));
        assertEquals(a.getString(R.string.stats_drug_choose_btn), text(a, R.id.action_bar_title_text));
        assertEquals(Arrays.asList("Aspirin", "Ibuprofen"), texts(a, R.id.drug_row_drug_name));
        // Both list rows expect drawable level 2 on their status icon.
        assertEquals(Arrays.asList(2, 2), levels(a, R.id.drug_row_status_icon));
        View ibuprofen = row(shown(a.getWindow().getDecorView(), R.id.drug_row_drug_name).get(1));
        ListView list = (ListView) ibuprofen.getParent();
        // The row holding the second name is clicked through its ListView at position 1 with id 1,
        // which picks Ibuprofen.
        list.performItemClick(ibuprofen, 1, 1);
        frames(a.getWindow().getDecorView());
        assertEquals("Ibuprofen", text(a, R.id.stats_titleDrug));
        assertEquals("100%", text(a, R.id.tv_stats_nr_dosages_on_time));
        assertEquals("0%", text(a, R.id.tv_stats_nr_dosages_rejected));
        // 1 of 1 passed Ibuprofen doses is taken, so a single full 360-degree arc in the taken
        // colour is expected.
        assertEquals(Arrays.asList(arc(a, R.color.color_dosage_taken, 360)), arcs(one(a, R.id.pie_chart_graph)));
    }

    @Test
    public void greyChartWithoutDrugOrBeforeItsFirstDoseAndTheNamedChartOnceOneIsDue() {
        // With no drug at all, the tab shows the no-drugs message, no drug title and one full grey
        // circle.
        NewMainActivity a = start(new Intent());
        tap(a.findViewById(R.id.menu_button_stats_layout));
        assertEquals(1, shown(a.getWindow().getDecorView(), R.id.tv_stats_message_no_drugs).size());
        assertEquals(0, shown(a.getWindow().getDecorView(), R.id.stats_titleDrug).size());
        assertEquals(Arrays.asList(arc(a, R.color.color_chart_grey, 360)), arcs(one(a, R.id.pie_chart_graph)));

        // Drugs are added while the activity is open, and tapping the stats item again shows them.
        // Aspirin's 8 o'clock dose has passed untaken, so its chart is one full rejected arc.
        addDrug("Aspirin", 3, 8);
        addDrug("Ibuprofen", 3, 16);
        tap(a.findViewById(R.id.menu_button_stats_layout));
        assertEquals("Aspirin", text(a, R.id.stats_titleDrug));
        assertEquals(0, shown(a.getWindow().getDecorView(), R.id.tv_stats_message_no_drugs).size());
        assertEquals(Arrays.asList(arc(a, R.color.color_dosage_rejected, 360)), arcs(one(a, R.id.pie_chart_graph)));

        tap(one(a, R.id.stats_button_go_to_choose_drug));
        View ibuprofen = row(shown(a.getWindow().getDecorView(), R.id.drug_row_drug_name).get(1));
        ((ListView) ibuprofen.getParent()).performItemClick(ibuprofen, 1, 1);
        frames(a.getWindow().getDecorView());
        assertEquals("Ibuprofen", text(a, R.id.stats_titleDrug));
        // Ibuprofen's only dose is at 16, still ahead at noon. Its name is shown, but with the
        // no-drugs message and the grey circle.
        assertEquals(1, shown(a.getWindow().getDecorView(), R.id.tv_stats_message_no_drugs).size());
        assertEquals(Arrays.asList(arc(a, R.color.color_chart_grey, 360)), arcs(one(a, R.id.pie_chart_graph)));
    }

    @Test
    public void backFromStatsTabLeavesTheAppAsFromOtherTabs() {
        addDrug("Aspirin", 3, 8);
        NewMainActivity a = start(new Intent());
        tap(a.findViewById(R.id.menu_button_stats_layout));
        tap(one(a, R.id.stats_button_go_to_choose_drug));
        // The first back press only leaves the drug list and returns to Aspirin's chart. The
        // second finishes the activity.
        a.onBackPressed();
        frames(a.getWindow().getDecorView());
        assertFalse(a.isFinishing());
        assertEquals("Aspirin", text(a, R.id.stats_titleDrug));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void complianceIsTheTakenShareOfPassedDoses() {
        Prescription aspirin = addDrug("Aspirin", 3, 8, 10, 16);
        Prescription later = addDrug("Ibuprofen", 3, 16);
        // The repository is created on the application context and queried directly, even before
        // the activity starts.
        EventRepository repo = new EventRepository(RuntimeEnvironment.getApplication());
        // Before marking, Aspirin has 2 passed doses and none taken, giving 0.0. Ibuprofen has no
        // passed dose, so 0 of 0 gives NaN.
        assertEquals(0.0, repo.getComplianceForPresId(aspirin.id), 0);
        assertTrue(Double.isNaN(repo.getComplianceForPresId(later.id)));
        NewMainActivity a = start(new Intent());
        markTakenAndOpenStats(a, 0);
        // With Aspirin's first dose taken, 1 of 2 passed doses counts, giving 0.5.
        assertEquals(0.5, repo.getComplianceForPresId(aspirin.id), 0);
        tap(a.findViewById(R.id.menu_plan_today_layout));
        // Tapping the same first icon again takes it out of the taken count, so compliance falls
        // back to 0.0.
        tap(shown(a.getWindow().getDecorView(), R.id.icon_dosage_state).get(0));
        assertEquals(0.0, repo.getComplianceForPresId(aspirin.id), 0);
    }
}
