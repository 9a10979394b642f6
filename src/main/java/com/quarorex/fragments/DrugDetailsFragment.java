/*
 * Shows one prescription, passed as a serialized "prescription" argument together with a required
 * "drug_details_from" mode. onCreateView builds a repository, sets the action bar, and adds a
 * button row whose layout depends on sharing state and parent fragment. It then fills text views
 * with name, status, taking dates, per-dose times and note. While resumed, the fragment is the
 * activity's action bar arrow listener, and the left arrow goes back. The buttons edit through the
 * parent wizard, share through a code dialog, a flag update or a server request, or remove the
 * prescription after a confirmation dialog.
 */
package com.quarorex.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.quarorex.NewMainActivity;
import com.quarorex.R;
import com.quarorex.activities.NewMenuButtonProvider;
import com.quarorex.data.communication.MyAsyncTasks;
import com.quarorex.data.communication.bus.PrescriptionAdapterChangedEvent;
import com.quarorex.data.database.ormlite.model.Dose;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.data.database.ormlite.repos.DoseRepository;
import com.quarorex.data.database.ormlite.repos.EventRepository;
import com.quarorex.data.database.ormlite.repos.PrescriptionRepository;
import com.quarorex.fragments.meta.FragmentMetaAddDrug;
import com.quarorex.graphics.fonts.BtBUtton;
import com.quarorex.graphics.fonts.TvLight;
import com.quarorex.interfaces.IABNavClickedListener;
import com.quarorex.tools.DateHelper;
import com.quarorex.tools.Helper;
import com.quarorex.tools.MyLog;
import com.quarorex.ui.MyProgressDialog;

import java.util.Calendar;
import java.util.Date;

public class DrugDetailsFragment extends Fragment implements IABNavClickedListener {
	public static final String TAG = "DrugDetailsFragment";
	private MyProgressDialog pgDialog;
    /**
     * Created in onCreateView and reused later by the share and remove click handlers, so those
     * handlers depend on the view having been created.
     */
    PrescriptionRepository presRepo;
    /**
     * Read from the required "drug_details_from" argument; modes 1 and 2 hide the edit button.
     */
    private int fromWhereMode = 0;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_add_or_list_tab_drug_details, null);

        presRepo = new PrescriptionRepository(getActivity());

		MyLog.d(TAG, "onCreateView() is called right now!");

		Bundle b = getArguments();

        Prescription pres = (Prescription) b
				.getSerializable("prescription");

        presRepo.getRefreshedPrescription(pres);

        // The mode has no default: a missing key throws before any view is filled.
        if(!b.containsKey("drug_details_from")) {
            throw new UnsupportedOperationException("one shoudl provide from mode to this activity");
        }

        fromWhereMode = b.getInt("drug_details_from");

        // Bundle.getLong yields 0 when "date_long" is absent.
        long dateMilis = b.getLong("date_long");

        String dosageHours  = b.getString("hour_string");

		// The null check only guards the log line; configureButtons and configureViews read pres
		// fields directly, so callers must always pass a prescription.
		if(pres != null) {
			MyLog.i(TAG, pres.toString());
		}

        Date dayDate = new Date(dateMilis);
		configureAB();

         configureButtons(inflater, view, pres);
         configureViews(view, pres, dayDate, dosageHours);

        return view;
	}

    @Override
    public void onResume() {
        if(getActivity() instanceof NewMenuButtonProvider) {
            ((NewMenuButtonProvider) getActivity()).setABArrowClickedListener(this);
            MyLog.i(TAG, "registered listener on attach!");
        } else {
            throw new IllegalStateException("Activity should be an instance of NewMenuButtonProvider ");
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        if(getActivity() instanceof NewMenuButtonProvider) {
          ((NewMenuButtonProvider) getActivity()).setABArrowClickedListener(null);
        } else {
            throw new IllegalStateException("Activity should be an instance of NewMenuButtonProvider ");
        }

        super.onPause();
    }

    @Override
    public void onRightNavClicked() {

    }

    /**
     * Goes back through the parent fragment's activity, so this fragment is expected to be nested
     * in a parent fragment.
     */
    @Override
    public void onLeftNavClicked() {
        ((NewMainActivity)getParentFragment().getActivity()).onBackPressed();
    }

    /**
     * Confirming deletes in a fixed order. First the prescription is removed locally with fresh
     * event and dose repositories, then it is deleted on the server. Next a
     * PrescriptionAdapterChangedEvent is posted so lists can refresh, and finally back is pressed
     * to leave this screen. The negative button does nothing beyond closing the dialog.
     */
    void createDialogForRemovingDrug(final Prescription presToBeRemoved) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setMessage(getActivity().getString(
                R.string.dialog_do_you_want_to_delete_drug));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getActivity().getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presRepo.deletePrescription(presToBeRemoved,new EventRepository(getActivity()), new DoseRepository(getActivity()));
                        MyAsyncTasks.deleteDrugFromServer(presToBeRemoved);
                        ((NewMainActivity) getActivity()).postThroughBus(new PrescriptionAdapterChangedEvent());
                        ((NewMainActivity) getActivity()).onBackPressed();

                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity()
                .getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

	/**
	 * Builds the multi-line taking-period text. The first line is the "for" label, an amount and a
	 * time unit label. With durationDays 1 a second line names that single day; with more days,
	 * "from" and "to" lines follow. A duration of 0 or less leaves only the first line. The
	 * context is cast to NewMainActivity for day names, so any other context fails.
	 */
	public static String getTakingDatesFieldStringNew(Context ctx,
			Date expiresOn, Date createdAtDate, int durationDays) {

		MyLog.i("DrugDetailsFragment", "drug_details createdAtDate " + createdAtDate + " -> " + expiresOn + " " + durationDays );
		MyLog.i("DrugDetailsFragment", "drug_details expiresOn " + expiresOn);
		MyLog.i("DrugDetailsFragment", "drug_details durationDays " + durationDays);

		int dayOfWeekFrom = DateHelper.getNrFromDate(createdAtDate,
				Calendar.DAY_OF_WEEK);
		int dayOfWeekTo = DateHelper.getNrFromDate(expiresOn,
				Calendar.DAY_OF_WEEK);

		String nameOfDayInWeekFromGenitive = ((NewMainActivity) ctx)
				.getPolishDayName(dayOfWeekFrom, true);
		String nameOfDayInWeekFromNormalCase = ((NewMainActivity) ctx)
				.getPolishDayName(dayOfWeekFrom, false);
		String nameOfDayInWeekTo = ((NewMainActivity) ctx).getPolishDayName(
				dayOfWeekTo, true);

		String[] months = ctx.getResources().getStringArray(
				R.array.months_fullnames_arr_genitive);

		// The month numbers index the genitive month-name array directly, one entry per month
		// value returned.
		int monthFrom = DateHelper.getNrFromDate(createdAtDate, Calendar.MONTH);
		String monthFromName = months[monthFrom];
		int monthTo = DateHelper.getNrFromDate(expiresOn, Calendar.MONTH);
		String monthToName = months[monthTo];

		int amount = Helper.getNrOfModuledUnits(durationDays);

		int unitIndex = Helper.getTimeUnit(durationDays);

		// The label set is chosen by the amount, and the entry within it by the unit index from
		// Helper.getTimeUnit.
		String[] timeUnits = Helper.getRelevantTimeScopeLabels(ctx, amount);

		String timeScopeLabel = timeUnits[unitIndex];

        // The year is only printed when start and end fall in different years. For example, a
        // start in December and an end in January puts a year after both dates.
        boolean diffYears = false;
        if(DateHelper.getNrFromDate(expiresOn, Calendar.YEAR) != DateHelper.getNrFromDate(createdAtDate, Calendar.YEAR)) {
            diffYears = true;
        }

		StringBuilder bS = new StringBuilder();
		bS.append(ctx.getString(R.string.drug_details_time_string_for));

		bS.append(" ");
		bS.append(amount);
		bS.append(" ");
		bS.append(timeScopeLabel);

        // A single day uses the normal-case day name; ranges use the genitive form for both the
        // start and the end day.
        if(durationDays == 1) {
            bS.append("\n");
            bS.append(nameOfDayInWeekFromNormalCase);
            bS.append(" ");
            bS.append(DateHelper.getNrFromDate(
                    createdAtDate, Calendar.DAY_OF_MONTH));

            bS.append(" ");
            bS.append(monthFromName);
        } else if (durationDays > 1) {
            bS.append("\n");
            bS.append(ctx.getString(R.string.drug_details_time_string_from));
            bS.append(' ');
            bS.append(nameOfDayInWeekFromGenitive);
            bS.append(' ');
            bS.append(DateHelper.getNrFromDate(
                    createdAtDate, Calendar.DAY_OF_MONTH));
            bS.append(' ');
            bS.append(monthFromName);
            if(diffYears) {
                bS.append(' ');
                bS.append(DateHelper.getNrFromDate(
                        createdAtDate, Calendar.YEAR));
            }
            bS.append("\n");
            bS.append(ctx.getString(R.string.drug_details_time_string_to));
            bS.append(' ');
            bS.append(nameOfDayInWeekTo);
            bS.append(' ');
            bS.append(DateHelper.getNrFromDate(expiresOn,
                    Calendar.DAY_OF_MONTH));
            bS.append(' ');
            bS.append(monthToName);
            if(diffYears) {
                bS.append(' ');
                bS.append(DateHelper.getNrFromDate(
                        expiresOn, Calendar.YEAR));
            }
        }

		return bS.toString();
	}

	/**
	 * Chooses a day label by count: 1 takes the first entry of time_scope_1_amount, while 0 or
	 * anything above 1 takes the first entry of time_scope_2_amount. Negative counts fall through
	 * and return an empty string.
	 */
	public String getValidDayForm(int dayNr) {
		String returnStr = "";
		if (dayNr == 1) {
			returnStr = getResources().getStringArray(
					R.array.time_scope_1_amount)[0];
		} else if (dayNr == 0 || dayNr > 1) {
			returnStr = getResources().getStringArray(
					R.array.time_scope_2_amount)[0];
		}
		MyLog.i(TAG, "returnStr " + returnStr);
		return returnStr;
	}

    private void configureAB() {
        NewMenuButtonProvider activity = (NewMenuButtonProvider) getActivity();
        activity.setActionBarTitle(getString(R.string.drug_details_screen_name));
        activity.setArrowsVisibility(NewMainActivity.ARROWS_LEFT);
    }


	private void configureButtons(LayoutInflater inflater, View rootView, final Prescription pres) {

		View buttons;
        int layId;

        // The full button layout is used only for non-shared prescriptions opened inside
        // FragmentMetaAddDrug; every other case gets the shared layout.
        if(!pres.shared && getParentFragment() instanceof FragmentMetaAddDrug) {
            layId = R.layout.fragment_add_or_list_tab_drug_details_buttons_all;
        } else {
            layId = R.layout.fragment_add_or_list_tab_drug_details_buttons_shared;
        }

		buttons = inflater.inflate(layId, null, false);

        // This repeats the layout condition, so the edit button is only looked up in the layout
        // chosen for that case.
        if(!pres.shared && getParentFragment() instanceof FragmentMetaAddDrug) {
            // EDIT drug
            BtBUtton editButton = (BtBUtton) buttons
                    .findViewById(R.id.editDrugButton);
            // Editing is offered only to the owner, and only when the screen was not opened in
            // mode 1 or 2; otherwise the button is removed from the layout.
            if (pres.isOwner && (fromWhereMode != 2) && (fromWhereMode != 1)) {
                // The parent wizard receives the prescription, its doses, and its name with a flag
                // telling whether drugPl is set. The wizard's first step is then shown.
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((FragmentMetaAddDrug) getParentFragment()).setPrescriptionCreatingInWizard(pres);
                        ((FragmentMetaAddDrug) getParentFragment()).setDosesCreatedInWizard(pres.getDoses());
                        ((FragmentMetaAddDrug) getParentFragment()).setDrugNameCreatedInWizard(pres.getDrugName(), pres.drugPl != null);
                        ((FragmentMetaAddDrug) getParentFragment()).replaceToAddDrugWizard1(true);
                    }
                });
            } else {
                editButton.setVisibility(View.GONE);
            }
        }
		// SHARE drug
		ImageButton shareDrugButton = (ImageButton) buttons
				.findViewById(R.id.shareDrugButton);
		// Only the owner can share; for others the share button takes no space.
		if (pres.isOwner == false) {
			shareDrugButton.setVisibility(View.GONE);
		} else {
			shareDrugButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyLog.i(TAG, "share Drug button click:" + pres.toString());
					// Sharing takes one of four paths. An already shared prescription just shows
					// its code again. A prescription with a code but not yet shared is marked
					// shared, saved, its offline logs are sent, the code is shown and listeners
					// are notified. Without a code, an online device shows a progress dialog and
					// asks the server via savePrescription. An offline device gets an error
					// dialog.
					if (pres.shared) {
						// The OWNER takes back already shared Code
						MyLog.i(TAG, "Drus is shared, show drug dialog");
						((NewMainActivity) getActivity()).showShareDrugDialog(pres.code);
					} else if (pres.code != null && !pres.code.isEmpty()) {
						// The OWNER already got the code so it's unnecessary to
						// put some longer "for loading" text
						pres.shared = true;
						// The shared flag is saved before the offline logs are pushed, so that
						// push sees the new state.
						presRepo.update(pres);
						MyAsyncTasks.updateOfflineLogs(getActivity());
						((NewMainActivity) getActivity()).showShareDrugDialog(pres.code);
						((NewMainActivity) getActivity()).postThroughBus(new PrescriptionAdapterChangedEvent());

					} else if (Helper.isOnline(getActivity())) {
						// The OWNER has to get Code from server
						pgDialog = MyProgressDialog
								.show(getActivity(), null, "");
						// The progress dialog is handed to the save task and kept in pgDialog, so
						// the fragment keeps a reference to the dialog shown during the request.
						MyAsyncTasks.savePrescription(getActivity(), pres,
								true, true, pgDialog);
					} else {
						// there is no connection at all
						((NewMainActivity) getActivity())
								.showDialogErrorShareNoConnection();
					}
				}
			});
		}

		// Removal is wired for every prescription, owned, shared or monitored, and always goes
		// through the confirmation dialog.
		BtBUtton removeDrugButton = (BtBUtton) buttons
				.findViewById(R.id.removeDrugButton);

		removeDrugButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createDialogForRemovingDrug(pres);
			}
		});

		// The chosen button row is inserted into the layout_for_buttons frame at runtime.
		FrameLayout layoutForBUttons = (FrameLayout) rootView.findViewById(R.id.layout_for_buttons);
		layoutForBUttons.addView(buttons);
	}

	private void configureViews(View rootView, Prescription prescription, Date date, String dosageHours) {
		TvLight tv_drug_name = (TvLight) rootView
				.findViewById(R.id.tv_drug_details_drug_name);

        String drugName = "";
        // drugPl's name is preferred; when drugPl is null, drugEn must be present.
        if(prescription.drugPl != null) {
            drugName = prescription.drugPl.name;
        } else {
            drugName = prescription.drugEn.name;
        }

		tv_drug_name.setText(drugName);

		TvLight tv_drug_status = (TvLight) rootView
				.findViewById(R.id.tv_drug_details_drug_status);

        ImageView img_drug_status_icon = (ImageView) rootView
                .findViewById(R.id.iv_plan_today_details_icon_taken);

        // The checks are ordered, so shared wins over not owned. Image level 1 marks shared, 0
        // marks monitored and 2 marks a normal owned prescription.
        if (prescription.shared) {
            tv_drug_status.setText(R.string.drug_details_status_shared);
            img_drug_status_icon.setImageLevel(1);
        } else if (!prescription.isOwner) {
            tv_drug_status.setText(R.string.drug_details_status_monitored);
            img_drug_status_icon.setImageLevel(0);
        } else {
            tv_drug_status.setText(R.string.drug_details_status_normal);
            img_drug_status_icon.setImageLevel(2);
        }

		TvLight tv_taking_dates = (TvLight) rootView
                .findViewById(R.id.tv_drug_details_taking_date);

        // Both dates are stored as POSIX timestamps on the prescription and converted to Date
        // before formatting.
        Date expiresOnDate = DateHelper.timeStampPOSIXToDate(prescription.getCalculatedExpirationDateInPOSIX());
        Date dateOfCreation = DateHelper.timeStampPOSIXToDate(prescription.getStartDatePOSIX());
        int durationDays = prescription.days;

        tv_taking_dates.setText(getTakingDatesFieldStringNew(getActivity(),
                expiresOnDate, dateOfCreation, durationDays));


        TvLight tv_dosage_size = (TvLight) rootView.findViewById(R.id.tv_drug_details_dosage_daily);

        tv_dosage_size.setText(getDosageSizeText(prescription));

		TvLight tv_drug_details_description = (TvLight) rootView
				.findViewById(R.id.tv_drug_details_description);

        // A null or empty note is shown as "-", so the description field never appears blank.
        String str = prescription.note;
        if(str == null || str.equals("")) {
            str = "-";
        }

        tv_drug_details_description.setText(str);
	}

    /**
     * Builds one line per dose: the time of firstDate, then the size and unit label in
     * parentheses. Lines are joined by newlines with none after the last, and no doses give an
     * empty string. For example, two doses give "time1 (size1 unit1)\ntime2 (size2 unit2)".
     */
    String getDosageSizeText(Prescription prescription) {

        StringBuilder sB = new StringBuilder();
        int nrOfDOses = 0;

        for(Dose d : prescription.doses) {
             String[] relevantLabels;
             // The label array is chosen per dose by its quantity, then indexed by the
             // prescription's unitType, so unitType must be a valid index into every such array.
             relevantLabels = Helper.getRelevantUnitLabels(getActivity(), d.quantity);

            sB.append(DateHelper.timeStampPosixToHourMinute(d.firstDate));
            sB.append(" (");
            sB.append(Helper.getTextForSize(d.quantity));
            sB.append(" ");
            sB.append(relevantLabels[prescription.unitType]);
            sB.append(")");

            if(nrOfDOses < prescription.doses.size()-1) {
                sB.append("\n");
            }
            nrOfDOses++;
        }

        return sB.toString();
    }


}
