/*
 * Shows the last wizard step, where the user can edit a note and then save the prescription held
 * by the parent FragmentMetaAddDrug. onCreateView prefills the note field from the prescription
 * and wires the share and finish buttons. Both buttons send the same save request to
 * MyIntentService, differing only in the sharing flags, and then have the parent switch to the
 * drug list. The request gathers the drug name, language flag and doses the parent collected in
 * earlier steps. While resumed the fragment is the action bar arrow listener; only the left arrow
 * is shown, and it goes back.
 */
package com.quarorex.fragments.wizards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quarorex.NewMainActivity;
import com.quarorex.R;
import com.quarorex.activities.NewMenuButtonProvider;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.fragments.meta.FragmentMetaAddDrug;
import com.quarorex.interfaces.IABNavClickedListener;
import com.quarorex.services.MyIntentService;
import com.quarorex.ui.MyProgressDialog;

public class NewDrug4of4Fragment extends Fragment implements IABNavClickedListener {


    public NewDrug4of4Fragment() {
        // Required empty public constructor
    }
    public static final String TAG = "NewDrug5of5Fragment";


    EditText etView;
    Prescription presReceived;
    ImageButton shareButton;
    Button finishButton;
    MyProgressDialog pgDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_new_drug_5of5, container, false);


        shareButton = (ImageButton) rootView.findViewById(R.id.shareDrugButton);
        finishButton = (Button) rootView.findViewById(R.id.finishNewDrugDrugButton);
        // The prescription supplies the initial note and is also sent whole in the save request.
        presReceived = (((FragmentMetaAddDrug)getParentFragment()).getPrescriptionCreatingInWizard());
        etView = (EditText)rootView.findViewById(R.id.et_additional_info);
        fillForms(presReceived.note);

        configureButtons();

        if (!isHidden())
            configureAB();

        return rootView;
    }

    @Override
    public void onResume() {
        // The activity must implement NewMenuButtonProvider; this fragment is its arrow listener
        // only between onResume and onPause.
        if(!(getActivity() instanceof NewMenuButtonProvider))
            throw new IllegalStateException("Activity should be an instance of NewMenuButtonProvider ");
        ((NewMenuButtonProvider)getActivity()).setABArrowClickedListener(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        if(!(getActivity() instanceof NewMenuButtonProvider))
            throw new IllegalStateException("Activity should be an instance of NewMenuButtonProvider ");
        ((NewMenuButtonProvider)getActivity()).setABArrowClickedListener(null);
        super.onPause();
    }


    @Override
    public void onDetach() {
        // Hides the soft keyboard for the note field's window; etView is set in onCreateView, so
        // the view must have been created.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etView.getWindowToken(), 0);
        super.onDetach();
    }

    /**
     * Left empty; configureAB shows only the left arrow on this step.
     */
    @Override
    public void onRightNavClicked() {

    }

    @Override
    public void onLeftNavClicked() {
        getActivity().onBackPressed();
    }

    private void configureAB(){
        NewMenuButtonProvider activity = ((NewMenuButtonProvider)getActivity());
        activity.setActionBarTitle(getString(R.string.new_drug_4of4_title_step));
        activity.setArrowsVisibility(NewMainActivity.ARROWS_LEFT);
    }



    private void configureButtons() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Sharing sends true for both show_share_drug and mark_as_shared.
            sendSavePrescriptionToService(true);

            }
        });


        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before sending so a second tap cannot queue another save request.
                finishButton.setEnabled(false);
                sendSavePrescriptionToService(false);
            }
        });
    }

    private void sendSavePrescriptionToService(boolean sharingDrug) {
        String drugName = ((FragmentMetaAddDrug)getParentFragment()).getDrugNameCreatedInWizard();
        boolean isDrugPolish = ((FragmentMetaAddDrug)getParentFragment()).isDrugCreatedInWizardPolish();
        // The doses collected by the parent travel wrapped in a DosesWrapper under "dose_wrapper".
        MyIntentService.DosesWrapper dWrapper = new MyIntentService.DosesWrapper();
        dWrapper.doses = ((FragmentMetaAddDrug)getParentFragment()).getDosesCreatedInWizard();

        Intent i = new Intent(getActivity(), MyIntentService.class);
        i.putExtra("message_type", MyIntentService.SERVICE_MESSAGE_SAVE_TO_DB);
        i.putExtra("prescription", presReceived);
        i.putExtra("show_share_drug", sharingDrug);
        i.putExtra("mark_as_shared", sharingDrug);
        i.putExtra("drug_name_in_wizard", drugName);
        i.putExtra("bool_is_polish", isDrugPolish);
        i.putExtra("dose_wrapper", dWrapper);
        // The note is sent as the field's current text, separate from the prescription's stored
        // note.
        i.putExtra("note_text", etView.getText().toString());

        // The parent replaces this step with the drug list right after the service is started,
        // without waiting for any result.
        getActivity().startService(i);

            ((FragmentMetaAddDrug)getParentFragment()).replaceToListDrugFragment();

    }




    private void fillForms(String data) {
        etView.setText(data);
    }


}
