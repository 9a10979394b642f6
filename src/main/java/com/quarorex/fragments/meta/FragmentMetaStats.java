/*
 * Hosts the stats tab's nested navigation: an upper stats screen is the root and a per-drug lower
 * screen is pushed over it with vertical slides, so Back slides it away again.
 * currentlySelectedDrug is held here for the children through its getter and setter.
 */
package com.quarorex.fragments.meta;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarorex.R;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.fragments.StatsFragmentDown;
import com.quarorex.fragments.StatsFragmentUp;
import com.quarorex.tools.MyLog;

public class FragmentMetaStats extends Fragment {

    private static final String TAG = "FragmentMetaAddDrug";
    public static final String TAG_STATS_UP = "TAG_STATS_UP";
    public static final String TAG_STATS_DOWN = "TAG_STATS_UP";

    /**
     * Only in memory: it is not written to the instance state, so a recreated container starts
     * with null.
     */
    Prescription currentlySelectedDrug;
    /**
     * 0 until the upper screen has been placed; both replace methods set it to 1.
     */
    private int TAG_NR = 0;

    public FragmentMetaStats(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView =
                inflater.inflate(R.layout._ft_meta, container, false);

        // A recreated tab keeps the children the framework restored.
        if(TAG_NR == 0 && savedInstanceState == null){
            replaceToStatsFragmentUp();
        }
        return rootView;
    }

    public Prescription getCurrentlySelectedDrug() {
        return currentlySelectedDrug;
    }

    public void setCurrentlySelectedDrug(Prescription currentlySelectedPres) {
        this.currentlySelectedDrug = currentlySelectedPres;
    }

    /**
     * Replaces the container without a back-stack entry, so the upper screen is the root.
     */
    public void replaceToStatsFragmentUp(){
        TAG_NR = 1;

        StatsFragmentUp f = new StatsFragmentUp();

        Bundle b = new Bundle();
        // Stored through putSerializable, so the flag is boxed to a Boolean.
        b.putSerializable("is_from_down", true);
        f.setArguments(b);

        getChildFragmentManager().beginTransaction()
                .replace(R.id.container, f, TAG_STATS_UP)
                .commit();
    }

    /**
     * The drug goes to the lower screen under "prescription"; both screens are tagged with the
     * value of TAG_STATS_UP, which TAG_STATS_DOWN also holds.
     */
    public void replaceToStatsFragmentDown(Prescription drug){
        TAG_NR = 1;

        Bundle bundle = new Bundle();
        bundle.putSerializable("prescription", drug);

        Fragment fragmentNext;
        fragmentNext = new StatsFragmentDown();
        fragmentNext.setArguments(bundle);
        // Down and up slides when pushing; the reverse slides run when Back pops the lower screen.
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_down,R.animator.slide_out_up, R.animator.slide_in_up,R.animator.slide_out_down)
                .replace(R.id.container, fragmentNext, TAG_STATS_UP)
                .addToBackStack(TAG_STATS_UP)
                .commit();
    }



    /**
     * Reuses or reflectively creates the child for drugTAG and pushes it with enter and exit
     * slides only.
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
