/*
 * Hosts the app's five main screens (add drug, plan for today, calendar, stats, settings) as
 * fragments in one container, and registers the device for push messages. The screens are created
 * once, or found again by tag after recreation, and are then only shown or hidden. showFragments()
 * switches screens: it stores the action-bar title and arrow state of the screen being left and
 * restores those of the screen being entered. Lifecycle callbacks attach and detach the activity
 * from the application's event bus and release the database helper. The push registration id is
 * cached in shared preferences together with the app version code, and is sent to the backend on
 * startup.
 */
package com.quarorex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quarorex.activities.NewMenuButtonProvider;
import com.quarorex.data.communication.MyAsyncTasks;
import com.quarorex.data.communication.bus.EventStateChanged;
import com.quarorex.data.communication.bus.PlanTodayListRefreshBusEvent;
import com.quarorex.data.communication.bus.ShowDialogShareDrugEvent;
import com.quarorex.data.database.NewDataManager;
import com.quarorex.data.database.NewUserSettings;
import com.quarorex.data.database.ormlite.DataBaseAccess;
import com.quarorex.fragments.meta.FragmentMetaAddDrug;
import com.quarorex.fragments.meta.FragmentMetaCalendar;
import com.quarorex.fragments.meta.FragmentMetaPlanToday;
import com.quarorex.fragments.meta.FragmentMetaSettings;
import com.quarorex.fragments.meta.FragmentMetaStats;
import com.quarorex.interfaces.IMenuBottomClickedListener;
import com.quarorex.interfaces.MyDialogListener;
import com.quarorex.tools.Helper;
import com.quarorex.tools.MyLog;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.Calendar;
import java.util.UUID;

public class NewMainActivity extends NewMenuButtonProvider implements MyDialogListener, IMenuBottomClickedListener {
	public static final String INTENT_KEY_FROM_NOTIFICATION = "from_notif";
	public static final String BUNDLE_KEY_PRESCRIPTION = "prescription";
	public static final String BUNDLE_KEY_DATE_LONG = "date_long";
	public static final String BUNDLE_KEY_STRING_HOUR = "hour_string";
	public static final String BUNDLE_KEY_IS_FOR_TODAY = "is_for_today";
	public static final String BUNDLE_KEY_TAB_TO_SHOW ="tab_to_show";
	public static final String BUNDLE_KEY_PRES_DETAILS_FROM_MODE = "drug_details_from";

	public static final boolean DEBUG_TOASTS = false;

	public static final String TAG = "NewMainActivity";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Arrow codes as returned by getCurrentArrowsSettings(); ARROWS_BOTH (3) equals ARROWS_LEFT |
	 * ARROWS_RIGHT numerically.
	 */
	public static final int ARROWS_NONE = 0;
	public static final int ARROWS_LEFT = 1;
	public static final int ARROWS_RIGHT = 2;
	public static final int ARROWS_BOTH = 3;
	/**
	 * Screen ids returned by getCurrentFragmentFlow(); id minus one is the slot in
	 * currentArrowsSettings and currentActionBarTitle, for example INSTANCE_BUNDLE_CALENDAR (3)
	 * uses slot 2.
	 */
	public static final int INSTANCE_BUNDLE_ADD_LIST = 1;
	public static final int INSTANCE_BUNDLE_PLAN_TODAY = 2;
	public static final int INSTANCE_BUNDLE_CALENDAR = 3;
	public static final int INSTANCE_BUNDLE_STATS = 4;
	public static final int INSTANCE_BUNDLE_SETTINGS = 5;

	/**
	 * Tags given to the screen fragments in addFragmentsAndHide(); onCreate() uses the same tags
	 * to find the fragments again after recreation.
	 */
	public static final String TAG_META_FRAGMENT_ADD_DRUG = "app_info_tag_add_drug";
	public static final String TAG_META_FRAGMENT_PLAN_TODAY = "app_info_tag_plan_today";
	public static final String TAG_META_FRAGMENT_CALENDAR = "app_info_tag_calendar";
	public static final String TAG_META_FRAGMENT_STATS = "app_info_tag_stats";
	public static final String TAG_META_FRAGMENT_SETTINGS = "app_info_tag_settings";

	public static final String INSTANCE_BUNDLE_KEY_MENU_ITEM_CHOSEN = "menu_button_id";

	public static final String BUNDLE_KEY_APPOINTMENT = "appointment";
	public static final String BUNDLE_KEY_APPOINTMENT_EDIT_MODE = "appointment_edit_mode";

	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Last arrow state of each screen, indexed by screen id minus one; every slot starts at
	 * ARROWS_NONE.
	 */
	int[] currentArrowsSettings = new int[] { ARROWS_NONE, ARROWS_NONE, ARROWS_NONE, ARROWS_NONE, ARROWS_NONE };
	/**
	 * Last title of each screen, same indexing; filled with the default resource titles in
	 * onCreate() and overwritten whenever the user leaves that screen.
	 */
	String[] currentActionBarTitle;
	Context context;
	GoogleCloudMessaging gcm;
	String regid;
	/**
	 * Stays at -1 until setStatsCurrentDrugDbId() is called.
	 */
	private int statsCurrentDrugDbId = -1;
	String SENDER_ID = "YOUR_GCM_SENDER_ID";

	FragmentMetaAddDrug ft_meta_add_drug;
	FragmentMetaPlanToday ft_meta_plan_today;
	FragmentMetaCalendar ft_meta_calendar;
	FragmentMetaStats ft_meta_stats;
	FragmentMetaSettings ft_meta_settings;

	// POLE OKREŚLAJĄCE W JAKIM STANIE JESTEŚMY
	public int MENU_ITEM_CHOSEN = 0; // 1-dodaj listę 2-plan dnia 3-kalendarz
										// 4-statystyki 5-ustawienia
										// 0-default

	public int getStatsCurrentDrugDbId() {
		return statsCurrentDrugDbId;
	}

	public void setStatsCurrentDrugDbId(int statsCurrentDrugDbId) {
		this.statsCurrentDrugDbId = statsCurrentDrugDbId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyLog.i(TAG, "onCreate() called");

		// Must be built before addFragmentsAndHide(), which reads slot 0 for the initial title.
		currentActionBarTitle = new String[] {
				getApplicationContext().getResources().getString(R.string.screen_title_list_add),
				getApplicationContext().getResources().getString(R.string.screen_title_plan_today),
				getApplicationContext().getResources().getString(R.string.screen_title_calendar),
				getApplicationContext().getResources().getString(R.string.screen_title_stats),
				getApplicationContext().getResources().getString(R.string.screen_title_settings) };

		// jesli to jest restart, to powinnismy sie dostarczyc do menu w
		// ktorym byly
		if (savedInstanceState != null && savedInstanceState.containsKey(INSTANCE_BUNDLE_KEY_MENU_ITEM_CHOSEN)) {
			// Restores the value saved by onSaveInstanceState(), so it survives recreation such as
			// a rotation.
			MENU_ITEM_CHOSEN = savedInstanceState.getInt(INSTANCE_BUNDLE_KEY_MENU_ITEM_CHOSEN);
		}

		
		NewUserSettings settings = NewDataManager.getInstance().readUserSettings(this);
		
		// A null result means no settings could be read, so a default set is created and saved
		// before the rest of startup reads it.
		if(settings == null)
		{
			performInitialSteps();
		}
		
		
		setBottomMenuListener(this);

		// On a fresh start the fragments do not exist yet; after recreation the fragment manager
		// has already re-added them, so adding them again would create duplicates.
		if (savedInstanceState == null) {
			MyLog.i(TAG, "onCreate: saved instance" + savedInstanceState);
			addFragmentsAndHide();

		} else {
			MyLog.i(TAG, "saved instance EXISTS!!! :" + savedInstanceState);

			try
			{
				// findFragmentByTag returns null for a tag it cannot find; a fragment of the wrong
				// type under a tag throws ClassCastException instead.
				ft_meta_add_drug = (FragmentMetaAddDrug) getSupportFragmentManager().findFragmentByTag(
						TAG_META_FRAGMENT_ADD_DRUG);
				ft_meta_plan_today = (FragmentMetaPlanToday) getSupportFragmentManager().findFragmentByTag(
						TAG_META_FRAGMENT_PLAN_TODAY);
				ft_meta_calendar = (FragmentMetaCalendar) getSupportFragmentManager().findFragmentByTag(
						TAG_META_FRAGMENT_CALENDAR);
				ft_meta_stats = (FragmentMetaStats) getSupportFragmentManager().findFragmentByTag(TAG_META_FRAGMENT_STATS);
				ft_meta_settings = (FragmentMetaSettings) getSupportFragmentManager().findFragmentByTag(
						TAG_META_FRAGMENT_SETTINGS);
			}
			catch (ClassCastException cce)
			{
				// Falls back to creating a new set of fragments so that the fields are never left
				// holding fragments of the wrong type.
				MyLog.w(TAG, "class cast exception:"+cce+", adding fragments normally");
				addFragmentsAndHide();
			}
		}

		// sprawdzenie czy uslugi dzialaja
		MyLog.i(TAG, "trying to get APPLIATION ID for push notifications");
		// The error dialog is shown only on a fresh start, so it does not pop up again on every
		// rotation.
		if (checkPlayServices(savedInstanceState == null)) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(context);

			// An empty id means none is stored or the app version changed (see getRegistrationId),
			// so a new id is requested off the UI thread; otherwise the cached id is sent again.
			if (regid.isEmpty()) {
				registerInBackground();
			} else {
				MyLog.i(TAG, "registration id was found: " + regid);
				// shout it to the world
				sendRegistrationIdToBackend(regid);
			}
		} else {
			// The toast also appears only on a fresh start, for the same reason as the dialog.
			if (savedInstanceState == null) {
				Helper.makeToast(this,
						"You should install Google Play Services APK to get push-notifications working", true);
			}
		}

	}

	
	/*
	 * set of steps done on app initialization
	 */
	private void performInitialSteps()
	{
		// Default settings for a first run: a random UUID identifies this installation, a fixed
		// user name is used, and every notification and sync flag is on.
		UUID uid = UUID.randomUUID();
		String userName = "user-name";
		NewUserSettings userSettings = new NewUserSettings();
		userSettings.setSetNotifications(true);
		userSettings.setShowMessages(true);
		userSettings.setSyncOnline(true);
		userSettings.setUseSoundToNotifications(true);
		userSettings.setUserName(userName);
		userSettings.setUuid(uid.toString());
		userSettings.setCurrentLanguage();
		
		NewDataManager dataManager = NewDataManager.getInstance();
		dataManager.saveUserSettings(userSettings, getApplicationContext());
	}
	
	
	@Override
	protected void onStart() {
		MyLog.i(TAG, "onStart() called");

		super.onStart();
	}

	@Override
	protected void onResume() {
		MyLog.i(TAG, "onResume() called");
		((MyApplication) getApplication()).register(this);
		super.onResume();

		// getBoolean returns false when the key is missing; the extra is then removed, so a later
		// resume with the same intent does not jump to the plan again.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			boolean fromNotific = extras.getBoolean(INTENT_KEY_FROM_NOTIFICATION);
			getIntent().removeExtra(INTENT_KEY_FROM_NOTIFICATION);
			if (fromNotific) {
				startPlanTodayFragment();
			}
		}
	}

	@Override
	protected void onRestart() {
		MyLog.i(TAG, "onRestart() called");

		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		MyLog.i(TAG, "NewMainActivity onDestroy() called ");

		// Also released in onStop(), so the helper is let go even when the activity stops without
		// being destroyed.
		DataBaseAccess.releaseHelper();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Unregisters before super.onPause(), mirroring the register call in onResume().
		MyLog.i(TAG, "NewMainActivity onPause() called ");
		((MyApplication) getApplication()).unregister(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		MyLog.i(TAG, "onStop() called");
		// Notifications for all drugs are recreated each time the activity leaves the screen; this
		// is done before the database helper is released below.
		MyAsyncTasks.createNotificationsForAllDrugs(this);
		DataBaseAccess.releaseHelper();
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		MyLog.i(TAG, "activity: on save instance state");
		super.onSaveInstanceState(outState);

		// Only the menu state is stored by this class; the fragments themselves are saved and
		// restored by the fragment manager.
		outState.putInt(INSTANCE_BUNDLE_KEY_MENU_ITEM_CHOSEN, MENU_ITEM_CHOSEN);
	}

	@Override
	public void onBackPressed() {
		// The first non-hidden fragment is taken in a fixed order: add drug, plan today, calendar,
		// stats, settings. If all five are hidden, an exception is thrown.
		Fragment visibleFragment = null;

		if (!ft_meta_add_drug.isHidden()) {
			visibleFragment = ft_meta_add_drug;
		} else if (!ft_meta_plan_today.isHidden()) {
			visibleFragment = ft_meta_plan_today;
		} else if (!ft_meta_calendar.isHidden()) {
			visibleFragment = ft_meta_calendar;
		} else if (!ft_meta_stats.isHidden()) {
			visibleFragment = ft_meta_stats;
		} else if (!ft_meta_settings.isHidden()) {
			visibleFragment = ft_meta_settings;
		} else {
			throw new UnsupportedOperationException("at least one meta fragment should be visible!");
		}

		// Back first unwinds the nested screens inside the visible fragment, one entry per press;
		// only when its child back stack is empty does the activity finish.
		if (visibleFragment != null && visibleFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
			visibleFragment.getChildFragmentManager().popBackStack();

		} else {
			finish();
		}
	}

	@Subscribe
	public void onShowShareDrugDialogEvent(ShowDialogShareDrugEvent event) {
		// Invoked by the bus when a ShowDialogShareDrugEvent is posted, and only while the
		// activity is registered.
		showShareDrugDialog(event.drugCode);
	}

	public FragmentMetaAddDrug getFt_meta_add_drug() {
		return ft_meta_add_drug;
	}

	public FragmentMetaPlanToday getFt_meta_plan_today() {
		return ft_meta_plan_today;
	}
	
	public void goToInitialFragment(){
		showFragments(true, false, false, false, false);
	}

	public void startPlanTodayFragment() {
		// Marks the bottom-menu button first, then shows the screen; used when the app is opened
		// from a notification.
		markButtonPlanTodayAsSelected();

		showFragments(false, true, false, false, false);
	}

	/**
	 * Maps java.util.Calendar day constants to indexes that start at Monday: MONDAY (2) maps to 0,
	 * SATURDAY (7) to 5, and SUNDAY (1) is first set to 8 and maps to 6. Both string arrays must
	 * therefore have seven entries in Monday-first order.
	 */
	public String getPolishDayName(int day, boolean formatGenetiveCase) {
		// w roznicy z javove, ta od Niedzieli przesuwa sie na kraj
		if (day == Calendar.SUNDAY) {
			day = 8;
		}

		day = day - Calendar.MONDAY; // zeby przesunac dni i zaczynaly sie od Poniedzialku

		if (formatGenetiveCase) {
			return getResources().getStringArray(R.array.days_of_week_pl_genitive_case)[day];
		} else {
			return getResources().getStringArray(R.array.days_of_week)[day];
		}
	}

	@Override
	public void onButtonAddDrugClicked() {
		showFragments(true, false, false, false, false);
	}

	@Override
	public void onButtonPlanTodayClicked() {
		showFragments(false, true, false, false, false);
	}

	@Override
	public void onButtonCalendarClicked() {
		showFragments(false, false, true, false, false);
	}

	@Override
	public void onButtonStatsClicked() {
		showFragments(false, false, false, true, false);
	}

	@Override
	public void onButtonSettingsClicked() {
		showFragments(false, false, false, false, true);
	}

	@Override
	public void onFinishShareDrugDialog(String inputText) {

	}

	@Override
	public void onFinishObserveDrugDialog(String inputText) {

	}

	public void postThroughBus(Object event) {
		((MyApplication) getApplication()).post(event);
	}

	public void registerInBus(Object object) {
		((MyApplication) getApplication()).register(object);
	}

	public void showFragments(boolean ft_meta_add_drug, boolean ft_meta_plan_today, boolean ft_meta_calendar,
			boolean ft_meta_stats, boolean ft_meta_settings) {
		// sprawdzenie czy tylko jeden jest true
		int nrTrues = 0;
		if (ft_meta_add_drug)
			nrTrues++;
		if (ft_meta_plan_today)
			nrTrues++;
		if (ft_meta_calendar)
			nrTrues++;
		if (ft_meta_stats)
			nrTrues++;
		if (ft_meta_settings)
			nrTrues++;

		// Exactly one screen may be requested; zero or several true flags throw before any state
		// changes.
		if (nrTrues != 1) {
			throw new UnsupportedOperationException(
					"only one and only onle bool provided to showFragments can be true, and tehre's:" + nrTrues);
		}

		// The title and arrows are read before the transaction, because the setters below
		// overwrite them with the values of the new screen.
		int arrowsCode = getCurrentArrowsSettings();
		String currentTitle = getActionBarTitle();

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// Must be read before the transaction is committed; it gives the screen still visible,
		// which is the one being left.
		int fragmentBefore = getCurrentFragmentFlow();

		// remember the arrows and title of the screen being left
		switch (fragmentBefore) {
		case INSTANCE_BUNDLE_ADD_LIST:
			currentArrowsSettings[0] = arrowsCode;
			currentActionBarTitle[0] = currentTitle;
			break;
		case INSTANCE_BUNDLE_PLAN_TODAY:
			currentArrowsSettings[1] = arrowsCode;
			currentActionBarTitle[1] = currentTitle;
			break;
		case INSTANCE_BUNDLE_CALENDAR:
			currentArrowsSettings[2] = arrowsCode;
			currentActionBarTitle[2] = currentTitle;
			break;
		// The stats screen always shows no arrows (see below), so only its title is stored.
		case INSTANCE_BUNDLE_STATS:
			currentActionBarTitle[3] = currentTitle;
			break;
		case INSTANCE_BUNDLE_SETTINGS:
			currentArrowsSettings[4] = arrowsCode;
			currentActionBarTitle[4] = currentTitle;
			break;
		default:
			break;
		}

		if (ft_meta_add_drug) {
			ft.show(this.ft_meta_add_drug);

			setActionBarTitle(currentActionBarTitle[0]);
			setArrowsVisibility(currentArrowsSettings[0]);
			
			// Tapping add drug while already on it resets that screen to its first nested page
			// instead of leaving it unchanged.
			if(fragmentBefore == INSTANCE_BUNDLE_ADD_LIST)
			{
				this.ft_meta_add_drug.clearBackStackOfNestedFragments("");
			}
			
		} else {
			ft.hide(this.ft_meta_add_drug);
		}

		if (ft_meta_plan_today) {
			ft.show(this.ft_meta_plan_today);
			// Asks the plan list to refresh each time the plan screen is shown, since its data may
			// have changed elsewhere.
			postThroughBus(new PlanTodayListRefreshBusEvent());
			setActionBarTitle(currentActionBarTitle[1]);
			setArrowsVisibility(currentArrowsSettings[1]);
		} else {
			ft.hide(this.ft_meta_plan_today);
		}

		if (ft_meta_calendar) {
			ft.show(this.ft_meta_calendar);
			setActionBarTitle(currentActionBarTitle[2]);
			setArrowsVisibility(currentArrowsSettings[2]);
		} else {
			ft.hide(this.ft_meta_calendar);
		}

		if (ft_meta_stats) {
			ft.show(this.ft_meta_stats);
			((MyApplication) getApplication()).post(new EventStateChanged());
			setActionBarTitle(currentActionBarTitle[3]);
			// Arrows are forced off here instead of restored from slot 3.
			setArrowsVisibility(ARROWS_NONE);
		} else {
			ft.hide(this.ft_meta_stats);
		}

		if (ft_meta_settings) {
			ft.show(this.ft_meta_settings);
			setActionBarTitle(currentActionBarTitle[4]);
			setArrowsVisibility(currentArrowsSettings[4]);
		} else {
			ft.hide(this.ft_meta_settings);
		}

		// Shows and hides of all five fragments go into one transaction, so the switch takes
		// effect at once rather than leaving two screens visible.
		ft.commit();

	}

	public void unRegisterFromBus(Object object) {
		((MyApplication) getApplication()).unregister(object);
	}

	/**
	 * Creates all five screens and adds them to R.id.container under their tags; four are hidden
	 * and add drug is left visible, so it is the starting screen.
	 */
	private void addFragmentsAndHide() {
		FragmentManager fm = getSupportFragmentManager();
		ft_meta_add_drug = new FragmentMetaAddDrug();
		ft_meta_plan_today = new FragmentMetaPlanToday();
		ft_meta_calendar = new FragmentMetaCalendar();
		ft_meta_stats = new FragmentMetaStats();
		ft_meta_settings = new FragmentMetaSettings();

		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.container, ft_meta_plan_today, TAG_META_FRAGMENT_PLAN_TODAY);
		ft.hide(ft_meta_plan_today);

		ft.add(R.id.container, ft_meta_calendar, TAG_META_FRAGMENT_CALENDAR);
		ft.hide(ft_meta_calendar);

		ft.add(R.id.container, ft_meta_stats, TAG_META_FRAGMENT_STATS);
		ft.hide(ft_meta_stats);

		ft.add(R.id.container, ft_meta_settings, TAG_META_FRAGMENT_SETTINGS);
		ft.hide(ft_meta_settings);

		// Added last and not hidden, so it is the only visible screen after the commit.
		ft.add(R.id.container, ft_meta_add_drug, TAG_META_FRAGMENT_ADD_DRUG);
		ft.commit();

		// Sets the action bar and menu to match the add-drug screen that this transaction leaves
		// visible.
		setArrowsVisibility(ARROWS_NONE);
		setActionBarTitle(currentActionBarTitle[0]);
		markButtonAddDrugAsSelected();
	}

	/**
	 * Check the device for appropriate APK.
	 */
	private boolean checkPlayServices(boolean showDialog) {
		// Returns true only for SUCCESS. A recoverable error may show the resolution dialog with
		// PLAY_SERVICES_RESOLUTION_REQUEST as its request code, and any other error finishes the
		// activity. Both failure paths return false.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

				if (showDialog) {
					GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
				}

			} else {
				MyLog.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private int getAppVersion() {
		try {
			// The version code of this package, used to tell whether a stored registration id was
			// saved by an older build.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// A private preferences file named after this class, shared by getRegistrationId() and
		// storeRegistrationId().
		return getSharedPreferences(NewMainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Gets the current registration ID for application on GCM service, if
	 * there is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		// An empty default means nothing has been stored yet.
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		// A missing stored version falls back to Integer.MIN_VALUE, so an id saved without a
		// version is treated as stale and re-registered.
		int currentVersion = getAppVersion();
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Turns the visibility of the two arrow views into one of the ARROWS_* codes; for example,
	 * only the right arrow visible gives ARROWS_RIGHT (2).
	 */
	private int getCurrentArrowsSettings() {
		// zwraca ustawienia strzalek
		if (navRight.getVisibility() == View.VISIBLE) {
			if (navLeft.getVisibility() == View.VISIBLE) {
				return ARROWS_BOTH;
			} else {
				return ARROWS_RIGHT;
			}
		} else {
			if (navLeft.getVisibility() == View.VISIBLE) {
				return ARROWS_LEFT;
			} else {
				return ARROWS_NONE;
			}
		}

	}

	/**
	 * Checked in the same order as onBackPressed(). Null fields are skipped, and when nothing else
	 * matches the result is INSTANCE_BUNDLE_SETTINGS even if settings is hidden too.
	 */
	private int getCurrentFragmentFlow() {
		if (ft_meta_add_drug != null && !ft_meta_add_drug.isHidden()) {
			return INSTANCE_BUNDLE_ADD_LIST;
		} else if (ft_meta_plan_today != null && !ft_meta_plan_today.isHidden()) {
			return INSTANCE_BUNDLE_PLAN_TODAY;
		} else if (ft_meta_calendar != null && !ft_meta_calendar.isHidden()) {
			return INSTANCE_BUNDLE_CALENDAR;
		} else if (ft_meta_stats != null && !ft_meta_stats.isHidden()) {
			return INSTANCE_BUNDLE_STATS;
		} else {
			return INSTANCE_BUNDLE_SETTINGS;
		}
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
		// gcm.register blocks on the network, so it runs in doInBackground; the result text comes
		// back to onPostExecute on the UI thread.
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String msg = "";
				try {
					// gcm is normally set in onCreate(); this covers the case where it is still
					// null.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					// The field is written from the background thread; a new id is stored and
					// then posted to the server here.
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;

					// Persist the regID - no need to register again.
					storeRegistrationId(context, regid);
					sendRegistrationIdToBackend(regid);
				} catch (IOException ex) {
					// On failure nothing is stored, so getRegistrationId() returns empty again and
					// registration is retried on the next onCreate().
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {

				// Only logs; the id was already stored and sent in the background step.
				MyLog.i(TAG, msg);
			}

		}.execute(null, null, null);
	}

	private void sendRegistrationIdToBackend(String regId) {
		// Called both from onCreate() on the UI thread and from the registration task's background
		// thread; the settings are read here only to log the UUID.
		NewUserSettings userSettings = NewDataManager.getInstance().readUserSettings(this);

		MyLog.i(TAG, "Sending for UUID:" + userSettings.getUuid());
		MyLog.i(TAG, "sending registrationID:" + regId);

		// Sending to the server is handed to MyAsyncTasks; this method does not wait for the
		// result.
		MyAsyncTasks.postRegistrationIdToServer(regId);

	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		// Storing the version code together with the id is what lets getRegistrationId() reject
		// the id after an app update.
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion();
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit() writes synchronously; here it runs on the registration task's background
		// thread.
		editor.commit();
	}

}
