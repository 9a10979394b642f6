package com.quarorex.interfaces;

/**
 * Told by NewMenuButtonProvider which item of the bottom menu was tapped.
 */
public interface IMenuBottomClickedListener {

    void onButtonAddDrugClicked();

    void onButtonPlanTodayClicked();

    void onButtonCalendarClicked();

    void onButtonStatsClicked();

    void onButtonSettingsClicked();
}
