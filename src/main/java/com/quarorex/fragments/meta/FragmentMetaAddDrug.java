/*
 * Hosts one tab's nested navigation inside R.id.container: a drug list as root, four wizard steps
 * pushed one after another, and a drug details screen. The container owns the draft the wizard
 * steps build up (prescription, doses, drug name and its isPolish flag), exposed through getters
 * and setters and written to the instance state so a recreated tab keeps it. The list and the
 * first wizard step pop the nested back stack first, and the list also wipes the draft; steps 2 to
 * 4 are pushed as entries so Back walks to the previous step.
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
import com.quarorex.data.database.ormlite.model.Dose;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.fragments.DrugDetailsFragment;
import com.quarorex.fragments.DrugListFragment;
import com.quarorex.fragments.wizards.NewDrug1of4Fragment;
import com.quarorex.fragments.wizards.NewDrug2of4FragmentExtended;
import com.quarorex.fragments.wizards.NewDrug3of4FragmentEnhanced;
import com.quarorex.fragments.wizards.NewDrug4of4Fragment;
import com.quarorex.tools.MyLog;

import java.util.ArrayList;

public class FragmentMetaAddDrug extends Fragment {


    private static final String TAG = "FragmentMetaAddDrug";
    public static final String TAG_ADD_DRUG_LIST = "TAG_ADD_DRUG_LIST";
    public static final String TAG_ADD_DRUG_STEP_1 = "TAG_ADD_DRUG_STEP_1";
    public static final String TAG_ADD_DRUG_STEP_2 = "TAG_ADD_DRUG_STEP_2";
    public static final String TAG_ADD_DRUG_STEP_3 = "TAG_ADD_DRUG_STEP_3";
    public static final String TAG_ADD_DRUG_STEP_4 = "TAG_ADD_DRUG_STEP_4";
    public static final String TAG_ADD_DRUG_DETAILS = "DrugListFragment";

    /**
     * -1 until a child has been shown, then 0 for the list or 1 to 4 for the wizard step last
     * placed; onCreateView seeds the list only while it is -1.
     */
    private int TAG_NR = -1;

    /**
     * Draft shared by the wizard steps; reset to null and false by the list and by a wizard start
     * that is not an edit.
     */
    Prescription prescriptionCreatingInWizard;
    String drugNameCreatedInWizard;
    boolean isDrugCreatedInWizardPolish;
    ArrayList<Dose> dosesCreatedInWizard;

    public FragmentMetaAddDrug(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated tab gets back the draft of the wizard step restored in it.
        if(savedInstanceState != null){
            // Keys match those written in onSaveInstanceState; a missing key reads back as null,
            // or false for the boolean.
            prescriptionCreatingInWizard = (Prescription) savedInstanceState.getSerializable("prescription");
            dosesCreatedInWizard = (ArrayList<Dose>) savedInstanceState.getSerializable("doses");
            drugNameCreatedInWizard = savedInstanceState.getString("drug_name");
            isDrugCreatedInWizardPolish = savedInstanceState.getBoolean("is_polish");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the draft on every state save lets a recreated tab continue an unfinished wizard
        // with the same values.
        outState.putSerializable("prescription", prescriptionCreatingInWizard);
        outState.putSerializable("doses", dosesCreatedInWizard);
        outState.putString("drug_name", drugNameCreatedInWizard);
        outState.putBoolean("is_polish", isDrugCreatedInWizardPolish);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {

        View rootView =
                inflater.inflate(R.layout._ft_meta, container, false);

        // Only show the initial list when no nested fragment has been shown yet, nor restored by
        // the framework in a recreated tab
        if(TAG_NR == -1 && savedInstanceState == null){
            replaceToListDrugFragment();
        }

        return rootView;
    }

    /**
     * Makes the list the root screen: the nested stack is popped, the draft discarded, and the
     * list replaces the container without a back-stack entry, so it stays at the bottom.
     */
    public void replaceToListDrugFragment(){
        TAG_NR = 0;

        clearBackStackOfNestedFragments("");

        prescriptionCreatingInWizard = null;
        dosesCreatedInWizard = null;
        isDrugCreatedInWizardPolish = false;
        drugNameCreatedInWizard = null;

        FragmentManager fm = getChildFragmentManager();
        DrugListFragment f = new DrugListFragment();

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, f,TAG_ADD_DRUG_LIST);
        ft.commit();
    }

    /**
     * isEdited true keeps the current draft so the steps start from the values already set; false
     * starts from an empty draft. The nested stack is cleared first, so step 1 is pushed directly
     * over the root.
     */
    public void replaceToAddDrugWizard1(boolean isEdited){
        clearBackStackOfNestedFragments("");


        if(!isEdited){
            prescriptionCreatingInWizard = null;
            dosesCreatedInWizard = null;
            isDrugCreatedInWizardPolish = false;
            drugNameCreatedInWizard = null;
        }

        replaceToFragmentWithAnimation(NewDrug1of4Fragment.class, TAG_ADD_DRUG_STEP_1, 1);
    }

    /**
     * Steps 2 to 4 do not clear the stack; each pushes one entry, so Back from step 3 returns to
     * step 2.
     */
    public void replaceToAddDrugWizard2(){
        replaceToFragmentWithAnimation(NewDrug2of4FragmentExtended.class,TAG_ADD_DRUG_STEP_2, 2);
    }

    public void replaceToAddDrugWizard3(){
        replaceToFragmentWithAnimation(NewDrug3of4FragmentEnhanced.class,TAG_ADD_DRUG_STEP_3, 3);
    }

    public void replaceToAddDrugWizard4(){
        replaceToFragmentWithAnimation(NewDrug4of4Fragment.class,TAG_ADD_DRUG_STEP_4, 4);
    }

    /**
     * drug_details_from is 0 here, while the calendar and plan-today containers pass 2 and 1;
     * TAG_NR is left unchanged.
     */
    public void replaceToDrugDetails(Prescription pres ){
        DrugDetailsFragment fragment = new DrugDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("prescription", pres);
        bundle.putInt("drug_details_from", 0);
        fragment.setArguments(bundle);

        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.slide_in_right,R.animator.slide_out_left, R.animator.slide_in_left,R.animator.slide_out_right)
                .replace(R.id.container, fragment, "DrugListFragment")
                .addToBackStack("DrugListFragment")
                .commit();

    }



    /**
     * Getters return the draft objects themselves, not copies, so a step that edits the returned
     * list edits the container's draft.
     */
    public ArrayList<Dose> getDosesCreatedInWizard() {
        return dosesCreatedInWizard;
    }

    public Prescription getPrescriptionCreatingInWizard() {
        return prescriptionCreatingInWizard;
    }

    public String getDrugNameCreatedInWizard() {
        return drugNameCreatedInWizard;
    }

    public void setPrescriptionCreatingInWizard(Prescription prescriptionCreatingInWizard) {
        this.prescriptionCreatingInWizard = prescriptionCreatingInWizard;
    }

    public void setDrugNameCreatedInWizard(String drugNameCreatedInWizard, boolean isPolish) {
        this.drugNameCreatedInWizard = drugNameCreatedInWizard;
        this.isDrugCreatedInWizardPolish = isPolish;
    }

    public boolean isDrugCreatedInWizardPolish(){
        return isDrugCreatedInWizardPolish;
    }

    public void setDosesCreatedInWizard(ArrayList<Dose> dosesCreatedInWizard) {
        this.dosesCreatedInWizard = dosesCreatedInWizard;
    }

    /**
     * Walks the nested back stack from the bottom and pops each entry whose name differs from
     * nameOfFragmentToBeRemained, together with all entries above it.
     */
    public void clearBackStackOfNestedFragments(String nameOfFragmentToBeRemained){
        int backStackCount = getChildFragmentManager().getBackStackEntryCount();
        MyLog.i(TAG, "clearingbackStack");
        // The bound is the count read once before the loop; popBackStack queues its pop, so
        // entries are read from the stack as it stood at that point.
        for (int i = 0; i < backStackCount; i++) {

            if(getChildFragmentManager().getBackStackEntryCount()>i){

                // Get the back stack fragment id.
                int backStackId = getChildFragmentManager().getBackStackEntryAt(i).getId();
                String name = getChildFragmentManager().getBackStackEntryAt(i).getName();
                MyLog.i(TAG,"id:"+backStackId +", name:" +name);

                if(!name.equals(nameOfFragmentToBeRemained)){
                    // POP_BACK_STACK_INCLUSIVE removes the entry with this id and every entry
                    // above it.
                    getChildFragmentManager().popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    MyLog.i(TAG,"deleted:" +name);
                }
            }
        }
    }

    /**
     * Shows the child for drugTAG: a child already holding that tag is reused, otherwise a new one
     * is made by reflection, and it replaces the container as a back-stack entry named by the same
     * tag. For example replaceToAddDrugWizard3 sets TAG_NR to 3 and looks up TAG_ADD_DRUG_STEP_3.
     */
    private void replaceToFragmentWithAnimation(Class drugFragmentClass, String drugTAG, int nrOfTAG){

        Fragment f;

        TAG_NR = nrOfTAG;

        f = getChildFragmentManager().findFragmentByTag(drugTAG);

        if(f == null){
            try {
                // newInstance needs a public no-argument constructor; its exceptions are only
                // printed.
                f = (Fragment)drugFragmentClass.newInstance();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else {
            MyLog.i(TAG,"Fragment 2 report existed!!! ");
        }

        // The tag doubles as the back-stack name, which is what clearBackStackOfNestedFragments
        // compares.
        getChildFragmentManager().beginTransaction().setCustomAnimations(R.animator.slide_in_right,R.animator.slide_out_left, R.animator.slide_in_left,R.animator.slide_out_right)
                .replace(R.id.container, f,drugTAG)
                .addToBackStack(drugTAG)
                .commit();
    }


}
