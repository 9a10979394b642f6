/*
 * Settings screen shown inside a FragmentMetaSettings parent. onAttach requires the host to
 * implement NewMenuButtonProvider, registers this fragment for action-bar arrow clicks and clears
 * any back-press listener. onCreateView then marks settings as the chosen menu item, inflates the
 * layout and wires its three rows. Two rows start tutorial activities, and the third asks the
 * parent fragment to swap in the about-app screen.
 */
package com.quarorex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quarorex.NewMainActivity;
import com.quarorex.R;
import com.quarorex.activities.NewMenuButtonProvider;
import com.quarorex.activities.TutorialHowDoesItWorkActivity;
import com.quarorex.activities.TutorialTutorialActivity;
import com.quarorex.fragments.meta.FragmentMetaSettings;
import com.quarorex.interfaces.IABNavClickedListener;

public class SettingsFragment extends Fragment implements IABNavClickedListener {


	/**
	 * Casts the host to NewMainActivity, so the host must be that class and not only a
	 * NewMenuButtonProvider. The action bar is set only when the fragment is not hidden, so a
	 * hidden instance leaves the title and arrows of the visible screen alone.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((NewMainActivity)  this.getActivity()).MENU_ITEM_CHOSEN=NewMainActivity.INSTANCE_BUNDLE_SETTINGS;
		
        View view = inflater.inflate(com.quarorex.R.layout.fragment_settings, container, false);
        
        this.configureButtons(view);
        if(this.isHidden()==false)
    		this.configureAB();
        return view;
	}

	private void configureButtons(View rootView) {
		RelativeLayout butTutotialTutorial=(RelativeLayout) rootView.findViewById(R.id.settings_tutorial_tutorial);
		butTutotialTutorial.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(SettingsFragment.this.getActivity(), TutorialTutorialActivity.class);	
				i.putExtra("from_settings", true);
				SettingsFragment.this.startActivity(i);				
			}
		});

		
		RelativeLayout butAboutApp=(RelativeLayout) rootView.findViewById(R.id.settings_about_app);
		butAboutApp.setOnClickListener(new View.OnClickListener() {

			// Requires the parent fragment to be a FragmentMetaSettings; the fragment swap itself
			// happens there.
			public void onClick(View v) {				
				((FragmentMetaSettings) SettingsFragment.this.getParentFragment()).replaceToSettingAboutAppFragment();

			}
		});



		RelativeLayout butHowDoesItWork=(RelativeLayout) rootView.findViewById(R.id.settings_how_does_it_work);
		butHowDoesItWork.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {				
				Intent i = new Intent(SettingsFragment.this.getActivity(), TutorialHowDoesItWorkActivity.class);								
				SettingsFragment.this.startActivity(i);
			}
		});

		
	}



	
	/**
	 * Configures the Action Bar
	 */
	private void configureAB() {
		NewMenuButtonProvider activity=(NewMenuButtonProvider) getActivity();
		activity.setActionBarTitle(getString(R.string.screen_title_settings));
		activity.setArrowsVisibility(NewMainActivity.ARROWS_NONE);

	}

	public void onRightNavClicked() {
		
	}

	public void onLeftNavClicked() {
		
	}
	/**
	 * Throws IllegalStateException before super.onAttach when the host lacks
	 * NewMenuButtonProvider, which keeps the cast in configureAB valid. Passing null as the
	 * back-pressed listener drops any listener a previous screen set on the activity.
	 */
	public void onAttach(Activity act){
        if (!(act instanceof NewMenuButtonProvider) ) {
                 throw new IllegalStateException("Activity should be an instance of NewMenuButtonProvider ");
        } 
         ((NewMenuButtonProvider)act).setABArrowClickedListener(this); //activity will send messages when user interacts with AB
         ((NewMenuButtonProvider)act).setBackPressedListener(null);
         super.onAttach(act);
	}	
	public static final String TAG="SettingsFragment";

}
