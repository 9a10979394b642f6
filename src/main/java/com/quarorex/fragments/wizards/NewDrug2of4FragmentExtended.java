/*
 * Second step of an add-drug wizard hosted in a parent FragmentMetaAddDrug. It shows seek bars
 * with preset choices for start date, dose interval, doses per day, unit type and treatment
 * length, plus expandable date and number pickers as free-entry alternatives for three of them.
 * onCreateView takes the prescription held by the parent, checks whether it is already stored, and
 * presets the controls from it through the index-mapping helpers. While the fragment is resumed it
 * receives the activity's action-bar arrow clicks; the right arrow reads the controls back through
 * the inverse mappings into the prescription, hands it to the parent and moves on to step 3. For
 * each expandable field, the visibility of its expandable layout tells which control is in use,
 * and both the click handlers and the read-back rely on it.
 */
package com.quarorex.fragments.wizards;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarorex.NewMainActivity;
import com.quarorex.R;
import com.quarorex.activities.NewMenuButtonProvider;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.data.database.ormlite.repos.PrescriptionRepository;
import com.quarorex.fragments.meta.FragmentMetaAddDrug;
import com.quarorex.graphics.SeekBarWithTooltip;
import com.quarorex.interfaces.IABNavClickedListener;
import com.quarorex.tools.DateHelper;
import com.quarorex.tools.MyLog;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Date;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.numberpicker.NumberPicker;

/**
 * Implements IABNavClickedListener so the hosting activity can forward left and right action-bar
 * arrow clicks here; registration follows onResume and onPause.
 */
public class NewDrug2of4FragmentExtended extends Fragment implements IABNavClickedListener {

    public static final String TAG = "NewDrug2of4FragmentExtended";
    DatePicker dpTreatmentStart;
    SeekBarWithTooltip seekbarTreatmentStartTime, seekbarHowOftenDrug, seekbarNrDosages, seekbarDrugUnitType, seekbarTreatmentLength;
    RelativeLayout layoutSticky1TreatmentStart, layoutSticky2HowOftenDrug, layoutSticky3NUmberDosesPerDay, layoutSticky4DrugUnits, layoutSticky5TreatmentLength;
    RelativeLayout buttonExpandTreatmentStart;
    RelativeLayout buttonExpandHowOftenTakeDrug;
    RelativeLayout buttonExpandTreatmentLength;
    LinearLayout expandableLayoutTretmentStart;
    LinearLayout expandableLayoutHowOftenTakeDrug;
    LinearLayout expandableLayoutTreatmentLength;
    ImageView ivArrowStartTreatment, ivArrowExpandHowOftenDrug, ivArrowExpandTreatmentLength;
    NumberPicker npHowOften, npTreatmentLength;
    /**
     * Prescription shared with the parent fragment; it is null on a fresh wizard and is either
     * created or updated in place when the user moves forward.
     */
    Prescription  prescriptionBeingCreated;
    /**
     * Used only to check whether the prescription already has a stored id, which switches the seek
     * bars into edit mode.
     */
    PrescriptionRepository presRepo;

    public NewDrug2of4FragmentExtended() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout._ft_add_flow_2, container, false);
        MyLog.i(TAG, "onCreateView");

        seekbarTreatmentStartTime = (SeekBarWithTooltip) rootView.findViewById(R.id.seekbar_start_of_treatment);
        seekbarHowOftenDrug = (SeekBarWithTooltip) rootView.findViewById(R.id.seekbar_how_often_drug);
        seekbarNrDosages = (SeekBarWithTooltip) rootView.findViewById(R.id.seekbar_nr_of_dosages);
        seekbarDrugUnitType = (SeekBarWithTooltip) rootView.findViewById(R.id.seekbar_drug_unit_type);
        seekbarTreatmentLength = (SeekBarWithTooltip) rootView.findViewById(R.id.seekbar_treatment_length);
        layoutSticky1TreatmentStart = (RelativeLayout) rootView.findViewById(R.id.layout_sticky_header_treatment_start_time);
        layoutSticky2HowOftenDrug = (RelativeLayout) rootView.findViewById(R.id.layout_sticky_header_how_often_drug);
        layoutSticky3NUmberDosesPerDay = (RelativeLayout) rootView.findViewById(R.id.layout_sticky_header_number_doses_per_day);
        layoutSticky4DrugUnits = (RelativeLayout) rootView.findViewById(R.id.layout_sticky_header_drug_units);
        layoutSticky5TreatmentLength = (RelativeLayout) rootView.findViewById(R.id.layout_sticky_header_treatment_length);
        buttonExpandTreatmentStart = (RelativeLayout) rootView.findViewById(R.id.button_expand_treatment_start_time);

        expandableLayoutTretmentStart = (LinearLayout) rootView.findViewById(R.id.expandable_layout_treatment_start_time);
        ivArrowStartTreatment = (ImageView) rootView.findViewById(R.id.iv_arrow_expand_start_treatment);
        dpTreatmentStart = (DatePicker) rootView.findViewById(R.id.date_picker_treatment_start);
        dpTreatmentStart.setCalendarViewShown(false);

        buttonExpandHowOftenTakeDrug = (RelativeLayout) rootView.findViewById(R.id.button_expand_how_often_take);
        expandableLayoutHowOftenTakeDrug = (LinearLayout) rootView.findViewById(R.id.expandable_layout_how_often_take_drug);
        ivArrowExpandHowOftenDrug = (ImageView) rootView.findViewById(R.id.iv_arrow_expand_how_often_take_drug);
        npHowOften = (NumberPicker) rootView.findViewById(R.id.numberPicker_how_often_take_drug);

        buttonExpandTreatmentLength = (RelativeLayout) rootView.findViewById(R.id.button_expand_treatment_length);
        expandableLayoutTreatmentLength = (LinearLayout) rootView.findViewById(R.id.expandable_layout_treatment_length);
        ivArrowExpandTreatmentLength = (ImageView) rootView.findViewById(R.id.iv_arrow_expand_treatment_length);
        npTreatmentLength = (NumberPicker) rootView.findViewById(R.id.numberPicker_treatment_length);


        // The parent must be a FragmentMetaAddDrug or the cast throws; the prescription it returns
        // may be null when nothing has been entered yet.
        prescriptionBeingCreated = ((FragmentMetaAddDrug)getParentFragment()).getPrescriptionCreatingInWizard();
        presRepo = new PrescriptionRepository(getActivity());
        //an already stored prescription means the drug is being edited
        boolean isDrugEdited = false;
        // A null prescription short-circuits before idExists, so the repository is queried only
        // for an existing object.
        if (prescriptionBeingCreated != null && presRepo.idExists(prescriptionBeingCreated) ) {
            isDrugEdited = true;
        }

        // configureViews runs before configureSeekBars because edit mode may push a stored
        // interval or length into the number pickers, which need their ranges set first.
        configureViews();
        configureSeekBars(isDrugEdited);
        if (!isHidden()) configureAB(); //a hidden fragment does not set the action bar, so it does not override the visible one
        configureListeners();

        return rootView;
    }

    @Override
    public void onResume() {
        // Registers this fragment as the arrow listener only while resumed; an activity that does
        // not implement NewMenuButtonProvider fails fast with IllegalStateException.
        if (!(getActivity() instanceof NewMenuButtonProvider)) {
            throw new IllegalStateException("Activity should be an instance of NewMenuButtonProvider ");
        } else {
            ((NewMenuButtonProvider)getActivity()).setABArrowClickedListener(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Clears the listener on pause so arrow clicks stop reaching a fragment that is no longer
        // in the foreground, with the same activity type check as onResume.
        if (!(getActivity() instanceof NewMenuButtonProvider)) {
            throw new IllegalStateException("Activity should be an instance of NewMenuButtonProvider ");
        } else {
            ((NewMenuButtonProvider)getActivity()).setABArrowClickedListener(null);
        }
        super.onPause();
    }


    @Override
    public void onLeftNavClicked() {
        // The left arrow behaves like the system back key; values on this screen are not copied
        // into the prescription on this path.
        getActivity().onBackPressed();
    }

    @Override
    public void onRightNavClicked() {
        // The controls are copied into the prescription first, so the parent holds the updated
        // prescription before it replaces this step with step 3.
        inflateCreatedDrugWithControls();
        ((FragmentMetaAddDrug)getParentFragment()).replaceToAddDrugWizard3();
    }

    private void configureAB() {
        //configure activity bar to show wizard buttons (arrow and names)
        NewMenuButtonProvider activity =  (NewMenuButtonProvider) getActivity();
        // Sets the step title and shows both wizard arrows, so the user can go back or forward
        // from this step.
        activity.setActionBarTitle(getString(R.string.new_drug_2of4_title_step));
        activity.setArrowsVisibility(NewMainActivity.ARROWS_BOTH);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void configureViews() {
        //configure numberpickers
        npHowOften.setMaxValue(500);
        // Both pickers are limited to 2..500 without wraparound, so scrolling stops at the ends
        // instead of jumping from 500 back to 2; a value of 1 is covered by the first seek-bar
        // preset of each field.
        npHowOften.setMinValue(2);
        npHowOften.setFocusable(true);
        npHowOften.setFocusableInTouchMode(true);
        npHowOften.setWrapSelectorWheel(false);

        npTreatmentLength.setMaxValue(500);
        npTreatmentLength.setMinValue(2);
        npTreatmentLength.setFocusable(true);
        npTreatmentLength.setFocusableInTouchMode(true);
        npTreatmentLength.setWrapSelectorWheel(false);

        // Today at 00:00 is the minimum, so the whole current day stays selectable; the call is
        // made only on API 14 and later, as the version check and TargetApi annotation require.
        Date todaysZeroDate = DateHelper.getDateObject(0, 0, 0, 0, new Date());
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dpTreatmentStart.setMinDate(todaysZeroDate.getTime());
        }
    }

    private void configureListeners(){
        //listeners
        buttonExpandTreatmentStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //seekbar is enabled only while the layout is collapsed
                if (expandableLayoutTretmentStart.getVisibility() == View.VISIBLE)
                    seekbarTreatmentStartTime.setEnabled(true);
                else
                    seekbarTreatmentStartTime.setEnabled(false);

                // Visibility is read before the toggle. A visible layout is about to collapse, so
                // its seek bar becomes usable again; a hidden one is about to expand, so its seek
                // bar is disabled in favour of the date picker.
                handleOnLayoutExpandCollapseClick(expandableLayoutTretmentStart, ivArrowStartTreatment);
            }
        });

        buttonExpandHowOftenTakeDrug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //seekbar is enabled only while the layout is collapsed
                if (expandableLayoutHowOftenTakeDrug.getVisibility() == View.VISIBLE)
                    seekbarHowOftenDrug.setEnabled(true);
                else
                    seekbarHowOftenDrug.setEnabled(false);

                // Same pattern as the start-date header: the seek bar state follows the visibility
                // before the toggle, here pairing the interval seek bar with npHowOften.
                handleOnLayoutExpandCollapseClick(expandableLayoutHowOftenTakeDrug, ivArrowExpandHowOftenDrug);
            }
        });

        buttonExpandTreatmentLength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //seekbar is enabled only while the layout is collapsed
                if (expandableLayoutTreatmentLength.getVisibility() == View.VISIBLE)
                    seekbarTreatmentLength.setEnabled(true);
                else
                    seekbarTreatmentLength.setEnabled(false);

                // Same pattern again, pairing the treatment-length seek bar with
                // npTreatmentLength.
                handleOnLayoutExpandCollapseClick(expandableLayoutTreatmentLength, ivArrowExpandTreatmentLength);
            }
        });
    }

    /**
     * Toggles one expandable section from its current visibility. A hidden or gone layout is
     * expanded and its arrow turned to 90 degrees; a visible one is collapsed and the arrow turned
     * back to 0. Because only one float is given, the animator runs from the arrow's current angle
     * to that target.
     */
    private void handleOnLayoutExpandCollapseClick(LinearLayout layoutToExpandCollapse, ImageView arrowImage){
        if (layoutToExpandCollapse.getVisibility() != View.VISIBLE) {
            ObjectAnimator.ofFloat(arrowImage, "rotation", new float[]{90.0f}).start();
            expand(layoutToExpandCollapse);
        } else if (layoutToExpandCollapse.getVisibility() == View.VISIBLE){
            ObjectAnimator.ofFloat(arrowImage, "rotation", new float[]{0.0f}).start();
            collapse(layoutToExpandCollapse);
        }
    }

    /**
     * Fills each seek bar's labels and picks its starting element; in edit mode the values come
     * from the stored prescription, otherwise every seek bar starts at its first element.
     */
    private void configureSeekBars(boolean isPrescriptionEdited){
        //set values labels in seekbars
        String[] treatmentStartLabels = getResources().getStringArray(R.array.treatment_start_time);
        seekbarTreatmentStartTime.setValuesLabels(treatmentStartLabels);

        if (isPrescriptionEdited) {  //editing mode
            // In edit mode the start seek bar is moved to 50 with its tooltip hidden.
            // inflateCreatedDrugWithControls treats a hidden tooltip as the signal to keep the
            // stored startDate instead of recomputing it from today.
            seekbarTreatmentStartTime.setProgress(50);
            seekbarTreatmentStartTime.setTooltipVisibility(View.INVISIBLE);
        } else {
            seekbarTreatmentStartTime.setIndexOfCurrentElement(0);
        }



        seekbarHowOftenDrug.setValuesLabels(getResources().getStringArray(R.array.dosage_interval_labels));
        if (isPrescriptionEdited) {
            // A stored interval that is one of the seven presets selects that preset, for example
            // 7 days gives index 3. Any other value, such as 14, gives -1, so the seek bar is
            // disabled, the interval section is expanded and the number picker is set to 14.
            int seekbarIndexOfInterval = getSeekbarIndexFromInterval(prescriptionBeingCreated.daysInterval);
            if (seekbarIndexOfInterval != -1) {
                seekbarHowOftenDrug.setIndexOfCurrentElement(seekbarIndexOfInterval);
            } else {
                seekbarHowOftenDrug.setEnabled(false);
                handleOnLayoutExpandCollapseClick(expandableLayoutHowOftenTakeDrug, ivArrowExpandHowOftenDrug);
                MyLog.i("NewDrug2of4FragmentExtended", "setting days Interval:" + prescriptionBeingCreated.daysInterval);
                npHowOften.setValue(prescriptionBeingCreated.daysInterval);
            }
        } else {
            seekbarHowOftenDrug.setIndexOfCurrentElement(0);
        }


        seekbarNrDosages.setValuesLabels(getDosagesLabels());
        if (isPrescriptionEdited){
            // Index is the dose count minus one, for example 3 stored doses select index 2,
            // labelled "3 x" plus the daily string; an empty dose list would give index -1.
            seekbarNrDosages.setIndexOfCurrentElement(prescriptionBeingCreated.doses.size()-1);
        } else {
            seekbarNrDosages.setIndexOfCurrentElement(0);
        }


        seekbarDrugUnitType.setValuesLabels(getResources().getStringArray(R.array.drug_unit_type));
        if (isPrescriptionEdited) {
            // The inverse of getDrugUnitTypeFromSeekbar: types 0 to 4 are their own positions, and
            // a higher type is one past its position.
            seekbarDrugUnitType.setIndexOfCurrentElement(prescriptionBeingCreated.unitType > 4 ? prescriptionBeingCreated.unitType - 1 : prescriptionBeingCreated.unitType);
        } else {
            seekbarDrugUnitType.setIndexOfCurrentElement(0);
        }

        seekbarTreatmentLength.setValuesLabels(getResources().getStringArray(R.array.treatment_length_labels));
        if (isPrescriptionEdited) {
            // Same fallback as the interval. Lengths 1 to 14 and 21, 30, 60, 90 and 178 select a
            // preset, for example 30 gives index 15, while a length such as 45 expands the
            // treatment-length section and puts 45 into the number picker.
            int seekbarPosition = getSeekbarIndexFromTreatmentLength(prescriptionBeingCreated.days);
            if (seekbarPosition != -1){
                seekbarTreatmentLength.setIndexOfCurrentElement(seekbarPosition);
            } else {
                seekbarTreatmentLength.setEnabled(false);
                handleOnLayoutExpandCollapseClick(expandableLayoutTreatmentLength, ivArrowExpandTreatmentLength);
                npTreatmentLength.setValue(prescriptionBeingCreated.days);
            }
        } else {
            seekbarTreatmentLength.setIndexOfCurrentElement(0);
        }
    }

    /**
     * Animates a section's height from its current measured height down to zero, then sets it GONE
     * on the last frame so the visibility checks elsewhere see it as collapsed.
     */
    private static void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                }else{
                    // At interpolatedTime 0.25 on a 400 px section the height becomes 400 - 100 =
                    // 300 px; requestLayout makes the new height take effect on each frame.
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration is the height in dp, doubled, so collapsing runs at about 0.5 dp per ms; for
        // 300 px at density 2 that is 150 * 2 = 300 ms. The int cast truncates before doubling.
        a.setDuration((int)(initialHeight / view.getContext().getResources().getDisplayMetrics().density)*2);
        view.startAnimation(a);
    }

    /**
     * Measures the section to find its full height, starts it at height 0 but VISIBLE, then grows
     * it frame by frame. On the last frame the height returns to WRAP_CONTENT, so later content
     * changes are not clipped to the measured size.
     */
    private static void expand(final View view) {

        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targtetHeight = view.getMeasuredHeight();
        MyLog.i(TAG, "Expands, targetet height:" + targtetHeight);
        // Height is zeroed before VISIBLE is set, so the section does not appear at full height
        // before the first animation frame.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation(){
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT :
                        (int)(targtetHeight * interpolatedTime);
                        view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        int duration = (int)(targtetHeight / view.getContext().getResources().getDisplayMetrics().density);

        MyLog.i(TAG, "duration:" + duration);
        // Example: a 300 px section at density 2 expands in 150 ms, half the collapse time for the
        // same section.
        a.setDuration(duration);
        view.startAnimation(a);
    }

    /**
     * Builds eight labels for one to eight doses per day. Index 0 is the "once" and "daily"
     * strings joined with a space, and index i is i+1 followed by " x " and the daily string, so
     * index 3 gives "4 x " plus daily. Index i therefore means i+1 doses, matching
     * getNrDosagesFromSeekbar.
     */
    private String[] getDosagesLabels(){
        int nrDosages = 8;
        String once = getString(R.string.once);
        String daily = getString(R.string.daily);
        String[] nrDosagesLabels = new String[nrDosages];
        nrDosagesLabels[0] = once + " " + daily;
        for (int i = 1; i < nrDosages; i++){
            nrDosagesLabels[i] = (i+1) + " x " + daily;
        }

        return nrDosagesLabels;
    }

    /**
     * Reads each field back from whichever control is active, decided by the visibility of the
     * field's expandable layout. It then either builds a new Prescription or overwrites the four
     * fields of the existing one, sets the dose count and stores the result on the parent.
     */
    private void inflateCreatedDrugWithControls(){

        //inflate data from seekbars
        long presStart;
        int interval;
        int nrDosages;
        int drugUnitType;
        int lengthOfTreatment;

        //treatment start
        if (expandableLayoutTretmentStart.getVisibility() != View.VISIBLE) {
            if (seekbarTreatmentStartTime.getTooltipVisibility() != View.VISIBLE) {
                //user has not set any value, take value from created prescription
                presStart = prescriptionBeingCreated.startDate;
            } else {
                presStart = getPrescriptionStartDateFromUI(seekbarTreatmentStartTime.getCurrentElementIndex());
            }
        }
        else {
            //take the day from the date picker and set the time to 00:00.00 of that day

            int day = dpTreatmentStart.getDayOfMonth();
            int month = dpTreatmentStart.getMonth();
            int year = dpTreatmentStart.getYear();
            // The picker month is zero-based, so one is added before building the date, and the
            // time of day is then cleared to midnight.
            Date dateFromPicker = com.quarorex.tools.DateHelper.getDateObject(day, month+1, year);
            presStart = com.quarorex.tools.DateHelper.getDateObjectInPOSIX(0, 0, 0, 0, dateFromPicker);
        }

        //how often take drug
        if (expandableLayoutHowOftenTakeDrug.getVisibility() != View.VISIBLE)
            interval = getIntervalFromSeekbar(seekbarHowOftenDrug.getCurrentElementIndex());
        else
            interval = npHowOften.getValue();

        //nr of dosages per day
        nrDosages = getNrDosagesFromSeekbar(seekbarNrDosages.getCurrentElementIndex());

        //drug unit type
        drugUnitType = getDrugUnitTypeFromSeekbar(seekbarDrugUnitType.getCurrentElementIndex());

        //how long take
        if (expandableLayoutTreatmentLength.getVisibility() != View.VISIBLE)
            lengthOfTreatment = getLengthOfTreatment(seekbarTreatmentLength.getCurrentElementIndex());
        else
            lengthOfTreatment = npTreatmentLength.getValue();

        // A new prescription is built only when the parent had none; an existing one keeps its
        // other fields, including whatever marked it as stored.
        if (prescriptionBeingCreated == null){
            prescriptionBeingCreated = new Prescription(presStart, interval, drugUnitType, lengthOfTreatment);
        } else {
            prescriptionBeingCreated.startDate = presStart;
            prescriptionBeingCreated.daysInterval = interval;
            prescriptionBeingCreated.unitType = drugUnitType;
            prescriptionBeingCreated.days = lengthOfTreatment;
        }

        // The dose count is applied after either branch, since the constructor takes no dose
        // count.
        prescriptionBeingCreated.setNrDosagesPerDay(nrDosages); //this sets number of doses
        ((FragmentMetaAddDrug)getParentFragment()).setPrescriptionCreatingInWizard(prescriptionBeingCreated);
        MyLog.i(TAG, "inflating prescription:" + prescriptionBeingCreated);

    }

    /**
     * Converts the start seek-bar position into an offset from now: days for positions 0 to 4 and
     * one month for position 5. It then clears the time to midnight, so position 4 gives today
     * plus 7 days at 00:00.
     */
    private long getPrescriptionStartDateFromUI(int currentElementIndex){
        Date dateOfPresStart = null;

        //get date now, as a start day
        Date dateToday = new Date();

        //start date depends on the value selected in the seekbar
        switch (currentElementIndex){
            case 0: //today
                dateOfPresStart = com.quarorex.tools.DateHelper.getNextDay(dateToday, 0);
                break;
            case 1: //tomorrow
                dateOfPresStart = com.quarorex.tools.DateHelper.getNextDay(dateToday, 1);
                break;
            case 2: //day after tomorrow
                dateOfPresStart = com.quarorex.tools.DateHelper.getNextDay(dateToday, 2);
                break;
            case 3: //3 days after today
                dateOfPresStart = com.quarorex.tools.DateHelper.getNextDay(dateToday, 3);
                break;
            case 4: //7 days after today
                dateOfPresStart = com.quarorex.tools.DateHelper.getNextDay(dateToday, 7);
                break;
            case 5: //one next month
                dateOfPresStart = com.quarorex.tools.DateHelper.getNextMonth(dateToday, 1);
                break;
        }

        return com.quarorex.tools.DateHelper.getDateObjectInPOSIX(0, 0, 0, 0, dateOfPresStart); //sets hour to 0;00.00.000
    }

    /**
     * Position-to-days table for the seven interval presets. getSeekbarIndexFromInterval is its
     * exact inverse, so both must change together and stay in step with the order of the interval
     * labels array. A position past 6 throws UnsupportedOperationException.
     */
    private int getIntervalFromSeekbar(int seekbarPosition){
        int interval;

        //maps the seekbar position to the days interval stored in the DB
        if (seekbarPosition == 0)
            interval = 1; //every day
        else if (seekbarPosition == 1)
            interval = 2; //every 2 days
        else if (seekbarPosition == 2)
            interval = 3; //every 3 days
        else if (seekbarPosition == 3)
            interval = 7; //every week(7 days)
        else if (seekbarPosition == 4)
            interval = 30; //every month(30 days)
        else if (seekbarPosition == 5)
            interval = 90; //every quarter(90 days)
        else if (seekbarPosition == 6)
            interval = 178; //every 6 months(178 days)
        else
            throw new UnsupportedOperationException("could not find proper seekbar position");

        return interval;
    }

    /**
     * Returns -1 instead of throwing, so configureSeekBars can fall back to the number picker for
     * intervals outside the presets.
     */
    private int getSeekbarIndexFromInterval(int interval){
        int index;

        if (interval == 1)
            index = 0; //every day
        else if (interval == 2)
            index = 1; //every 2 days
        else if (interval == 3)
            index = 2; //every 3 days
        else if (interval == 7)
            index = 3; //every week(7 days)
        else if (interval == 30)
            index = 4; //every month(30 days)
        else if (interval == 90)
            index = 5; //every quarter(90 days)
        else if (interval == 178)
            index = 6; //every six months(178 days)
        else
            return -1; //it doesn't match any of defined values, the number picker is used instead
        return index;
    }

    /**
     * Inverse of getLengthOfTreatment: days 1 to 14 map to positions 0 to 13, so 10 days gives
     * index 9, and the five longer presets map to 14 through 18. Anything else, including zero or
     * negative lengths, returns -1.
     */
    private int getSeekbarIndexFromTreatmentLength(int lengthOfTreatment){
        int index;

        if (lengthOfTreatment >= 1 && lengthOfTreatment <= 14)
            index = lengthOfTreatment-1;
        else if (lengthOfTreatment == 21)
            index = 14;
        else if (lengthOfTreatment == 30)
            index = 15;
        else if (lengthOfTreatment == 60)
            index = 16;
        else if (lengthOfTreatment == 90)
            index = 17;
        else if (lengthOfTreatment == 178)
            index = 18;
        else
            return -1;

        return index;
    }


    /**
     * The dose count is the position plus one, so the eight label positions give one to eight
     * doses.
     */
    private int getNrDosagesFromSeekbar(int seekbarPosition){
        // index 0 means 1 dose on day (seekbar index = 0, so we add 1)
        return (seekbarPosition + 1);
    }

    /**
     * Positions 0 to 4 map to the named unit constants of Prescription. Any higher position maps
     * to position + 1, for example position 5 gives type 6, which is why configureSeekBars
     * subtracts one again for types above 4.
     */
    private int getDrugUnitTypeFromSeekbar(int seekbarPosition){
        int drugUnitType;

        if (seekbarPosition == 0)
            drugUnitType = Prescription.UNIT_PILL;
        else if (seekbarPosition == 1)
            drugUnitType = Prescription.UNIT_SPOON;
        else if (seekbarPosition == 2)
            drugUnitType = Prescription.UNIT_GRAM;
        else if (seekbarPosition == 3)
            drugUnitType = Prescription.UNIT_DROP;
        else if (seekbarPosition == 4)
            drugUnitType = Prescription.UNIT_INHALATION;
        else
            drugUnitType = seekbarPosition+1;

        return drugUnitType;
    }

    /**
     * Inverse of getSeekbarIndexFromTreatmentLength over the 19 length presets; positions outside
     * 0 to 18 throw.
     */
    private int getLengthOfTreatment(int seekbarPosition){
        int lengthOfTreatment;

        if (seekbarPosition >= 0 && seekbarPosition <=13) //for first 14 elements index + 1 = days of treatment length
            lengthOfTreatment = seekbarPosition+1;
        else if (seekbarPosition == 14) //21 days (3 weeks)
            lengthOfTreatment = 21;
        else if (seekbarPosition == 15) //30 days (a month)
            lengthOfTreatment = 30;
        else if (seekbarPosition == 16) //60 days (2 months)
            lengthOfTreatment = 60;
        else if (seekbarPosition == 17) //90 days (3 months)
            lengthOfTreatment = 90;
        else if (seekbarPosition == 18) //178 days (6 months)
            lengthOfTreatment = 178;
        else
            throw new UnsupportedOperationException(); //should never happen

        return lengthOfTreatment;
    }
}
