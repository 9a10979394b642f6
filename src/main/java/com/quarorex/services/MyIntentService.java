package com.quarorex.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.quarorex.MyApplication;
import com.quarorex.data.communication.MyAsyncTasks;
import com.quarorex.data.communication.bus.PrescriptionAdapterChangedEvent;
import com.quarorex.data.database.ormlite.model.Dose;
import com.quarorex.data.database.ormlite.model.Drug_EN;
import com.quarorex.data.database.ormlite.model.Drug_PL;
import com.quarorex.data.database.ormlite.model.Event;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.data.database.ormlite.repos.DoseRepository;
import com.quarorex.data.database.ormlite.repos.DrugENRepository;
import com.quarorex.data.database.ormlite.repos.DrugPLRepository;
import com.quarorex.data.database.ormlite.repos.EventRepository;
import com.quarorex.data.database.ormlite.repos.PrescriptionRepository;
import com.quarorex.tools.DateHelper;
import com.quarorex.tools.Helper;
import com.quarorex.tools.MyLog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Each request runs on the IntentService worker thread, one intent at a time. Saves and deletes
 * never overlap with each other and stay off the main thread.
 */
public class MyIntentService extends IntentService {
    private static final String TAG = "MyIntentService";
    /*
 * This is the Intent Service meant to handle the long processes like saving a prescription to a DB
 * and posting to the server with a new Thread. There are 2 types of Service messages
 * -> Save the prescription to DB
 * -> Delete the prescription from DB
 * */
    public static final int SERVICE_MESSAGE_SAVE_TO_DB = 2;
    /**
     * Message types start at 2, so an intent without a type reads as 0 and matches no case.
     */
    public static final int SERVICE_MESSAGE_DELETE_PRESCRIPTION = 3;
    //keys for passing parameters to Background Service
    public static final String SERVICE_MESSAGE_TYPE ="message_type";
    public static final String KEY_PRESCRIPTION ="prescription";
    public static final String KEY_BOOL_MARK_AS_SHARED = "mark_as_shared";
    public static final String KEY_BOOL_showShareDrugDialogAtEnd = "show_share_drug";
    public static final String KEY_BOOL_IS_POLISH = "bool_is_polish";
    public static final String KEY_DRUG_NAME_IN_WIZARD = "drug_name_in_wizard";
    public static final String KEY_DOSE_WRAPPER = "dose_wrapper";
    public static final String KEY_STRING_NOTE = "note_text";

    public MyIntentService() {
        super("lala");
    }


    /*This method is handling the 2 cases of prescription manipulation requested by user.
    * Becaurse it's an intent service, it'll be called for each user request to do something with
    * the prescription (add/ remove etc.)*/
    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing or unknown message type matches no case, and the intent is dropped without
        // doing any work.
        final int messageType = intent.getIntExtra(MyIntentService.SERVICE_MESSAGE_TYPE,0);

        switch (messageType) {
            case SERVICE_MESSAGE_SAVE_TO_DB :
                boolean showShareDialog = intent.getBooleanExtra(MyIntentService.KEY_BOOL_showShareDrugDialogAtEnd,false);
                boolean markAsShared = intent.getBooleanExtra(MyIntentService.KEY_BOOL_MARK_AS_SHARED, false);
                Prescription pres = (Prescription)intent.getSerializableExtra(MyIntentService.KEY_PRESCRIPTION);
                String drugNameInWizard = intent.getStringExtra(KEY_DRUG_NAME_IN_WIZARD);
                boolean isDrugPolish = intent.getBooleanExtra(KEY_BOOL_IS_POLISH, false);
                // The sender must always include KEY_DOSE_WRAPPER with a non-null list, because
                // its doses field is read directly below.
                DosesWrapper dWrapper = (DosesWrapper)intent.getSerializableExtra(KEY_DOSE_WRAPPER);
                String noteText  = intent.getStringExtra(KEY_STRING_NOTE);
                saveToDBAndPostToServer(showShareDialog, markAsShared, pres, drugNameInWizard, isDrugPolish, dWrapper.doses, noteText, getApplicationContext());
                break;
            case SERVICE_MESSAGE_DELETE_PRESCRIPTION:
                /*Responsible for deleting the prescription in a background thread
                when user calls for deletion in the Dialog*/
                Prescription presToDelete = (Prescription) intent.getSerializableExtra(KEY_PRESCRIPTION);
                // The local deletion and the adapter refresh happen first. The server deletion
                // starts last and, unlike saving, does not check isOnline first.
                PrescriptionRepository presRepo = new PrescriptionRepository(this);
                presRepo.deletePrescription(presToDelete, new EventRepository(this), new DoseRepository(this));
                ((MyApplication)getApplication()).post(new PrescriptionAdapterChangedEvent());
                MyAsyncTasks.deleteDrugFromServer(presToDelete);

        }
    }

    /*Method called on a new prescription. It saves the prescription to local database
    * and then tries to save it on the server if the device is online (with an async task)*/
    private void saveToDBAndPostToServer(boolean showShareDialogAtEnd, boolean markAsShared, Prescription prescription,
                                        String drugNameInWizard, boolean isDrugPolish, ArrayList<Dose> doses, String noteString,
                                        Context ctx) {

        PrescriptionRepository presRepo = new PrescriptionRepository(ctx);
        // An existing id means an edit, so the row is updated in place and keeps its id. Otherwise
        // a new row is created.
        if(presRepo.idExists(prescription)) {
            //update existing prescription
            updatePrescriptionInDataBase(drugNameInWizard, isDrugPolish, prescription, doses, noteString, ctx);
        } else {
            //save new prescription
            savePrescriptionToDatabase(drugNameInWizard, isDrugPolish, prescription, doses, noteString, ctx);
        }
        // Reloads the prescription after writing. The return value is ignored, so the object
        // passed in is what gets posted.
        presRepo.getRefreshedPrescription(prescription);

        //If user has internet connection -> try posting the prescription to the server
        if(Helper.isOnline(ctx)) {
            // When offline, the save stays local only; nothing here queues it for a later upload.
            MyAsyncTasks.savePrescription(ctx, prescription, showShareDialogAtEnd, markAsShared, null);
        }
        // Notifications are rebuilt for every drug after each save, whether the device is online
        // or not.
        MyAsyncTasks.createNotificationsForAllDrugs(ctx);

        ((MyApplication)getApplication()).post(new PrescriptionAdapterChangedEvent());
    }

    /**
     * Finds or creates the drug by name in the table for the chosen language, inserts the
     * prescription, then writes each dose and one event per day. Exactly one of drugPl and drugEn
     * ends up set; the other stays null.
     */
    private void savePrescriptionToDatabase(String drugNameInWizar, boolean isDrugInWizardPolish, Prescription pres, ArrayList<Dose> doses, String noteText, Context ctx) {
        MyLog.i(TAG, "saving new prescption to database..");
        Drug_PL drugPl = null;
        Drug_EN drugEn = null;

        /*
        *   First lookup the database for the se drug as the one provided in the
        *   prescription */
        if(isDrugInWizardPolish) {
            DrugPLRepository drugPlRepository = new DrugPLRepository(ctx);
            drugPl = drugPlRepository.findDrugByName(drugNameInWizar);
        } else {
            DrugENRepository drugEnRepository = new DrugENRepository(ctx);
            drugEn = drugEnRepository.findDrugByName(drugNameInWizar);
        }
        // If such drug does not exist - add a new one to database
        if(drugPl == null && drugEn == null) {
            if(isDrugInWizardPolish) {
                drugPl = new Drug_PL(drugNameInWizar);
                DrugPLRepository drugPlRepository = new DrugPLRepository(ctx);
                drugPlRepository.create(drugPl);
            } else {
                drugEn = new Drug_EN(drugNameInWizar);
                DrugENRepository drugEnRepository = new DrugENRepository(ctx);
                drugEnRepository.create(drugEn);
            }
        }
        // Set the prescription's Drug composition
        pres.drugPl = drugPl;
        pres.drugEn = drugEn;
        pres.note = noteText;
        pres.isOwner = true;

        // Storing the composition with value of marking in prescription table
        PrescriptionRepository prescriptionRepository = new PrescriptionRepository(ctx);
        // pres.id is read after the insert, and the doses below are linked to this saved object.
        prescriptionRepository.create(pres);
        MyLog.i(TAG, " inserted with id: " + pres.id);

        // Storing the doses of each day
        MyLog.i(TAG, "START inserting DRUG!!");
        DoseRepository doseRepository;
        EventRepository eventRepo;

        // An empty dose list stores the prescription with no doses and no events.
        for (Dose d : doses) {
            /*For every day we create the new Dose objects which represent a single drug dose taken
            * at the concrete hour everyday for [prescription.days]. Dose.firstDate keeps a timestamp
            * of when the select hour is in this first day*/
            doseRepository = new DoseRepository(ctx);
            eventRepo = new EventRepository(ctx);
            // The dose must point at the saved prescription before its own insert, because the
            // dose row stores that link.
            d.setPrescription(pres);

            //creating the dose object for database and server
            doseRepository.create(d);
            MyLog.i(TAG, d.toString());

            /*Each dose corresponds to the number of events equal to prescription.days.
            * We need to create this [days] events, each occurs per 24 hours and creates an Event
            * object telling that user must take the drug dose on particular date,
            * Date is calculated as posix timeStamp, using first day of perscription plus
            * 1 per 24 hour. (Day nr 1 + 1 day = day nr2 etc.)
            *
            * */
            Prescription dosePrescription = d.getPrescription();
            // Events are spaced by exactly 86400 seconds from firstDate. Example: days = 3 gives
            // finishDate = firstDate + 172800, with events at firstDate, +86400 and +172800. A
            // days value of 0 or less puts finishDate before firstDate, so no events are created.
            // Fixed steps ignore daylight-saving changes, so the local hour can shift by one.
            long finishDate = d.firstDate + (dosePrescription.days-1) * DateHelper.DAY_IN_SECONDS;
            long currDate = d.firstDate;
            Event event;
            for( ; currDate<=finishDate; currDate+=DateHelper.DAY_IN_SECONDS) {
                event = new Event(Event.CONFIRMED_TYPE_UNDEFINED, currDate, Event.SYNC_NOT_SYNCED_AND_NOT_ON_SERVER, d, dosePrescription);
                eventRepo.create(event);
            }

        }
        MyLog.i(TAG, "Finished inserting DRUG!!");

    }

    /**
     * Keeps the prescription id, replaces all doses, and drops only those events not on a day
     * before today.
     */
    private void updatePrescriptionInDataBase(String drugCreatedInWizardName, boolean isDrugCreatedPolish,
                                                    Prescription pres, ArrayList<Dose> doses, String noteText, Context ctx) {
        /*
        * Updating all the prescription data (name, dose times, nr, days) but
        * without changing the prescription ID in database
        * */
        MyLog.i(TAG, "updating new presription in DB. (old ID: " + pres.id);
        Drug_PL drugPl = null;
        Drug_EN drugEn = null;

        /*
        *   First lookup the database for the se drug as the one provided in the
        *   prescription */
        if(isDrugCreatedPolish) {
            DrugPLRepository drugPlRepository = new DrugPLRepository(ctx);
            drugPl = drugPlRepository.findDrugByName(drugCreatedInWizardName);
        } else {
            DrugENRepository drugEnRepository = new DrugENRepository(ctx);
            drugEn = drugEnRepository.findDrugByName(drugCreatedInWizardName);
        }
        // If such drug does not exist - add a newDrug one to database
        if(drugPl == null && drugEn == null) {
            if(isDrugCreatedPolish) {
                drugPl = new Drug_PL(drugCreatedInWizardName);
                DrugPLRepository drugPlRepository = new DrugPLRepository(ctx);
                drugPlRepository.create(drugPl);
            } else {
                drugEn = new Drug_EN(drugCreatedInWizardName);
                DrugENRepository drugEnRepository = new DrugENRepository(ctx);
                drugEnRepository.create(drugEn);
            }
        }
        // Set the prescription's Drug composition
        pres.drugPl = drugPl;
        pres.drugEn = drugEn;
        pres.note = noteText;
        pres.isOwner = true;

        // Storing the composition with value of marking in prescription table
        PrescriptionRepository prescriptionRepository = new PrescriptionRepository(ctx);
        prescriptionRepository.update(pres);
        MyLog.i(TAG, " updated with id: " + pres.id);

        // Storing the doses of each day
        DoseRepository doseRepository = new DoseRepository(ctx);
        EventRepository eventRepo = new EventRepository(ctx);

        /*The following block is responsible for deleting old data (doses and events)
        * which belong to the particular drug. If event is in the future it gets deleted,
        * if in past passed (user already has taken it) it does not get deleted, so that
        * users statistics are kept*/
        /*2) Events and doses - to preserve user statistics,
            only events ahead of today will be deleted*/
        prescriptionRepository.getRefreshedPrescription(pres);
        for(Event e : pres.events) {
            // If event is yet to pass -> perform the deletion, if event has passed leave it intact
            if(!DateHelper.hasDatePassed(DateHelper.timeStampPOSIXToDate(e.date))) {
                eventRepo.deleteEvent(e);
            }
        }
        // Every old dose leaves the prescription; the new list below replaces them all. A dose that
        // kept past events stays for them, as their day plans show its size.
        for(Dose d : pres.doses) {
            if(d.events.isEmpty()) doseRepository.deleteDose(d);
            else { d.setPrescription(null); doseRepository.update(d); }
        }
        /*And again the Dose and Event is created as before, for today and the days ahead only..
        * For every day we create the new Dose objects which represent a single drug dose taken
        * at the concrete hour everyday for [prescription.days]. Dose.firstDate keeps a timestamp
        * of when the select hour is in this first day*/

        for (Dose d : doses) {
            d.setPrescription(pres);
            doseRepository.create(d);
            MyLog.i(TAG, d.toString());
            Prescription dosePrescription = d.getPrescription();
            /*Each dose corresponds to the number of events equal to prescription.days.
            * We need to create this [days] events, each occurs per 24 hours and creates an Event
            * object telling that user must take the drug dose on particular date,
            * Date is calculated as posix timeStamp, using first day of perscription plus
            * 1 per 24 hour. (Day nr 1 + 1 day = day nr2 etc.)
            * */
            long finishDate = d.firstDate + (dosePrescription.days-1) * DateHelper.DAY_IN_SECONDS;
            long currDate = d.firstDate;
            Event event;
            for( ; currDate<=finishDate; currDate+=DateHelper.DAY_IN_SECONDS) {
                if(DateHelper.hasDatePassed(DateHelper.timeStampPOSIXToDate(currDate))) continue; // past days keep their old events
                event = new Event(Event.CONFIRMED_TYPE_UNDEFINED, currDate, Event.SYNC_NOT_SYNCED_AND_NOT_ON_SERVER, d, dosePrescription);
                eventRepo.create(event);
            }

        }
    }

    /*This a wrapper class for the Dose array, because we need to pass it to the IntenService*/
    public static class DosesWrapper implements Serializable {
        public ArrayList<Dose> doses;
    }

}
