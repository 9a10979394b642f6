/*
 * Shows the static about-the-app layout and sets the action-bar title and left arrow. While
 * resumed it is the host's arrow listener; the left arrow goes back and the right arrow does
 * nothing.
 */
package com.quarorex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarorex.NewMainActivity;
import com.quarorex.R;
import com.quarorex.activities.NewMenuButtonProvider;
import com.quarorex.interfaces.IABNavClickedListener;

public class SettingsAboutAppFragment extends Fragment implements IABNavClickedListener {

    public static final String TAG = "SettingsAboutAppFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_settings_about_app, container, false);

        // Runs after inflation; the direct cast in configureAB assumes the same host type that
        // onResume checks.
        configureAB();

        return rootView;

    }

    @Override
    public void onResume() {
        // Throws unless the host activity provides the menu buttons; registering here and clearing
        // in onPause tie the listener to the resumed state.
        if (!(getActivity() instanceof NewMenuButtonProvider)) {
            throw new IllegalStateException("Activity should be an instance of NewMenuButtonProvider ");
        }
        NewMenuButtonProvider menu = (NewMenuButtonProvider) getActivity();
        menu.setABArrowClickedListener(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        if (!(getActivity() instanceof NewMenuButtonProvider)) {
            throw new IllegalStateException("Activity should be an instance of NewMenuButtonProvider ");
        }
        NewMenuButtonProvider menu = (NewMenuButtonProvider) getActivity();
        menu.setABArrowClickedListener(null);
        super.onPause();
    }

    @Override
    public void onRightNavClicked() {

    }

    @Override
    public void onLeftNavClicked() {
        getActivity().onBackPressed();
    }

    /**
     * To initialize and modify the action bar
     */
    private void configureAB() {
        NewMenuButtonProvider activity = (NewMenuButtonProvider) getActivity();
        activity.setActionBarTitle(getString(R.string.screen_title_settings_about_app));
        activity.setArrowsVisibility(NewMainActivity.ARROWS_LEFT);

    }
}
