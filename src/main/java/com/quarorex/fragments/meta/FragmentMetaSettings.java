package com.quarorex.fragments.meta;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarorex.R;
import com.quarorex.fragments.SettingsAboutAppFragment;
import com.quarorex.fragments.SettingsFragment;

/**
 * Hosts the settings tab in its child fragment manager: the settings list and the about screen
 * replace each other in R.id.container.
 */
public class FragmentMetaSettings extends Fragment {

    public static final String TAG_SETTINGS_MAIN = "TAG_SETTINGS_MAIN";
    public static final String TAG_SETTINGS_ABOUT_APP = "TAG_SETTINGS_ABOUT_APP";

    /**
     * 0 until the settings list is first shown, then 1. As a field it outlives the view, so a
     * recreated view keeps the current child.
     */
    private int TAG_NR = 0;

    public FragmentMetaSettings(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView =
                inflater.inflate(R.layout._ft_meta, container, false);

        // A recreated tab keeps the children the framework restored.
        if(TAG_NR == 0 && savedInstanceState == null){
            replaceToSettingsMain();
        }
        return rootView;
    }

    private void replaceToSettingsMain(){
        TAG_NR = 1;

        // Root screen, not put on the back stack.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container, new SettingsFragment(), TAG_SETTINGS_MAIN)
                .commit();
    }

    public void replaceToSettingAboutAppFragment(){
        // On the back stack, so Back (or the left arrow) returns to the settings list.
        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.slide_in_right,R.animator.slide_out_left, R.animator.slide_in_left,R.animator.slide_out_right)
                .replace(R.id.container, new SettingsAboutAppFragment(), TAG_SETTINGS_ABOUT_APP)
                .addToBackStack(TAG_SETTINGS_ABOUT_APP)
                .commit();
    }
}
