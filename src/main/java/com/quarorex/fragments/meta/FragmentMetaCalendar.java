/*
 * Hosts the calendar tab's nested navigation in R.id.container: the calendar wrapper is the root,
 * and a day plan for a tapped date or a drug details screen is pushed over it as a back-stack
 * entry with slide animations. TAG_NR only tells onCreateView whether the root has already been
 * placed, so a re-created view keeps the children already in the child manager.
 */
package com.quarorex.fragments.meta;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarorex.R;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.fragments.CalendarWrapper;
import com.quarorex.fragments.DrugDetailsFragment;
import com.quarorex.fragments.PlanTodayWrapper;
import com.quarorex.tools.MyLog;

import java.util.Date;

public class FragmentMetaCalendar extends Fragment {

    private static final String TAG = "FragmentMetaAddDrug";
    public static final String TAG_CALENDAR_MAIN = "TAG_CALENDAR_MAIN";
    public static final String TAG_CALENDAR_PLAN_TODAY = "TAG_CALENDAR_PLAN_TODAY";
    public static final String TAG_CALENDAR_MAIN_DRUG_DETAILS = "DrugListFragment";

    /**
     * 0 until replaceToCalendarMain runs, then 1.
     */
    private int TAG_NR = 0;

    public FragmentMetaCalendar(){

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView =
                inflater.inflate(R.layout._ft_meta, container, false);

        // A recreated tab keeps the children the framework restored.
        if(TAG_NR == 0 && savedInstanceState == null){
            replaceToCalendarMain();
        }

        return rootView;
    }

    /**
     * Committed without addToBackStack, so the calendar stays at the bottom of the nested stack
     * and is not popped by Back.
     */
    public void replaceToCalendarMain(){
        TAG_NR = 1;

        FragmentManager fm = getChildFragmentManager();
        CalendarWrapper f = new CalendarWrapper();

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, f,TAG_CALENDAR_MAIN);
        ft.commit();
    }

    public void replaceToCalendarPlanDay(Date clickedDate){
        Bundle b = new Bundle();
        // The date travels as milliseconds since the epoch; is_for_today is false here, while the
        // plan-today tab passes true.
        b.putLong("date_long", clickedDate.getTime());
        b.putBoolean("is_for_today", false);

        PlanTodayWrapper fragment = new PlanTodayWrapper();
        fragment.setArguments(b);

        // Four animations, so Back reverses the slide when the day plan is popped.
        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.slide_in_right,R.animator.slide_out_left, R.animator.slide_in_left,R.animator.slide_out_right)
                .replace(R.id.container, fragment, TAG_CALENDAR_PLAN_TODAY)
                .addToBackStack(TAG_CALENDAR_PLAN_TODAY)
                .commit();
    }

    public void replaceToCalendarDrugDetails(Prescription pres ){
        DrugDetailsFragment fragment = new DrugDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("prescription", pres);
        // 2 marks the calendar as the origin; the add-drug and plan-today containers pass 0 and 1.
        bundle.putInt("drug_details_from", 2);
        fragment.setArguments(bundle);

        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.slide_in_right,R.animator.slide_out_left, R.animator.slide_in_left,R.animator.slide_out_right)
                .replace(R.id.container, fragment, "DrugListFragment")
                .addToBackStack("DrugListFragment")
                .commit();

    }

    /**
     * Reuses a child already tagged drugTAG or creates one by reflection, then pushes it under the
     * same name; only enter and exit animations are set, so popping the entry runs no animation.
     */
    private void replaceToFragmentWithAnimation(Class drugFragmentClass, String drugTAG, int nrOfTAG){

        Fragment f;

        TAG_NR = nrOfTAG;

        f = getChildFragmentManager().findFragmentByTag(drugTAG);

        if(f == null){
            try {
                f = (Fragment)drugFragmentClass.newInstance();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else {
            MyLog.i(TAG,"Fragment 2 report existed!!! ");
        }

        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_right,R.animator.slide_out_left)
                .replace(R.id.container, f,drugTAG)
                .addToBackStack(drugTAG)
                .commit();
    }


}
