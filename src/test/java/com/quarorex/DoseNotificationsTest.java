/*
 * Checks dose reminders end to end on top of AddDrugTest's helpers. After a save, Robolectric's
 * shadow alarm manager should hold one alarm per future event, at that event's time. Sending an
 * alarm's PendingIntent and idling stands in for the system firing it, and the shadow notification
 * manager then shows what was raised. The last steps follow the notification's content intent into
 * NewMainActivity. endProcess runs after each test, as in the other suites.
 */
package com.quarorex;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quarorex.data.database.ormlite.model.Event;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.data.database.ormlite.repos.EventRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.quarorex.AddDrugTest.H;
import static com.quarorex.AddDrugTest.addAspirin;
import static com.quarorex.AddDrugTest.idle;
import static com.quarorex.AddDrugTest.prescriptions;
import static com.quarorex.AddDrugTest.save;
import static com.quarorex.AddDrugTest.start;
import static com.quarorex.AddDrugTest.text;
import static com.quarorex.AddDrugTest.todayMidnightPlusDays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dose reminders: scheduled after a save, raised by the alarm, opening today's plan. */
@RunWith(RobolectricTestRunner.class)
public class DoseNotificationsTest {

    static List<ScheduledAlarm> alarms() {
        // The shadow keeps every alarm set through the app's AlarmManager, and the list is read
        // fresh on each call.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Does the alarm manager's part: sends the alarm's broadcast at its time. */
    static void fire(ScheduledAlarm alarm) throws Exception {
        // send() delivers the alarm's broadcast, and the idle lets the receiver and anything it
        // posts run.
        alarm.operation.send();
        idle();
    }

    @After
    public void endProcessOfTheTest() throws Exception {
        AddDrugTest.endProcess();
    }

    @Test
    public void savedDosesAreScheduledAndAFiredOneOpensTodaysPlan() throws Exception {
        NewMainActivity a = start();
        addAspirin(a);
        long now = System.currentTimeMillis();
        List<Long> coming = new ArrayList<>();
        for (Event event : new EventRepository(a).getAll()) {
            // Event dates are in seconds and alarm times in milliseconds, hence the factor of
            // 1000. Only future events are expected to have alarms.
            if (event.date * 1000 > now) coming.add(event.date * 1000);
        }
        List<Long> scheduled = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) scheduled.add(alarm.triggerAtTime);
        Collections.sort(coming);
        Collections.sort(scheduled);
        // Both lists are sorted, so this checks one alarm per coming event regardless of
        // scheduling order.
        assertEquals(coming, scheduled);

        fire(alarms().get(0));
        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        // The expected text uses the device's default time zone, with no leading zero on the hour,
        // as in "9:00".
        String time = new SimpleDateFormat("H:mm").format(new Date(alarms().get(0).triggerAtTime));
        assertEquals(time + " Aspirin", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NewMainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra(NewMainActivity.INTENT_KEY_FROM_NOTIFICATION, false));

        // Launching with the saved intent stands in for tapping the notification.
        NewMainActivity plan = Robolectric.buildActivity(NewMainActivity.class, open).setup().get();
        idle();
        assertEquals("Today's plan", text(plan, R.id.action_bar_title_text));
        assertFalse(plan.getFt_meta_plan_today().isHidden());
        // The plan-today button's drawable level is expected to be 1 when opened from a
        // notification.
        assertEquals(1, plan.buttonPlanToday.getDrawable().getLevel());
    }

    @Test
    public void alarmsOfDosesAnEditRemovedRaiseNothing() throws Exception {
        long start = todayMidnightPlusDays(1);
        // Two days starting tomorrow at 8:00, then an edit moving the dose to 10:00.
        save(new Prescription(start, 1, Prescription.UNIT_PILL, 2), start + 8 * H);
        save(prescriptions().get(0), start + 10 * H);
        // The first save's two 8:00 alarms stay scheduled next to the edit's two 10:00 ones, but
        // only the 10:00 alarms may notify.
        assertEquals(4, alarms().size());
        for (ScheduledAlarm alarm : alarms()) fire(alarm);
        assertEquals(2, notifications().size());
        for (Notification shown : notifications()) {
            assertEquals("10:00 Aspirin", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
    }
}
