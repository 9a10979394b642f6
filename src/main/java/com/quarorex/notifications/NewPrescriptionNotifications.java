package com.quarorex.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quarorex.NewMainActivity;
import com.quarorex.R;
import com.quarorex.data.database.ormlite.model.Event;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.data.database.ormlite.repos.EventRepository;
import com.quarorex.data.database.ormlite.repos.PrescriptionRepository;
import com.quarorex.tools.DateHelper;
import com.quarorex.tools.MyLog;

import java.util.ArrayList;

/**
 * Reminders for coming doses: one alarm per event of the next DAYS_AHEAD days, each raising a
 * notification that opens today's plan. Scheduling again replaces the alarms of the same events.
 */
public class NewPrescriptionNotifications {

    private static final String TAG = "NewPrescriptionNotifications";
    private static final String CHANNEL_ID = "doses";
    private static final String EXTRA_DRUG_NAME = "drug_name";
    private static final String EXTRA_DOSE_TIME = "dose_time";
    private static final String EXTRA_REQUEST_CODE = "request_code";
    private static final String EXTRA_PRESCRIPTION_ID = "prescription_id";
    private static final String EXTRA_EVENT_DATE = "event_date";

    /**
     * Days ahead that get alarms. The app schedules again on every start, stop and save.
     */
    private static final int DAYS_AHEAD = 7;
    private static final int MINUTES_AHEAD = DAYS_AHEAD * 24 * 60;

    public static void createNotificationsForPrescription(Prescription pres, Context ctx) {
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        ArrayList<Long> eventDates = new EventRepository(ctx)
                .getEventsDatesOfPrescriptionForNrOfDaysFromToday(pres.id, DAYS_AHEAD);
        MyLog.i(TAG, "scheduling " + eventDates.size() + " alarms for " + pres.getDrugName());
        for (long eventDate : eventDates) {
            // Two events of one prescription lie less than DAYS_AHEAD apart, so their minutes
            // modulo MINUTES_AHEAD differ: the code is the same for an event on every run and
            // unique among the scheduled ones.
            int requestCode = pres.id * MINUTES_AHEAD + (int) ((eventDate / 60) % MINUTES_AHEAD);
            Intent intent = new Intent(ctx, DoseAlarmReceiver.class);
            intent.putExtra(EXTRA_DRUG_NAME, pres.getDrugName());
            intent.putExtra(EXTRA_DOSE_TIME, DateHelper.timeStampPosixToHourMinute(eventDate));
            intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
            intent.putExtra(EXTRA_PRESCRIPTION_ID, pres.id);
            intent.putExtra(EXTRA_EVENT_DATE, eventDate);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(ctx, requestCode, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, eventDate * 1000L, alarmIntent);
        }
    }

    /**
     * Raises the notification of one dose. Tapping it opens NewMainActivity on today's plan.
     */
    public static class DoseAlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);
            String text = intent.getStringExtra(EXTRA_DOSE_TIME) + " " + intent.getStringExtra(EXTRA_DRUG_NAME);
            MyLog.i(TAG, "dose alarm: " + text);
            // An edit or a delete leaves the alarms of the doses it removed: those raise nothing.
            if (!isEventStored(context, intent.getIntExtra(EXTRA_PRESCRIPTION_ID, -1), intent.getLongExtra(EXTRA_EVENT_DATE, 0))) {
                return;
            }

            Intent openPlan = new Intent(context, NewMainActivity.class);
            openPlan.putExtra(NewMainActivity.INTENT_KEY_FROM_NOTIFICATION, true);
            // CLEAR_TOP recreates a running NewMainActivity, so it reads the extra in onResume.
            openPlan.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, openPlan,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(text)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            manager.notify(requestCode, builder.build());
        }

        private static boolean isEventStored(Context context, int prescriptionId, long date) {
            Prescription pres = new PrescriptionRepository(context).getPresWithId(prescriptionId);
            boolean stored = false;
            if (pres != null) {
                for (Event event : pres.events) {
                    stored |= event.date == date;
                }
            }
            return stored;
        }
    }
}
