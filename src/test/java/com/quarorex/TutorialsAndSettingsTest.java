/*
 * Starts the tutorial activities, the settings tab of NewMainActivity, PushNotificationActivity
 * and TestActivity under Robolectric. It checks what each one shows, which activity it starts, and
 * whether it finishes. swipe turns tutorial pages with a fake drag and checks the message partway
 * through. shownImage and indicatorFill then read back which page is on screen. Most activities
 * are launched through start, which idles the main looper after setup, and the database helper is
 * released after every test.
 */
package com.quarorex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarorex.activities.PushNotificationActivity;
import com.quarorex.activities.SplashActivity;
import com.quarorex.activities.TestActivity;
import com.quarorex.activities.TutorialHowDoesItWorkActivity;
import com.quarorex.activities.TutorialTutorialActivity;
import com.quarorex.data.database.ormlite.DataBaseAccess;
import com.quarorex.data.database.ormlite.model.Prescription;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tutorials, the settings tab, the push page and the test screen, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class TutorialsAndSettingsTest {

    /**
     * Drawable ids of the six usage tutorial pages in page order, compared against what shownImage
     * returns.
     */
    private static final int[] USAGE_IMAGES = {R.drawable.tut_add_2x, R.drawable.tut_check_2x, R.drawable.tut_cal_2x,
            R.drawable.tut_stats_2x, R.drawable.tut_set_2x, R.drawable.tut_lek_blank_2x};

    @After
    public void releaseDatabase() {
        // JUnit runs this even after a failed test, so the helper that DataBaseAccess hands out is
        // released every time.
        DataBaseAccess.releaseHelper();
    }

    private static void idle() {
        // Runs every task that is due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger swipe one page on (dir 1) or back (-1): the message checked at 40% (old) and 60% (new), then the frames that settle it. */
    private static void swipe(Activity a, int dir, String before, String after) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.tutorial_pager);
        pager.beginFakeDrag();
        // A negative drag moves content left, which is forward for dir 1. On a 400 px pager, the
        // first drag is -160, short of half a page, so the old message must still show. Another
        // -80 reaches -240, past half, so the new message must show.
        pager.fakeDragBy(-dir * 0.4f * pager.getWidth());
        assertEquals(before, text(a, R.id.tutorial_message));
        pager.fakeDragBy(-dir * 0.2f * pager.getWidth());
        assertEquals(after, text(a, R.id.tutorial_message));
        pager.endFakeDrag();
        // After endFakeDrag the pager settles by scrolling. 60 frames of 16 ms, each followed by
        // computeScroll, bring it to rest, so getCurrentItem and getScrollX read the final page.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    /** The image on screen: the pager's child at its scroll position. */
    private static int shownImage(Activity a) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.tutorial_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the scroll offset. If no
            // child lines up, 0 is returned, which matches no R.drawable id.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                // getCreatedFromResId gives the resource id the drawable was loaded from, so it
                // can be compared with R.drawable ids.
                return shadowOf(((ImageView) pager.getChildAt(i)).getDrawable()).getCreatedFromResId();
            }
        }
        return 0;
    }

    /** Draws the indicator; returns its filled circle's centre in units of the circle spacing (2 radii + a gap of 5.625 radii). */
    private static float indicatorFill(Activity a) {
        final int fill = a.getResources().getColor(R.color.action_bar_color);
        final float[] fillX = new float[1];
        // A bitmap-less Canvas is enough to capture drawCircle calls. Only circles painted in the
        // action bar colour are kept, and if there are several, the last one wins.
        a.findViewById(R.id.indicator).draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                if (paint.getColor() == fill) {
                    fillX[0] = cx;
                }
            }
        });
        // Dividing by the spacing turns pixels into circle positions. Two readings therefore
        // differ by the page difference: page 3 reads about 3 more than page 0, and the first
        // circle's offset cancels out.
        return fillX[0] / (a.getResources().getDimension(R.dimen.tutorial_indicator_radius) * (2 + 5.625f));
    }

    private static String[] strings(Activity a, int... ids) {
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = a.getString(ids[i]);
        }
        return texts;
    }

    private static float understandAlpha(Activity a) {
        // The understand button's alpha stands for whether it can be seen: 0 means faded out.
        return a.findViewById(R.id.understand_layout).getAlpha();
    }

    private static Activity start(Class<? extends Activity> cls, Intent intent) {
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        // Idling after setup lets work posted during creation run before the test reads the
        // screen.
        idle();
        return a;
    }

    private static NewMainActivity settingsTab() {
        NewMainActivity main = (NewMainActivity) start(NewMainActivity.class, null);
        main.findViewById(R.id.menu_button_settings_layout).performClick();
        idle();
        return main;
    }

    @Test
    public void usageTutorialFromFirstRunSwipesToLastPageAndOpensMain() {
        SplashActivity splash = (SplashActivity) start(SplashActivity.class, null);
        splash.findViewById(R.id.splash_button_start_tutorial).performClick();
        assertTrue(splash.isFinishing());
        // The intent the splash started is passed to start, so the tutorial receives exactly the
        // extras the splash sent.
        Activity tut = start(TutorialTutorialActivity.class, shadowOf(splash).getNextStartedActivity());
        String[] texts = strings(tut, R.string.tut_tut_1, R.string.tut_tut_2, R.string.tut_tut_3, R.string.tut_tut_4,
                R.string.tut_tut_5, R.string.tut_tut_6);
        // The usage tutorial hides the message title; the how-it-works tutorial shows one per
        // page.
        assertEquals(View.GONE, tut.findViewById(R.id.tutorial_message_title).getVisibility());
        assertEquals(texts[0], text(tut, R.id.tutorial_message));
        assertEquals(USAGE_IMAGES[0], shownImage(tut));
        float firstCircle = indicatorFill(tut);
        // Understand on the first page must not finish the activity.
        tut.findViewById(R.id.understand_layout).performClick();
        assertFalse(tut.isFinishing());
        for (int page = 1; page < 6; page++) {
            swipe(tut, 1, texts[page - 1], texts[page]);
            assertEquals(page, ((ViewPager) tut.findViewById(R.id.tutorial_pager)).getCurrentItem());
            assertEquals(USAGE_IMAGES[page], shownImage(tut));
            assertEquals(page, indicatorFill(tut) - firstCircle, 0.01f);
            // Understand becomes visible only on page 5, the last of six.
            assertEquals(page == 5, understandAlpha(tut) > 0f);
        }
        tut.findViewById(R.id.understand_layout).performClick();
        // Coming from the splash, understand on the last page starts NewMainActivity and finishes.
        assertEquals(NewMainActivity.class.getName(), shadowOf(tut).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tut.isFinishing());
    }

    @Test
    public void howItWorksFromSettingsTabShowsFourTitledPagesAndClosesOnLastOnly() {
        NewMainActivity main = settingsTab();
        main.findViewById(R.id.settings_how_does_it_work).performClick();
        Activity how = start(TutorialHowDoesItWorkActivity.class, shadowOf(main).getNextStartedActivity());
        String[] texts = strings(how, R.string.tut_how_1, R.string.tut_how_2, R.string.tut_how_3, R.string.tut_how_4);
        String[] titles = strings(how, R.string.tut_how_1_title, R.string.tut_how_2_title, R.string.tut_how_3_title, R.string.tut_how_4_title);
        int[] images = {R.drawable.tut_how_1_2x, R.drawable.tut_how_2_2x, R.drawable.tut_how_3_2x, R.drawable.tut_how_4_2x};
        assertEquals(titles[0], text(how, R.id.tutorial_message_title));
        assertEquals(texts[0], text(how, R.id.tutorial_message));
        assertEquals(images[0], shownImage(how));
        for (int page = 1; page < 4; page++) {
            // Understand is clicked on each page before the last, and must not finish there.
            how.findViewById(R.id.understand_layout).performClick();
            assertFalse(how.isFinishing());
            swipe(how, 1, texts[page - 1], texts[page]);
            assertEquals(titles[page], text(how, R.id.tutorial_message_title));
            assertEquals(images[page], shownImage(how));
        }
        how.findViewById(R.id.understand_layout).performClick();
        // On the last page, understand finishes without starting any activity.
        assertTrue(how.isFinishing());
        assertNull(shadowOf(how).getNextStartedActivity());
    }

    @Test
    public void settingsTabRowsOpenTutorialsAndAboutScreenThatArrowAndBackClose() {
        NewMainActivity main = settingsTab();
        // The left arrow is looked up once in the custom action bar and checked on both screens:
        // gone on settings, visible on About.
        View left = main.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_nav_left);
        assertEquals(main.getString(R.string.screen_title_settings), main.getActionBarTitle());
        main.findViewById(R.id.settings_tutorial_tutorial).performClick();
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        // The settings row sets KEY_INTENT_FROM_SETTINGS to true.
        // usageTutorialFromSettingsOnlyFinishesOnLastPage checks that the tutorial then finishes
        // without opening the main screen.
        assertTrue(tutorial.getBooleanExtra(TutorialTutorialActivity.KEY_INTENT_FROM_SETTINGS, false));
        main.findViewById(R.id.settings_how_does_it_work).performClick();
        assertEquals(TutorialHowDoesItWorkActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Pass 0 leaves About by the arrow and pass 1 by back. Both must restore the settings
        // title, hide the arrow and show the settings rows again. While About shows, the rows are
        // expected to be out of the view tree, not just hidden.
        for (int way = 0; way < 2; way++) {
            main.findViewById(R.id.settings_about_app).performClick();
            idle();
            assertEquals(main.getString(R.string.screen_title_settings_about_app), main.getActionBarTitle());
            assertEquals(View.VISIBLE, left.getVisibility());
            assertNull(main.findViewById(R.id.settings_about_app));
            if (way == 0) {
                left.performClick();
            } else {
                main.onBackPressed();
            }
            idle();
            assertEquals(main.getString(R.string.screen_title_settings), main.getActionBarTitle());
            assertEquals(View.GONE, left.getVisibility());
            assertTrue(main.findViewById(R.id.settings_about_app).isShown());
        }
        // Back from the settings tab itself finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void usageTutorialFromSettingsOnlyFinishesOnLastPage() {
        NewMainActivity main = settingsTab();
        main.findViewById(R.id.settings_tutorial_tutorial).performClick();
        Activity tut = start(TutorialTutorialActivity.class, shadowOf(main).getNextStartedActivity());
        String[] texts = strings(tut, R.string.tut_tut_1, R.string.tut_tut_2, R.string.tut_tut_3, R.string.tut_tut_4,
                R.string.tut_tut_5, R.string.tut_tut_6);
        for (int page = 1; page < 6; page++) {
            swipe(tut, 1, texts[page - 1], texts[page]);
        }
        // After the sixth page, understand finishes without starting NewMainActivity, unlike the
        // first-run path.
        tut.findViewById(R.id.understand_layout).performClick();
        assertTrue(tut.isFinishing());
        assertNull(shadowOf(tut).getNextStartedActivity());
    }

    @Test
    public void understandFadesOutSwipingBackFromLastPageAndStaysShownAfterRecreation() {
        // Built through a controller rather than start so the same activity can be recreated
        // later; it gets no intent.
        ActivityController<TutorialHowDoesItWorkActivity> controller =
                Robolectric.buildActivity(TutorialHowDoesItWorkActivity.class).setup();
        Activity how = controller.get();
        String[] texts = strings(how, R.string.tut_how_1, R.string.tut_how_2, R.string.tut_how_3, R.string.tut_how_4);
        for (int page = 1; page < 4; page++) {
            swipe(how, 1, texts[page - 1], texts[page]);
        }
        // On the last page, understand is more than half faded in.
        assertTrue(understandAlpha(how) > 0.5f);
        // Swiping back to page 3 fades understand to alpha 0, and a click on it then must not
        // finish.
        swipe(how, -1, texts[3], texts[2]);
        assertEquals(0f, understandAlpha(how), 0f);
        how.findViewById(R.id.understand_layout).performClick();
        assertFalse(how.isFinishing());
        swipe(how, 1, texts[2], texts[3]);
        // recreate builds a new instance on the last page. Understand must come back at full
        // alpha, and a click must now finish.
        how = controller.recreate().get();
        assertEquals(1f, understandAlpha(how), 0f);
        how.findViewById(R.id.understand_layout).performClick();
        assertTrue(how.isFinishing());
    }

    @Test
    public void pushPageLoadsItsPageAndSlidesInNoThankYouThatCloses() {
        Activity push = start(PushNotificationActivity.class, new Intent(RuntimeEnvironment.getApplication(), PushNotificationActivity.class));
        View custom = ((PushNotificationActivity) push).getSupportActionBar().getCustomView();
        // The custom action bar view's first child must be a TextView showing app_name.
        assertEquals(push.getString(R.string.app_name), ((TextView) ((android.view.ViewGroup) custom).getChildAt(0)).getText().toString());
        // Only the last URL loaded into the WebView is checked.
        assertEquals("http://vendor.example", shadowOf((WebView) push.findViewById(R.id.web_view)).getLastLoadedUrl());
        View button = push.findViewById(R.id.button_no_thank_you);
        // After one second of looper time, the slide-in must have ended with translationY at
        // -(height - 1). A 48 px button, for example, rests at -47.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(-(button.getHeight() - 1), button.getTranslationY(), 0f);
        button.performClick();
        assertTrue(push.isFinishing());
    }

    @Test
    public void testScreenInsertsSamplePrescriptionAndLogsPolishDrugNames() throws Exception {
        // Starting TestActivity must leave exactly one prescription, read back through the
        // DataBaseAccess helper.
        Activity test = start(TestActivity.class, new Intent(RuntimeEnvironment.getApplication(), TestActivity.class));
        List<Prescription> rows = DataBaseAccess.getHelper(test).getPrescriptionRuntimeDao().queryForAll();
        assertEquals(1, rows.size());
        assertEquals("xxx", rows.get(0).code);
        assertEquals("new note for me!", rows.get(0).note);
        List<String> logged = new ArrayList<>();
        // Collects every message logged under the TestActivity tag, in log order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TestActivity")) {
            logged.add(item.msg);
        }
        List<String> shipped = new ArrayList<>();
        // The expected messages are built from the raw drug list, read as UTF-8 line by line, with
        // the same prefix. The comparison is by order and count, so any other message under that
        // tag would fail it.
        BufferedReader list = new BufferedReader(new InputStreamReader(test.getResources().openRawResource(R.raw.drugs_list_pl), "UTF-8"));
        for (String line; (line = list.readLine()) != null; ) {
            shipped.add("drug :" + line);
        }
        assertEquals(shipped, logged);
    }
}
