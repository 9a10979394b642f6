/*
 * Abstract base activity that sets up a custom action bar (a title and two arrow buttons) and a
 * five-item bottom menu, then forwards taps to listeners registered through its setters. onCreate
 * inflates new_bottom_menu and then runs configureActionBar and configureMenuButtons, so the
 * title, arrow, icon and label fields are usable only after it returns. A menu tap or a
 * markButton...AsSelected call gives one icon image level 1 and its label the action-bar colour,
 * and resets the other icons to level 0 and the other labels to black. The show... methods open
 * dialog fragments through the support FragmentManager under the tag constants declared here.
 */
package com.quarorex.activities;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.quarorex.NewMainActivity;
import com.quarorex.R;
import com.quarorex.fragments.dialogs.ObserveDrugDialog1of2;
import com.quarorex.fragments.dialogs.ShareDrugDialog1of2;
import com.quarorex.fragments.dialogs.errors.ErrorDialogObserveNoInternet;
import com.quarorex.fragments.dialogs.errors.ErrorDialogObserveWrongCode;
import com.quarorex.fragments.dialogs.errors.ErrorDialogServerProblem;
import com.quarorex.fragments.dialogs.errors.ErrorDialogShareNoInternet;
import com.quarorex.interfaces.IABNavClickedListener;
import com.quarorex.interfaces.IBackPressListener;
import com.quarorex.interfaces.IMenuBottomClickedListener;
import com.quarorex.tools.MyLog;

public abstract class NewMenuButtonProvider extends SherlockFragmentActivity {

    private static final String TAG = "NewMenuButtonProvider";

    protected ImageButton addBtn;
    protected ImageView navLeft,navRight;
    /**
     * Title view inside the custom action-bar view; it stays null until configureActionBar runs,
     * so getActionBarTitle and setActionBarTitle throw if called before onCreate.
     */
    private TextView mTitleTextView;

    /**
     * Fragment tags under which the share and observe dialogs are added, so the FragmentManager
     * can find them again with findFragmentByTag.
     */
    public static final String TAG_DIALOG_SHARE_DRUG = "dialog_share";
    public static final String TAG_DIALOG_OBSERVE_DRUG = "dialog_observe";

    /**
     * One tag for each of the four error dialogs opened by the showDialogError... methods.
     */
    public static final String TAG_DIALOG_ERROR_SERVER_PROBLEM = "error_server_problem";
    public static final String TAG_DIALOG_ERROR_SHARE_NO_INTERNET = "error_share_no_internet";
    public static final String TAG_DIALOG_ERROR_OBSERVE_NO_INTERNET = "error_observe_no_internet";
    public static final String TAG_DIALOG_ERROR_WRONG_CODE = "error_wrong_code";



    /**
     * Each field holds the last listener passed to its setter, replacing any earlier one; the
     * back-press listener is only stored and handed out here.
     */
    private IMenuBottomClickedListener onMenuButtonClickedListener;
    private IABNavClickedListener onNavClickedListener;
    private IBackPressListener onBackPressedListener;

    private Drawable activeItemBackground;
    private Drawable nonActiveItemBackground;

    /**
     * Package-private, so other classes in this package can reach them; while menuLayout is null,
     * hideMenu and onPause leave the views untouched.
     */
    LinearLayout  menuBackgroundLayout;
    RelativeLayout menuLayout;

    /**
     * Icons and labels of the five bottom-menu items, assigned in configureMenuButtons; they are
     * compared by reference in deToggleOthers and deBlueLabels.
     */
    public ImageView buttonAddList,buttonPlanToday,buttonCalendar,buttonStats,buttonSettings;
    TextView buttonAddListLabel,buttonPlanTodayLabel,buttonCalendarLabel,buttonStatsLabel,buttonSettingsLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_bottom_menu);
        configureActionBar();
        configureMenuButtons();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes a menu that is still open when the activity leaves the foreground.
        if(menuLayout!=null&&menuOut){
            hideMenu();
            menuOut = false;
        }
    }

    public IBackPressListener getBackPressedListener() {
        return onBackPressedListener;
    }

    public void backAction() {
        finish();
    }

    public String getActionBarTitle() {
        return mTitleTextView.getText().toString();
    }

    /**
     * Read by onPause to decide whether the menu needs closing; hideMenu resets it to false.
     */
    boolean menuOut = false;

    public void hideMenu(){
        menuOut = false;
        if(menuLayout!=null) {
            menuLayout.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
            menuLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.animator.menuin));
        }
    }

    public void setActionBarTitle(String titleString) {
        MyLog.i(TAG,"Setting title of AB:"+titleString);
        mTitleTextView.setText(titleString);
    }

    // 1 shows the left arrow, 2 the right one, 3 both; anything else hides both
    public void setArrowsVisibility(int arrowsWichShowOrHide) {
        // ARROWS_BOTH passes both tests below, so one value can turn on both arrows.
        boolean showLeft = false;
        boolean showRight = false;
        if(arrowsWichShowOrHide == NewMainActivity.ARROWS_LEFT || arrowsWichShowOrHide == NewMainActivity.ARROWS_BOTH) {
            showLeft = true;
        }
        if(arrowsWichShowOrHide == NewMainActivity.ARROWS_RIGHT || arrowsWichShowOrHide == NewMainActivity.ARROWS_BOTH) {
            showRight = true;
        }
        // GONE rather than INVISIBLE, so a hidden arrow also gives up its space in the custom bar.
        navLeft.setVisibility(showLeft ? View.VISIBLE : View.GONE);
        navRight.setVisibility(showRight ? View.VISIBLE : View.GONE);
    }

    public void setABArrowClickedListener(IABNavClickedListener listener){
        onNavClickedListener = listener;
    }

    public void setBackPressedListener(IBackPressListener listener) {
        this.onBackPressedListener = listener;
    }

    /**
     * Call this before the first menu tap, because the click handlers in configureMenuButtons call
     * this listener without a null check.
     */
    public void setBottomMenuListener(IMenuBottomClickedListener listener){
        onMenuButtonClickedListener = listener;
    }

    /**
     * Depth-first walk: every TextView, including subclasses such as Button and EditText, gets the
     * asset font. A TextView is not searched further, and a view that is neither a TextView nor a
     * ViewGroup is skipped.
     */
    protected void setFontForAllViews(ViewGroup root){
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if(v instanceof  TextView){
                // A new Typeface is built from the asset for each TextView found.
                Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "font/museo500regular.ttf");
                ((TextView)v).setTypeface(tf);
            }else if (v instanceof ViewGroup) {
                setFontForAllViews((ViewGroup) v);
            }
        }
    }

    /**
     * Each show call creates a new dialog instance and adds it under its tag. Calling it again
     * adds another instance instead of reusing the first.
     */
    public void showShareDrugDialog(String drugCode){

        FragmentManager fm = getSupportFragmentManager();
        ShareDrugDialog1of2 dialog = new ShareDrugDialog1of2();
        // The code is passed through unchanged; it is not checked for null or empty here.
        dialog.setDrugCode(drugCode);
        dialog.show(fm, TAG_DIALOG_SHARE_DRUG);
    }
    public void showObserveDrugDialog(){

        FragmentManager fm = getSupportFragmentManager();
        ObserveDrugDialog1of2 dialog = new ObserveDrugDialog1of2();
        dialog.show(fm, TAG_DIALOG_OBSERVE_DRUG);
    }

    public void showDialogErrorShareNoConnection(){

        FragmentManager fm = getSupportFragmentManager();
        ErrorDialogShareNoInternet dialog = new ErrorDialogShareNoInternet();
        dialog.show(fm, TAG_DIALOG_ERROR_SHARE_NO_INTERNET);
    }

    public void showDialogErrorObserveNoConnection(){

        FragmentManager fm = getSupportFragmentManager();
        ErrorDialogObserveNoInternet dialog = new ErrorDialogObserveNoInternet();
        dialog.show(fm, TAG_DIALOG_ERROR_OBSERVE_NO_INTERNET);
    }

    public void showDialogErrorServerProblem(){

        FragmentManager fm = getSupportFragmentManager();
        ErrorDialogServerProblem dialog = new ErrorDialogServerProblem();
        dialog.show(fm, TAG_DIALOG_ERROR_SERVER_PROBLEM);
    }

    public  void showDialogErrorWrongCode(){

        FragmentManager fm = getSupportFragmentManager();
        ErrorDialogObserveWrongCode dialog = new ErrorDialogObserveWrongCode();
        dialog.show(fm, TAG_DIALOG_ERROR_WRONG_CODE);
    }

    /**
     * Resets every icon except imBtt to level 0, then sets imBtt to level 1; the icon drawables
     * decide what each level looks like. All five fields must already be set. A view outside the
     * five leaves them all at 0 and still gets level 1.
     */
    private void deToggleOthers(ImageView imBtt){
        if(buttonAddList!=imBtt){
            buttonAddList.setImageLevel(0);
        }
        if(buttonPlanToday!=imBtt){
            buttonPlanToday.setImageLevel(0);
        }
        if(buttonCalendar!=imBtt){
            buttonCalendar.setImageLevel(0);
        }
        if(buttonStats!=imBtt){
            buttonStats.setImageLevel(0);
        }
        if(buttonSettings!=imBtt){
            buttonSettings.setImageLevel(0);
        }
        imBtt.setImageLevel(1);
    }

    /**
     * Turns every label except txt black. txt itself is left as it was, so each caller sets its
     * highlight colour separately.
     */
    private void deBlueLabels(TextView txt){
        if(buttonAddListLabel!=txt){
            buttonAddListLabel.setTextColor(getResources().getColor(R.color.black));
           }
        if(buttonPlanTodayLabel!=txt){
            buttonPlanTodayLabel.setTextColor(getResources().getColor(R.color.black));
        }
        if(buttonCalendarLabel!=txt){
            buttonCalendarLabel.setTextColor(getResources().getColor(R.color.black));
        }
        if(buttonStatsLabel!=txt){
            buttonStatsLabel.setTextColor(getResources().getColor(R.color.black));
           }
        if(buttonSettingsLabel!=txt){
            buttonSettingsLabel.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Each item's listener goes on a view with its own id, separate from the icon and label ids.
     * Each handler updates the icons and labels first and then notifies the menu listener.
     */
    private void configureMenuButtons(){
        menuBackgroundLayout = (LinearLayout) findViewById(R.id.layout_bottom_menu_background);
        buttonAddList = (ImageView) findViewById(R.id.menu_button_add_list);
        buttonAddListLabel = (TextView) findViewById(R.id.menu_button_add_list_label);

        findViewById(R.id.menu_add_list_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deToggleOthers(buttonAddList);
                deBlueLabels(buttonAddListLabel);
                buttonAddListLabel.setTextColor(getResources().getColor(R.color.action_bar_color));
                onMenuButtonClickedListener.onButtonAddDrugClicked();
            }
        });

        buttonPlanToday = (ImageView) findViewById(R.id.menu_button_plan_today);
        buttonPlanTodayLabel = (TextView) findViewById(R.id.menu_button_plan_today_label);

        findViewById(R.id.menu_plan_today_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deToggleOthers(buttonPlanToday);
                deBlueLabels(buttonPlanTodayLabel);
                buttonPlanTodayLabel.setTextColor(getResources().getColor(R.color.action_bar_color));
                onMenuButtonClickedListener.onButtonPlanTodayClicked();
            }
        });
        buttonCalendar = (ImageView) findViewById(R.id.menu_button_calendar);
        buttonCalendarLabel = (TextView) findViewById(R.id.menu_button_calendar_label);

        findViewById(R.id.menu_calendar_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the colour before deBlueLabels gives the same result as the other
                // handlers, because deBlueLabels skips the label passed to it.
                buttonCalendarLabel.setTextColor(getResources().getColor(R.color.action_bar_color));
                deToggleOthers(buttonCalendar);
                deBlueLabels(buttonCalendarLabel);
                onMenuButtonClickedListener.onButtonCalendarClicked();
            }
        });

        buttonStats = (ImageView) findViewById(R.id.menu_button_stats);
        buttonStatsLabel = (TextView) findViewById(R.id.menu_button_stats_label);

        findViewById(R.id.menu_button_stats_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deToggleOthers(buttonStats);
                deBlueLabels(buttonStatsLabel);
                buttonStatsLabel.setTextColor(getResources().getColor(R.color.action_bar_color));
                onMenuButtonClickedListener.onButtonStatsClicked();
            }
        });

        buttonSettings = (ImageView) findViewById(R.id.menu_button_settings);
        buttonSettingsLabel = (TextView) findViewById(R.id.menu_button_settings_label);

        findViewById(R.id.menu_button_settings_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deToggleOthers(buttonSettings);
                deBlueLabels(buttonSettingsLabel);
                buttonSettingsLabel.setTextColor(getResources().getColor(R.color.action_bar_color));
                onMenuButtonClickedListener.onButtonSettingsClicked();
            }
        });
    }

    private void setBackgroundsDechecked(RelativeLayout realtiveLayout){

    }

    /**
     * Gives the same look as tapping the item, but does not call the menu listener.
     */
    public void markButtonAddDrugAsSelected(){
        deToggleOthers(buttonAddList);
        buttonAddList.setImageLevel(1);
        deBlueLabels(buttonAddListLabel);
        buttonAddListLabel.setTextColor(getResources().getColor(R.color.action_bar_color));
    }
    public void markButtonPlanTodayAsSelected(){
        deToggleOthers(buttonPlanToday);
        buttonPlanToday.setImageLevel(1);
        deBlueLabels(buttonPlanTodayLabel);
        buttonPlanTodayLabel.setTextColor(getResources().getColor(R.color.action_bar_color));
    }


    /**
     * Hides the standard home icon and title and shows the inflated custom_action_layout instead.
     * The title and both arrows are looked up inside that inflated view, because it is not part of
     * the content view that findViewById on the activity searches.
     */
    private void configureActionBar(){
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_action_layout, null);
        mTitleTextView = (TextView) mCustomView.findViewById(R.id.action_bar_title_text);
        // This text shows until setActionBarTitle replaces it.
        mTitleTextView.setText("My Own Title");

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);
        navLeft = (ImageView) mCustomView.findViewById(R.id.action_bar_nav_left);
        navLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is the resumed screen that set it, and none after it paused.
                if (onNavClickedListener != null)
                    onNavClickedListener.onLeftNavClicked();
            }
        });
        navRight = (ImageView) mCustomView.findViewById(R.id.action_bar_nav_right);
        navRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener registered through setABArrowClickedListener, a tap on either
                // arrow does nothing.
                if (onNavClickedListener != null)
                    onNavClickedListener.onRightNavClicked();
            }
        });
    }


}
