/*
 * Shows a six-page tutorial on using the app, built like the "how it works" tutorial but with
 * messages only. The title view is hidden, and no title view or title array is given to the base
 * class's page-change listener. The boolean extra KEY_INTENT_FROM_SETTINGS decides where the
 * "understand" tap on the last page leads. When the extra is set, the tutorial just closes; when
 * it is absent (as when the splash opens it on a first run), the main screen is opened first. The
 * current page is saved on recreation, and restoring onto the last page makes the understand
 * layout fully opaque.
 */
package com.quarorex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarorex.NewMainActivity;
import com.quarorex.R;
import com.quarorex.graphics.TutorialPagerAdapter;
import com.quarorex.tools.MyLog;
import com.nineoldandroids.view.ViewHelper;
import com.viewpagerindicator.CustomCirclePageIndicator;

public class TutorialTutorialActivity extends NewTutorialActivity {

    /**
     * Intent extra key; when the extra is absent, getBooleanExtra falls back to false and the
     * tutorial leads into the main screen.
     */
    public static final String KEY_INTENT_FROM_SETTINGS = "from_settings";
    public static final String TAG = "TutorialTutorialActivity";
    ViewPager viewPager;
    CustomCirclePageIndicator indicator;
    TextView tvMessage,tvMessageTitle;
    RelativeLayout layoutUnderstand;

    /**
     * Read once in onCreate; it selects the exit path in onUnderStandClick.
     */
    boolean fromSettings;

    /**
     * Six pages, matching the six drawables and six messages given below.
     */
    private final int PAGES_NR = 6;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_activity);

        viewPager = (ViewPager) findViewById(R.id.tutorial_pager);
        indicator = (CustomCirclePageIndicator) findViewById(R.id.indicator);
        tvMessage = (TextView) findViewById(R.id.tutorial_message);
        tvMessageTitle = (TextView) findViewById(R.id.tutorial_message_title);
        layoutUnderstand = (RelativeLayout) findViewById(R.id.understand_layout);

        fromSettings = getIntent().getBooleanExtra(KEY_INTENT_FROM_SETTINGS, false);
        getSupportActionBar().hide();
        // Hidden because this tutorial passes no titles to the page-change listener.
        tvMessageTitle.setVisibility(View.GONE);
        setButtonListeners();

        // Drawables are in page order, so entry i is the image for page i.
        TutorialPagerAdapter mPagerTutorialTutorial = new TutorialPagerAdapter(this, PAGES_NR, new int[]{R.drawable.tut_add_2x,
                R.drawable.tut_check_2x, R.drawable.tut_cal_2x, R.drawable.tut_stats_2x, R.drawable.tut_set_2x, R.drawable.tut_lek_blank_2x}, false);
        viewPager.setAdapter(mPagerTutorialTutorial);
        viewPager.setOffscreenPageLimit(0);

        configureIndicator(indicator);

        // Both nulls stand for the title view and the title array, which this tutorial does not
        // use.
        configureIndicatorOnPageChangeListener(indicator, tvMessage, viewPager,       getMessagesForPages(),null, null, PAGES_NR, layoutUnderstand);

        indicator.setViewPager(viewPager);

        if (savedInstanceState != null) {
            int bundle_page_id = savedInstanceState.getInt("key_page_nr");
            MyLog.i(TAG, "bundle not null, " + savedInstanceState.getInt("key_page_nr"));
            // PAGES_NR - 1 = 5 here, so only a restore onto the sixth page makes the understand
            // layout opaque at once.
            if (bundle_page_id==PAGES_NR-1) {
                ViewHelper.setAlpha(layoutUnderstand, 1f);
            }
        } else {
            MyLog.i(TAG, "bundle is null!");
        }

        // setting first messages from R.strings for first page.
        tvMessage.setText(getMessagesForPages()[0]);
    }

    private void setButtonListeners() {
        layoutUnderstand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUnderStandClick();
            }
        });
    }
    public void onUnderStandClick() {
        MyLog.i(TAG, "clicked - method only:" + viewPager.getCurrentItem() + " , " + (PAGES_NR - 1));

        // on the last page finish this activity (opening main activity unless launched from settings)
        if (viewPager.getCurrentItem()==PAGES_NR-1) {
            // Reached from settings, finishing alone returns the user to the screen that launched
            // the tutorial.
            if (fromSettings) {
                finish();
            } else {
               // start main activity;
                Intent i = new Intent(this, NewMainActivity.class);
                // Starting NewMainActivity and then finishing takes the tutorial off the back
                // stack, so Back from the main screen does not return to it.
                startActivity(i);
                finish();
            }
            finish();
            Toast.makeText(this, "clicked", Toast.LENGTH_LONG);
        }
    }



                // explaining messages for how to use app section.
                private String[] getMessagesForPages() {
                        // Index i is the message for page i, in the same order as the drawables in
                        // onCreate.
                        String[] messages = {
                                getString(R.string.tut_tut_1),
                                getString(R.string.tut_tut_2),
                                getString(R.string.tut_tut_3),
                                getString(R.string.tut_tut_4),
                                getString(R.string.tut_tut_5),
                                getString(R.string.tut_tut_6)
                        };
                        return messages;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back under the same key to decide whether the understand layout
        // starts opaque.
        outState.putInt("key_page_nr", viewPager.getCurrentItem());
    }
}
