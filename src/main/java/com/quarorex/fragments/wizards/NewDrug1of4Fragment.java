package com.quarorex.fragments.wizards;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarorex.NewMainActivity;
import com.quarorex.R;
import com.quarorex.activities.NewMenuButtonProvider;
import com.quarorex.data.database.NewDataManager;
import com.quarorex.data.database.NewUserSettings;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.data.database.ormlite.repos.DrugENRepository;
import com.quarorex.data.database.ormlite.repos.DrugPLRepository;
import com.quarorex.data.database.ormlite.repos.PrescriptionRepository;
import com.quarorex.fragments.meta.FragmentMetaAddDrug;
import com.quarorex.graphics.indexlistview.ContentAdapter;
import com.quarorex.graphics.indexlistview.IndexableListView;
import com.quarorex.interfaces.IABNavClickedListener;
import com.quarorex.tools.MyLog;

import java.util.ArrayList;

/**
 *
 *
 * First step of the wizard creating a new drug.
 *
 * Its action flow:
 * It contains list of the whole database stored drugs.
 * On every phrase typed, this whole database of drugs is searched for appropriate words and
 * the list of results is displayed.
 * Clicking item on this list puts it in the edittext and proceeds to the next step.
 * Clicking "right arrow" in AB remembers the typed name and proceeds to the next step.
 *
 *
 */


/**
 * User can choose whether to use the polish or EN drugs list.
 *
 */
public class NewDrug1of4Fragment extends Fragment implements IABNavClickedListener {

    public static final String TAG ="NewDrug1of5Fragment";


    /**
     * ListView with drugs.
     */
    IndexableListView listView;
    /**
     * Contains found, searched drugs coming out of searchField.
     */
    ArrayList<String> foundDrugs;
    /**
     * Contains list of all the drugs. Base for searching through them.
     */
    ArrayList<String> allDrugs;
    /**
     * Adapter which displays the foundDrugs.
     */
    ContentAdapter drugsAdapter;
    /**
     * Search it to find drug.
     */
    EditText searchField;

    ImageView buttonClearTextField;

    LinearLayout searchOtherLanguageLayout;
    LinearLayout drugsListLayout;
    TextView searchOtherLanguageMessage;

    DrugENRepository repoDrugEN;
    DrugPLRepository repoDrugPl;
    PrescriptionRepository presRepo;

    /**
     * Whether the currently used drugs list is polish or american. Passed to the parent fragment
     * together with the drug name.
     */
    boolean isCurrentAdapterPolish=false;

    /**
     * Prescription being created in the wizard; may already have properties set if user returned.
     */
    Prescription prescriptionBeingCreated;




    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                 final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_new_drug_1of5, container, false);
        repoDrugPl=new DrugPLRepository(getActivity());
        repoDrugEN=new DrugENRepository(getActivity());
        presRepo=new PrescriptionRepository(getActivity());
        buttonClearTextField=(ImageView)rootView.findViewById(R.id.button_clear_textfield);

        prescriptionBeingCreated=((FragmentMetaAddDrug)getParentFragment()).getPrescriptionCreatingInWizard();
        String drugNameInSearchField=((FragmentMetaAddDrug)getParentFragment()).getDrugNameCreatedInWizard();

        // The action bar is set up only while this step is visible.
        if(!isHidden())
           configureAB();

        // The first flag is true only for a prescription already stored in the repository, and
        // then the list language follows that prescription's drug: Polish when drugPl is set,
        // English otherwise. For a new prescription the user setting decides.
        getDrugsFromDB(prescriptionBeingCreated!=null && presRepo.idExists(prescriptionBeingCreated),
                       prescriptionBeingCreated!=null && prescriptionBeingCreated.drugPl!=null);


        foundDrugs=new ArrayList<>();
        MyLog.d(TAG, "Size: " + foundDrugs.size());
        drugsAdapter =new ContentAdapter(rootView.getContext(), foundDrugs);
        configureViews(rootView);
        // Setting the text fires the TextWatcher added in configureViews, which filters allDrugs
        // into foundDrugs and installs a fresh adapter. So this must come after getDrugsFromDB and
        // configureViews.
        searchField.setText(drugNameInSearchField);



        // Bind the ListView to the ContentAdapter to show the sections.
        listView.setAdapter(drugsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                MyLog.d(TAG, "found drugs size:" + foundDrugs.size() + ", index clicked:" + position);

                // The name is read before setText, because setText fires the watcher, which clears
                // and refills foundDrugs. The filled field is then saved by onRightNavClicked.
                searchField.setText(foundDrugs.get(position));
                onRightNavClicked();
            }
        });
        listView.setFastScrollEnabled(true);

        return rootView;
    }

    @Override
    public void onResume() {
        // This fragment is registered as the action bar arrow listener on every resume. An
        // activity that is not a NewMenuButtonProvider raises IllegalStateException.
        if(getActivity() instanceof NewMenuButtonProvider){
            ((NewMenuButtonProvider)getActivity()).setABArrowClickedListener(this);
        }else{
            throw new IllegalStateException("Activity should be an instance of NewMenuButtonProvider ");
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // The check is repeated here, so a wrong host activity also fails on pause.
        if(getActivity() instanceof NewMenuButtonProvider){
            ((NewMenuButtonProvider)getActivity()).setABArrowClickedListener(null);
        }else{
            throw new IllegalStateException("Activity should be an instance of NewMenuButtonProvider ");
        }
        super.onPause();
    }

    @Override
    public void onDetach() {
        // The soft keyboard is hidden while the activity is still reachable, before
        // super.onDetach. A step restored on the back stack of a recreated screen never had a view.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(searchField != null)
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        super.onDetach();
    }

    /**
     * Pulls all drugs from DB, seperate for polish and american version.
     * If no drug was defined before, the language setting stored in user settings is used.
     * Otherwise the list is chosen by the language of the previously defined drug.
     */
    private void getDrugsFromDB(boolean wasDrugDefinedBefore,boolean wasPolish){
        if(!wasDrugDefinedBefore) {
            NewUserSettings userSettings = NewDataManager.getInstance().readUserSettings(getActivity().getApplicationContext());
            // 1 selects the Polish list; any other value selects English.
            if (userSettings.getDrugsLanguage() == NewUserSettings.DRUGS_LANGUAGE_PL) {//1=DEFAULT LANGUAGE FOR DRUGS (POLISH)
                allDrugs = repoDrugPl.getAllDrugNames();
                isCurrentAdapterPolish = true;
            } else {// English
                allDrugs = repoDrugEN.getAllDrugNames();
                isCurrentAdapterPolish=false;
            }
        }else{
            if (wasPolish) {
                allDrugs = repoDrugPl.getAllDrugNames();
                isCurrentAdapterPolish=true;
            } else {// English
                allDrugs = repoDrugEN.getAllDrugNames();
                isCurrentAdapterPolish=false;
            }
        }
    }

    /**
     * Configure appearance of actionBar when this object is created.
     * Sets:
     * -action bar arrows visibility,
     * -action bar title with current step-info.
     */
    private void configureAB(){
        NewMenuButtonProvider activity=(NewMenuButtonProvider)getActivity();
        activity.setActionBarTitle(getString(R.string.new_drug_1of4_title_step));
        activity.setArrowsVisibility(NewMainActivity.ARROWS_LEFT);
    }

    /**
     * Gathers drug name from EditText and stores it in the parent FragmentMetaAddDrug,
     * together with the language of the current drugs list.
     */
    private void saveUIDrugNameInParentFragment(){
        ((FragmentMetaAddDrug)getParentFragment()).setDrugNameCreatedInWizard(searchField.getText().toString(),isCurrentAdapterPolish);

    }

    /**
     * Finds all views from layout.
     * @param rootView Root view of user interface.
     */
    private void configureViews(View rootView){

        listView=(IndexableListView)rootView.findViewById(R.id.new_drug_foundList);
        searchField=(EditText)rootView.findViewById(R.id.new_drug_searchFieldEt);
        searchOtherLanguageMessage=(TextView)rootView.findViewById(R.id.search_drugs_message);
        NewDataManager.getInstance().readUserSettings(getActivity().getApplicationContext());
        searchOtherLanguageLayout=(LinearLayout)rootView.findViewById(R.id.search_language_drugs_layout);
        searchOtherLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switch the drugs list language
                NewUserSettings userSettings=NewDataManager.getInstance().readUserSettings(getActivity().getApplicationContext());

                // The shown list decides: from the English list to 1 (Polish), from the Polish to 2.
                if(!isCurrentAdapterPolish){
                    userSettings.setDrugsLanguage(NewUserSettings.DRUGS_LANGUAGE_PL);
                }else{
                    userSettings.setDrugsLanguage(NewUserSettings.DRUGS_LANGUAGE_EN);
                }

                NewDataManager dataManager=NewDataManager.getInstance();
                dataManager.saveUserSettings(userSettings,getActivity());
                // Passing false, false makes the list follow the setting just saved rather than
                // any earlier prescription's drug.
                getDrugsFromDB(false,false);
                // Clearing the text after the reload makes the watcher show the whole newly loaded
                // list.
                searchField.setText("");
                searchOtherLanguageLayout.setVisibility(View.GONE);
                drugsListLayout.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            }
        });
        // This is assigned after the click listener is created, but the listener reads the field
        // only when clicked, so the view is set by then.
        drugsListLayout=(LinearLayout)rootView.findViewById(R.id.drugs_list_layout);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With at least one character, the list is filtered and the clear button is shown.
                // With two or more, both arrows are shown. With no matches, the list is
                // hidden and a prompt offers the other language.
                if(searchField.getText().toString().length()>0) {
                    buttonClearTextField.setVisibility(View.VISIBLE);
                    searchThroughAll(searchField.getText().toString());
                    if(searchField.getText().toString().length()>1){
                        ((NewMenuButtonProvider)getActivity()).setArrowsVisibility(NewMainActivity.ARROWS_BOTH);
                    }
                    if(foundDrugs.size()==0){
                        drugsListLayout.setVisibility(View.GONE);
                        // With the Polish list shown, the prompt offers the American list.
                        if(isCurrentAdapterPolish){
                            searchOtherLanguageMessage.setText(getString(R.string.search_language_list_american));
                        }else{
                            searchOtherLanguageMessage.setText(getString(R.string.search_language_list_polish));
                        }
                        searchOtherLanguageLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    // An empty field restores ARROWS_LEFT and lists every drug.
                    buttonClearTextField.setVisibility(View.GONE);
                    ((NewMenuButtonProvider)getActivity()).setArrowsVisibility(NewMainActivity.ARROWS_LEFT);
                    searchThroughAll("");
                }

                // Any match hides the other-language prompt that an earlier empty result may have
                // shown.
                if(foundDrugs.size()>0){
                    searchOtherLanguageLayout.setVisibility(View.GONE);
                    drugsListLayout.setVisibility(View.VISIBLE);
                }


                // A new adapter is built on every change because foundDrugs was refilled in place.
                drugsAdapter =new ContentAdapter(rootView.getContext(), foundDrugs);
                listView.setAdapter(drugsAdapter);
                listView.invalidateViews();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        buttonClearTextField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.setText("");
            }
        });
    }

    /**
     * Check searchWord in name of every drug in DB (in allDrugs array).
     * Result to be stored in foundDrugs.
     * @param searchWord phrase to look for; null or empty takes all drugs
     */
    private void searchThroughAll(String searchWord){
        // foundDrugs is cleared in place because the adapter and the item click handler hold this
        // same list.
        foundDrugs.clear();
        if(searchWord!=null && !searchWord.equals("")) {
            for (String drugName : allDrugs) {
                // Matching is a case-insensitive substring test, so "asp" matches "Aspirin".
                if (drugName.toLowerCase().contains(searchWord.toLowerCase()))
                    foundDrugs.add(drugName);
            }
        }else{
            // A null or empty phrase copies every drug, in allDrugs order.
            foundDrugs.addAll(allDrugs);
        }
    }

    @Override
    public void onRightNavClicked() {
        // The name and list language go to the parent before it switches to step 2, so the next
        // step can read them.
        saveUIDrugNameInParentFragment();
        //Hide soft keyboard, because we move via button
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        ((FragmentMetaAddDrug)getParentFragment()).replaceToAddDrugWizard2();
    }

    @Override
    public void onLeftNavClicked() {
        // Back is forwarded only while a parent fragment and its activity exist.
        if(getParentFragment()!=null && getParentFragment().getActivity()!=null)
            getParentFragment().getActivity().onBackPressed();
    }
}
