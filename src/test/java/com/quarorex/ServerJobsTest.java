package com.quarorex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quarorex.data.database.ormlite.model.Dose;
import com.quarorex.data.database.ormlite.model.Event;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.data.database.ormlite.repos.EventRepository;
import com.quarorex.data.database.ormlite.repos.PrescriptionRepository;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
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
    NewMainActivity main;

    @Before
    public void startServerAndApp() throws Exception {
        closedServer = System.getProperty("quarorex.server");
        System.setProperty("quarorex.server", server.start());
        network = connectivity().getActiveNetworkInfo();
        main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        idle();
    }

    @After
    public void stopServer() {
        server.stop();
        System.setProperty("quarorex.server", closedServer);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100; i++) {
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
        shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
    }

    /** Saves a drug with one dose a day at midnight through the save intent, run as the system runs the service. */
    Prescription addDrug() throws Exception {
        long midnight = DateHelper.createPosixTimestamp(0, 0, 0, 0, new Date());
        MyIntentService.DosesWrapper doses = new MyIntentService.DosesWrapper();
        doses.doses = new ArrayList<Dose>();
        doses.doses.add(new Dose(midnight, 1f));
        Intent save = new Intent(main, MyIntentService.class).putExtra(MyIntentService.SERVICE_MESSAGE_TYPE, 2)
                .putExtra(MyIntentService.KEY_PRESCRIPTION, new Prescription(midnight, 1, 0, 3))
                .putExtra(MyIntentService.KEY_DRUG_NAME_IN_WIZARD, "Albuterol")
                .putExtra(MyIntentService.KEY_DOSE_WRAPPER, doses);
        runService(save);
        final PrescriptionRepository repo = new PrescriptionRepository(main);
        waitFor(() -> repo.getAllValidPrescriptions().size() == 1);
        return repo.getAllValidPrescriptions().get(0);
    }

    static void runService(Intent intent) {
        Robolectric.buildIntentService(MyIntentService.class, intent).create().startCommand(0, 1);
    }

    Prescription stored(Prescription p) {
        new PrescriptionRepository(main).getRefreshedPrescription(p);
        return p;
    }

    Fragment dialog(String tag) {
        idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the dialog's back image and checks that the dialog closed. */
    void closeWithBackImage(String tag, int backImage) {
        DialogFragment shown = (DialogFragment) dialog(tag);
        shown.getDialog().findViewById(backImage).performClick();
        assertNull(dialog(tag));
    }

    ListView drugList() {
        return (ListView) main.findViewById(R.id.tab_drug_listdrugs);
    }

    void openDetailsOfFirstDrug() {
        ListView list = drugList();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void shareFromDetailsPostsOnceAndShowsTheCode() throws Exception {
        online(false);
        Prescription drug = addDrug();
        online(true);
        openDetailsOfFirstDrug();

        main.findViewById(R.id.shareDrugButton).performClick();
        waitFor(() -> dialog(NewMainActivity.TAG_DIALOG_SHARE_DRUG) != null);
        String code = stored(drug).code;
        assertTrue(stored(drug).shared);
        assertEquals(1, server.prescriptions.size());
        assertEquals("Albuterol", server.prescriptions.get(code).get("drug").getAsString());
        DialogFragment share = (DialogFragment) dialog(NewMainActivity.TAG_DIALOG_SHARE_DRUG);
        assertEquals(code, text(share.getDialog().getWindow().getDecorView(), R.id.tv_drugCode));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof MyProgressDialog && shown.isShowing());
        }
        closeWithBackImage(NewMainActivity.TAG_DIALOG_SHARE_DRUG, R.id.dialog_share_back_button);

        main.findViewById(R.id.shareDrugButton).performClick();
        share = (DialogFragment) dialog(NewMainActivity.TAG_DIALOG_SHARE_DRUG);
        assertEquals(code, text(share.getDialog().getWindow().getDecorView(), R.id.tv_drugCode));
        assertEquals(1, server.prescriptions.size());
    }
}
