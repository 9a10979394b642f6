/*
 * Drives SplashActivity and NewMainActivity under Robolectric to check how the app starts. A first
 * launch shows the tutorial button, stores user settings and opens the usage tutorial. A later
 * launch hides that button and opens the main screen after a delay. The splash tests call
 * AddDrugTest.endProcess before each launch, and build one throwaway splash first when they need a
 * later run. The last test clicks each bottom menu item of the main screen and checks which tab
 * fragment is visible.
 */
package com.quarorex;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quarorex.activities.SplashActivity;
import com.quarorex.activities.TutorialTutorialActivity;
import com.quarorex.data.database.NewDataManager;
import com.quarorex.data.database.NewUserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunStoresDefaultSettingsAndShowsTheTutorialButton() throws Exception {
        AddDrugTest.endProcess();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        View button = splash.findViewById(R.id.splash_button_start_tutorial);
        // The button is expected only on a first run; laterRunOpensTheMainScreenAfterTheSplash
        // expects GONE for the same view.
        assertEquals(View.VISIBLE, button.getVisibility());
        AddDrugTest.endProcess();
        // Reading the settings back from NewDataManager after the splash shows that the first run
        // wrote them, with online sync on.
        NewUserSettings stored = NewDataManager.getInstance().readUserSettings(splash);
        assertNotNull(stored);
        assertTrue(stored.isSyncOnline());

        // The click must start TutorialTutorialActivity and also finish the splash.
        button.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TutorialTutorialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterRunOpensTheMainScreenAfterTheSplash() throws Exception {
        AddDrugTest.endProcess();
        // This first build is discarded; it only makes the next build a later run.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AddDrugTest.endProcess();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(View.GONE, splash.findViewById(R.id.splash_button_start_tutorial).getVisibility());
        Intent next = null;
        // The main screen opens only after a delay, so the loop polls every 100 ms. It makes at
        // most 40 tries, about four seconds, and stops at the first started intent.
        for (int i = 0; i < 40 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aRecreatedSplashOpensTheMainScreenOnceAndALeftOneNone() throws Exception {
        AddDrugTest.endProcess();
        Robolectric.buildActivity(SplashActivity.class).setup();
        AddDrugTest.endProcess();
        // After recreate and a wait of SPLASH_SHOW_TIME plus a second, the main screen must be
        // started exactly once. The second getNextStartedActivity call must return null.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().recreate().get();
        Thread.sleep(SplashActivity.SPLASH_SHOW_TIME + 1000);
        assertEquals(NewMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // A splash taken through pause, stop and destroy before its delay ends must not start the
        // main screen once that delay has passed.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        Thread.sleep(SplashActivity.SPLASH_SHOW_TIME + 1000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void eachBottomMenuItemShowsItsTab() {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // The three arrays are parallel: index i pairs a menu item with the action bar title and
        // fragment tag it should bring up.
        int[] items = {R.id.menu_plan_today_layout, R.id.menu_calendar_layout, R.id.menu_button_stats_layout,
                R.id.menu_button_settings_layout, R.id.menu_add_list_layout};
        int[] titles = {R.string.screen_title_plan_today, R.string.screen_title_calendar, R.string.screen_title_stats,
                R.string.screen_title_settings, R.string.screen_title_list_add};
        String[] tags = {NewMainActivity.TAG_META_FRAGMENT_PLAN_TODAY, NewMainActivity.TAG_META_FRAGMENT_CALENDAR,
                NewMainActivity.TAG_META_FRAGMENT_STATS, NewMainActivity.TAG_META_FRAGMENT_SETTINGS,
                NewMainActivity.TAG_META_FRAGMENT_ADD_DRUG};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            // Idling the main looper runs pending main-thread work, so the tab switch has
            // completed before the checks.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(main.getString(titles[i]), main.getActionBarTitle());
            for (String tag : tags) {
                // For each click only the tag at the same index may be visible, and the other four
                // must be hidden. The tag serves as the assertion message. Every tab fragment must
                // already exist under its tag.
                boolean shown = !main.getSupportFragmentManager().findFragmentByTag(tag).isHidden();
                assertEquals(tag, tag.equals(tags[i]), shown);
            }
        }
        // After all five switches, the custom action bar's title view must still be shown and the
        // activity must not be finishing.
        TextView title = (TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title_text);
        assertTrue(title.isShown());
        assertFalse(main.isFinishing());
    }
}
