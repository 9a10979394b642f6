/*
 * Runs each server job through NewMainActivity's screens against an AppServerStandIn over HTTP,
 * and inspects its prescriptions, logs and tokens maps directly. Setup points quarorex.server at
 * the started server and keeps the active NetworkInfo so that online() can remove and restore it.
 * It then builds the activity. Teardown destroys the activity, then stops the server and restores
 * the property. The app's server work does not finish within one looper pass, so tests poll with
 * waitFor. They also read stored state back through the repositories and find dialogs by fragment
 * tag.
 */
package com.quarorex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarorex.data.communication.NewLinksProvider;
import com.quarorex.data.communication.NewServerConnector;
import com.quarorex.data.database.ormlite.model.Dose;
import com.quarorex.data.database.ormlite.model.Event;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.data.database.ormlite.repos.EventRepository;
import com.quarorex.data.database.ormlite.repos.PrescriptionRepository;
import com.quarorex.data.jsonobjects.NewServerResponse;
import com.quarorex.data.jsonobjects.PrescriptionJson;
import com.quarorex.data.jsonobjects.PrescriptionLog;
import com.quarorex.services.MyIntentService;
import com.quarorex.tools.DateHelper;
import com.quarorex.ui.MyProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

import appserver.AppServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The server jobs, each from the app's screens, against the server stand-in over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    final AppServerStandIn server = new AppServerStandIn();
    String closedServer;
    NetworkInfo network;
    ActivityController<NewMainActivity> app;
    NewMainActivity main;

    @Before
    public void startServerAndApp() throws Exception {
        closedServer = System.getProperty("quarorex.server");
        System.setProperty("quarorex.server", server.start());
        // Kept so that online(true) can put back the same network object that offline mode
        // removed.
        network = connectivity().getActiveNetworkInfo();
        app = Robolectric.buildActivity(NewMainActivity.class).setup();
        main = app.get();
        idle();
    }

    @After
    public void stopServer() {
        app.pause().stop().destroy();
        server.stop();
        System.setProperty("quarorex.server", closedServer);
    }

    static void idle() {
        // Runs only main-looper work that is already due, unlike a timed idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 200 times with 50 ms sleeps, about 10 seconds, before failing. The main
        // looper is idled before each check, so callbacks posted by background work have run.
        for (int i = 0; i < 200; i++) {
            idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    void online(boolean on) {
        // A null active network is how offline looks to ConnectivityManager.getActiveNetworkInfo.
        shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
    }

    /** Saves a drug with one dose a day at midnight through the save intent, run as the system runs the service. */
    Prescription addDrug(boolean share) throws Exception {
        // Today's local midnight, so the single dose is already due whenever the test runs.
        long midnight = DateHelper.createPosixTimestamp(0, 0, 0, 0, new Date());
        MyIntentService.DosesWrapper doses = new MyIntentService.DosesWrapper();
        doses.doses = new ArrayList<Dose>();
        doses.doses.add(new Dose(midnight, 1f));
        Intent save = new Intent(main, MyIntentService.class).putExtra(MyIntentService.SERVICE_MESSAGE_TYPE, 2)
                .putExtra(MyIntentService.KEY_PRESCRIPTION, new Prescription(midnight, 1, 0, 3))
                .putExtra(MyIntentService.KEY_DRUG_NAME_IN_WIZARD, "Albuterol")
                .putExtra(MyIntentService.KEY_DOSE_WRAPPER, doses)
                .putExtra(MyIntentService.KEY_BOOL_MARK_AS_SHARED, share).putExtra(MyIntentService.KEY_BOOL_showShareDrugDialogAtEnd, share);
        runService(save);
        final PrescriptionRepository repo = new PrescriptionRepository(main);
        // startCommand hands the intent to the service's worker, so the saved prescription is
        // awaited rather than read at once.
        waitFor(() -> repo.getAllValidPrescriptions().size() == 1);
        Prescription drug = repo.getAllValidPrescriptions().get(0);
        // stored() refreshes the same object in place, so once this returns the drug also carries
        // the stored code and shared flag.
        waitFor(() -> !share || stored(drug).shared);
        return drug;
    }

    static void runService(Intent intent) {
        // Starts the service with flags 0 and start id 1, as the system would.
        Robolectric.buildIntentService(MyIntentService.class, intent).create().startCommand(0, 1);
    }

    Prescription stored(Prescription p) {
        new PrescriptionRepository(main).getRefreshedPrescription(p);
        return p;
    }

    Fragment dialog(String tag) {
        // Idles first so pending fragment transactions have committed before the tag lookup.
        idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the dialog's back image and checks that the dialog closed. */
    void closeWithBackImage(String tag, int backImage) {
        DialogFragment shown = (DialogFragment) dialog(tag);
        shown.getDialog().findViewById(backImage).performClick();
        // A null lookup afterwards means the dialog fragment was removed.
        assertNull(dialog(tag));
    }

    ListView drugList() {
        return (ListView) main.findViewById(R.id.tab_drug_listdrugs);
    }

    void openDetailsOfFirstDrug() {
        ListView list = drugList();
        // Builds a fresh row from the adapter and clicks it as position 0 with id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types the code into the drug list's observe dialog, taps observe and waits for the dialog to go. */
    void observe(String code) throws Exception {
        main.findViewById(R.id.tab_drugs_add_to_monitor).performClick();
        Dialog observe = ((DialogFragment) dialog(NewMainActivity.TAG_DIALOG_OBSERVE_DRUG)).getDialog();
        int[] letters = {R.id.et_letter1, R.id.et_letter2, R.id.et_letter3, R.id.et_letter4};
        for (int i = 0; i < 4; i++) {
            TextView letter = (TextView) observe.findViewById(letters[i]);
            // Fills one letter field per character, so the code needs at least four characters.
            // Each letter must stay in the normal typeface.
            letter.setText(code.substring(i, i + 1));
            assertEquals(Typeface.NORMAL, letter.getTypeface().getStyle());
        }
        // Two seconds of looper time let delayed work run before checking that the observe frame
        // is visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, observe.findViewById(R.id.observe_frame_layout).getVisibility());
        observe.findViewById(R.id.observeDrugButton).performClick();
        waitFor(() -> dialog(NewMainActivity.TAG_DIALOG_OBSERVE_DRUG) == null);
    }

    /** Taps the status icon of today's first dose in today's plan. */
    void tapTodaysDose() {
        main.findViewById(R.id.menu_plan_today_layout).performClick();
        idle();
        Fragment planToday = main.getSupportFragmentManager().findFragmentByTag(NewMainActivity.TAG_META_FRAGMENT_PLAN_TODAY);
        // findViewById returns the first matching icon in tree order, which is today's first dose.
        planToday.getView().findViewById(R.id.icon_dosage_state).performClick();
    }

    Event todaysEvent() {
        return new EventRepository(main).getAllForDay(new Date()).get(0);
    }

    @Test
    public void shareFromDetailsPostsOnceAndShowsTheCode() throws Exception {
        online(false);
        // The drug is saved unshared while offline, so the share button below makes the only POST.
        Prescription drug = addDrug(false);
        online(true);
        openDetailsOfFirstDrug();

        main.findViewById(R.id.shareDrugButton).performClick();
        waitFor(() -> dialog(NewMainActivity.TAG_DIALOG_SHARE_DRUG) != null);
        String code = stored(drug).code;
        assertTrue(stored(drug).shared);
        // Exactly one prescription reached the server, under the code now stored locally.
        assertEquals(1, server.prescriptions.size());
        assertEquals("Albuterol", server.prescriptions.get(code).get("drug").getAsString());
        DialogFragment share = (DialogFragment) dialog(NewMainActivity.TAG_DIALOG_SHARE_DRUG);
        assertEquals(code, text(share.getDialog().getWindow().getDecorView(), R.id.tv_drugCode));
        // No progress dialog may still be showing once the share dialog is up.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof MyProgressDialog && shown.isShowing());
        }
        closeWithBackImage(NewMainActivity.TAG_DIALOG_SHARE_DRUG, R.id.dialog_share_back_button);

        // Sharing again shows the same code without a second POST.
        main.findViewById(R.id.shareDrugButton).performClick();
        share = (DialogFragment) dialog(NewMainActivity.TAG_DIALOG_SHARE_DRUG);
        assertEquals(code, text(share.getDialog().getWindow().getDecorView(), R.id.tv_drugCode));
        assertEquals(1, server.prescriptions.size());

        // After recreation the share dialog and the drug details are both restored.
        main = app.recreate().get();
        share = (DialogFragment) dialog(NewMainActivity.TAG_DIALOG_SHARE_DRUG);
        assertEquals(code, text(share.getDialog().getWindow().getDecorView(), R.id.tv_drugCode));
        assertEquals("Albuterol", text(main.getWindow().getDecorView(), R.id.tv_drug_details_drug_name));
    }

    @Test
    public void shareOfflineShowsTheShareNoInternetDialog() throws Exception {
        online(false);
        addDrug(false);
        openDetailsOfFirstDrug();

        main.findViewById(R.id.shareDrugButton).performClick();
        // Offline, the share tap opens the no-internet dialog and nothing is posted.
        closeWithBackImage(NewMainActivity.TAG_DIALOG_ERROR_SHARE_NO_INTERNET, R.id.dialog_share_back_button);
        assertTrue(server.prescriptions.isEmpty());
    }

    @Test
    public void shareAtTheWizardsLastStepShowsTheNewCode() throws Exception {
        online(false);
        Prescription drug = addDrug(false);
        online(true);
        openDetailsOfFirstDrug();
        main.findViewById(R.id.editDrugButton).performClick();
        idle();
        // Three right-arrow taps move the edit wizard through steps 2, 3 and 4 to its last step.
        for (int step = 2; step <= 4; step++) {
            main.findViewById(R.id.action_bar_nav_right).performClick();
            idle();
        }

        main.findViewById(R.id.shareDrugButton).performClick();
        // The last step's share button starts the service, and the test runs that intent itself.
        runService(shadowOf(main.getApplication()).getNextStartedService());
        waitFor(() -> dialog(NewMainActivity.TAG_DIALOG_SHARE_DRUG) != null);
        // The server holds one prescription, so its only key is the new code.
        String code = server.prescriptions.keySet().iterator().next();
        DialogFragment share = (DialogFragment) dialog(NewMainActivity.TAG_DIALOG_SHARE_DRUG);
        assertEquals(code, text(share.getDialog().getWindow().getDecorView(), R.id.tv_drugCode));
        assertEquals(code, stored(drug).code);
        assertTrue(stored(drug).shared);
    }

    @Test
    public void observeByCodeAddsTheObservedDrugWithItsDoses() throws Exception {
        String code = addDrug(true).code;

        observe(code);
        ArrayList<Prescription> drugs = new PrescriptionRepository(main).getAllValidPrescriptions();
        // Observing the code of one's own shared drug adds a second prescription. That
        // prescription has isOwner false, the same code and name, and one dose.
        assertEquals(2, drugs.size());
        assertEquals(2, drugList().getAdapter().getCount());
        Prescription observed = drugs.get(1);
        assertFalse(observed.isOwner);
        assertEquals(code, observed.code);
        assertEquals("Albuterol", observed.getDrugName());
        assertEquals(1, observed.getDoses().size());
    }

    @Test
    public void observeWithUnknownCodeShowsTheWrongCodeDialog() throws Exception {
        observe("QXZW");
        closeWithBackImage(NewMainActivity.TAG_DIALOG_ERROR_WRONG_CODE, R.id.dialog_share_back_button);
        // An unknown code opens the wrong-code dialog and saves nothing.
        assertTrue(new PrescriptionRepository(main).getAllValidPrescriptions().isEmpty());
    }

    @Test
    public void observeWithTheServerStoppedShowsTheServerProblemDialog() throws Exception {
        // With the server stopped, the observe request cannot connect and the server-problem
        // dialog opens.
        server.stop();
        observe("QXZW");
        closeWithBackImage(NewMainActivity.TAG_DIALOG_ERROR_SERVER_PROBLEM, R.id.dialog_share_back_button);
    }

    @Test
    public void observeOfflineShowsTheNoInternetDialogAndTheObserveDialogClosesByItsBackImage() throws Exception {
        main.findViewById(R.id.tab_drugs_add_to_monitor).performClick();
        // Online, the observe dialog opens and closes by its own back image. Offline, the same
        // button opens the no-internet dialog instead.
        closeWithBackImage(NewMainActivity.TAG_DIALOG_OBSERVE_DRUG, R.id.dialog_observe_back_button);
        online(false);
        main.findViewById(R.id.tab_drugs_add_to_monitor).performClick();
        closeWithBackImage(NewMainActivity.TAG_DIALOG_ERROR_OBSERVE_NO_INTERNET, R.id.dialog_share_back_button);
    }

    @Test
    public void deletingAnOwnedSharedDrugDeletesItOnTheServer() throws Exception {
        String code = addDrug(true).code;
        assertTrue(server.prescriptions.containsKey(code));
        openDetailsOfFirstDrug();

        main.findViewById(R.id.removeDrugButton).performClick();
        // Confirms the removal in the alert, then waits for the server to drop the prescription
        // before checking the local list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.prescriptions.isEmpty());
        assertTrue(new PrescriptionRepository(main).getAllValidPrescriptions().isEmpty());
    }

    @Test
    public void markingASharedDoseTakenAndNotTakenPostsAndPutsItsLogAlsoAfterAFailedPut() throws Exception {
        String code = addDrug(true).code;

        tapTodaysDose();
        // The first tap marks the due dose. A POST leaves one log with completed true, and the
        // event's synced value becomes 3.
        waitFor(() -> todaysEvent().synced == 3);
        assertEquals(1, server.logs.get(code).size());
        assertTrue(server.logs.get(code).get(0).get("completed").getAsBoolean());

        tapTodaysDose();
        // Waits until the server log flips or synced leaves 3. The second tap must then replace
        // the same log through PUT, with no new entry.
        waitFor(() -> !server.logs.get(code).get(0).get("completed").getAsBoolean() || todaysEvent().synced != 3);
        assertEquals(3, todaysEvent().synced);
        assertEquals(1, server.logs.get(code).size());
        assertFalse(server.logs.get(code).get(0).get("completed").getAsBoolean());

        String open = System.getProperty("quarorex.server");
        // Pointing at an address with no server makes the next request fail, which leaves synced
        // at 2.
        System.setProperty("quarorex.server", closedServer);
        tapTodaysDose();
        waitFor(() -> todaysEvent().synced == 2);
        System.setProperty("quarorex.server", open);
        // After the address is restored, the next tap syncs again, still through a single log that
        // ends with completed false.
        tapTodaysDose();
        waitFor(() -> todaysEvent().synced == 3);
        assertEquals(1, server.logs.get(code).size());
        assertFalse(server.logs.get(code).get(0).get("completed").getAsBoolean());
    }

    void restartApp() {
        // The old activity is destroyed before a new one is built and set up, so the start-up path
        // runs again.
        app.pause().stop().destroy();
        app = Robolectric.buildActivity(NewMainActivity.class).setup();
        main = app.get();
    }

    @Test
    public void doseChangesMadeOfflineAreSentByUpdateOfflineLogsAtTheNextStart() throws Exception {
        String code = addDrug(true).code;
        online(false);
        tapTodaysDose();
        idle();
        // Offline, the tap is stored with synced 1 and confirmed 1 and nothing is sent.
        assertEquals(1, todaysEvent().synced);
        assertEquals(1, todaysEvent().confirmed);

        online(true);
        restartApp();
        // The next start sends the stored change, and synced reaches 3 with the log completed
        // true.
        waitFor(() -> todaysEvent().synced == 3);
        assertTrue(server.logs.get(code).get(0).get("completed").getAsBoolean());

        online(false);
        tapTodaysDose();
        idle();
        // A later offline change leaves synced at 2. The next start updates the existing log
        // rather than adding one.
        assertEquals(2, todaysEvent().synced);
        online(true);
        restartApp();
        waitFor(() -> todaysEvent().synced == 3);
        assertEquals(1, server.logs.get(code).size());
        assertFalse(server.logs.get(code).get(0).get("completed").getAsBoolean());
    }

    @Test
    public void statsOfAnObservedDrugShowTheServersCompliance() throws Exception {
        PrescriptionJson rx = new PrescriptionJson();
        rx.drug = "Acyclovir";
        rx.hours = new ArrayList<Long>(Arrays.asList(DateHelper.createPosixTimestamp(0, 0, 0, 0, new Date())));
        rx.dosage = new ArrayList<Float>(Arrays.asList(1f));
        rx.days_duration = 3;
        NewServerConnector connector = NewServerConnector.getInstance();
        // Creates and logs a prescription directly through the connector, as another user's app
        // would, so the app can then observe it.
        String code = new Gson().fromJson(connector.postJson(Collections.singletonMap("rx", rx),
                NewLinksProvider.linkForPrescriptionInitialSend()), NewServerResponse.class).code;
        // Logs one dose on each of three days, with 86400 seconds between them. One dose is taken
        // and two are not.
        connector.postJson(new PrescriptionLog(rx.hours.get(0), true), NewLinksProvider.linkForLog(code));
        connector.postJson(new PrescriptionLog(rx.hours.get(0) + 86400, false), NewLinksProvider.linkForLog(code));
        connector.postJson(new PrescriptionLog(rx.hours.get(0) + 2 * 86400, false), NewLinksProvider.linkForLog(code));
        observe(code);

        main.findViewById(R.id.menu_button_stats_layout).performClick();
        idle();
        main.findViewById(R.id.stats_button_go_to_choose_drug).performClick();
        idle();
        ListView drugs = (ListView) main.getSupportFragmentManager().findFragmentByTag(NewMainActivity.TAG_META_FRAGMENT_STATS)
                .getView().findViewById(R.id.new_drug_foundList);
        drugs.performItemClick(drugs.getAdapter().getView(0, null, drugs), 0, 0);
        // One of three doses on time gives 33% (1/3 = 33.3) and two of three give 67% (2/3 =
        // 66.7).
        waitFor(() -> text(main.getWindow().getDecorView(), R.id.tv_stats_nr_dosages_on_time).equals("33%"));
        assertEquals("67%", text(main.getWindow().getDecorView(), R.id.tv_stats_nr_dosages_rejected));
    }

    @Test
    public void theMainScreensStartStoresAndPostsTheRegistrationId() throws Exception {
        // Starting the main screen alone must post a registration token. The id stored in
        // preferences starts with "stub-" and is the only token on the server.
        waitFor(() -> !server.tokens.isEmpty());
        String stored = main.getSharedPreferences("NewMainActivity", Context.MODE_PRIVATE)
                .getString(NewMainActivity.PROPERTY_REG_ID, "");
        assertTrue(stored.startsWith("stub-"));
        assertEquals(Collections.singleton(stored), server.tokens);
    }
}
