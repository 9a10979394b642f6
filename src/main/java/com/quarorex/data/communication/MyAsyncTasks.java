/*
 * Runs the app's calls to the prescription server on AsyncTask background threads and applies each
 * reply on the main thread. The calls delete, download and save prescriptions, register a push id,
 * and post or update dose logs. Each task builds a URL with NewLinksProvider and sends it through
 * the NewServerConnector singleton in doInBackground. onPostExecute then updates the local
 * database through the repositories, shows toasts or dialogs, or posts bus events. Dose-log sync
 * state is kept in each Event's synced field: postNewLogToServer and putUpdateLog set it from the
 * reply, updateOfflineLogs re-sends pending logs later, and savePrescription calls
 * updateOfflineLogs once a prescription is marked shared.
 */
package com.quarorex.data.communication;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarorex.MyApplication;
import com.quarorex.NewMainActivity;
import com.quarorex.R;
import com.quarorex.data.communication.bus.PrescriptionAdapterChangedEvent;
import com.quarorex.data.communication.bus.ShowDialogShareDrugEvent;
import com.quarorex.data.database.ormlite.model.Event;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.data.database.ormlite.repos.EventRepository;
import com.quarorex.data.database.ormlite.repos.PrescriptionRepository;
import com.quarorex.data.jsonobjects.NewDrugWrapper;
import com.quarorex.data.jsonobjects.NewLogWrapper;
import com.quarorex.data.jsonobjects.NewServerResponse;
import com.quarorex.data.jsonobjects.PrescriptionFromCodeWrapper;
import com.quarorex.data.jsonobjects.PrescriptionLog;
import com.quarorex.fragments.dialogs.ObserveDrugDialog1of2;
import com.quarorex.notifications.NewPrescriptionNotifications;
import com.quarorex.tools.DateHelper;
import com.quarorex.tools.Helper;
import com.quarorex.tools.MyLog;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.http.client.ClientProtocolException;

public class MyAsyncTasks {

	public static final String TAG = "MyAsyncTasks";
	/**
	 * Mode codes for reactOnDrugServerDeletionAccordingToMode: modes 0, 2 and 3 go back via
	 * onBackPressed, and mode 1 (trash click) does nothing.
	 */
	public static final int DELETE_DRUG_FROM_DETAILS = 0,
			DELETE_DRUG_FROM_TRASH_CLICK = 1,
			DELETE_DRUG_FROM_CALENDAR_PLAN_DAY = 2,
			DELETE_DRUG_FROM_TODAY_PLAN_TODAY = 3;


    /**
     * Sends a DELETE to monitor/<code> only when the local user owns the prescription; for a
     * non-owner nothing is sent. The reply string is not inspected, onPostExecute only logs, and
     * the local row is not touched here.
     */
    public static void deleteDrugFromServer(final Prescription pres) {
        if (pres.isOwner) {
            AsyncTask<Object, Object, String> asyncTask = new AsyncTask<Object, Object, String>() {


                @Override
                protected String doInBackground(Object... params) {
                    return NewServerConnector.getInstance()
							.sendDelete(
									NewLinksProvider
											.linkForUnsubscribePrescription(pres.code));
                }
                @Override
                protected void onPostExecute(String result) {
                    MyLog.i("DELETE_RESULT", "DELETED");

                }
            };
            asyncTask.execute();

        }
    }

    /**
     * For modes 0, 2 and 3, ctx must be a NewMainActivity, or the cast throws ClassCastException.
     * An unknown mode only writes an error log.
     */
    private static void reactOnDrugServerDeletionAccordingToMode(Context ctx, int mode) {

        if (mode == DELETE_DRUG_FROM_DETAILS) {
            MyLog.i(TAG, "delete drug mode is from drug details");
            NewMainActivity activity = (NewMainActivity) ctx;
            activity.onBackPressed();
        } else if (mode == DELETE_DRUG_FROM_TRASH_CLICK) {

        } else if (mode == DELETE_DRUG_FROM_CALENDAR_PLAN_DAY) {
            MyLog.i(TAG, "delete drug mode is Calendar PlanDay");
            NewMainActivity activity = (NewMainActivity) ctx;
            activity.onBackPressed();
        } else if (mode == DELETE_DRUG_FROM_TODAY_PLAN_TODAY) {
            MyLog.i(TAG, " delete drug mode is  Plan Today");
            NewMainActivity activity = (NewMainActivity) ctx;
            activity.onBackPressed();
        } else {
            MyLog.e(TAG, "Some pressed");
        }

    }

    /**
     * Downloads a prescription by its share code and stores it locally, then closes the progress
     * dialog and the fragment tagged dialog_observe. ctx must be a SherlockFragmentActivity that
     * is also a NewMainActivity, because it is cast to both.
     */
    public static void retrieveFromCode(Context ctx, String code, Dialog pgDialog) {
        AsyncTask<Object, Object, String[]> downloadPrescriptionFromCode = new AsyncTask<Object, Object, String[]>() {

            @Override
            protected String[] doInBackground(Object... params) {
                // Starts as a two-slot array of nulls, so a null code or a caught exception still
                // returns an array. onPostExecute treats null slots as a server failure. Slot 0
                // holds the status code as text and slot 1 the body.
                String[] response = new String[2];
                if (code != null) {
                    try {
                        response = NewServerConnector.getInstance().sendGetRequest(
                                NewLinksProvider.linkForMonitorAndDescription(code));
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return response;
            }


            @Override
            protected void onPostExecute(String[] result) {
                Gson gson = new Gson();
                MyLog.i(TAG, "posetExecute response Code" + result[0]);
                MyLog.i(TAG, "posetExecute response Message" + result[1]);
                // Both slots must be non-null and non-empty. Otherwise the reply counts as a
                // server problem, such as a timeout, and the server-problem dialog is shown.
                if (result != null && result[0] != null && !result[0].equals("") && result[1] != null && !result[1].equals("")) {
                    // A 400 reply is parsed exactly like a 200. A 404 means the code is unknown
                    // and shows the wrong-code dialog. Any other status, for example 500, gets no
                    // message at all.
                    if (result[0].equals("400") || result[0].equals("200")) {
                        try {

                            PrescriptionFromCodeWrapper prescJsonWrapper = gson.fromJson(result[1], PrescriptionFromCodeWrapper.class);

                            Prescription pFromCode = new PrescriptionRepository(ctx).insertPrescriptionFromCode(prescJsonWrapper, ctx, code);
                            Helper.makeToast(ctx, "Pobrana recepta! name:" + pFromCode.getDrugName());
                        } catch (Exception e) {
                            MyLog.i(TAG, "Nie pobrany lek, exception:" + e.getMessage());
                            Helper.makeToast(ctx, "Nie pobrany lek. Exception thrown:" + e.getMessage() + "\n  " + e);
                        }
                    } else if (result[0].equals("404")) {
                        ((NewMainActivity) ctx).showDialogErrorWrongCode();
                    }

                } else {
                    MyLog.i(TAG, "Error with Server, timeout?");
                    ((NewMainActivity) ctx).showDialogErrorServerProblem();
                }
                // Runs on every path, success or failure, so the list is refreshed and both
                // dialogs close in all cases. It expects a fragment tagged dialog_observe to be in
                // the fragment manager.
                MyLog.i(TAG, "Posting through bus: from retreive from code..");
                ((NewMainActivity) ctx).postThroughBus(new PrescriptionAdapterChangedEvent());
                pgDialog.dismiss();
                ObserveDrugDialog1of2 dialogFragment = (ObserveDrugDialog1of2) (((SherlockFragmentActivity) ctx).getSupportFragmentManager()
                        .findFragmentByTag("dialog_observe"));
                dialogFragment.dismiss();
            }

        };
        downloadPrescriptionFromCode.execute();
    }

    /**
     * Uploads the prescription as a NewDrugWrapper JSON. If the save works, it stores the code
     * from the server on pres, sets the shared flag, updates the local row, and can then ask for
     * the share dialog through the application bus.
     */
    public static void savePrescription(final Context ctx, final Prescription pres, final boolean showShareDialogAtEnd,
            final boolean markPresAsShared, final Dialog pgDialog) {

        // A non-empty code means the prescription already exists on the server. For example, code
        // "AB12" posts to .../rx/AB12, while a null or "" code posts to .../rx to create it.
        final boolean editMode = (pres.code != null && !pres.code.isEmpty());
        AsyncTask<Object, Object, Object> sendPrescriptionAsync = new AsyncTask<Object, Object, Object>() {
            // These are written on the background thread and read in onPostExecute; AsyncTask runs
            // onPostExecute only after doInBackground returns.
            String link;
            String jsonResponse;

            protected void onPreExecute() {
            };

            @Override
            protected Object doInBackground(Object... params) {
                if (editMode) {
                    if (pres.code == null || pres.code.equals(""))
                        link = NewLinksProvider.linkForPrescriptionInitialSend();
                    else
                        link = NewLinksProvider.linkForExistingPrescription(pres.code);
                } else {
                    link = NewLinksProvider.linkForPrescriptionInitialSend();
                }
                jsonResponse = NewServerConnector.getInstance().postJson(new NewDrugWrapper(pres), link);
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                MyLog.i(TAG, "jsonResponse: " + jsonResponse);
                // Dismissed before parsing, so the dialog closes on success and failure alike;
                // pgDialog may be null.
                if (pgDialog != null) pgDialog.dismiss();
                // Leaves transient fields out of the JSON mapping.
                Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.TRANSIENT).create();
                boolean saveSuccesful;
                if (jsonResponse != null)
                	MyLog.d("SERVER_RESPONSE", jsonResponse);
                if (jsonResponse != null) {
                    try {
                        // The server's code replaces pres.code even in edit mode. If the reply has
                        // no code, pres.code becomes null, which the share branch below checks. A
                        // parse error counts as failure and shows the server-problem dialog, while
                        // a null reply fails without a message.
                        NewServerResponse respWithCode = gson.fromJson(jsonResponse, NewServerResponse.class);
                        pres.code = respWithCode.code;
                        saveSuccesful = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        saveSuccesful = false;
                        ((NewMainActivity) ctx).showDialogErrorServerProblem();
                    }
                } else {
                    saveSuccesful = false;
                }
                if (saveSuccesful) {
                    MyLog.i(TAG, "Received Code for new Drug:" + pres.code);
                    // shared is set only after a successful save. When it is set to true,
                    // updateOfflineLogs sends pending logs right away, since the log methods
                    // require a shared prescription with a code.
                    pres.shared = markPresAsShared;
                    PrescriptionRepository repoPres = new PrescriptionRepository(ctx);
                    repoPres.update(pres);
                    if (markPresAsShared)
                        updateOfflineLogs(ctx);
                    // Two events are posted in order: first a list refresh, then the share dialog
                    // carrying the code. If the reply gave no code, a toast is shown instead.
                    if (pres.code != null && showShareDialogAtEnd) {
                        ((MyApplication) ctx.getApplicationContext()).post(new PrescriptionAdapterChangedEvent());
                        ShowDialogShareDrugEvent event = new ShowDialogShareDrugEvent();
                        event.drugCode = pres.code;
                        ((MyApplication) ctx.getApplicationContext()).post(event);

                    } else if (showShareDialogAtEnd && pres.code == null) {
                        Helper.makeToast(ctx, "Cannot share drug since it wasn't saved at server correctly", false);
                    }

                } // End save succesful
            }
        };
        sendPrescriptionAsync.execute();
    }


	/**
	 * POSTs an empty body to user/token/<id>. The result is only logged.
	 */
	public static void postRegistrationIdToServer(final String registerId) {
		AsyncTask<Object, Object, Object> postRegistrationId = new AsyncTask<Object, Object, Object>() {

			String link;
			String[] jsonResponse;

			protected void onPreExecute() {
			};

			@Override
			protected Object doInBackground(Object... params) {

				link = NewLinksProvider.linkForRegisterIdPostSend(registerId);

				// The String-argument postJson used here returns an array: slot 0 is the status
				// code and slot 1 the body.
				jsonResponse = NewServerConnector.getInstance().postJson("",
						link);

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				MyLog.i(TAG, "sending registration ID finished:");
				MyLog.i(TAG, "jsonResponse: " + jsonResponse);
				if (jsonResponse != null)
					MyLog.d("SERVER_RESPONSE", jsonResponse[1]);
				if (jsonResponse != null) {
					MyLog.i(TAG, "sending registration id ; received code:"
                                    + jsonResponse[0]);
					MyLog.i(TAG, "sending registration id ; received response:"
                                    + jsonResponse[1]);

				} else {
					MyLog.i(TAG, "response == null");
				}
			}
		};
		postRegistrationId.execute();
	}

    /**
     * Runs synchronously on the calling thread, not in an AsyncTask, and builds notifications for
     * each prescription that getAllValidPresciptions(true) returns.
     */
    public static void createNotificationsForAllDrugs(Context ctx) {
    	PrescriptionRepository repo = new PrescriptionRepository(ctx);
    	ArrayList<Prescription> prescriptions =  repo.getAllValidPresciptions(true);
    	for (Prescription pres : prescriptions) { 
			NewPrescriptionNotifications.createNotificationsForPrescription(pres, ctx);
		}
    }

    /**
     * Sends a new dose log only when the prescription is shared, has a non-empty code, and the
     * device is online; otherwise the event's synced state is left as it is. A parsed reply marks
     * the event SYNC_YES, and a null or unparsable reply marks it not synced and not on the
     * server.
     */
    public static void postNewLogToServer(final Context ctx, final Event event,
            final boolean late, final boolean completed, Date modificationDate,
            final EventRepository eventRepo) {

        // event.prescription must be non-null; it is dereferenced here before any check.
        MyLog.i(TAG,
                "try post New Log to server (POST) + drugName: "
                        + event.prescription.getDrugName()
                        + ", date event:"
                        + DateHelper.timeStampPOSIXToDate(event.date));

        // the event's hour and minute on the day of modificationDate, as putUpdateLog sends them
        int hour = DateHelper.postixTimestampToField(event.date, Calendar.HOUR_OF_DAY);
        int min = DateHelper.postixTimestampToField(event.date, Calendar.MINUTE);
        // Keeps the day, so the log's time is the one a later PUT for this event names.
        modificationDate = createDayssDate(hour, min, modificationDate);

        // The wrapper gets an id of -1 and an empty code; only its log part is posted.
        final long logId = -1;
        if (event.prescription.shared && event.prescription.code != null
                && !event.prescription.code.equals("") && Helper.isOnline(ctx)) {

            // create PrescriptionLog
            PrescriptionLog log = new PrescriptionLog(
                    DateHelper.createPOSIXTimeStamp(modificationDate), completed,
                    late);
            // create and execute LogWrapper
            final NewLogWrapper logWrapper = new NewLogWrapper(event.dose, log, "",
                    logId);

            // The task's own logWrapper field shadows the outer final one and is filled from the
            // execute argument, which is that same object.
            AsyncTask<NewLogWrapper, Object, Object> sendLogAsync = new AsyncTask<NewLogWrapper, Object, Object>() {
                NewLogWrapper logWrapper;

                String jsonResponse;


                @Override
                protected Object doInBackground(NewLogWrapper... params) {
                    this.logWrapper = params[0];
                    jsonResponse = NewServerConnector.getInstance().postJson(
                            this.logWrapper.log,
                            NewLinksProvider.linkForLog(event.prescription.code));
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    Gson gson = new Gson();
                    // Stays null if Gson throws. Gson also returns null for a null or empty
                    // string, so a missing reply takes the failure branch.
                    NewServerResponse response = null;
                    try {
                        response = gson.fromJson(jsonResponse, NewServerResponse.class);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    if (response == null) {
                        MyLog.e(TAG, "Response == null");
                        Helper.makeToast(ctx, "Response == null");
                        // store event as not synchronized (new)
                        MyLog.i(TAG,
                                "New Log, BAD response, inserting:");
                        // Marks the log as not on the server yet and writes the new state to the
                        // database.
                        event.synced = Event.SYNC_NOT_SYNCED_AND_NOT_ON_SERVER;
                        eventRepo.update(event);
                        MyLog.i(TAG,
                                "New Log, BAD response, dbID for event: "
                                        + event.id);
                    } else {
                        MyLog.i(TAG,
                                "New Log, good response, inserting:");
                        // store event as synchronized
                        event.synced = Event.SYNC_YES;
                        eventRepo.update(event);
                        MyLog.i(TAG, "New Log, good response, dbID: " + event.id
                                        + "");
                    }
                }
            };
            MyLog.i(TAG, "starting asyncTask");
            sendLogAsync.execute(logWrapper);

        } else {
            // offline or not shared: nothing is sent
            MyLog.i(TAG,
                    "New Log, No Internet or Not Shared yet , inserting with not_synchro_new:");

        }

    }

    /**
     * Sends a PUT that updates an existing log at log/<code>. Only HTTP 204 counts as success; any
     * other status, including 200, marks the event SYNC_NOT_SYNCED_AND_ON_SERVER. When offline, a
     * shared event with a code gets the same state, and an unshared one is left as it is.
     */
    public static void putUpdateLog(final Context ctx, final Event event,
            final boolean late, final boolean completed,
            Date _modificationDate, final EventRepository eventRepo) {

        MyLog.i(TAG,
                "put update log (PUT, exists on server) + drugName: "
                        + event.prescription.getDrugName()
                        + ", date event:"
                        + DateHelper.timeStampPOSIXToDate(event.date));


        int hour = DateHelper.postixTimestampToField(event.date,
                Calendar.HOUR_OF_DAY);
        int min = DateHelper.postixTimestampToField(event.date, Calendar.MINUTE);
        // Keeps the event's time of day and the modification date's day. For example, an event at
        // 08:30 and a modification at 17:45:12 give 08:30:00.000 on the modification's day.
        Date date = createDayssDate(hour, min, _modificationDate);

        final long logId = -1;
        boolean sharedWithCode = event.prescription.shared && event.prescription.code != null
                && !event.prescription.code.equals("");
        if (sharedWithCode && Helper.isOnline(ctx)) {

            // create PrescriptionLog
            PrescriptionLog log = new PrescriptionLog(
                    DateHelper.createPOSIXTimeStamp(date), completed, late);

            // create and execute LogWrapper
            final NewLogWrapper logWrapper = new NewLogWrapper(event.dose, log,
                    event.prescription.code, logId);

            // Unlike postNewLogToServer, this wrapper carries the prescription code, but again
            // only its log is sent.
            AsyncTask<NewLogWrapper, Object, Object> sendUpdateLogAsync = new AsyncTask<NewLogWrapper, Object, Object>() {

                NewLogWrapper logWrapper;

                int respCode;


                @Override
                protected Object doInBackground(NewLogWrapper... params) {
                    this.logWrapper = params[0];
                    respCode = NewServerConnector.getInstance().sendPutRequest(
                            this.logWrapper.log,
                            NewLinksProvider.linkForLog(event.prescription.code));
                    return null;
                }


                @Override
                protected void onPostExecute(Object result) {
                    // HTTP_NO_CONTENT is 204.
                    if (respCode != HttpURLConnection.HTTP_NO_CONTENT) {
                        MyLog.e(TAG, "wrong response code");
                        MyLog.i(TAG,
                                "Didn't update log on server, inserting to db as not_syncrho_update");
                        Helper.makeToast(ctx,
                                "Didn't update log on server, inserting to db as not_syncrho_update");

                        // store event as not synchronized (existing on server)
                        event.synced = Event.SYNC_NOT_SYNCED_AND_ON_SERVER;
                        eventRepo.update(event);

                    } else {
                        // store event as synchronized
                        event.synced = Event.SYNC_YES;
                        eventRepo.update(event);
                        MyLog.i(TAG,
                                "Success in  updating log on server, inserting to db as synchro_ok");
                    }
                }
            };

            MyLog.i(TAG, "starting asyncTask");
            sendUpdateLogAsync.execute(logWrapper);

        } else {
            // offline or not shared: nothing is sent; offline, a shared log waits as a pending
            // update (2) that updateOfflineLogs puts later
            MyLog.i(TAG, "New Log, No Internet or Not Shared yet , :");
            if (sharedWithCode) {
                event.synced = Event.SYNC_NOT_SYNCED_AND_ON_SERVER;
                eventRepo.update(event);
            }
        }

    }

    public static void updateAllRejectedDosages(Context ctx) {

    }

    /**
     * Counts today's events that are still unconfirmed and whose hour and minute have passed,
     * working on a background thread. It then shows the count in the late-dosages badge, or hides
     * the badge when the count is zero. ctx must be a NewMainActivity whose layout has both
     * indicator views.
     */
    public static void updateIndicatorNumber(Context ctx) {

        final Context c = ctx;
        AsyncTask<Object, Object, Object> updateIndicatorTakenAsync = new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... objects) {
                Date today = new Date();
                ArrayList<Event> eventForToday = new EventRepository(c)
                        .getAllForDay(today);
                int indicatorNr = 0;
                for (Event e : eventForToday) {
                    // Only events with CONFIRMED_TYPE_UNDEFINED count. For example, at 12:00 with
                    // events at 07:00 (undefined), 09:00 (yes) and 20:00 (undefined), the count is
                    // 1.
                    if (e.confirmed == Event.CONFIRMED_TYPE_UNDEFINED) {
                        if (DateHelper.hasHourPassed(
                                DateHelper.postixTimestampToField(e.date,
                                        Calendar.HOUR_OF_DAY),
                                DateHelper.postixTimestampToField(e.date,
                                        Calendar.MINUTE))) {
                            indicatorNr++;
                        }
                    }

                }

                return indicatorNr;
            }

            @Override
            protected void onPostExecute(Object result) {
                // doInBackground returns a boxed Integer, which is unboxed here.
                int indicatorNr = (Integer) result;
                FrameLayout fLay = (FrameLayout) ((NewMainActivity) c)
                        .findViewById(R.id.indicator_late_dosages_layout);

                if (indicatorNr == 0) {
                    // INVISIBLE keeps the badge's layout space, unlike GONE.
                    fLay.setVisibility(View.INVISIBLE);
                } else {
                    fLay.setVisibility(View.VISIBLE);
                    TextView indicatorTxt = (TextView) ((NewMainActivity) c)
                            .findViewById(R.id.indicator_late_dosages_text);
                    indicatorTxt.setText(Integer.toString(indicatorNr));

                }
            }
        };
        updateIndicatorTakenAsync.execute();

    }

    /**
     * When online, POSTs each event from the not-synced-new list and PUTs each from the
     * not-synced-existing list. Every call starts its own AsyncTask, so the tasks finish
     * independently and each sets its own event's synced state. When offline, nothing happens.
     */
    public static void updateOfflineLogs(Context ctx) {
        MyLog.i(TAG, "updateOfflineLogs");
        if (!Helper.isOnline(ctx)) {
            MyLog.i(TAG, "no logs synchro, offline");
        } else {
            EventRepository eventRepo = new EventRepository(ctx);
            ArrayList<Event> eventsNewToPost = eventRepo
                    .getEventsNotSynchronizedNew();
            ArrayList<Event> eventsToUpdateExistinOnServer = eventRepo
                    .getEventsNotSynchronizedExistingOnServer();

            MyLog.i(TAG, " not synchronized logs NEW, size: "
                            + eventsNewToPost.size());
            MyLog.i(TAG, " not synchronized logs Updates, size:  "
                            + eventsToUpdateExistinOnServer.size());
            for (Event e : eventsNewToPost) {
                boolean completed;
                // completed is true only for CONFIRMED_TYPE_YES; late is always false on a retry.
                if (e.confirmed == Event.CONFIRMED_TYPE_YES) {
                    completed = true;
                } else {
                    completed = false;
                }
                boolean late = false;
                // The event's own timestamp serves as the modification date, so createDayssDate
                // returns the event's date cut to the whole minute.
                Date modifDate = DateHelper.timeStampPOSIXToDate(e.date);
                MyAsyncTasks.postNewLogToServer(ctx, e, late, completed,
                        modifDate, eventRepo);
            }

            for (Event e : eventsToUpdateExistinOnServer) {
                boolean confirmed = e.confirmed == Event.CONFIRMED_TYPE_YES ? true : false;
                boolean late = false;
                Date modifDate = DateHelper.timeStampPOSIXToDate(e.date);

                MyAsyncTasks.putUpdateLog(ctx, e, late, confirmed, modifDate,
                        eventRepo);
            }

        }
    }

    /**
     * Uses the default time zone through GregorianCalendar. For example, hour 8, minutes 30 and a
     * modificationDate at 17:45:12.345 give the same day at 08:30:00.000.
     */
    private static Date createDayssDate(int hour, int minutes, Date modificationDate) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(modificationDate);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
