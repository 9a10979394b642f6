/*
 * Builds the wizard step where the user sets a time and a size for each daily dosage of the
 * prescription held by the parent FragmentMetaAddDrug. onCreateView reads that prescription and
 * inflates one block per dosage, each with a time seekbar of 48 half-hour labels and a size
 * seekbar. Doses the parent already holds prefill the seekbars; the other seekbars get defaults.
 * When the right arrow is clicked, the chosen labels are parsed back into Dose objects and stored
 * in the parent, which then moves on to the next step.
 */
package com.quarorex.fragments.wizards;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarorex.NewMainActivity;
import com.quarorex.R;
import com.quarorex.activities.NewMenuButtonProvider;
import com.quarorex.data.database.ormlite.model.Dose;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.data.jsonobjects.PrescriptionJson;
import com.quarorex.fragments.meta.FragmentMetaAddDrug;
import com.quarorex.graphics.SeekBarWithTooltip;
import com.quarorex.graphics.StickyScrollView;
import com.quarorex.interfaces.IABNavClickedListener;
import com.quarorex.tools.DateHelper;
import com.quarorex.tools.MyLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class NewDrug3of4FragmentEnhanced extends Fragment implements IABNavClickedListener{

    /**
     * Taken from the parent in onCreateView; its dosage count and unit type drive both the layout
     * built here and the save on the right arrow.
     */
    Prescription prescriptionBeingCreated;
    /**
     * Both seekbar lists are filled by inflateDosages in dosage order, so entry i belongs to
     * dosage i, and savePrescriptionFromUI reads them back by the same index.
     */
    ArrayList<SeekBarWithTooltip> seekBarsDosageTimeWithTooltip;
    ArrayList<SeekBarWithTooltip> seekBarsDosageSizeWithTooltip;

    public NewDrug3of4FragmentEnhanced() {
        // Required empty public constructor
    }
    public static final String TAG = "NewDrug4of5Fragment";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_new_drug_4of5, container, false);

        // The parent must be a FragmentMetaAddDrug or the cast fails; the prescription must be
        // read before inflateDosages, which uses its unit type.
        prescriptionBeingCreated = ((FragmentMetaAddDrug)getParentFragment()).getPrescriptionCreatingInWizard();

        inflateDosages(inflater, (LinearLayout)rootView.findViewById(R.id.layout_for_dosages),
                prescriptionBeingCreated.getNrDosagesPerDay());
        StickyScrollView stickyScrollView = ((StickyScrollView)rootView.findViewById(R.id.sticky_scroll_view_dosages));
        stickyScrollView.setStickyHeaderColor(getResources().getColor(R.color.white));

        // The title and arrows are set only while the fragment is visible.
        if(!isHidden())
            configureAB();

        return rootView;
    }

    @Override
    public void onResume() {
        // The hosting activity must implement NewMenuButtonProvider; this fragment registers
        // itself as the action bar arrow listener for as long as it is resumed.
        if(!(getActivity() instanceof NewMenuButtonProvider))
            throw new IllegalStateException("Activity should be an instance of NewMenuButtonProvider ");
        ((NewMenuButtonProvider)getActivity()).setABArrowClickedListener(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Hands null to the activity in place of this listener, matching the registration in
        // onResume.
        if(!(getActivity() instanceof NewMenuButtonProvider))
            throw new IllegalStateException("Activity should be an instance of NewMenuButtonProvider ");
        ((NewMenuButtonProvider)getActivity()).setABArrowClickedListener(null);
        super.onPause();
    }

    @Override
    public void onLeftNavClicked() {
        getActivity().onBackPressed();
    }

    @Override
    public void onRightNavClicked() {
        // Saving comes first so the parent already holds the doses when it switches to step four.
        savePrescriptionFromUI();
        ((FragmentMetaAddDrug)getParentFragment()).replaceToAddDrugWizard4();
    }

    private void configureAB(){
        NewMenuButtonProvider activity = ((NewMenuButtonProvider)getActivity());
        // Both arrows are shown: left goes back, right saves and advances.
        activity.setActionBarTitle(getString(R.string.new_drug_3of5_title_step));
        activity.setArrowsVisibility(NewMainActivity.ARROWS_BOTH);
    }


    /**
     * Returns a PrescriptionJson with a dosage list of 5.0, 3.0 and 4.0 and no other field set
     * here.
     */
    private PrescriptionJson getFakeTestDrug() {
        PrescriptionJson d = new PrescriptionJson();

        d.dosage = new ArrayList<Float>(3);
        d.dosage.add(5.0f);
        d.dosage.add(3.0f);
        d.dosage.add(4.0f);

        return d;
    }

    /**
     * Starts from today's 8:00 and adds nrDosage equal shares of the day in minutes; with 3
     * dosages the share is 1440 / 3 = 480, so dosage 2 lands 960 minutes later, at 0:00 of the
     * next day, and seconds keep the current time's value.
     */
    private GregorianCalendar generateCalendar(int nrAllDosages, int nrDosage) {
        int amountOfMinutes = 24 * 60;
        int minuteDiff = amountOfMinutes / nrAllDosages;
        int minutesAbove = nrDosage * minuteDiff;
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 8);
        cal.set(Calendar.MINUTE, 0);
        cal.add(Calendar.MINUTE, minutesAbove);
        return cal;
    }

    private int generateDefaultHour(int nrAllDosages, int nrDosage) {
        return generateCalendar(nrAllDosages, nrDosage).get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Rounds the minute down to a multiple of 5: with 7 dosages the share is 205 minutes, so
     * dosage 1 falls at 11:25 and stays 25, while a minute of 37 would become 35.
     */
    private int generateDefaultMinute(int nrAllDosages, int nrDosage) {
        int minute = generateCalendar(nrAllDosages, nrDosage).get(Calendar.MINUTE);
        return minute - (minute % 5);
    }




    /**
     * Reads unit, hours and dosage from the given drug and looks up each dosage view by the id i+1
     * that inflateDosages assigns.
     */
    private void fillDosagesPickers(PrescriptionJson drug, LinearLayout layoutForDosages) {
        int unit = drug.unit;
        ArrayList<Long> hours = drug.hours;
        ArrayList<Float> dosage = drug.dosage;
        int nrDosages = drug.dosage.size();


        for(int i = 0; i < drug.dosage.size(); i++) {
            layoutForDosages.findViewById(i+1);
        }
    }

    /**
     * Pads hours below 10 with a leading zero, so 7 gives "07" and 12 stays "12".
     */
    private String getProperHourText(int hour) {
        return hour < 10 ? "0" + Integer.toString(hour) :
                Integer.toString(hour);
    }

    private void inflateDosages(LayoutInflater inflater, LinearLayout layoutForDosages, int nrDosages) {
        // dosages_titles must hold at least nrDosages entries, since entry i titles dosage i.
        String[] dosageTitles = getResources().getStringArray(R.array.dosages_titles);
        String dosage = this.getResources().getString(R.string.dosage);
        seekBarsDosageTimeWithTooltip = new ArrayList<>();
        seekBarsDosageSizeWithTooltip = new ArrayList<>();
        // May be null or shorter than nrDosages; only dosages with a matching handed dose are
        // prefilled from it.
        ArrayList<Dose> handedDoses = ((FragmentMetaAddDrug)getParentFragment()).getDosesCreatedInWizard();

        for(int i = 0; i < nrDosages; i++) {
            // Inflated without a parent and added by hand; the id i+1 makes ids start at 1 and
            // follow dosage order.
            View currentDosage = inflater.inflate(R.layout.fragment_new_drug_4of5_dosage_enhanced, null, false);
            currentDosage.setId(i+1);
            layoutForDosages.addView(currentDosage);
            ((LinearLayout)currentDosage.findViewById(R.id.layout_sticky_header_dosage_nr)).setTag("sticky");

            TextView tvTitleDosage = (TextView) currentDosage.findViewById(R.id.titleDosage);
            tvTitleDosage.setText(dosageTitles[i] + " " + dosage);
            SeekBarWithTooltip seekbarTime = (SeekBarWithTooltip) currentDosage.findViewById(R.id.seekbar_dosage_time);
            SeekBarWithTooltip seekbarSize = (SeekBarWithTooltip) currentDosage.findViewById(R.id.seekbar_dosage_size);

            seekBarsDosageTimeWithTooltip.add(seekbarTime);
            seekBarsDosageSizeWithTooltip.add(seekbarSize);
            seekbarTime.setValuesLabels(getFullDayHours());
            // The size scale depends only on whether the prescription's unit type is UNIT_PILL.
            seekbarSize.setValuesLabels(getDosagesSizeLabels(prescriptionBeingCreated.unitType == Prescription.UNIT_PILL));

            // A handed dose (an edit) gives its own time and size: half-hour labels, and the pill
            // scale in quarters from 0.25 or whole numbers from 1.
            if(handedDoses != null && i < handedDoses.size()) {
                Dose handed = handedDoses.get(i);
                // A time of 14:45 gives 14 * 2 + 45 / 30 = 29, the label "14:30", so minutes round
                // down to the half hour.
                seekbarTime.setIndexOfCurrentElement(DateHelper.postixTimestampToField(handed.firstDate, Calendar.HOUR_OF_DAY) * 2
                        + DateHelper.postixTimestampToField(handed.firstDate, Calendar.MINUTE) / 30);
                // For pills the index is quantity times 4 minus 1, so 1.5 gives 5 ("1.5"); other
                // units use quantity minus 1, so 3 gives 2 ("3").
                seekbarSize.setIndexOfCurrentElement(Math.round(prescriptionBeingCreated.unitType == Prescription.UNIT_PILL ? handed.quantity * 4 : handed.quantity) - 1);
                continue;
            }
            seekbarTime.setIndexOfCurrentElement(calculateIndexOfTimeSeekbar(nrDosages, i));
            // Index 3 is "1.0" on the pill scale and index 0 is "1" otherwise, so a new dosage
            // starts at one unit.
            seekbarSize.setIndexOfCurrentElement(prescriptionBeingCreated.unitType == Prescription.UNIT_PILL ? 3 : 0);
            }
        // One empty view follows the last dosage block.
        View emptyView = inflater.inflate(R.layout.empty_view, null, false);;
        layoutForDosages.addView(emptyView);
    }

    /**
     * Returns an index into getFullDayHours, where index 2h is h:00 and 2h+1 is h:30. Dosage 0
     * gets 18, which is 9:00. The others are shifted by their share of the day. With 3 dosages,
     * dosage 1 gets 16 + 18 = 34 (17:00), and dosage 2 gets (32 + 18) % 48 = 2 (1:00).
     */
    private int calculateIndexOfTimeSeekbar(int nrDosages, int currentDosage) {
        if(currentDosage == 0)
            return 18;
        else {
            return ((int)(((float)currentDosage / nrDosages) * 48f) + 18) % 48;

        }
    }

    /**
     * Builds one label per minute from 30 minutes before now to 30 minutes after, 61 labels in
     * all, each formatted by DateHelper.
     */
    private String[] getDebugOneHour() {
        ArrayList<String> hourList = new ArrayList<>();

        long current = DateHelper.createPOSIXTimeStamp(new Date());
        for(long startTime = current - 1800; startTime <= current + 1800; startTime+=60) {
            hourList.add("" + DateHelper.timeStampPosixToHourMinute(startTime));
        }

        return hourList.toArray(new String[0]);
    }

    /**
     * Labels are not zero-padded: index 0 is "0:00", index 19 is "9:30", index 47 is "23:30";
     * savePrescriptionFromUI splits them on the colon, so this format and that parsing must match.
     */
    private String[] getFullDayHours() {
        ArrayList<String> hoursList = new ArrayList<>();

        for(int i = 0; i <= 23; i++) {
            StringBuilder sb = new StringBuilder().append(i).append(":");
            StringBuilder sbHalf = new StringBuilder(sb);
            sb.append("00");
            sbHalf.append("30");

            hoursList.add(sb.toString());
            hoursList.add(sbHalf.toString());
        }

        return hoursList.toArray(new String[0]);
    }

    private String[] getDosagesSizeLabels(boolean isPill) {
        ArrayList<String> labels = new ArrayList<>();

        if(isPill) {

            // 0.25 is exact in binary, so the float sum reaches 6.0 exactly and the loop gives 24
            // labels; Float.toString writes whole values as "1.0".
            for(float start = (float)0.25; start <= 6.0f; start +=0.25) {
                labels.add(Float.toString(start));
            }
        } else {
            for(int i = 1; i <= 20; i++)
                labels.add(Integer.toString(i));
        }

        return labels.toArray(new String[0]);
    }

    /**
     * Builds one Dose per daily dosage from the seekbars' current labels and replaces the parent's
     * dose list; the dosage count must equal the one inflateDosages used, or the seekbar lists are
     * indexed out of range.
     */
    private void savePrescriptionFromUI() {
        ArrayList<Dose> doses = new ArrayList<>();
        for(int i = 0 ; i < prescriptionBeingCreated.getNrDosagesPerDay(); i++) {
            String hourMin = seekBarsDosageTimeWithTooltip.get(i).getCurrentElementLabel();

            //extract hour and minutes
            String[] hourMinString = hourMin.split(":");
            // A label such as "9:30" yields hour 9 and minutes 30.
            int hour = Integer.parseInt(hourMinString[0]);
            int mins = Integer.parseInt(hourMinString[1]);


            // DateHelper.getDateObject combines the hour and minute with the prescription's start
            // date, with zeros for the remaining two fields.
            Date startDate = DateHelper.getDateObject(hour,
                    mins, 0, 0,
                    prescriptionBeingCreated.getStartDate());

            // The size label parses as a float on both scales, so "1.5" and "3" both work.
            float dosageSize = Float.parseFloat(seekBarsDosageSizeWithTooltip.get(i).getCurrentElementLabel());

            Dose d = new Dose(DateHelper.createPOSIXTimeStamp(startDate), dosageSize);
            doses.add(d);
        }
        ((FragmentMetaAddDrug)getParentFragment()).setDosesCreatedInWizard(doses);

        MyLog.i(TAG, "created from UI doses:");
        for(Dose dose : doses)
            MyLog.i(TAG, dose.toString());
    }

    /**
     * Moves each dose time of the drug that is earlier than now forward by
     * DateHelper.DAY_IN_SECONDS, logging the time before and after.
     */
    private void performSingleDosageCheck(PrescriptionJson drug) {
        for(int i = 0; i < drug.dosage.size(); i++) {
            if(drug.hours.get(i) < DateHelper.createPOSIXTimeStamp(new Date())) {
                MyLog.i(TAG, "Dosage " + drug.drug + " postponed from "
                        + DateHelper.timeStampPOSIXToDate(drug.hours.get(i)));
                drug.hours.set(i, drug.hours.get(i) + DateHelper.DAY_IN_SECONDS);
                MyLog.i(TAG, "Dosage " + drug.drug + " postponed from "
                        + DateHelper.timeStampPOSIXToDate(drug.hours.get(i)));
            }
        }
    }
}
