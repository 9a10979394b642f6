/*
 * Hosts the plan-today tab's nested navigation: the root is a plan for the moment the root is
 * placed, and drug details are pushed over it with slide animations. The root is tagged with
 * FragmentMetaCalendar.TAG_CALENDAR_MAIN, whose value equals TAG_PLAN_TODAY_MAIN.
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
import com.quarorex.fragments.DrugDetailsFragment;
import com.quarorex.fragments.PlanTodayFragment;
import com.quarorex.tools.MyLog;

import java.util.Date;

public class FragmentMetaPlanToday extends Fragment {

    private static final String TAG = "FragmentMetaAddDrug";
    public static final String TAG_PLAN_TODAY_MAIN = "TAG_CALENDAR_MAIN";
    public static final String TAG_PLAN_TODAY_MAIN_DRUG_DETAILS = "DrugListFragment";

    /**
     * -1 until replaceToPlanTodayMain has run; then 0.
     */
    private int TAG_NR = -1;

    public FragmentMetaPlanToday(){

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView =
                inflater.inflate(R.layout._ft_meta, container, false);

        // A recreated tab keeps the children the framework restored.
        if(TAG_NR == -1 && savedInstanceState == null){
            replaceToPlanTodayMain();
        }

        return rootView;
    }

    public void replaceToPlanTodayMain(){
        TAG_NR = 0;

        FragmentManager fm = getChildFragmentManager();
        PlanTodayFragment f = new PlanTodayFragment();

        // Read on each call, so the plan is for the time the root was placed; the stored value
        // does not move forward while the screen stays open.
        Date todaysDate = new Date();

        Bundle b = new Bundle();
        b.putLong("date_long", todaysDate.getTime());
        // True here, while the calendar tab passes false for a chosen day.
        b.putBoolean("is_for_today",true);
        f.setArguments(b);

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, f,FragmentMetaCalendar.TAG_CALENDAR_MAIN);
        ft.commit();
    }

    public void replaceToDrugDetails(Prescription pres ){
        DrugDetailsFragment fragment = new DrugDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("prescription", pres);
        // 1 identifies this tab as the origin of the details screen.
        bundle.putInt("drug_details_from", 1);
        fragment.setArguments(bundle);

        // The fragment tag comes from FragmentMetaCalendar and the back-stack name from this
        // class; both hold the same string.
        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.slide_in_right,R.animator.slide_out_left, R.animator.slide_in_left,R.animator.slide_out_right)
                .replace(R.id.container, fragment, FragmentMetaCalendar.TAG_CALENDAR_MAIN_DRUG_DETAILS)
                .addToBackStack(TAG_PLAN_TODAY_MAIN_DRUG_DETAILS)
                .commit();

    }

    /**
     * Reuses or reflectively creates the child for drugTAG and pushes it; with only two animations
     * set, popping it is not animated.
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
